/*
 * A call button with three modes, Send, End/Back and Redial, each pairing a cached bitmap with a
 * resource title through SetMode.
 */
package apps.telephone;

import danger.ui.Button;

/** The primary pane's call button: Send, End (or Back), or Redial. */
class MySendEndButton extends Button implements Resources
{
    int mForcedWidth, mForcedHeight;

    MySendEndButton()
    {
        super(PhoneBitmaps.Get(kHandsetIconSmall), Telephone.sMe.getString(kRsrc_SendCall));
    }

    void SetSendMode()
    {
        SetMode(kHandsetIconSmall, kRsrc_SendCall);
    }

    void SetEndBackMode()
    {
        SetMode(kOnHookBitmap, kRsrc_CallEnd);
    }

    void SetRedialMode()
    {
        SetMode(kHandsetIconSmall, kRsrc_Redial);
    }

    /** A size the mode changes keep. */
    void ForceSetSize(int w, int h)
    {
        mForcedWidth = w;
        mForcedHeight = h;
        setSize(w, h);
    }

    private void SetMode(int bitmap, int title)
    {
        setTitle(Telephone.sMe.getString(title));
        // The flag is true only until ForceSetSize sets a nonzero width; after that, mode changes
        // pass false so the forced size is kept.
        setBitmap(PhoneBitmaps.Get(bitmap), mForcedWidth == 0);
    }
}
