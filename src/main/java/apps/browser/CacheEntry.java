package apps.browser;

import apps.browser.chunk.TcdeParser;

import danger.app.DataStore;
import danger.io.DataNotAvailableException;
import danger.io.DataTruncatedException;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

/**

CacheEntry class.

An individual cache entry structure.

The CacheEntry is basically a wrapper for a record in the cache
database.  Depending on the size / type of the cache entry, you may
not want to hold on to it forever.  CacheEntry has reference counting
methods to mark when the cache entry isn't being used so it can be
purged from memory if necessary.

*/
public class  CacheEntry
{
    static final boolean	IS_DEBUG = false;
    static final boolean	DEBUG_THREAD = false;
    static final boolean	DEBUG_REFCOUNT = false;
    static final boolean	DEBUG_EXPIRE = false;

    // Defaults

	static final int	kDefaultCacheEntrySize = 1024;

    // Special expiration ttl values

	static final int			kInvalidExpiration = -999;
    static final int	MAX_POSITIVE_INT =	0x7FFFFFFF;


    // flag values

	static final int kInterruptRead        = 0x00000001;     // mark the entire tree
	static final int kReadFully            = 0x00000002;     // block for more data instead of failing
	static final int kReadBlocked          = 0x00000004;

	/**
	 * Bits from 0x20 upward are saved with the record through setRecordFlagsByUID. The low four
	 * bits are per-session read state and are cleared when a stored entry is loaded.
	 */
	static final int kIsMultiPartHead	   = 0x00000020;
	static final int kIsMultiPartChild	   = 0x00000040;

	static final int TRUNCATED			   = 0x00000080;

	static final int kHasAbsoluteExpireTime	   = 0x00000100;


	// data type values

	public static final int kDataTypeTCDE		= 2;		// it will be TCDE until proven otherwise
	public static final int kDataTypeError		= 3;		// we're unable to read the data type or blank cache entry

    // Stream state.

    byte[]		mData;          // the cache entry data
	DataStore	mCacheDB;		// the place where data is stored offline
    Vector		mList;          // list of child entries
    int			mUID;			// the uid of the cache entry in the database
    int			mRefCount;      // the reference count for the cache entry

    /**
     * Record layout: byte 0 holds the child count, then one 4-byte big-endian UID per child, then
     * the body. With 3 children the body starts at 1 + 4*3 = 13.
     */
    int			mDataOffset;    // the index into data byte array where the "body" of the cache entry starts
    int			mBytesRead;     // how many bytes you have read (always >= 0, always <= mBytesWritten)
    int			mBytesWritten;  // how many bytes are in there so far (always <= mSize).
    int			mSize;          // the size of mData.  if it's a partial cache entry, then the "size" is the rest of the file.
    int			mExpiration;	// if != kInvalidExpiration, the cache expiration time
    int			mCreationDate;	// the cache creation time
	int			mDataType;
	int			mFlags;         // mask with the various bit flag defs
    String		mURL;			// the extracted URL - only extracted when user asks
    CacheEntry	mNext;          // a circular doubly linked list used by the Cache.
    CacheEntry  mPrev;

    /**
     * Stores newEntry as child n. Nothing changes unless n is below the child count in byte 0.
     * With updateDiskFile set, the UID is also written into the header bytes of mData.
     */
    public void
    setNthChild(int n,
				CacheEntry newEntry,
				boolean updateDiskFile)
    {
		// you can't add "this" to the list of children
		if (newEntry == this)
			return;

		if (!beginUse())
			return;

		try
		{
				if (n < mData[0])
				{
					if (updateDiskFile)
					{
						// write out the uid to the disk
						int uid = newEntry.mUID;

						// Big-endian. Slot n occupies bytes 1+4n through 4+4n, so slot 2 uses
						// bytes 9 to 12.
						mData[1 + n*4] = (byte) (uid >> 24);
						mData[2 + n*4] = (byte) (uid >> 16);
						mData[3 + n*4] = (byte) (uid >> 8);
						mData[4 + n*4] = (byte) (uid);
					}

					mList.addElement(newEntry);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
					endUse();
			}
    }

    /**
     * Returns -1 when the record can't be loaded or when n is not below the child count.
     */
    int
    getNthChildUID(int n)
    {
	int nthUID = -1;

	if (!beginUse())
		return nthUID;

	if (n < mData[0])
	{
	    // Masking each byte with 0xFF stops sign extension; bytes 00 00 01 2C give 300.
	    nthUID =  ((mData[1 + 4*n] & 0xFF) << 24) |
	    		  ((mData[2 + 4*n] & 0xFF) << 16) |
	    		  ((mData[3 + 4*n] & 0xFF) << 8) |
				  ((mData[4 + 4*n] & 0xFF));
	}

	endUse();

	return nthUID;
    }

    // return the number of entries that are children of this entry
    public int
    getNumChildEntries()
    {
	int numChildren = 0;

	if (!beginUse())
	    return numChildren;

	numChildren = (int)mData[0];

	endUse();

	return numChildren;
    }

    // return the vector of child entries
    public Vector
    getChildList()
    {
		return mList;
    }

    // get the general data type of this cache entry (basically whether it's TCDE or everything else)
    public int
    getDataType()
    {
		return mDataType;
    }

    public void
    setDataType(int dataType)
    {
		mDataType = dataType;
    }

    // logically flag that you are using this and don't want the underlying data to go away
    public boolean
    beginUse()
    {
		// if there aren't any storage records associated with this entry, then we will just return true

		if (null == mCacheDB)
			return true;

		// The first user loads the record into mData and later users share it. Returns false
		// without counting when the record is gone, so endUse must not follow a failed beginUse.
		synchronized(this)
		{
			// first makes sure the real underlying data is there (it will be there
			// if mRefCount is > 0)

			if (0 == mRefCount)
			{
				mData = mCacheDB.getRecordDataByUID(mUID);
				if (null == mData)
					return false;
			}

			// now increment the count
			mRefCount++;
		}

		return true;
    }

    // logically flag that you are done using the data
    public void
    endUse()
    {
		// if there aren't any storage records associated with this entry, then we will just return

		if (null == mCacheDB)
			return;

		// Each endUse must match a successful beginUse. When the count reaches zero, mData is
		// dropped and the next beginUse reloads it from the record.
		synchronized(this)
		{
				mRefCount--;

			if (0 == mRefCount)
			{
				mData = null;
			}
		}
    }

    // remove this entry's record from the cache database

    void
    free()
    {
		if (null == mCacheDB)
			return;

		// Only the stored record is removed; mData and the list links are left as they are.
		mCacheDB.removeRecordByUID(mUID);
    }

    public void
    interruptRead()
    {
		// The flag is set before a blocked reader is woken, so that reader sees it after wait
		// returns and throws InterruptedIOException. The flag also spreads to every child.
		mFlags |= kInterruptRead;
		if (isReadBlocked())
		{
			synchronized(this)
			{
					blockRead(false);
					notify();
			}
		}

		try
		{
			// mark the children as well
			if (mList != null)
			{
				for (int i = 0, size = mList.size(); i < size; i++)
					((CacheEntry)mList.elementAt(i)).interruptRead();
			}
		}
		catch (Throwable t)
		{
				t.printStackTrace();
		}
    }

    public void
    resetReadInterrupt()
    {
		// read keeps throwing on this entry and its children until this clears the flag.
		mFlags &= ~kInterruptRead;

		try
		{
			// mark the children as well
			if (mList != null)
			{
				for (int i = 0, size = mList.size(); i < size; i++)
					((CacheEntry)mList.elementAt(i)).resetReadInterrupt();
			}
		}
		catch (Throwable t)
		{
				t.printStackTrace();
		}
    }

    public boolean
    isReadInterrupted()
    {
		boolean f = false;

		if ((mFlags & kInterruptRead) != 0)
			f = true;

		return f;
    }

    public void
    readFully(boolean f)
    {
		// Sets or clears blocking mode for this entry and every child.
		if (f) mFlags |= kReadFully;
		else	mFlags &= ~kReadFully;

		try
		{
			// mark the children as well
			if (mList != null)
			{
				for (int i = 0, size= mList.size(); i < size; i++)
					((CacheEntry)mList.elementAt(i)).readFully(f);
			}
		}
		catch (Throwable t)
		{
				t.printStackTrace();
		}
    }

    public boolean
    readFully()
    {
		boolean f = false;

		if ((mFlags & kReadFully) != 0)
			f = true;

		return f;
    }

    // use ONLY if you have a lock on the document (aka you have a reference count on the stream and
    // no one is opening it again)

    public void
    blockRead(boolean f)
    {
		if (f) mFlags |= kReadBlocked;
		else	mFlags &= ~kReadBlocked;
    }

    public boolean
    isReadBlocked()
    {
		boolean f = false;

		if ((mFlags & kReadBlocked) != 0)
			f = true;

		return f;
    }

    public void
    setTruncated(boolean f)
    {
		if (f)
		{
			mFlags |= TRUNCATED;
			if (isReadBlocked())
			{
				// if a read call has been executed, unblock it because it will never complete.

				synchronized(this)
				{
					blockRead(false);
					notify();
				}
			}
		}
		else
			mFlags &= ~TRUNCATED;

		// All of mFlags is stored, transient read bits included; the loading constructor strips
		// them again.
		if (null != mCacheDB)
			mCacheDB.setRecordFlagsByUID(mUID, mFlags);
    }

    public boolean
    isTruncated()
    {
		// multi-part entry?
		if (mList != null)
		{
			boolean f = false;

			if ((mFlags & TRUNCATED) != 0)
				f = true;

			boolean anyTruncated = f;

			// recursively find the truncated nodes
			if (anyTruncated == false)
			{
				try
				{
					for (int i = 0, size = mList.size(); i < size; i++)
						anyTruncated |= ((CacheEntry)mList.elementAt(i)).isTruncated();
				}
				catch (Throwable t)
				{
						t.printStackTrace();
				}
			}

			return anyTruncated;
		}

		boolean f = false;

		if ((mFlags & TRUNCATED) != 0)
			f = true;

		return f;
    }

    public void
    setMultiPartHead(boolean f)
    {
		if (f) mFlags |= kIsMultiPartHead;
		else	mFlags &= ~kIsMultiPartHead;

		if (null != mCacheDB)
			mCacheDB.setRecordFlagsByUID(mUID, mFlags);
    }

    public boolean
    isMultiPartHead()
    {
		boolean f = false;

		if ((mFlags & kIsMultiPartHead) != 0)
			f = true;

		return f;
    }

    public void
    setMultiPartChild(boolean f)
    {
		if (f) mFlags |= kIsMultiPartChild;
		else	mFlags &= ~kIsMultiPartChild;

		if (null != mCacheDB)
			mCacheDB.setRecordFlagsByUID(mUID, mFlags);
    }

    public boolean
    isMultiPartChild()
    {
		boolean f = false;

		if ((mFlags & kIsMultiPartChild) != 0)
			f = true;

		return f;
    }

    public void
    hasAbsoluteExpireTime(boolean f)
    {
		if (f)
			mFlags |= kHasAbsoluteExpireTime;
		else
			mFlags &= ~kHasAbsoluteExpireTime;

		if (null != mCacheDB)
			mCacheDB.setRecordFlagsByUID(mUID, mFlags);
    }

    public boolean
    hasAbsoluteExpireTime()
    {
		boolean f = false;

		if ((mFlags & kHasAbsoluteExpireTime) != 0)
			f = true;

		return f;
    }



    // Url

    public String
    getURL()
		throws IOException
    {
		try
		{
			// The URL is parsed once and cached. A null result is not cached, so a later call
			// parses again.
			if (null == mURL)
			{
				// when we modify "this" lock it.  this for protection in case there is more than
				// one thread using it.

				synchronized(this)
				{
					// TcdeParser reads through this entry and moves mBytesRead, so the position is
					// saved and restored under the lock to keep the caller's place.
					int oldBytesRead = mBytesRead;

					// find the url with the tcde parser code
					mURL = TcdeParser.findURL(this);

					// restore the old read position

					mBytesRead = oldBytesRead;
				}
			}

			return mURL;
		}
		catch (DataNotAvailableException e)
		{
			// the entire stream isn't here yet.  continue to throw it
			throw e;
		}
		catch (InterruptedIOException e)
		{
			// the read was interrupted before the URL could be found.  Continue to throw it.
			throw e;
		}
		catch (Exception e)
		{
			// there was universally an error. Treat it as if the URL isn't here (we're parsing
			// all of the data that gets read off disk and making sure it is proper TCDE).  So
			// if an error occurs with the parse, then we should act as if the TCDE stream
			// was corrupt.
			return null;
		}
    }

		public boolean
    hasExpired()
    {
		int currentDate = 0;

			try
			{
				// Expired when expiration minus now is negative: expiration 1000 and date 1005
				// give -5. An entry whose record can no longer be loaded also counts as expired.
				// An IOException while parsing the expiration leaves it unexpired.
				currentDate = Hardware.getDate();

				// an expired cache entry has to be re-requested

				if ((getExpiration() - currentDate) < 0)
					return true;

				// so we see the cache entry's expiration as valid.  however, we must also make sure
				// its data can still be loaded; if not, we re-request it.

				if (beginUse() == false)
					return true;
				else
					endUse();
			}
			catch (IOException e)
			{
			}

			return false;
    }

    public void
    setExpiration(int expiration)
    {
		mExpiration = expiration;
    }

    // Expiration date, found by parsing the TCDE data the first time it is asked for.

    public int
    getExpiration()
		throws IOException
    {
		// kInvalidExpiration (-999) marks an expiration not yet parsed. The parse runs once and
		// its result replaces the marker.
		if (kInvalidExpiration == mExpiration)
		{
			synchronized(this)
			{
				// Same save and restore of the read position as in getURL.
				int oldBytesRead = mBytesRead;

				// find the expiration using the tcde parser code

				mExpiration = TcdeParser.findExpiration(this);

				// restore the old read position

				mBytesRead = oldBytesRead;
			}
		}

		return mExpiration;
    }



    // Data

    public byte[]
    getData()
    {
		return mData;
    }

    public int
    getDataOffset()
    {
		return mDataOffset;
    }

    public int
    getDataLength()
    {
		return mBytesWritten;
    }

    public void
    setDataLength(int length)
    {
		synchronized(this)
		{
			mBytesWritten = length;

			// if we have been waiting for some more data and we are actually going to
			// let the caller read some, we should let them by appropriately signaling
			// to the waiting threads we're good to go.

			if (isReadBlocked() && (mBytesWritten > mBytesRead))
			{
					blockRead(false);
					notify();
			}
		}
    }


    // data read

    public int
    getDataRead()
    {
		synchronized (this)
		{
			return mBytesRead;
		}
    }

    // Percent read

    public int
    getPercentRead()
    {
		if (mList != null)
		{
			// Totals cover this entry and its direct children. For example, 100 read of 400
			// written gives 25.
			int totalRead = mBytesRead;
			int totalWritten = mBytesWritten;

			try
			{
				for (int i = 0, size = mList.size(); i < size; i++)
				{
					CacheEntry child = (CacheEntry) mList.elementAt(i);

					totalRead += child.getDataRead();
					totalWritten += child.getDataLength();
				}
			}
			catch (Throwable t)
			{
					t.printStackTrace();
			}

			if (totalWritten == 0)
				return 0;

			return (totalRead*100)/totalWritten;
		}

		if (mBytesWritten == 0)
			return 0;

		return (mBytesRead*100)/mBytesWritten;
	}

    // Size

    public int
    getEntrySize()
    {
		return mSize;
    }

	// use this method only when you *must* access the byte[] buffer for a CacheEntry object
	// directly.  you really shouldn't be doing this cause it opens holes.

    public final int
    replaceBytes(byte[] buffer, int index)
    {
		// index is a raw position in mData, not shifted by mDataOffset. At most mBytesWritten -
		// index bytes are copied: a 10-byte buffer at index 2 with 6 bytes written copies 4.
		// Returns 0 when nothing fits.
		if (null == buffer)
			return 0;

		synchronized(this)
		{
			int bytesToRead = buffer.length;

			if (bytesToRead > (mBytesWritten - index))
				bytesToRead = mBytesWritten - index;

			if (bytesToRead > 0)
				System.arraycopy(buffer, 0, mData, index, bytesToRead);
			else
				bytesToRead = 0;

			return bytesToRead;
		}
    }

	// Write methods do no bounds checking; writing beyond the mSize parameter of the stream
	// fails with an array index exception.

    public final void
    write(byte b)
		throws IOException
    {
		// Writes go after the header at mDataOffset + mBytesWritten. A waiting reader is woken
		// once the written data passes its position.
		mData[mDataOffset + mBytesWritten] = b;
		synchronized(this)
		{
			mBytesWritten++;
			if (isReadBlocked() && (mBytesWritten > mBytesRead))
			{
					blockRead(false);
					notify();
			}
		}
    }

    public final void
    write(byte[] data, int offset, int length)
		throws IOException
    {
		System.arraycopy(data, offset, mData, mDataOffset + mBytesWritten, length);
		synchronized(this)
		{
			mBytesWritten += length;
			if (isReadBlocked() && (mBytesWritten > mBytesRead))
			{
					blockRead(false);
					notify();
			}
		}
    }

    public final void
    write(byte[] data)
		throws IOException
    {
		write(data, 0, data.length);
    }

	// Read Methods

	// single byte reads block for more data when readFully is set; otherwise they fail
	// when the data isn't here yet.  the array reads return only what is available.

    public final int
    read()
		throws IOException
    {
		// throw an exception if the client has tried to stop the load

		if (isReadInterrupted())
			throw new InterruptedIOException();

		// if we don't have the data yet, we may have to wait for it

		synchronized(this)
		{
			// The order of checks matters once the reader has caught up. Truncation gives
			// DataTruncatedException and a fully written stream gives IOException. A partial
			// stream waits only in readFully mode and otherwise gives DataNotAvailableException.
			if (mBytesRead >= mBytesWritten)
			{
				if (isTruncated())
					throw new DataTruncatedException();

				if (mBytesWritten >= mSize)
					throw new IOException();

				// figure out what type of failure we should throw on 0 bytes read
				// if we are allowed to read the data regardless of whether or not we have
				// the entire stream yet, then we should wait for it.

				if (!readFully())
					throw new DataNotAvailableException();

				// since we are going to read, we must alter some flag here
				// to signal to the other threads here that they should get whatever this thread
				// asks for.

				try
				{
				  while (mBytesRead >= mBytesWritten)
				  {
					blockRead(true);
					// A write, setDataLength, interruptRead or setTruncated wakes this wait; the
					// checks below tell which.
					wait();

					// make sure we haven't in any way stopped or interrupted the read while we were waiting
					if (isReadInterrupted())
						throw new InterruptedIOException();

					// wait until the read is unblocked (when more data arrives or truncation occurs)
					// if it is a truncation and we've read everything, then this returns nothing and
					// lack of any more data on a truncation has occured and we need to notify.

					// NOTE: must make sure that an isTruncated value of TRUE is accompanied by a
					// wake up on the cache

					
				  if (isTruncated() && (mBytesRead >= mBytesWritten))
						throw new DataTruncatedException();
				  }
				}
				catch (InterruptedException e)
				{
					throw new InterruptedIOException();
				}
			}

			int position = mDataOffset + mBytesRead;
			mBytesRead++;
			// Masked so the result is 0 to 255.
			return mData[position] & 0xFF;
		}
    }

    public final byte
    readByte()
		throws IOException
    {
		byte b = (byte) read();
		return b;
    }

    public final short
    readShort()
		throws IOException
    {
		// Big-endian. Java evaluates the left read first, so the first byte is the high one. Bytes
		// FF FE give -2 after the short cast.
		short b = (short)((read() << 8) + read());
		return b;
    }

    public final int
    readUnsignedShort()
		throws IOException
    {
		// Same byte order without the cast: FF FE give 65534.
		return ((read() << 8) + read());
    }

    public final int
    readInt()
		throws IOException
    {
		// Four bytes, big-endian: 00 00 01 00 give 256.
		return (((((read() << 8) + read()) << 8) + read()) << 8) + read();
    }

    public final int
    read(byte[] buffer)
		throws IOException
    {
		int result = read (buffer, 0, buffer.length);
		return  result;
    }

    public final int
    read(byte[] buffer, int offset, int length)
		throws IOException
    {
		int bytesLeft = 0;

		synchronized(this)
		{
			// Never blocks. Copies only bytes already written and returns 0, not -1, when none are
			// available.
			bytesLeft = (mBytesWritten - mBytesRead);
			if (bytesLeft < length)
				length = bytesLeft;

			if (length > 0)
			{
				System.arraycopy(mData, mDataOffset + mBytesRead, buffer, offset, length);
				mBytesRead += length;
			}

			return length;
		}
    }

    public final void
    readFully(byte[] buffer)
        	throws IOException
    {
		readFully(buffer, 0, buffer.length);
    }

    public final void
    readFully(byte[] buffer, int offset, int length)
		throws IOException
    {
		while (length > 0)
		{
			int count = read (buffer, offset, length);
			if (count <= 0)
				throw new EOFException();

			offset += count;
			length -= count;
		}
    }

    public final int
    skipBytes(int bytesToMove)
		throws IOException
    {
		// throw an exception if the client has tried to stop the load

		if (isReadInterrupted())
			throw new InterruptedIOException();

		// make sure the skip fits into the bounds of the data length

		synchronized (this)
		{
			// A skip past mSize can never succeed, so it fails before any waiting.
			if ((mBytesRead + bytesToMove) > mSize)
				throw new IOException();

			if ((mBytesWritten - mBytesRead) < bytesToMove)
			{
				// figure out what type of failure we should throw on 0 bytes read
				// if we are allowed to read the data regardless of whether or not we have
				// the entire stream yet, then we should wait for it.

				if (!readFully())
					throw new DataNotAvailableException();

				// keep checking while the data is read

				while ((mBytesWritten - mBytesRead) < bytesToMove)
				{
					if (isReadInterrupted())
						throw new InterruptedIOException();

					// if the stream is truncated and we couldn't satisfy the operation, then
					// the skip can never complete

					if (isTruncated())
						throw new DataTruncatedException();

					blockRead(true);
					try
					{
						wait();
					}
					catch (Exception e)
					{
					}
				}
			}

			// there is enough data to skip that many bytes

			mBytesRead += bytesToMove;

		}

		return bytesToMove;
    }

    public final int
    available()
    {
		synchronized(this)
		{
			return (mBytesWritten - mBytesRead);
		}
    }

    public void
    reset()
    {
		// Rewinds this entry and all children to the start of the body; written data and flags are
		// kept.
		synchronized(this)
		{
			// reset the bytes read (no other state modified)

			mBytesRead = 0;

			// recursively reset any children

			try
			{
				if (mList != null)
				{
					for (int i = 0, size = mList.size(); i < size; i++)
						((CacheEntry) mList.elementAt(i)).reset();
				}
			}
			catch (Throwable t)
			{
					t.printStackTrace();
			}
		}
    }

	// compact the data only if it is truncated and it is less than the preallocated value.
	// if you compact a stream, you should make sure you call this method all the way up the chain to
	// the stream creator

	public boolean
	compact()
	{
		// Only a truncated entry that stopped short of mSize is shrunk. The new record keeps the
		// header plus the written bytes: offset 5 with 300 written gives 305 bytes, and mSize
		// becomes 300. After that the early exit stops a second compact.
		if (!isTruncated() || (mBytesWritten >= mSize))
		{
			DEBUG.p("CacheEntry.compact: bail, stream not truncated");
			return false;
		}

		boolean bRet = false;

		if (!beginUse())
			return bRet;

		try
		{
			synchronized(this)
			{
				byte[] newData = new byte[mDataOffset + mBytesWritten];
				System.arraycopy(mData, 0, newData, 0, (mDataOffset + mBytesWritten));
				if (null != mCacheDB)
					mCacheDB.setRecordDataByUID(mUID, newData);
				mData = newData;
				mSize = mBytesWritten;
			}
			bRet = true;
		}
		catch (Exception e)
		{
				e.printStackTrace();
		}
		finally
		{
			endUse();
		}

		return bRet;
	}


    // CTORS

    public
    CacheEntry()
    {
		this(kDefaultCacheEntrySize);
    }

    public
    CacheEntry(int initialSize)
    {
		this(initialSize, false);
    }

    public
    CacheEntry(int initialSize, boolean bCache)
    {
		this(initialSize, bCache, (byte) 0);
    }

    public
    CacheEntry(int initialSize, boolean bCache, byte numEntries)
    {
			// With bCache, the entry lives in the shared Cache database and mData stays null until
			// beginUse. Without it, the buffer is held directly with no header. A size of 0 or
			// less allocates nothing.
			mSize = initialSize;
			mExpiration = kInvalidExpiration;
			Cache cMe = null;

			if (bCache)
			{
					cMe = Cache.sMe;
					mCacheDB = cMe.mCacheDB;
			}
			else
			{
					mCacheDB = null;
			}

			if (mSize > 0)
			{
				if (mCacheDB != null)
				{
					byte data[];

					// initialize the offset for the body.  this always happens

					mDataOffset = 1 + (4 * numEntries);

					// allocate the data for the record

					data = new byte[mDataOffset + mSize];
					// The new record is the header plus mSize zero bytes: 2 children and size 1024
					// give offset 9 and 1033 bytes. Child UID slots start as zero.
					data[0] = (byte)numEntries;

					mUID = cMe.GetNextUID();

					// add the record and write the base information out to the file so
					// the original size is remembered

					mCacheDB.addRecord(data, 0, mUID);

					if (numEntries > 0)
					{
							// setMultiPartHead also saves the flag to the record just added.
							setMultiPartHead(true);

							mList = new Vector(numEntries);
					}
				}
				else
				{
					mDataOffset = 0;
					mData = new byte[mSize];
				}
			}
    }

    // used when loading an entry that is already stored in the cache database.

	public
	CacheEntry(byte[] data, int uid, int flags)
    {
		// data is used only to size the entry and is not kept; beginUse loads mData.
		mCacheDB = Cache.sMe.mCacheDB;

		mUID = uid;

		// clear the transient read state bits
		mFlags = flags & ~0x0F;

		int numEntries = (int) data[0];

		// don't make the child nodes yet.  they'll come on line as they get read
		if (numEntries > 0)
		{
			// make it big enough so it won't resize
			mList = new Vector(numEntries);
		}

		// the data begins with the number of children and their uids

		mDataOffset = 1 + (4 * numEntries);
		mSize = data.length - mDataOffset;

		mBytesWritten = mSize;	// we have all of the data in here

		mDataType = kDataTypeTCDE; // assume it is tcde until we read through and find otherwise
		mExpiration = kInvalidExpiration;
    }
}
