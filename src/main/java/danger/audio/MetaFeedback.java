package danger.audio;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

/**
 * Hears a sequence's end-of-track meta event. The sequence is then done, and is stopped so that
 * any vibration or LED it turned on goes off with it.
 */
public class
MetaFeedback
implements MetaEventListener
{
    static final int kEndOfTrack = 47;

    public void
    meta(MetaMessage message)
    {
        if (message.getType() == kEndOfTrack)
        {
            mDone = true;
            mSequence.stop();
        }
    }

    public boolean
    isDone()
    {
        return mDone;
    }

    public
    MetaFeedback(SimSequence sequence)
    {
        mSequence = sequence;
    }

    private SimSequence mSequence;
    private volatile boolean mDone;
}
