package apps.telephone;

import danger.ui.GroupBox;

/** The plain, untitled group boxes of the emergency screens. */
class TheGroupBox extends GroupBox
{
    TheGroupBox()
    {
    }
}
