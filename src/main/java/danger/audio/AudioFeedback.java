package danger.audio;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/** Hears a sound's clip start and stop, to tell when it is done playing. */
public class
AudioFeedback
implements LineListener
{
    public void
    update(LineEvent event)
    {
        LineEvent.Type type = event.getType();

        if (type == LineEvent.Type.START)
            mDone = false;
        else if (type == LineEvent.Type.STOP || type == LineEvent.Type.CLOSE)
            mDone = true;
    }

    public boolean
    isDone()
    {
        return mDone;
    }

    private volatile boolean mDone;
}
