package apps.telephone;

import danger.ui.Button;

/** The secondary pane's Switch / Resume button. */
class SwitchResumeButton extends Button implements Resources
{
    SwitchResumeButton()
    {
        super(PhoneBitmaps.Get(kHandsetIconSmall), Telephone.sMe.getString(kRsrc_Resume));
    }

    void SetSwitchMode()
    {
        setTitle(Telephone.sMe.getString(kRsrc_Switch));
    }

    void SetResumeMode()
    {
        setTitle(Telephone.sMe.getString(kRsrc_Resume));
    }

    /** Sets the size; the modes only change the title, so it is kept. */
    void ForceSetSize(int w, int h)
    {
        setSize(w, h);
    }
}
