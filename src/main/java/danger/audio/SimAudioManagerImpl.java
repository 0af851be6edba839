package danger.audio;

import danger.system.SimHardwareImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioSystem;

/**
 * Simulator audio manager built on Java Sound. initialize() decides once whether built-in audio
 * works and keeps that answer in a static flag shared by every instance.
 */
public class SimAudioManagerImpl extends AudioManagerImpl
{
    private static final String	sAudioDebugLevelName = "com.danger.audio_debug_level";
    private static final String	sEnableSimAudioFlag = "com.danger.enable_sim_audio";

    private static final String	sDangerBankFile = "audio/bank/dangerBank.hsb";
    private static final String	sDangerBankFileInJar = "/audio/bank/dangerBank.hsb";

    static private Soundbank	sDangerBank;
    static Synthesizer		sSynthesizer;
    static private boolean	sAudioBuiltIn;

    private int[] sVolumes;

    /** Class Methods */

    public void
    initialize()
    {
	//	load up the system wide synths and such
	boolean bankOk = true;

	// Try to get the bank from a Jar first
	InputStream bankStream = null;
	// The instrument bank is looked up as a jar resource first, then as a path relative to the
	// working directory. Any exception, including a missing file, marks the bank as unusable.
	try {
	    System.err.println("AUDIO: Looking for instrument bank in jar file.");
	    bankStream = this.getClass().getResourceAsStream(sDangerBankFileInJar);
	    
	    // If we don't get it from a jar, check our standard directory.
	    if (bankStream == null) {
		File dangerBankFile = new File(sDangerBankFile);
		
		System.err.println("AUDIO: Looking for instrument bank file at: " +
				   dangerBankFile.getAbsolutePath());
		
		bankStream = new FileInputStream(dangerBankFile);
		System.err.println("JAVASOUND: Danger bank location is: " +
				   dangerBankFile);
	    }
	    if (bankStream != null ) {
		bankOk = true;
	    } else {
		bankOk = false;
	    }
	} catch (Throwable t) {
	    bankOk = false;
	}

	// Even with a bank found, audio stays off unless the enable property parses to 1 or more. A
	// non-numeric value throws NumberFormatException out of initialize, because this check is
	// outside the try.
	if (getSimAudioEnableLevel() < 1)
	    bankOk = false;

	//	Now, if it went just fine, check that java sound is actually usable
	if (bankOk)
	{
	    // The flag starts true and is cleared by any probe that fails. The sequencer and mixer
	    // probes still run after a failed synthesizer probe.
	    sAudioBuiltIn = true;
	    try
	    {
		//	check if synth is valid . . .
		if (MidiSystem.getSynthesizer() == null) 
			sAudioBuiltIn = false;
		
		//	check if MIDI sequencer is ok
		if (MidiSystem.getSequencer() == null)
			sAudioBuiltIn = false;

		//	check if the java mixer is present
		else if (AudioSystem.getMixer(null) == null)
			sAudioBuiltIn = false;
	    }
	    catch (Exception e)
	    {
		    // a machine without a sound device has no line for the synthesizer or the mixer
		    System.err.println("AUDIO: Java Sound has no synthesizer, sequencer or mixer to play on: " + e);
		    sAudioBuiltIn = false;
	    }
	}
	else
	{
	    sAudioBuiltIn = false;
	}
		
	if (sAudioBuiltIn)
	{
	    // The bank stream opened above is read here. If loadAllInstruments returns false or
	    // anything throws, the flag is cleared, so isActive and isBuiltIn report false.
	    try
	    {
		System.err.println("JAVASOUND: getting synth and...");

		sSynthesizer = MidiSystem.getSynthesizer();
		sSynthesizer.open();
		System.err.println("JAVASOUND: synth " + sSynthesizer);

		System.err.println("JAVASOUND: getting danger bank and...");

		//	poke our MIDI bank in, if we can find it
		sDangerBank = MidiSystem.getSoundbank(bankStream);
		System.err.println("JAVASOUND: Danger bank is: " +
				   sDangerBank);
		
		if (sSynthesizer.loadAllInstruments(sDangerBank))
		    System.err.println ("JAVASOUND: bank setup ok");
		else
		{
		    System.err.println("JAVASOUND: bank failed");
		    sAudioBuiltIn = false;
		}
	    }
	    catch (Exception exc)
	    {
		System.err.println("JAVASOUND: Creating synth or bank " +
				   "setup failed.");
		sAudioBuiltIn = false;
	    }
	}
	if (bankStream != null)
	{
	    try
	    {
		bankStream.close();
	    }
	    catch (IOException ioe)
	    {
	    }
	}
	if (sAudioBuiltIn)
	    System.err.println("AUDIO:SIM AUDIO OK");
	else
	    System.err.println("AUDIO:SIM AUDIO FAILED");

    }

    public boolean
    isActive ()
    {
	// isActive and isBuiltIn return the same flag.
	return sAudioBuiltIn;
    }

    public boolean
    isBuiltIn()
    {
	return sAudioBuiltIn;
    }

    public int
    getMixerRate()
    {
	int n;
	// 44100 is fixed while audio is active; 0 means no audio.
	if (sAudioBuiltIn)
	    n = 44100; /* hard-coded */
	else
	    n = 0;
	return n;
    }

    public void
    setDebugLevel(int debugLevel)
    {
    }

    public int
    getDebugLevel()
    {
	// The debug level is parsed from the system property on every call and defaults to 0.
	// setDebugLevel does not change it.
	return Integer.parseInt(System.getProperty(sAudioDebugLevelName, "0"));
    }

    private final int
    getSimAudioEnableLevel()
    {
	// Read on every call, so changing the property after initialize still affects the factory
	// methods. Level 1 allows sequences; level 2 also allows sounds.
	return Integer.parseInt(System.getProperty(sEnableSimAudioFlag, "0"));
    }

    /** vibrate() - initiate vibrate
     *
     * INPUT:
     * intensity: 0 is stop vibrating
     */

    public void
    vibrate(int intensity)
    {
	SimHardwareImpl.tellPuppetToVibrate(intensity);
    }

    /** getTime() - return the synthesizer's current position.
     *
     * NOTE: The java class that underlies this code gives the time in
     * microseconds.
     */

    public int
    getTime()
    {
	// This is in microseconds, truncated to int, so it wraps after 2^31 us, about 2147 seconds.
	// sSynthesizer is only assigned when initialize got as far as opening it.
	return ((int)sSynthesizer.getMicrosecondPosition());
    }

    /** stopAll() -- silence currently playing streams and sequences.
     *  Not implemented in the simulator.
     *
     * INPUT:
     *   flags: A bit mask assembled from the AudioManager.STOP_* constants.
     */
    void stopAll( int flags )
    {
    }

    /** 
     * setVolume() -- attenuates volume for a particular class of
     * audio output channels
     *
     * volumeClass: One of the constants starting with
     * AudioManager.VOLUME_CLASS_
     * Ex: AudioManager.VOLUME_CLASS_MIDI
     *
     * INPUTS:
     * volumeLevel: Volume is from zero to 100(%).
     */

    void
    setVolume(int volume, int volumeClass)
    {
	// volumeClass indexes a ten-slot array, so values outside 0..9 throw. The volume itself is
	// stored unchecked.
	sVolumes[volumeClass] = volume;
    }

    /** getVolume()
     */

    int
    getVolume(int volumeClass)
    {
	return sVolumes[volumeClass];
    }

    /** playDTMFTone() - plays a single call progress or
     *  dtmf tone. Not implemented in the simulator.
     * INPUTS:
     *  tone - the tone symbol.
     *  durationMs - how long to play the tone (milliseconds).
     *  pauseMs - how long to pause after the tone (milliseconds).
     *  volumePercent - % of overall volume to use for generating this tone
     */

    public void
    playDTMFTone(char tone, int durationMs, int pauseMs, int volumePercent)
    {
	if (AudioManager.getDebugLevel() > 1)
	    System.err.println("AUDIO:SimAudioManager.playDTMFTone not implemented");
    }

    /** playDTMFToneString() - plays the given string of DTMF or
     *  call progress tones, one after the other. Not implemented in the
     *  simulator.
     *
     * INPUTS:
     *  tone - a string of tone symbols
     *  durationMs - how long to play the tone (milliseconds).
     *  pauseMs - how long to pause after the tone (milliseconds).
     *  volumePercent - % of overall volume to use for generating this tone
     */

    public void
    playDTMFToneString(String tone, int durationMs, 
	int pauseMs, int volumePercent)
    {
	if (AudioManager.getDebugLevel() > 1)
	    System.err.println("AUDIO:SimAudioManager.playDTMFToneString not implemented");
    }

    /***********************    Factory Methods   ***********************/

    /** Create a new sequence
     * @return the new sequence; throws AudioException if sim audio is unavailable
     */

    public Sequence
    createSequence (boolean autoDelete, int creationType)
	    throws AudioException
    {
	if (sAudioBuiltIn && (getSimAudioEnableLevel() > 0))
	    return (new SimSequence (autoDelete, creationType, this));
	else
	    throw new AudioException();
    }

    /** Create a new sound
     * @return the new sound; throws AudioException if sim audio is unavailable
     */

    public Sound
    createSound (boolean autoDelete, int creationType)
	    throws AudioException
    {
	// Sounds need enable level 2 or higher, unlike sequences, which need only 1.
	if (sAudioBuiltIn && (getSimAudioEnableLevel() > 1))
	    return (new SimSound (autoDelete, creationType, this));
	else
	    throw new AudioException();
    }

    /** testTone() - either begin, or stop, playing a constant tone.
     *  Not implemented in the simulator.
     *
     *  INPUTS:
     *  enabled - true: start playing tone; false: stop playing tone.
     */

    public void
    testTone (boolean enabled)
    {
	if (AudioManager.getDebugLevel() > 1)
	    System.err.println("AUDIO:SimAudioManager.testTone not implemented");
    }

    /** testToneFrequency() - set the frequency of the test tone.
     *  Not implemented in the simulator.
     *
     *  INPUTS:
     *  frequency: Frequency in Hz.
     */

    public void
    testToneFrequency (int frequency)
    {
	if (AudioManager.getDebugLevel() > 1)
	    System.err.println("AUDIO:SimAudioManager.testToneFrequency not "+
		"implemented");
    }


    // *********************************** initVolumes ***********************************

    private final void initVolumes()
    {
	// Ten volume classes, all starting at 0 until setVolume is called.
	sVolumes = new int[10];
    }

    // *********************************** SimAudioManagerImpl ***********************************

    public SimAudioManagerImpl()
    {
	initVolumes();
    }

}
