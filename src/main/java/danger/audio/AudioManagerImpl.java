/*
 * Declares the operations an audio backend supplies: initializing, debug level, vibration, DTMF
 * and test tones, and making sequences and sounds. AudioManager.installImpl keeps one instance and
 * calls initialize() on it first, and its static methods forward to it, so an impl must be
 * installed before they are called.
 */
package danger.audio;

/** The audio hardware; AudioManager forwards to the installed one. */
public abstract class
AudioManagerImpl
{
    public abstract void initialize();
    public abstract boolean isActive();
    public abstract boolean isBuiltIn();
    public abstract int getMixerRate();
    public abstract void setDebugLevel(int debugLevel);
    public abstract int getDebugLevel();
    public abstract void vibrate(int intensity);
    public abstract int getTime();
    public abstract void playDTMFTone(char tone, int durationMs, int pauseMs, int volumePercent);
    public abstract void playDTMFToneString(String tone, int durationMs, int pauseMs, int volumePercent);
    public abstract Sequence createSequence(boolean autoDelete, int creationType) throws AudioException;
    public abstract Sound createSound(boolean autoDelete, int creationType) throws AudioException;
    public abstract void testTone(boolean enabled);
    public abstract void testToneFrequency(int frequency);

    /**
     * Package-private, so only danger.audio code reaches these; getVolume gives the percent that
     * ControlFeedback scales controller 7 by.
     */
    abstract void stopAll(int flags);
    abstract void setVolume(int volume, int volumeClass);
    abstract int getVolume(int volumeClass);
}
