package apps.telephone;

import danger.ui.DialogWindow;

/** Debug dialog of the phone window's 'C' shortcut. */
class ChatterDialog extends DialogWindow
{
    ChatterDialog()
    {
        setTitle("Chatter");
    }
}
