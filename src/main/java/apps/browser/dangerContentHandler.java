/*
 * Parses a framed binary response stream into cache entries, one per chunk. getContent reads from
 * the connection into a 12-byte buffer and passes it to readHeader. readHeader decodes the version
 * bytes, flags, payload size and an optional chunk count, then returns a fresh entry sized for the
 * payload. getContent fills that entry straight from the stream, reports progress and adds it to
 * the cache. Parse state, chunk count and current chunk number are instance fields that getContent
 * resets and readHeader updates; the first chunk's entry is returned, with later chunks attached
 * as its children.
 */
package apps.browser;

import danger.app.Event;
import danger.io.DataTruncatedException;
import danger.io.SimpleIOBuffer;
import danger.net.ContentHandler;
import danger.net.URLConnection;
import danger.system.Config;
import danger.util.BooleanObject;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;

public class dangerContentHandler extends ContentHandler {
    static final boolean DEBUG_ERR = true;
    static final boolean DEBUG_INFO = true;
    static final boolean DEBUG_NETWORK_PROGRESS = true;

    public static void debugError(String msg) {
        if (DEBUG_ERR) DEBUG.p("net err: " + msg);
    }

    public static void debugInfo(String msg) {
        if (DEBUG_INFO) DEBUG.p("net: " + msg);
    }

    public static void debugNetProg(String msg) {
        if (DEBUG_NETWORK_PROGRESS) DEBUG.p("net: " + msg);
    }

    public dangerContentHandler() {
        initParseState();
        mNumChunks = 1;
        mCurrentChunkNumber = 0;
    }

    // protocol version, tcde version, flags, data size, chunk count
    static final int HEADER_LENGTH = 12;

    // parse states:
    static final int kParseHeader = 0;
    static final int kParseDone = kParseHeader + 1;

    /**
     * Leaves kParseHeader only when a header reports a size of zero or less; getContent treats any
     * nonzero state as the end of the current packet.
     */
    int mParseState;
    int mDataSize;

    // following defined for multi chunk data:
    int mNumChunks;
    /**
     * One-based number of the chunk whose header was parsed last: the first accepted header makes
     * it 1.
     */
    int mCurrentChunkNumber;

    final private boolean isMultiChunkData(short flags) {
        if ((flags & dangerProtocol.kResponseFlag_MultiChunkData) != 0)
            return true;
        else
            return false;
    }

    final private boolean checkTotalSize(short flags) {
        if ((flags & dangerProtocol.kResponseFlag_CheckTotalSize) != 0)
            return true;
        else
            return false;
    }

    final private boolean isErrorPage(short flags) {
        if ((flags & dangerProtocol.kResponseFlag_ServerError) != 0)
            return true;
        else
            return false;
    }

    final private boolean noCaching(short flags) {
        if ((flags & dangerProtocol.kResponseFlag_NoCaching) != 0)
            return true;
        else
            return false;
    }

    final private boolean authenticationFailed(short flags) {
        if ((flags & dangerProtocol.kResponseFlag_AuthFailed) != 0)
            return true;
        else
            return false;
    }

    private final void initParseState() {
        mParseState = kParseHeader;
    }

    /**
     * Returns null while the header is incomplete or when it announces no payload. Otherwise
     * returns an in-use entry that already holds any payload bytes that arrived with the header.
     */
    public CacheEntry readHeader(SimpleIOBuffer buf, BooleanObject hasMoreData)
        throws IOException {
        CacheEntry retEntry = null;
        switch (mParseState) {

        case kParseHeader:
            // All 12 bytes are required even when no chunk count follows. An incomplete header
            // breaks out with state kParseHeader so getContent keeps reading.
            if (buf.dataSize() >= HEADER_LENGTH) {
                byte protocolVersion, tcdeVersion;
                                
                Browser.mMe.GetNetwork().SetState(6);

                protocolVersion = buf.readByte();
                tcdeVersion = buf.readByte();
                short flags = buf.readShort();

                // Authentication failure is checked before the version bytes, so it is reported
                // even for a header with unexpected versions.
                if (authenticationFailed(flags)) {
                    debugInfo("authentication failed!");
                    throw new AuthenticationException();
                }

                boolean moreData = isMultiChunkData(flags);
                hasMoreData.setValue((boolean)moreData);
                mDataSize = buf.readInt();
                                debugInfo("proto=" + (byte) protocolVersion
                                        + ", tcde=" +  (byte) tcdeVersion
                                        + ", flags=" + (short) flags
                                        + ", size=" + mDataSize);
                                                
                // Both version bytes must equal CURRENT_VERSION. By this point hasMoreData and
                // mDataSize have already been updated from the rejected header.
                if ((protocolVersion == dangerProtocol.CURRENT_VERSION)
                    && (tcdeVersion == protocolVersion)) {

                    if (moreData) {
                        if (checkTotalSize(flags)) {
                            // The count is read only when both the multi-chunk and
                            // check-total-size flags are set; otherwise mNumChunks keeps the 1 set
                            // by getContent.
                            mNumChunks = buf.readInt();
                            debugInfo("#chunks=" + mNumChunks);
                        }
                    }

                    mCurrentChunkNumber++;

                    if (mDataSize > 0) {
                        // Example: with mNumChunks 3, the first chunk's entry is built with (byte)
                        // 2, one slot for each later chunk.
                        if (moreData && (mCurrentChunkNumber == 1)) {
                        // first chunk had flags saying there's more to come
                            retEntry = new CacheEntry(mDataSize, true, (byte) (mNumChunks - 1));
                        } else {
                            retEntry = new CacheEntry(mDataSize, true);
                        }
                        retEntry.beginUse();

                        if (isErrorPage(flags))
                            retEntry.setDataType(3);
                        else
                            retEntry.setDataType(2);

                        if (noCaching(flags))
                            retEntry.setExpiration(0);

                        // Bytes left in the buffer are the start of the payload. A header without
                        // a chunk count consumes 8 of the 12 bytes, so 4 payload bytes are copied;
                        // with a count, none are left.
                        int nBytes = buf.dataSize();
                        if (nBytes > 0)
                            retEntry.write(buf.getData(), buf.getReadOffset(), nBytes);

                    } else {
                        // Returns before the reset below, so the state stays kParseDone; the next
                        // call falls to default, only resets it, and returns null.
                        mParseState = kParseDone;
                        return retEntry;
                    }
                } else {
                    debugError("WRONG PROTOCOL VERSIONS!");
                    throw new UnknownDataException();
                }
            } else {
                debugNetProg("buf.dataSize < headerLength");
                break; // need to read more data to get header
            }
            break;
        default:
            break;
        }
        mParseState = kParseHeader; // get ready for next header
        return retEntry;
    }

    public Object getContent(URLConnection urlConnection)
        throws IOException {
        Browser mMe = Browser.mMe;
        InputStream in = urlConnection.getInputStream();
        BooleanObject moreData = new BooleanObject(false);
        CacheEntry head = null;
        // Capacity equals the header length, so a header read never takes more than 12 bytes from
        // the stream and payload reads stay aligned.
        SimpleIOBuffer buf = new SimpleIOBuffer(HEADER_LENGTH);
        Progress prog = mMe.GetProgress();

        mNumChunks = 1;
        mCurrentChunkNumber = 0;

        do {
            int readResult = 0;
            int dblocking = 0;
            boolean doneReading, inHeader;

            Event progMsgEvent = null;

            CacheEntry compressedDataEntry = null;

            // Cleared per chunk so that only the latest header decides whether the outer loop
            // repeats.
            moreData.setValue(false);
   
            doneReading = false;

            // begin reading from socket:
            buf.reset();

            try {
                do {
                    inHeader = false;
                    if (compressedDataEntry != null) {
                        // Reads land in the entry's array at data offset plus bytes written so
                        // far, and ask only for the remainder so they never consume the next
                        // header.
                        int expectCnt = compressedDataEntry.getEntrySize();
                        int writeOffset = compressedDataEntry.getDataLength();
                        int current = writeOffset + compressedDataEntry.getDataOffset();

                        if (Config.SIMULATOR()) {
                                for (int i = 0; i < 20000000; i++)
                                ;
                            int readCnt = expectCnt - writeOffset;
                            // On the simulator each read is capped at 500 bytes.
                            if (readCnt > 500) readCnt = 500;
                           readResult = in.read(compressedDataEntry.getData(),current,readCnt);
                        } else {
                            readResult = in.read(compressedDataEntry.getData(),current,expectCnt-writeOffset);
                        }

                        if (readResult == -1) {
                            compressedDataEntry.setTruncated(true);
                            debugError("socket returns -1 (end of stream)!");
                            debugError("buffer " + (expectCnt - compressedDataEntry.getDataLength())
                                    + " short!");
                            throw new DataTruncatedException();
                        }
                        writeOffset += readResult;
                        compressedDataEntry.setDataLength(writeOffset);

                        // Example: expectCnt 1000, writeOffset 500 gives 45; with 3 chunks on
                        // chunk 2 this becomes (1*90)/3 + 45/3 = 45.
                        int progress = (writeOffset*90) / expectCnt;

                        if (mNumChunks > 1) {
                            progress = ((mCurrentChunkNumber - 1) * 90) / mNumChunks
                                // real progress within current chunk
                                + progress / mNumChunks;
                        }
                        prog.SetNetworkProgress(progress);

                        // Posts the event at most once, only for the first chunk, and only for
                        // entries of data type 2 once 512 bytes have arrived or the entry is
                        // complete.
                        if (head == null && progMsgEvent == null
                            && (writeOffset > 512 || writeOffset >= expectCnt)
                            && (compressedDataEntry.getDataType() == 2)) {

                            mMe.SetCurrentCacheEntry(compressedDataEntry);
                            progMsgEvent = new Event(8, 0, 0, mMe.GetNetwork().GetRequestURL());
                            mMe.sendEvent(progMsgEvent);
                        }

                        // The first completed entry becomes head; later chunks only finish their
                        // own entry.
                        if (writeOffset >= expectCnt) { // end of compressed data
                            doneReading = true;
                            if (head == null) {
                                head = compressedDataEntry;
                            }
                            compressedDataEntry.endUse();
                                // entry will be added to cache at "finally"
                        }
                    } else { // read a header
                        // Appends at the write offset so a header split across several reads
                        // accumulates in buf.
                        int headerCount = buf.getWriteOffset();
                        readResult = in.read(buf.getData(),headerCount, buf.size()-headerCount);
    
                        if (readResult == -1) {
                            debugInfo("got stale socket");
                            // End of stream while waiting for a header has no open entry, so the
                            // catch rethrows this exception unchanged.
                            throw new IOException(); // for old keep-alive connection
                        }
                        headerCount += readResult;
                        buf.setWriteOffset(headerCount);
    
                        compressedDataEntry = readHeader(buf, moreData);
     
                        // Chunk N goes to child index N-2, so chunk 2 fills slot 0.
                        if (compressedDataEntry != null && head != null) {
                        // it's a multi-chunk entry, prepare it for the head:
                            head.setNthChild(mCurrentChunkNumber - 2, compressedDataEntry, true);
                            compressedDataEntry.setMultiPartChild(true);
                        }
                        // A header with no payload leaves the state nonzero and ends this packet
                        // without an entry.
                        if (mParseState > 0) {
                            inHeader = true;
                        }
                    }

                } while (!doneReading && !inHeader); // got one packet
            } catch (IOException e) {
                debugInfo("caught " + e);        
                // A partly filled entry is marked truncated, compacted and released before
                // DataTruncatedException replaces the original exception.
                if (compressedDataEntry != null) {
                    debugInfo("set cache entry truncated, compact entry");
                    compressedDataEntry.setTruncated(true);
                    compressedDataEntry.compact();
                    compressedDataEntry.endUse();
                    throw new DataTruncatedException();
                } else {
                    throw e;
                }
            } finally {
                // Runs on success and on failure, so complete and truncated entries both reach the
                // cache.
                if (compressedDataEntry != null) {
                    debugNetProg("add data to CACHE");
                    mMe.GetCache().AddEntry(compressedDataEntry);
                }
            }
        } while (moreData.getValue() == true);

        Network network = mMe.GetNetwork();
        // Only raises the state to 7 and never lowers one already at 7 or higher.
        if (network.GetState() < 7) {
            debugNetProg("download done");
            network.SetState(7);
        }

        return head;
    }
}
