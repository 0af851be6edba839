/*
 * A slider that shows and sets phone speaker volume: when decoded, shown, or told that the audio
 * path changed, it reloads its value from the hardware phone interface's volume for the relevant
 * speaker. The constructor builds the icon set and attaches a phone volume slider window.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.internal.BitmapIDs;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.PhoneVolumeSliderWindow;
import danger.ui.Slider;

public class VolumeButton extends Slider implements BitmapIDs,
                                                    Resources
{
    static Bitmap[] sSpeakerIcons;

    public void show()
    {
        UpdateSpeaker(Hardware.getPhoneInterface().getActiveSpeaker());
        super.show();
    }

    public void onDecoded()
    {
        UpdateSpeaker(Hardware.getPhoneInterface().getActiveSpeaker());
        // Range 1 to 8, the same bounds passed to the constructor.
        setMinValue(1);
        setMaxValue(8);
    }

    public boolean receiveEvent(Event ev)
    {
        switch (ev.type)
        {
            case -39:
            {
                /* Audio path changed: show the volume of the newly selected speaker */
                int curSpeaker = 1;
                // what -2 selects speaker 0; every other value selects speaker 1.
                if (ev.what == -2)
                    curSpeaker = 0;
                UpdateSpeaker(curSpeaker);
                return true;
            }
        }
        return super.receiveEvent(ev);
    }

    private final void UpdateSpeaker(int speaker)
    {
        super.setValue(Hardware.getPhoneInterface().getSpeakerVolume(speaker));
    }

    private final void initFields()
    {
        // The static icon array is rebuilt on every construction, and all instances share the
        // latest one.
        sSpeakerIcons = new Bitmap[]{
            ResourceDatabase.getSysBitmap(-1805),
            ResourceDatabase.getSysBitmap(-1804),
            ResourceDatabase.getSysBitmap(-1803),
            ResourceDatabase.getSysBitmap(-1802),
            ResourceDatabase.getSysBitmap(-1801),
            ResourceDatabase.getSysBitmap(-1800)
        };

    }

    public VolumeButton()
    {
        super(Telephone.sMe.getString(86), 1, 1,1,8);
        initFields();
        setBitmaps(sSpeakerIcons);
        setSliderWindow(new PhoneVolumeSliderWindow(this));
    }

}
