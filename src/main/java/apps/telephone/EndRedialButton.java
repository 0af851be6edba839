/*
 * A button that starts in End mode and is switched between End and Redial, each mode setting a
 * resource title and a bitmap cached by PhoneBitmaps.
 */
package apps.telephone;

import danger.ui.Button;

/** The secondary pane's End / Redial button. */
class EndRedialButton extends Button implements Resources
{
    EndRedialButton()
    {
        super(PhoneBitmaps.Get(kOnHookBitmap), Telephone.sMe.getString(kRsrc_End));
    }

    void SetEndMode()
    {
        setTitle(Telephone.sMe.getString(kRsrc_End));
        setBitmap(PhoneBitmaps.Get(kOnHookBitmap), false);
    }

    void SetRedialMode()
    {
        setTitle(Telephone.sMe.getString(kRsrc_Redial));
        setBitmap(PhoneBitmaps.Get(kHandsetIconSmall), false);
    }
}
