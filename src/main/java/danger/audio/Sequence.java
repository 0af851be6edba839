package danger.audio;

/** A MIDI or RMF sequence made by the installed AudioManagerImpl. */
public abstract class
Sequence
{
}
