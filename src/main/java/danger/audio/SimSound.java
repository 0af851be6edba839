/*
 * Plays a sound held as an in-memory audio file through a javax.sound.sampled Clip. loadFromFile
 * decodes the bytes and, for mu-law or A-law data, widens them to signed PCM. It then opens the
 * Clip that later calls to start, stop, position and volume act on. All instance state is guarded
 * by mLock, and each clip call sits in a try block, so before the first successful load, while
 * mClip is null, methods fall back to defaults such as 0, false or true instead of throwing.
 * Volume is a percentage, scaled by AudioManager's volume for the sound's volume class and applied
 * as master gain in decibels.
 */
package danger.audio;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SimSound extends Sound
{
	public void destroy()
	{
		// Stops playback before closing so the clip is not closed while running; close failures,
		// including a null clip, are ignored.
		stop();
		
		synchronized(mLock)
		{
			try
			{
				mClip.close();
			}
			catch (Exception e)
			{
				
			}
		
			// Clears the loaded data and flag, so after destruction isLoaded reports false and
			// getData returns null.
			mData = null;
			mType = 0;
			mLoaded = false;
		}
	}

	public int getUniqueID()
	{
		synchronized(mLock)
		{
			return mUniqueID;
		}
	}

	public byte[] getData()
	{
		synchronized(mLock)
		{
			return mData;
		}
	}
	
	public boolean loadFromFile(byte[] data)
	{
		mLoaded = false;
		
		synchronized(mLock)
		{
			try
			{
				AudioFormat sf;
				AudioInputStream ain;
				// AudioSystem picks a reader from the bytes' header; data it cannot parse raises
				// UnsupportedAudioFileException, caught below.
				ain = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
				sf = ain.getFormat();

				if (AudioManager.getDebugLevel() > 1)
					System.err.println("AUDIO:file is " + sf.getEncoding());

				// Companded formats are widened to big-endian signed PCM with twice the sample and
				// frame size, e.g. 8 kHz 8-bit mono mu-law becomes 8 kHz 16-bit mono with 2-byte
				// frames; sf then describes the converted stream.
				if ((sf.getEncoding() == AudioFormat.Encoding.ULAW) || (sf.getEncoding() == AudioFormat.Encoding.ALAW))
				{
					AudioFormat fm;
					
					fm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
										  (float)sf.getSampleRate(),
										  sf.getSampleSizeInBits()*2,
										  sf.getChannels(),
										  sf.getFrameSize()*2,
										  (float)sf.getFrameRate(),
										  true);
										  
					ain = AudioSystem.getAudioInputStream(fm, ain);
					sf = fm;
				}
		
				// Resolve and cache the Clip class for the line request
				
				Class c = sClipClass;
		
				if (c == null)
				{
					// With makeArray false, the array descriptor yields its component type,
					// Clip.class; the static field keeps it so later loads skip the lookup.
					c = sClipClass = classForName("[Ljavax.sound.sampled.Clip;", false);
				}
				
				// A reload detaches the shared listener and closes the previous clip before
				// replacing it.
				if (mClip != null)
				{
					mClip.removeLineListener(mAudioEvents);
					mClip.close();
				}
				// Requested buffer size is frame count times frame size, e.g. 8000 frames of 2
				// bytes ask for 16000 bytes.
				mClip = (Clip)AudioSystem.getLine(new DataLine.Info(c, ain.getFormat(), (int)ain.getFrameLength() * sf.getFrameSize()));
				mClip.addLineListener(mAudioEvents);
				mClip.open(ain);
				// mData and mLoaded are set only after open succeeds, so a failed load returns
				// false and leaves the earlier data reference in place.
				mData = data;
				mLoaded = true;
			}
			catch (UnsupportedAudioFileException uafe)
			{
				if (AudioManager.getDebugLevel() > 1)
					System.err.println("AUDIO:unsupported file");
			}
			catch (Exception e)
			{
				// Any other failure, such as no available line or an open error, also ends with a
				// false return.
				if (AudioManager.getDebugLevel() > 1)
					System.err.println("AUDIO:bad file");
			}
		}
		
		return mLoaded;
	}
	
	public boolean loadFromFrequency(int frequency, int samples, int rate, int channelCount)
	{
		if (AudioManager.getDebugLevel() > 1)
			System.err.println("AUDIO:Sound.loadFromFrequency not implemented");
		
		return false;
	}
	
	public boolean loadFromCustom8bit(byte[] data, int startIndex, int stride, int length, int sampleRate)
	{
		if (AudioManager.getDebugLevel() > 1)
			System.err.println("AUDIO:Sound.loadFromCustom8bit not implemented");
		
		return false;
	}
	
	public boolean loadFromCustom16bit(short[] data, int startIndex, int stride, int length, int sampleRate)
	{
		if (AudioManager.getDebugLevel() > 1)
			System.err.println("AUDIO:Sound.loadFromCustom16bit not implemented");

		return false;
	}
	
	public boolean setSampleLoopPoints(int start, int end)
	{
		synchronized(mLock)
		{
			try
			{
				// Returns false when no clip is loaded or the clip rejects the points.
				mClip.setLoopPoints(start, end);
			}
			catch (Exception e)
			{
				return false;
			}
			
			return true;
		}
	}
	
	public int getSampleStartLoopPoint()
	{
		synchronized(mLock)
		{
			return 0;
		}
	}
	
	public int getSampleEndLoopPoint()
	{
		synchronized(mLock)
		{
			return 0;
		}
	}

	public void setRouteBus(int busNumber)
	{
		synchronized(mLock)
		{
			mRouteBus = busNumber;
		}
	}
	
	/* This is the volume bucket passed to AudioManager.getVolume */
	public void setVolumeClass(int volumeClass)
	{
		synchronized(mLock)
		{
			mVolumeClass = volumeClass;
		}
	}
	
	/* This is the volume bucket passed to AudioManager.getVolume */
	public int getVolumeClass()
	{
		synchronized(mLock)
		{
			return mVolumeClass;
		}
	}
	
	/**
	 * Callers hold mLock; this method reads mVolumeClass and mClip without locking.
	 */
	private final void pSetClipVolume(int volume)
	{
		try
		{
			FloatControl gain;
			double dB;
			// Scales the percentage by the class volume, e.g. class volume 80 and volume 50 give
			// 80*50/100 = 40, then 0.4, and 20*log10(0.4) is about -7.96 dB.
			double vol = AudioManager.getVolume(mVolumeClass) * volume / 100 / 100.0;

			// Zero is raised to 0.0001, i.e. -80 dB, because the log of zero is negative infinity.
			if (vol == 0.0)
				vol = .0001;
				
			gain = (FloatControl)mClip.getControl(FloatControl.Type.MASTER_GAIN);
			dB = Math.log(vol) / Math.log(10.0) * 20.0;
			// A missing MASTER_GAIN control or a value outside its range throws, which is
			// swallowed, leaving the previous gain.
			gain.setValue((float)dB);
		}
		catch (Exception e)
		{
		
		}
	}
	
	public void setVolume(int volume)
	{
		synchronized(mLock)
		{
			mVolume = volume;
			pSetClipVolume(mVolume);
		}
	}
	
	public int getVolume()
	{
		synchronized(mLock)
		{
			return mVolume;
		}
	}
	
	public void setPriority(int priority)
	{
		synchronized(mLock)
		{
			mPriority = priority;
		}
	}
	
	public int getPriority()
	{
		synchronized(mLock)
		{
			return mPriority;
		}
	}
	
	public int getPlaybackLength()
	{
		synchronized(mLock)
		{
			try
			{
				return mClip.getFrameLength();
			}
			catch (Exception e)
			{
				return 0;
			}
		}
	}
	
	public int getPlaybackPosition()
	{
		synchronized(mLock)
		{
			try
			{
				return mClip.getFramePosition();
			}
			catch (Exception e)
			{
				return 0;
			}
		}
	}
	
	public void setPlaybackPosition(int position)
	{
		synchronized(mLock)
		{
			try
			{
				mClip.setFramePosition(position);
			}
			catch (Exception e)
			{
			
			}
		}
	}

	public boolean isDone()
	{
		synchronized(mLock)
		{
			try
			{
				// Non-short-circuit ORs: done when the clip is neither active nor running or the
				// listener reports done; a null clip throws and counts as done.
				return !(mClip.isActive() | mClip.isRunning()) | mAudioEvents.isDone();
			}
			catch (Exception e)
			{
				return true;
			}
		}
		
	}

	public void setBuzzFlash(boolean buzz, boolean flash)
	{

	}

	public void setRate(int rate)
	{
		synchronized(mLock)
		{
		}
	}
	
	public int getRate()
	{
		synchronized(mLock)
		{
			return 0;
		}
	}
	
	public boolean start(int position)
	{
		synchronized(mLock)
		{
			try
			{
				mClip.setFramePosition(position);
				mClip.start();
				// Volume is reapplied after starting so the current class volume takes effect; any
				// failure, including no clip, returns false.
				pSetClipVolume(mVolume);
			}
			catch (Exception e)
			{
				return false;
			}
			
			return true;
		}
	}
	
	public void stop()
	{
		synchronized(mLock)
		{
			try
			{
				mClip.stop();
			}
			catch (Exception e)
			{
			
			}
		}
	}
	
	public void fadeFromToInTime(int sourceVolume, int destVolume, int timeMicroSeconds)
	{
		if (AudioManager.getDebugLevel() > 1)
			System.err.println("AUDIO:Sound.fadeFromToInTime not implemented");
	}
	
	public boolean isLoaded()
	{
		synchronized(mLock)
		{
			return mLoaded;
		}
	}
	
	public void pause()
	{
		synchronized(mLock)
		{
			mIsPaused = true;
		}
	}
	
	public void resume()
	{
		synchronized(mLock)
		{
			mIsPaused = false;
		}
	}
	
	public boolean isPaused()
	{
		synchronized(mLock)
		{
			return mIsPaused;
		}
	}
	
	/* Loads the named class; when makeArray is false the name is an array
	 * descriptor and its component type is returned instead. */
	static Class classForName(String name, boolean makeArray)
	{
		try
		{
			if (makeArray)
				return Class.forName(name);
			else
				return Class.forName(name).getComponentType();
		}
		catch (ClassNotFoundException n)
		{
			// Turns the checked exception into an unchecked error that keeps its message, so
			// callers need not declare it.
			throw (new NoClassDefFoundError(n.getMessage()));
		}
	}

	private final void initialize()
	{
		// Every synchronized block depends on mLock, so it is created before any other field is
		// set.
		mLock = new Object();
		mAudioEvents = new AudioFeedback();
	}

	public SimSound(boolean createWithData, int reference, SimAudioManagerImpl manager) throws AudioException
	{
		initialize();
		mType = 0;
		mReference = reference;
		mVolume = 100;
		// Pre-increment gives the first sound constructed ID 1.
		sRuntimeID++;
		mUniqueID = sRuntimeID;
	}

	/** Counts the SimSounds constructed; each takes its value as its unique ID. */
	static int sRuntimeID;
	private int mUniqueID;
	private int mReference;
	private int mType;
	private byte[] mData;
	private boolean mLoaded;
	private int mVolume;
	private int mRouteBus;
	private int mVolumeClass;
	private int mPriority;
	private boolean mIsPaused;
	private boolean mDone;
	/**
	 * Null until the first successful loadFromFile.
	 */
	private Clip mClip;
	private Object mLock;
	private AudioFeedback mAudioEvents;
	
	/**
	 * Shared by all instances and resolved on the first load.
	 */
	static Class sClipClass;
}
