package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.Cache;
import apps.browser.CacheEntry;
import apps.browser.Network;

import danger.io.DataNotAvailableException;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class TcdeParser 
{
	static final boolean IS_DEBUG = false;
    public static final int kMinimumDataToParse = 512;

	// TCDE versions
    public static final int	kTcdeVersion1	= 1;
    public static final int kTcdeVersion2	= 2;
    
	public static final int kTcdeCurrentVersion = kTcdeVersion2;
    
	/**
	 * Returns null if the entry cannot be claimed or holds fewer than 4 unread bytes. Each
	 * successful beginUse gets exactly one endUse.
	 */
	public static PageChunk parse(CacheEntry in, String requestURL) throws IOException
	{
		PageChunk pageChunk = null;
		
		if (!in.beginUse())
			return null;
			
		in.reset();
		
        in.readFully(true);
        // Fewer than 4 bytes cannot hold even a chunk header.
        if (in.getEntrySize()  - in.getDataRead() < 4)
		{
			in.endUse();
            return null;
		}
		
		try
		{
			pageChunk = (PageChunk)Chunk.parseChunks( in, requestURL, false );
			
			//  See if we have any reference chunks that need to be concatenated
			if (pageChunk != null && in.isMultiPartHead())
				lookForReferenceChunks( pageChunk );
			
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			in.endUse();
		}
		return( pageChunk );
	}
	
	/**
	 * Parses a referenced entry and hangs its page under parentChunk. If that entry is itself
	 * multi-part, its own references are resolved recursively.
	 */
	private static PageChunk parseReferenceChunks(Chunk parentChunk, CacheEntry in) throws IOException
	{
		PageChunk pageChunk = null;
		
		if (!in.beginUse())
			return null;
			
		in.reset();
		
        in.readFully(true);
        if (in.getEntrySize()  - in.getDataRead() < 4)
		{
			in.endUse();
            return null;
		}
		
		try
		{
			//  The third parameter tells Chunk that we are looking for reference chunks, and not
			//  doing the typical stack based parsing.
			
			pageChunk = (PageChunk)Chunk.parseChunks( in, null, true);
			
			if (pageChunk != null)
			{
				//  Parent the reference chunks that we just created to the ReferenceChunk that 
				//  generated this cache get.
				
				parentChunk.addChildChunk( pageChunk );
				
				//  We are in a recursive call, and we have partially parsed the Chunk Level Header
				//  and we now need to parse the variable length data.  Then we can look for the
				//  reference chunks.
				
				if (!pageChunk.doneParsingVariableLengthData())
					pageChunk.parseVariableLengthData( in );
			}
			//  See if we have any reference chunks that need to be concatenated
			if (pageChunk != null && in.isMultiPartHead())
			{
				lookForReferenceChunks( pageChunk );
			}
			
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			in.endUse();
		}
		return( pageChunk );
	}

	/**
	 * Walks the tree depth-first; a ReferenceChunk is resolved instead of descended into.
	 */
	public static void lookForReferenceChunks( Chunk head ) 
		throws IOException
	{
		Network network = Browser.mMe.GetNetwork();
		Cache  cache = Browser.mMe.GetCache();
		
		for ( Chunk chunk = head.getFirstChild() ; (chunk != null) ; chunk = chunk.getNext() )
		{
	// Check to see if the chunk is a reference chunk. If it is, parse the referenced cache entry.
			if ( chunk instanceof ReferenceChunk)
			{
				//  Look up the associated entry in the cache
				String name = chunk.getName();
				CacheEntry cacheEntry = null;
				
				// While the lookup misses and the network state is below 7, it sleeps 300 ms and
				// retries with no limit, blocking this thread. An interrupt ends the wait with an
				// InterruptedIOException.
				for (boolean wfn = true; wfn; )
				{
					wfn = false;
					
					cacheEntry = cache.Lookup( name, true );
					if (cacheEntry != null)
					{
						parseReferenceChunks( chunk, cacheEntry );
					}
					else
					{
						//  The entry is not in the cache yet.  While the network is still
						//  working, wait a bit and try again.
						if (network.GetState() < 7)
						{
							wfn = true;
							try
							{
								Thread.sleep( 300 );
							}
							catch (InterruptedException e)
							{
								Thread.currentThread().interrupt();
								throw new InterruptedIOException();
							}
						}
						else
							DEBUG.p("@@@ Can't find reference chunk: name = " + name);
					}
				}
			}
	
			else
			{
				//  Some other chunk
				lookForReferenceChunks( chunk );
			}
		}
	}


	//  Try to parse an error message out of TCDE data.
	public static String parseErrorMsg( CacheEntry in )
	{
		String msg = null;
		
		// Only entries of data type 3 are parsed for a message.
		if (in.getDataType() != 3)
			return null;
		
		if (!in.beginUse())
			return null;
		
		in.reset();

		try
		{
			msg = TextStringUtil.parseString(in, in.getDataLength());
		}
		catch(IOException e)
		{
			DEBUG.p( "TCDE Parse Error: Invalid error message from server" );
		}
		
		in.endUse();
		return msg;
	}
	
	public static String findURL (CacheEntry in)
			throws IOException
	{
		String retVal  = null;
		
		if (!in.beginUse())
			return null;
		
        in.reset();

		try
		{
	        if (in.getEntrySize() - in.getDataRead() < 4)
	            return null;
	        // Returns the string of the first subchunk of type 2, or null if none is found.
	        NameChunk chunk = (NameChunk)Chunk.findSubChunk( in, (short)2 );
	        if (chunk != null)
	        {
	            retVal  = chunk.getString();
	        }
		} 
		  catch (DataNotAvailableException e)
		  {
			  throw e;
		  }
		  catch (InterruptedIOException e)
		  {
		  	throw e;
		  }		
		  catch (IOException ex)
		  {
				DEBUG.p("TcdeParser.fineName() threw an IOException");
				ex.printStackTrace();
		  }
		  finally
		  {
		  	in.endUse();
		  }
	        return (retVal);
	}
	

	/**
	 * Returns 0 when the entry can't be claimed, is too short or doesn't start with a type-3 page
	 * chunk. It may also rewrite the stored expiration as absolute.
	 */
	public static int findExpiration (CacheEntry in)
			throws IOException
	{
		int retVal  = 0;
		if (!in.beginUse())
			return 0;			

		in.reset();
		try
		{
	        if (in.getEntrySize() - in.getDataRead() < 4)
	            return retVal;

	        short type = (short)(in.readByte() & 0xff);
			if (type != 3)
			{
				return retVal;
			}
		
			retVal =  PageChunk.getExpiration(in);	
		}
		  catch (DataNotAvailableException e)
		  {
			  throw e;
		  }
		  catch (InterruptedIOException e)
		  {
		  	throw e;
		  }		
		  catch (IOException ex)
		  {
				ex.printStackTrace();
		  }
		  finally
		  {
		  	in.endUse();
		  }
	        return (retVal);
	}
}
