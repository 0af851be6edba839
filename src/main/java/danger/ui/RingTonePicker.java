package danger.ui;

import danger.audio.RingToneObject;

/** A field showing a ring tone, or none; the tone is set and read by the app. */
public class
RingTonePicker
extends Control
{
    public
    RingTonePicker()
    {
        Font f = mStyle.getFont(71);
        setSize(120, f.getAscent() + f.getDescent() + 4);
    }

    public RingToneObject getRingTone() { return mRingTone; }

    /** The tone group offered; the picker shows the tone it is given whatever its group. */
    public void setGroupFilter(int group) {}

    /** Offers a further tone group as well; as with setGroupFilter, the picker lists none. */
    public void addToGroupFilter(int group) {}

    /** Stops the tone being heard; the picker plays none. */
    public void stopPreview() {}

    public void
    setRingTone(RingToneObject r)
    {
        mRingTone = r;
        invalidate();
    }

    /** The text shown for the tone. */
    String
    label()
    {
        return mRingTone == null ? "None" : "Tone " + (mRingTone.getID() & 0xffff);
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

    RingToneObject mRingTone;
}
