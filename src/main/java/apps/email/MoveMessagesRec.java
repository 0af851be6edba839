/*
 * Network record describing a move of messages from one named folder to another, with one UIDPair
 * per message. Writing puts both folder names first, then a short count and the pairs. Reading
 * takes the names back in the same order and leaves the array to UIDPair.ReadArrayFromStream.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class MoveMessagesRec extends NetObject
{
	public MoveMessagesRec()
	{		
	}

	/**
	 * Every slot gets an empty UIDPair, so callers can fill in fields without null checks.
	 */
	public MoveMessagesRec( int indexCount )
	{
		mIndices = new UIDPair[ indexCount ];
		for ( int i = 0 ; i < indexCount ; ++i )
		{
			mIndices[ i ] = new UIDPair();
		}
	}

	public final void ReadFromStream( ObjectInputStream stream, int version ) throws IOException, ObjectFormatException
	{
		mFromFolder = stream.readString();
		mToFolder = stream.readString();
		mIndices = UIDPair.ReadArrayFromStream( stream, version );
	}

	public final void WriteToStream( ObjectOutputStream stream ) throws IOException
	{
		stream.writeString( mFromFolder );
		stream.writeString( mToFolder );
		// The count is narrowed to short, so more than 32767 pairs would not round-trip.
		stream.writeShort( (short) mIndices.length );
		for( int i=0; i < mIndices.length; i++ )
		{
			mIndices[ i ].WriteToStream( stream );
		}
	}

	public String mFromFolder;
	public String mToFolder;
	public UIDPair[] mIndices;
}
