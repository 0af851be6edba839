package danger.audio;

import danger.system.Hardware;

import java.io.ByteArrayInputStream;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;

/**
 * Plays one MIDI or RMF file on its own Java Sound sequencer, whose channels are reached by
 * treating the sequencer as a Synthesizer. mLock guards the mutable state. The lock is reentrant,
 * so methods holding it may call each other.
 */
public class SimSequence extends Sequence
{
    /* The controllers we want feedback on. No. 7 is the channel
       main volume.
    */

    static int	sRuntimeID;
    /**
     * These controller numbers are registered with the sequencer so that ControlFeedback hears of
     * them. All are below 128, so the byte casts leave the values unchanged.
     */
    static int	sControllers[] = {(byte)7, (byte)20, (byte)21, (byte)22, 
			(byte)23, (byte)24};

    /** SimSequence proper */
    
    private byte[]		mData;		//	Holds raw MIDI file
    private Sequencer		mSequencer;	//	Where the sequence data is played
    private Synthesizer		mSynth;  //	local handle to synth, transiently
    //	MetaListener handling code
    private MetaFeedback	mMetaListener;
    private ControlFeedback	mControlListener;

    //	synth channels
    private MidiChannel[]	mChannels;
    private int			mType;
    private int			mCreationType;		//	How it was created
    private int			mVolume;		//	percent, 100 is full volume
    private int			mPriority;		//	priority level for arbitration
    private int			mLoops;			//	how many loops			
    private int			mTranspose;		//	transpose value
    private int			mTempoFactor;		//	Tempo factor (percent)
    private int			mRoute;	//	routing bus (unused in java)
    private int			mUniqueID;		//	counter value taken at creation
    private int			mVolumeClass;		//	volume class, scales mVolume
		
    private boolean 	mAutoDelete;		//	was this created for automatic deletion
    private boolean 	mLoaded;		//	has data been loaded?
    private boolean 	mPaused;
    private Object		mLock;			//	lock for synchronized() stuff
	
    // *********************************** pReset ***********************************
    private final void pReset ()
    {
	if (mChannels != null)
	{
	    //	We want to seize complete control from the sequencer
	    for (int i = 0; i < mChannels.length; i++)
		mChannels[i].resetAllControllers();
	}
    }
    
    // *********************************** pSetVolume ***********************************

    private final void pSetVolume (int volume)
    {
	// Both levels are percentages. Example: class level 50 and volume 80 give 50*80/100 = 40, then
	// 40*127/100 = 50.8, which truncates to 50 and is sent as controller 7 to every channel.
	// Inputs within 0..100 keep the result within MIDI's 0..127.
	int	volClassLevel = AudioManager.getVolume(mVolumeClass);
	
	//	scale by master volume object
	volume = (volClassLevel * volume) / 100;
	
	if (mChannels != null)
	{
	    //	for right now, only set the main volume of the synth
	    volume = (int)(volume * 127f / 100f);
	    for (int i = 0; i < mChannels.length; i++)
				mChannels[i].controlChange((byte)7, volume);
	}
    }


	// *********************************** pReverbOff ***********************************

	private final void pReverbOff ()
	{
		// Controller 90 is sent on channel 0 only; controller 91 is zeroed on every channel.
		if (mChannels != null)
		{
			//	turn off effects
			mChannels[0].controlChange ((byte)90, (byte)0);
			for (int i = 0; i < mChannels.length; i++)
				mChannels[i].controlChange ((byte)91, (byte)0);
		}
	}
	

    /** Class Methods */

    public void destroy()
    {
	//	stop the sequence if it's running
	stop();
	
	// stop() runs first and takes the same lock itself. After close the sequencer needs reopening
	// before it can play again.
	synchronized(mLock)
	{
	    //	close down shop
	    mSequencer.close();
	    
	    //	clean up sequence data
	    mData = null;
	    mType = 0;
	    mLoaded = false;
	}
    }

    public int getUniqueID()
    {
	synchronized(mLock)
	{
	    // This returns the counter value this instance took when it was created.
	    return(mUniqueID);
	}
    }

    public String
    getTitle()
    {
	synchronized(mLock)
	{
	    return(null);
	}
    }

    public byte[]
    getData()
    {
	synchronized(mLock)
	{
	    return(mData);
	}
    }

    public int
    getType()
    {
	synchronized(mLock)
	{
	    return(mType);
	}
    }
	
    public boolean loadFromMidi(byte[] midiFile)
    {
	synchronized(mLock)
	{
	    	boolean outcome = true;
	        // mData is replaced before parsing, so after a failed load getData returns the new
	        // bytes while mLoaded and mType keep their old values.
	        mData = midiFile;
		try
		{
			byte []data = new byte [1];
		    javax.sound.midi.Sequence seq = MidiSystem.getSequence(new ByteArrayInputStream (mData));
			long totalTicks = seq.getTickLength ();
			MetaMessage msg = new MetaMessage ();
			// An extra track carries an end-of-track meta event 100 ticks before the parsed
			// length. For example, a length of 1920 ticks puts the event at tick 1820.
			msg.setMessage (47, data, 1);	//	47 is the end-of-track meta event
			MidiEvent eot = new MidiEvent (msg, totalTicks - 100);
			Track t = seq.createTrack ();
			t.add (eot);
			mSequencer.setSequence(seq);
		    mLoaded = true;
		    // mType records the source format: 1 for MIDI, 2 for RMF, and 0 when nothing is
		    // loaded.
		    mType = 1;
		}
		catch(Exception exc)
		{
		    outcome = false;
		}
	    return(outcome);
	}
    }

    public boolean loadFromRmf(byte[] rmfFile)
    {
	synchronized(mLock)
	{
		boolean outcome = true;
	    mData = rmfFile;
		try
		{
		    ByteArrayInputStream bais = new ByteArrayInputStream(rmfFile);
		    // The raw bytes go straight to the sequencer as a stream, so only formats Java Sound
		    // can parse will load.
		    mSequencer.setSequence(bais);
		    mLoaded = true;
		    mType = 2;
		}
		catch(Exception exc)
		{
		    outcome = false;
		}
	    return(outcome);
	}
    }

    public boolean
    loadFromRtx(String rtxPath)
    {
	return(false);
    }

    public boolean
    loadFromRingtone(String rtPath)
    {
	return(false);
    }
	
    public void start()
    {
	synchronized(mLock)
	{
	    try
	    {
		// Reverb and volume are re-sent on every start so the channels follow mVolume. Exceptions
		// are swallowed, and mPaused is cleared either way.
		mSequencer.start();
		if (!mSequencer.addMetaEventListener(mMetaListener))
		    System.err.println("JAVASOUND: Failed to add MetaListener");

		mSequencer.addControllerEventListener(mControlListener,
		    sControllers);
		pReverbOff();
		pSetVolume(mVolume);
	    }
	    catch(Exception e)
	    {
	    }
	    mPaused = false;
	}
    }


	public void stop()
	{
		synchronized (mLock)
		{
			//	zero everything!
			AudioManager.vibrate(0);
			// Stopping any sequence also turns off vibration and the LED, which are device-wide
			// rather than per sequence.
			Hardware.setLEDHSV(0, 0, 0);
		    try
		    {
				mSequencer.removeMetaEventListener (mMetaListener);
				mSequencer.removeControllerEventListener
				(mControlListener, sControllers);
				mSequencer.stop();
		    }
			catch (Exception e)
			{
			}
			// pause() sets mPaused again after this call returns.
			mPaused = false;
		}
	}
    
    public void fadeFromToInTime (int startVolume,
	int endVolume, int timeMs)
    {
	//	stub
    }

    public boolean isLoaded()
    {
	synchronized(mLock)
	{
	    return(mLoaded);
	}
    }

    public boolean isDone()
    {
	synchronized(mLock)
	{
	    //	metaListener feels we're done, or not playing.

	    return(mMetaListener.isDone() | !mSequencer.isRunning());
	}
    }

    public boolean areMidiEventsPending()
    {
	return(!isDone());
    }

    public void setMasterTempo(int factor)
    {
	synchronized(mLock)
	{
	    mTempoFactor = factor; 	//	save above all else
	    // The percentage becomes a factor; for example, 150 gives 1.5 times the normal tempo.
	    float realFactor = mTempoFactor / 100f;
	    mSequencer.setTempoFactor(realFactor);
	}
    }
	
    public int getMasterTempo()
    {
	synchronized(mLock)
	{
	    return(mTempoFactor);
	}
    }

    public void
	muteTrack(byte track)
    {
	synchronized(mLock)
	{
	    mSequencer.setTrackMute(track, true);
	}
    }

	
    public void 
	unmuteTrack(byte track)
    {
	synchronized(mLock)
	{
	    mSequencer.setTrackMute(track, false);
	}
    }

	
    public void
	getTrackMuteStatus(boolean[] mutes)
    {
	synchronized(mLock)
	{
	    // The caller's array length decides how many tracks are read.
	    for (int i = 0; i < mutes.length; i++)
		mutes[i] = mSequencer.getTrackMute(i);
	}
    }


    public void
	soloTrack(byte track)
    {
	synchronized(mLock)
	{
	    mSequencer.setTrackSolo(track, true);
	}
    }

	
    public void
	unSoloTrack(byte track)
    {
	synchronized(mLock)
	{
	    mSequencer.setTrackSolo(track, false);
	}
    }

	
    public void
	getSoloTrackStatus(boolean[] solos)
    {
	synchronized(mLock)
	{
	    for (int i = 0; i < solos.length; i++)
		solos[i] = mSequencer.getTrackSolo(i);
	}
    }


    public int
	getMicrosecondLength ()
    {
	synchronized(mLock)
	{
	    // This is in microseconds, truncated to int, so it wraps beyond about 2147 seconds.
	    return((int)mSequencer.getMicrosecondLength());
	}
    }

	
    public void
	setMicrosecondPosition(int time)
    {
	synchronized(mLock)
	{
	    mSequencer.setMicrosecondPosition(time);
	}
    }

	
    public int
	getMicrosecondPosition()
    {
	synchronized(mLock)
	{
	    return ((int)mSequencer.getMicrosecondPosition());
	}
    }

	
    public void
	pause()
    {
	synchronized(mLock)
	{
	    // stop() clears mPaused, so the flag must be set after it; resume relies on the same order
	    // with start().
	    if (!mPaused)
	    {
		stop();
		mPaused = true;
	    }
	}
    }

	
    public void
	resume ()
    {
	synchronized(mLock)
	{
	    if (mPaused)
	    {
		start();
		mPaused = false;
	    }
	}
    }

	
    public boolean
	isPaused ()
    {
	synchronized(mLock)
	{
	    return(mPaused);
	}
    }

		
    //	************************************** Routing, volume, priority and loop settings **************************************

    public void 
	setRouteBus(int route)
    {
	// The route is only stored and is never applied.
	mRoute = route;
    }

	
    public void 
	setVolumeClass(int volClass)
    {
	// The new class takes effect only the next time pSetVolume runs, through setVolume or start.
	mVolumeClass = volClass;
    }

	
    public int
	getVolumeClass()
    {
	return(mVolumeClass);
    }

	
    public void 
	setVolume(int volume)
    {
	synchronized(mLock)
	{
	    mVolume = volume;
	    pSetVolume(mVolume);
	}
    }
	
	
    public int
	getVolume()
    {
	synchronized(mLock)
	{
	    return(mVolume);
	}
    }

	
    public void
	setPriority(int priority)	//	priority
    {
	synchronized(mLock)
	{
	    mPriority = priority;
	}
    }

    public int
	getPriority ()
    {
	synchronized(mLock)
	{
	    return(mPriority);
	}
    }

    public void
	setLoops(int loops) //	how many times to loop
    {
	synchronized (mLock)
	{
	    mLoops = loops;
	    mSequencer.setLoopCount(loops);
	}
    }

	
    public int
	getLoops ()
    {
	synchronized(mLock)
	{
	    return(mLoops);
	}
    }

	
    /* The transpose value is only stored, not applied.
    */
	
    public int
	getTranspose ()
    {
	synchronized(mLock)
	{
	    return(mTranspose);
	}
    }

	
    public void
	setTranspose (int transpose)
    {
	synchronized(mLock)
	{
	    mTranspose = transpose;
	}
    }

	
    public void 
	allowChannelTranspose(byte channel, boolean allowTranspose)
    {
    }
	
    public boolean
	doesChannelAllowTranspose(byte channel)
    {
	return (false);
    }

    //	************************************** Channel / Track stuff **************************************

    public void
	muteChannel(byte channel)
    {
	synchronized(mLock)
	{
	    // The channel byte indexes mChannels directly, so a negative or out-of-range value throws.
	    mChannels[channel].setMute(true);
	}
    }

	
    public void
	unmuteChannel(byte channel)
    {
	synchronized(mLock)
	{
	    mChannels[channel].setMute(false);
	}
    }

	
    public void
	getChannelMuteStatus(boolean[] mutes)
    {
	synchronized(mLock)
	{
	    for (int i = 0; i < mutes.length; i++)
		mutes[i] = mChannels[i].getMute();
	}
    }


    public void
	soloChannel(byte channel)
    {
	synchronized(mLock)
	{
	    mChannels[channel].setSolo(true);
	}
    }

	
    public void
	unSoloChannel(byte channel)
    {
	synchronized(mLock)
	{
	    mChannels[channel].setSolo(false);
	}
    }

	
    public void
	getChannelSoloStatus(boolean[] solos)
    {
	synchronized(mLock)
	{
	    for (int i = 0; i < solos.length; i++)
		solos[i] = mChannels[i].getSolo();
	}
    }

    //	************************************** Instrument / Bank stuff **************************************
	
    /*
        loadInstrument (instrument);
        Not supported here; always reports success.
    */
	
    public boolean
	loadInstrument(int id)
    {
	return(true);
    }

    /*
        unloadInstrument (instrument);
        Not supported here; always reports failure.
    */

    public boolean
	unloadInstrument(int id)
    {
	return(false);
    }

    /*
        isInstrumentLoaded(instrument) 
        Not supported here; always reports the instrument as loaded.
     */
	
    public boolean
	isInstrumentLoaded(int id)
    {
	return(true);
    }

    /*
        translateBankProgramToInstrument(bank, program, channel, offset)
        Returns program + (destination bank * 128), where the destination bank
        is 2 * bank, or 2 * bank + 1 on the drum channel (9). The offset is
        only added on the drum channel.
     */

    public int
	translateBankProgramToInstrument(byte bank, byte program,
	    byte channel, byte offset)
    {
	// Example: bank 1, program 5 on channel 9 with offset 3 gives destBank 3 and 5 + 384 + 3 =
	// 392. On channel 0 it gives destBank 2 and 5 + 256 = 261. A destBank of 6 or more returns the
	// program unchanged.
	int		instrument = program;
	int		destBank = bank;


	if (channel == (byte)9)
	    destBank = (2 * bank) + 1;
	else
	{
	    offset = 0;
	    destBank = 2 * bank;
	}

	//	Don't do anything stupid if bank is still partially out of range
	if (destBank < 6)
	    instrument += (destBank * 128) + offset;

	return (instrument);
    }

    //	************************************** MIDI controller stuff **************************************
	
    /*
        getControlValue (channel, control)
        returns: current value of a MIDI controller on a MIDI Channel.
     */
	
    public byte
	getControlValue(byte channel, byte control)
    {
	synchronized(mLock)
	{
	    // Controller values are 0..127, so the byte cast keeps them intact.
	    return ((byte)mChannels[channel].getController(control));
	}
    }

    /*
    getProgram (channel)
    returns: MIDI program number for a MIDI channel
     */
	
    public byte
	getProgram(byte channel)
    {
	synchronized(mLock)
	{
	    return ((byte)mChannels[channel].getProgram());
	}
    }
	
    /*
        getBank (channel)
        returns: Current MIDI Program Bank number for a MIDI channel,
        read from controller 0.
     */
	
	public byte getBank (byte channel)
	{
		byte		bank;
		
		synchronized (mLock)
		{
			// Controller 0 is bank select MSB. Taking the lock again here is allowed because it is
			// reentrant.
			bank = getControlValue (channel, (byte)0);
			return (bank);
		}
	}
	
    /*
        getPitchBendMSB (channel) / getPitchBendLSB (channel)
        Not implemented; always return 0.
     */
	
    public byte
	getPitchBendLSB (byte channel)
    {
	synchronized(mLock)
	{
	    return ((byte)0);
	}
    }
    public byte
	getPitchBendMSB(byte channel)
    {
	synchronized(mLock)
	{
	    return ((byte)0);
	}
    }

    //	************************************** MIDI event parsing **************************************
	
    /*
        parseMidiData(status, data0, data1, param, time)
        Dispatches note-off, note-on, control change, program change and
        pitch bend messages to the channel given in the low nibble of the
        status byte. Other messages are ignored.
     */
	
    public void
	parseMidiData(byte status, byte data0, byte data1, byte param,
	    int time)
    {

	synchronized(mLock)
	{
	    // Masking the sign-extended byte still yields 0x80..0xF0 for status bytes. For example,
	    // 0x90 stored as the byte -112 masks to 144.
	    byte 	realChannel = (byte)(status & 0xf);
	    
	    switch(status & 0xf0)
	    {
		case 128:	//	note off
		// The time argument is passed on, but the handlers ignore it, so every event applies
		// immediately.
		noteOff(realChannel, data0, data1, time);
		break;
		case 144:	//	note on
		noteOn(realChannel, data0, data1, time);
		break;
		case 176:	//	control change
		controlChange(realChannel, data0, data1, time);
		break;
		case 192:	//	program change
		// Program change carries one data byte, so data1 is dropped.
		programChange(realChannel, data0, time);
		break;
		case 224:	//	pitch bend
		pitchBend(realChannel, data0, data1, time);
		break;
	    }
	}
    }

    /*
        noteOff(channel, key, velocity, uSecDelay)
        Deliver a MIDI note-off event to the channel.
     */
	
    public void
	noteOff(byte channel, byte key, byte volume, int time)
    {
	synchronized(mLock)
	{
	    mChannels[channel].noteOff(key, volume);
	}
    }

    /*
    noteOnWithLoad(channel, key, velocity, uSecDelay)
    Delivers a MIDI note-on event to the channel; no program loading is done.
     */

    public void
	noteOnWithLoad(byte channel, byte key, byte velocity, int uSecDelay)
    {
	synchronized(mLock)
	{
	    mChannels[channel].noteOn(key, velocity);
	}
    }
	
    /*
        noteOn (channel, key, velocity, uSecDelay)
        Delivers a MIDI note-on event to the channel.
     */
	
    public void
	noteOn(byte channel, byte key, byte velocity, int time)
    {

	synchronized(mLock)
	{
	    mChannels[channel].noteOn(key, velocity);
	}
    }

    /*
    controlChange(channel, control, value, uSecDelay)
    Deliver a MIDI controller message to the channel.
     */
	
    public void
	controlChange(byte channel, byte control, byte value, int time)
    {
	synchronized(mLock)
	{
	    mChannels[channel].controlChange(control, value);
	}
    }


    /*
    programBankChange(channel, fullBank, program, uSecDelay)
    Sets the current program and bank for the channel.
     */

    public void programBankChange(byte channel, byte fullBank,
	byte program, int time)
    {
        synchronized(mLock)
	{
	    mChannels[channel].programChange(fullBank, program);
	}
    }
	
    /*
        programChange(channel, program, uSecDelay)
        Sets the current program for the channel.
     */
	
    public void
	programChange(byte channel, byte program, int time)
    {
	synchronized(mLock)
	{
	    mChannels[channel].programChange(program);
	}
    }
	
    /*
        pitchBend(channel, lsb, msb, uSecDelay)
        Sets the pitch bend value for the channel, combining the
        most significant byte (MSB) and least significant byte (LSB)
        into a single 14 bit value.
     */

    public void
	pitchBend(byte channel, byte lowValue, byte highValue, int time)
    {
	synchronized(mLock)
	{
	    // The combined value is 14 bits, from 0 to 16383. For example, MSB 64 and LSB 0 give 8192,
	    // the centre position.
	    mChannels[channel].setPitchBend(highValue * 128 + lowValue);
	}
    }
    
    //	************************************** All Notes Off stuff **************************************

    public void
	allNotesOff(int uSecDelay)
    {
	synchronized(mLock)
	{
	    // Only sounding notes are released; controllers keep their values.
	    for (int i = 0; i < mChannels.length; i++)
		mChannels[i].allNotesOff();
	}
    }

    private final void initLock()
    {
	mLock = new Object();
    }

    // *********************************** SimSequence ***********************************

    public SimSequence(boolean autoDelete, int creationType, 
	SimAudioManagerImpl simAudio)
	    throws AudioException
    {
	// The lock must exist before the constructor synchronizes on it.
	initLock();
	
	synchronized(mLock)
	{
	
	    mAutoDelete = autoDelete;
	    mCreationType = creationType;	
	    mType = 0;
	    
	    try
	    {
		mSynth = simAudio.sSynthesizer;
	    // Each sequence opens its own sequencer. The sequencer must also be a Synthesizer, or the
	    // cast below throws and the constructor ends with AudioException.
	    mSequencer = MidiSystem.getSequencer();
	    mSequencer.open();
	    mMetaListener = new MetaFeedback(this);
	    mControlListener = new ControlFeedback(this);
	    
	    mTempoFactor = 100;		//	defaults to normal rate
	    mVolume = 100;			//	default to maximum
    
	    // The counter advances before channel access, so a construction that fails afterwards
	    // still counts.
	    sRuntimeID++;	//	heuristic for defining uniqueness																														
	    mUniqueID = sRuntimeID;
				
	    //	hack in channel access
	    mChannels = ((Synthesizer)mSequencer).getChannels();
	    
	    //	reset channel controllers
	    pReset();
	    //	turn off "special" effects
	    pReverbOff();	
		}
	    catch (Exception e)
	    {
		// Any failure is reported as a bare AudioException; the cause is not kept.
		if (mSequencer != null)
		    mSequencer.close();
		throw new AudioException();
	    }
		
	}
    }

}
