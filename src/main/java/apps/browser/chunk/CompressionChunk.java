package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.CacheEntry;
import apps.browser.Parser;
import apps.browser.SetFocusInfo;

import danger.util.DEBUG;
import danger.util.Decompressor;
import danger.util.IntegerObject;

import java.io.IOException;

public class CompressionChunk extends Chunk
{
	static final boolean IS_DEBUG = false;
	static final boolean DEBUG_THREAD = false;
	static final boolean DEBUG_PROGRESS = false;
	static final boolean DEBUG_FIRSTCHILD_NULL = false;

	static final int FIXED_LENGTH_DATA_SIZE = 0;

	static final short TCDE_GC_TITLE = 0x0080; // Title

	public CompressionChunk( CacheEntry in) throws IOException
	{
		super();

		mFlags = (short) (in.readByte() & 0x00ff);;
		// There are padbytes if ((mFlags & 0x0F) != 0)
		int numPadBytes = mFlags & 0x0F;

		mHeaderLength = 4 + getFixedLengthDataSize()+numPadBytes;

		mLength = in.readUnsignedShort();
		if (mLength >= 0xFFFF)
		{
			mLength = in.readInt();
			mHeaderLength += 4;
		}

		parseFixedLengthData(in);
		in.skipBytes(numPadBytes);
	}

	public int getTypeID()
	{
		return 13;
	}

	protected void parseFixedLengthData( CacheEntry in) throws IOException
	{
	}

	public int getFixedLengthDataSize()
	{
		return FIXED_LENGTH_DATA_SIZE;
	}

	protected void parseVariableLengthData( CacheEntry in) throws IOException
	{
		if ((mFlags>>4 & 0x03) == 0x01) // compression type 1
		{
			int decompressedLength = in.readInt();
			if (decompressedLength < 0)
			{
				throw new IOException("Invalid decompressed length: " + decompressedLength);
			}

			CacheEntry out = new CacheEntry( decompressedLength);
			out.readFully(true);

			Parser.GetInstance().AddCacheEntryToParse( out);
			// decompress in the background while the output is being parsed
			(new DecompressionThread( this, in, out)).start();
			parseDecompressedChunks(out);
		}
	}

	void decompress(CacheEntry in, CacheEntry out)
	{
		try
		{
			int compressedLength = getLength()-getHeaderSize()-4; // 4 is for decompressedLength
			int decompressedOffset, sizeIn, sizeOut;

			int outSize = out.getEntrySize();
			boolean bail = false;
			boolean parseInterrupt = false;
			boolean truncated = false;

			Decompressor decompressor = new Decompressor();
			out.beginUse();
			while (!bail && compressedLength > 0)
			{

				synchronized (in)
				{

					parseInterrupt = in.isReadInterrupted();
					if (parseInterrupt) {
						break;
					}

					// try reading!
					sizeIn = in.available();
					if (sizeIn == 0)
					{
						// if isTruncated, then eof has been reached
						truncated = in.isTruncated();
						if (truncated) {
							break;
						}

						int state = Browser.mMe.GetNetwork().GetState();
						if (state > 7) {
							in.setTruncated(true);
							truncated = true;
							break;
						}

						// wait for more input data
						in.blockRead(true);
						in.wait();
						continue;
					} // endif no available data
				} // endsync

				if (sizeIn > compressedLength)
					sizeIn = compressedLength;
				decompressedOffset = in.getDataRead()+in.getDataOffset();
				decompressor.setInput( in.getData(), decompressedOffset, sizeIn);
				in.skipBytes(sizeIn);
				compressedLength -= sizeIn;

				while(true)
				{
					// Appends after the data decompressed so far.
					decompressedOffset = out.getDataLength();
					sizeOut = decompressor.inflate( out.getData(), decompressedOffset + out.getDataOffset(), outSize-decompressedOffset);

					if (sizeOut > 0)
					{
						out.setDataLength(decompressedOffset+sizeOut);

						if (outSize < decompressedOffset+sizeOut)
						{
							bail = true;
							break; // the decompressed output is larger than
							       // the size we told the CacheEntry to keep for the output.
						}
					}
					else
					{
						if (decompressedOffset >= outSize)
						{
							bail = true;
							break; // no room left in the output for more data
						}
						if (decompressor.needsInput())
						{
						  break;
						}
					}
				}
			}
			decompressor.end();

			if (truncated) {
				out.setTruncated(true);
			}
		}
		// We have to catch all exceptions here, including RuntimeExceptions, so that the endUse in finally doesn't
		// get bypassed and the CacheEntry doesn't get left in-use.
		catch(Exception e)
		{
			out.setTruncated(true);
		}
		finally
		{
			out.endUse();
		}
	}

	void progressiveUpdate()
	{
	}


	public Chunk getContextSensitiveChunk(int id, CacheEntry in)
	{
		return null;
	}

	public Chunk parseDecompressedChunks( CacheEntry in) throws IOException
	{
		short type;
		Chunk new_chunk = null, last = null;

		mFirstChild = null;
		while ( in.getEntrySize() - in.getDataRead() > 0)
		{
			try
			{
				// Check that we have at least 4 bytes, as there could be invalid data at the end of a file.
			if (	(in.getEntrySize() - in.getDataRead())<4	) {
				DEBUG.p("Warning: less than 4 bytes. Skipping remaining "+(in.getEntrySize()-in.getDataRead()) + " bytes in chunk.");
				in.skipBytes( (in.getEntrySize()-in.getDataRead()) );
				return null;
			}
				type = (short) (in.readByte() & 0xFF);
			}
			catch( Exception e ) { // EOFException etc
				DEBUG.p("CompressChunk: invalid TCDE File");
				return null;
			}

			new_chunk = getChunkByType( type, in);

			if (new_chunk != null)
			{
				if (last != null) {
					last.mNext = new_chunk;
				}
				else {
					mFirstChild = new_chunk;
				}

				last = new_chunk;

				new_chunk.setParentChunk( this);

				if (new_chunk instanceof PageChunk && sPageChunk == null)
				{
					DEBUG.p("CompressionChunk.parse: found PageChunk!");
					sPageChunk = (PageChunk) new_chunk;
				}

				if (!new_chunk.doneParsingVariableLengthData())
				{
					new_chunk.parseVariableLengthData(in);
				}
			}
			/**
			 * if new_chunk == null, the inputstream is not advanced past
			 * this chunk and the rest of the stream is parsed as chunks themselves
			 */
		} // end while
		return mFirstChild;
	}


	public Chunk findNextFocus( SetFocusInfo fi,int x,int y)
	{
	Chunk next = mFirstChild;
	Chunk ret = null;

		if (fi.mForward && fi.mUseFirstChild) {
			next = fi.mOldFocus.mNext;
			fi.mUseFirstChild = false;
        }

		while (next != null)
		{
			if (next instanceof LayoutChunk) {
				ret = next.findNextFocus( fi, x+getLeft(), y+getTop());
				break;
			}
			next = next.mNext;
		}
		return ret;
	}

	public Chunk updateFocus( SetFocusInfo fi, int x, int y)
	{
		Chunk ret = null;
		Chunk next = mFirstChild;
		while (next != null)
		{
			if (next instanceof LayoutChunk) {
				ret = next.updateFocus( fi, x + getLeft(), y + getTop());
				break;
			}
			next = next.mNext;
		}
		return ret;
	}

	public Chunk getChunkByType( int type, CacheEntry in) throws IOException
	{
		switch ((type & 0xFF))
		{
			case TCDE_GC_TITLE:
				return new TitleChunk( in);

			default:
				return getGlobalChunk(type, in);
		}
	}

	public FormChunk getFormByID(int formID)
	{
		FormChunk fc = null;

		Chunk c = mFirstChild;
		while (c != null)
		{
			if (c instanceof FormChunk &&
			   ((FormChunk)c).getFormId()==formID)
			{
					fc = (FormChunk) c;
					break;
			}

			c = c.mNext;
		}
		return fc;
	}

	public FormChunk getFormByIndex( int realID, IntegerObject currentID)
	{
		FormChunk fc = null;

		Chunk c = mFirstChild;
		while (c != null)
		{
			if (c instanceof FormChunk)
			{
				if (currentID.getValue()==realID) {
					fc = (FormChunk) c;
					break;
				}
				currentID.setValue(currentID.getValue()+1);
			}

			c = c.mNext;
		}
		return fc;
	}

	/**
	 * Get the title of a page chunk, ie the text inbetwen &lt;title&gt... and &lt;/title&gt;
	 * tags, if we have it already. If not, it returns null.
	 */
	public String getPageTitle() {
		String title = null;
		Chunk c = mFirstChild;
		while (c != null) {
			if (c instanceof TitleChunk) {
				title = ((TitleChunk)c).getString();
				break;
			}
			c = c.mNext;
		}
		return title;
	}

}
