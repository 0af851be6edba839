package danger.audio;

/** Thrown when a sequence or sound cannot be made, as when the simulator has no audio. */
public class
AudioException
extends Exception
{
    public
    AudioException()
    {
    }
}
