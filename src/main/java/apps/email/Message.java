/*
 * Reads a fetched message from the stream: its spec, a version-dependent flags word, the header as
 * either binary or text, a count-prefixed set of content parts, and finally a URL list.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class Message extends NetObject
{
	public void ReadFromStream(ObjectInputStream stream, int version)
		throws IOException, ObjectFormatException
	{
		mSpec = new MailSpec();
		mSpec.ReadFromStream(stream, version);

		// Streams older than version 8 carry no flags word, so mExtraFlags stays 0 and the text
		// header form is read.
		if (version >= 8)
			mExtraFlags = stream.readShort();

		if ((mExtraFlags & 1) != 0)
			mLZSSHeader = stream.readBinary();
		else
			mTextHeader = stream.readString();

		// The three arrays below are parallel: index i describes the same content part.
		short numContent = stream.readShort();

		mTranscodedTypes = new String[numContent];
		mTranscodedSizes = new int[numContent];
		mContent = new byte[numContent][];

		for (int i = 0; i < numContent; ++i)	{
			mTranscodedTypes[i] = stream.readString();
			mTranscodedSizes[i] = stream.readInt();
			mContent[i] = stream.readBinary();
		}

		mURLList = new URLList();
		mURLList.ReadFromStream(stream, version);
	}

	public	MailSpec	mSpec;
	public	short		mExtraFlags;
	public	byte[]		mLZSSHeader;
	public	String		mTextHeader;
	public	URLList		mURLList;
	public	String[]	mTranscodedTypes;
	public	int[]		mTranscodedSizes;
	public	byte[][]	mContent;
}
