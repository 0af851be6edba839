package danger.audio;

/** A sampled sound made by the installed AudioManagerImpl. */
public abstract class
Sound
{
}
