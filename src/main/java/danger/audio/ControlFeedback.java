package danger.audio;

import danger.system.Hardware;

import javax.sound.midi.ControllerEventListener;
import javax.sound.midi.ShortMessage;

/**
 * Hears the controllers a sequence registers: 7, the channel main volume, is scaled by the
 * sequence's volume and its volume class; 20 turns vibration on or off; 21, 22 and 23 set the
 * LED's hue, saturation and value. 24 has no use in the simulator.
 */
public class
ControlFeedback
implements ControllerEventListener
{
    public void
    controlChange(ShortMessage message)
    {
        // Controller values are 0..127.
        int value = message.getData2();

        switch (message.getData1())
        {
            case 7:
                value = value * mSequence.getVolume() / 100;
                value = value * AudioManager.getVolume(mSequence.getVolumeClass()) / 100;
                mSequence.controlChange((byte)message.getChannel(), (byte)7, (byte)value, 0);
                break;
            case 20:
                // -1 vibrates until stopped.
                AudioManager.vibrate(value > 0 ? -1 : 0);
                break;
            case 21:
                // Hue is in degrees, saturation and value over 256.
                mHue = value * 360 / 128;
                Hardware.setLEDHSV(mHue, mSaturation, mValue);
                break;
            case 22:
                mSaturation = value * 2;
                Hardware.setLEDHSV(mHue, mSaturation, mValue);
                break;
            case 23:
                mValue = value * 2;
                Hardware.setLEDHSV(mHue, mSaturation, mValue);
                break;
        }
    }

    public
    ControlFeedback(SimSequence sequence)
    {
        mSequence = sequence;
    }

    private SimSequence mSequence;
    private int mHue;
    private int mSaturation;
    private int mValue;
}
