package danger.ui;

import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;

/**
 * A field showing a ring tone, or none. Select opens the list of the tones of its groups (the
 * system's and added ones unless told otherwise; None first where they hold kNoneGroup); the tone
 * the list hilites plays as a preview, and the one chosen becomes the field's tone, which the app
 * reads and stores.
 */
public class
RingTonePicker
extends PopupMenu
{
    public
    RingTonePicker()
    {
        Font f = mStyle.getFont(71);
        setSize(120, f.getAscent() + f.getDescent() + 4);
        refill();
    }

    public RingToneObject getRingTone() { return mRingTone; }

    /** Lists the tones of the group (bits, as ToneGallery.register names them) alone. */
    public void
    setGroupFilter(int group)
    {
        mFilter = group;
        refill();
    }

    /** Lists the tones of a further group as well. */
    public void
    addToGroupFilter(int group)
    {
        mFilter = (mFilter == 0 ? kDefaultGroups : mFilter) | group;
        refill();
    }

    /** Stops the tone being previewed. */
    public void
    stopPreview()
    {
        if (mPreview != null)
            Meta.stop(mPreview);
        mPreview = null;
    }

    public void
    setRingTone(RingToneObject r)
    {
        mRingTone = r;
        refill();
        invalidate();
    }

    /** The list is made afresh as it opens, with the tones registered by then. */
    protected void onEnter() { refill(); }

    protected void onExit() { stopPreview(); }

    private void
    refill()
    {
        removeAllItems();
        mTones = ToneGallery.getTones(mFilter);
        mNone = (mFilter & kNoneGroup) != 0 ? 1 : 0;
        if (mNone == 1)
            addItem(kNone);
        int value = mNone - 1;
        for (int i = 0; i < mTones.length; i++)
        {
            addItem(ToneGallery.getNameFromID(mTones[i].getID()));
            if (mRingTone != null && mTones[i].getID() == mRingTone.getID())
                value = i + mNone;
        }
        mValue = value;
    }

    void
    itemChosen(MenuItem m)
    {
        int i = indexOfItem(m) - mNone;
        if (i == -1 && mNone == 1)
            mRingTone = null;
        else if (i >= 0 && i < mTones.length)
            mRingTone = new RingToneObject(mTones[i]);
        super.itemChosen(m);
    }

    /** The hilited tone plays, in place of the one before. */
    void
    itemHilited(MenuItem m)
    {
        int i = indexOfItem(m) - mNone;
        stopPreview();
        if (i >= 0 && i < mTones.length)
        {
            mPreview = mTones[i];
            Meta.play(mPreview, 1, 1);
        }
    }

    /** The text shown for the tone. */
    String
    label()
    {
        return mRingTone == null ? kNone : ToneGallery.getNameFromID(mRingTone.getID());
    }

    public void
    paint(Pen p)
    {
        boolean focused = isFocused();
        if (!mTransparent)
            clear(p);
        if (focused)
        {
            p.setColor(mStyle.getBackgroundColor(true, true));
            p.fillRect(0, 0, mWidth, mHeight);
        }
        p.setColor(mStyle.getFrameColor(isEnabled(), focused));
        p.drawRect(0, 0, mWidth, mHeight);
        Font f = mStyle.getFont(71);
        p.setFont(f);
        p.setColor(mStyle.getTextColor(isEnabled(), focused));
        p.drawText(4, (mHeight - f.getAscent() - f.getDescent()) / 2 + f.getAscent(), label());
    }

    /** The first item of the list, and the field's text with no tone: the tone is null. */
    static final String kNone = "None";

    /** A filter with this group lists None first: no tone of its own, the default's. */
    static final int kNoneGroup = 8;

    /** The groups listed unless told otherwise: the system's tones and the added ones. */
    static final int kDefaultGroups = 1 | 256;

    RingToneObject mRingTone;
    private int mFilter;
    /** 1 while None is the list's first item. */
    private int mNone;
    private RingToneObject[] mTones = new RingToneObject[0];
    private RingToneObject mPreview;
}
