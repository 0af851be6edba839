/*
 * Reads a message header from a stream in a fixed order: folder, index, reference value, kind,
 * then the content. Kind 0 content arrives as a string and is stored as bytes in the platform
 * default charset, and kind 1 arrives as raw binary.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class FullHeader extends NetObject
{
				
	public String mFolder;
	public int mIndex;
	public int mRefCon;
	public short mKind;
	public byte[] mContent;

	
	public void ReadFromStream( ObjectInputStream oin, int version ) 
					throws IOException, ObjectFormatException
	{
		mFolder = oin.readString();
		mIndex = oin.readInt();
		mRefCon = oin.readInt();
		// Any kind other than 0 or 1 leaves mContent unchanged.
		mKind = oin.readShort();
		// kind 0: string content, kind 1: binary content
		if ( mKind == 0 )
			mContent = oin.readString().getBytes();
		else if ( mKind == 1 )
			mContent = oin.readBinary();
	}
}
