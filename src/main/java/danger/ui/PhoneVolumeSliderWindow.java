package danger.ui;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.Phone;

/**
 * The phone's volume window: a slider opened for the wheel, set from and writing back to the
 * owner's value (the owner sends its event on each change) and the phone's speaker volume.
 * Select or Back closes it.
 */
public class
PhoneVolumeSliderWindow
extends DialogWindow
{
    public
    PhoneVolumeSliderWindow(Slider owner)
    {
        super(owner.mTitle);
        mOwner = owner;
        mSlider = new Slider(null, 0, owner.mValue, owner.mMin, owner.mMax)
        {
            // Select and Back go on to the window, which closes
            public boolean
            eventWidgetUp(int what, Event e)
            {
                return what != -2 && what != -3 && super.eventWidgetUp(what, e);
            }
        };
        mSlider.setBitmaps(owner.mBitmaps);
        mSlider.setEvent(this, 1);
        mSlider.setPosition(5, 5);
        addChild(mSlider);
        mSlider.show();
    }

    public void
    show()
    {
        mSlider.setMinValue(mOwner.mMin);
        mSlider.setMaxValue(mOwner.mMax);
        mSlider.setValue(mOwner.getValue());
        mSlider.mOpen = true;
        super.show();
    }

    public boolean
    receiveEvent(Event e)
    {
        if (e.type == 1)
        {
            mOwner.setValue(e.data);
            Phone phone = Hardware.getPhoneInterface();
            phone.setSpeakerVolume(phone.getActiveSpeaker(), e.data);
            if (mOwner.mEvent != null)
            {
                mOwner.mEvent.data = e.data;
                mOwner.sendEvent();
            }
            return true;
        }
        return super.receiveEvent(e);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -2 || what == -3)
        {
            hide();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    private Slider mOwner;
    private Slider mSlider;
}
