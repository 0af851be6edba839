/*
 * Snapshots, for each folder in the email app's folder view, its title and the current index of
 * every message in it. It then writes that table out as a count-prefixed series of folder names,
 * each followed by its index array. The constructor takes the snapshot and WriteToStream
 * serializes it, so the stream reflects the folders as they stood when the object was built.
 */
package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

// this flattens a list of MailBodys -- basically a table of MailBodyRecords

public class MessageList
{
	/**
	 * Layout is a short folder count, then for each folder its title, a short message count and
	 * one int per message. Counts are narrowed to short, so a value above 32767 is written as a
	 * negative number.
	 */
	public final void WriteToStream( ObjectOutputStream stream ) throws IOException
	{
		stream.writeShort( (short) mFolderNames.length );
		for( int i=0; i < mFolderNames.length; i++ )
		{
			stream.writeString( mFolderNames[i] );
			stream.writeShort( (short) mMailIndices[i].length );
			for( int j=0; j < mMailIndices[i].length; j++ )
			{
				stream.writeInt( mMailIndices[i][j] );
			}
		}
	}
	
	// Builds the per-folder table of message indices while holding the folder view lock.
	
	public MessageList()
	{
		MailFolderView folders = Email.GetInstance().GetFolderView();
		synchronized( folders )
		{
			int folderCount = folders.folderCount();
			mFolderNames = new String[ folderCount ];
			mMailIndices = new int[ folderCount ][];
			for( int i=0 ; i < folderCount; i++ )
			{
				MailFolder curFolder = ( (MailFolder) folders.getFolder( i ) );
				mFolderNames[ i ] = curFolder.getTitle();
				// Slots are sized from size() and filled by GetMessage for positions 0 to size-1,
				// so slot j holds the index of the message at position j.
				mMailIndices[ i ] = new int[ curFolder.size() ];
				
				int id_count = mMailIndices[ i ].length;
				for ( int id_Index=0 ; id_Index < id_count ; ++id_Index )
				{
					MailBody sumrec = curFolder.GetMessage( id_Index );
					mMailIndices[i][id_Index] = sumrec.GetCurrentIndex();
				}
			}
		}
	}
		
	/**
	 * Parallel arrays: mMailIndices[i] holds the indices for the folder named mFolderNames[i].
	 */
	String[] mFolderNames;
	int[][] mMailIndices;
}
