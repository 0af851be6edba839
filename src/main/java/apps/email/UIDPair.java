package apps.email;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/** A message's index before (temp or source folder) and after a move. */
public class UIDPair
{
	public UIDPair()
	{
	}

	public final void WriteToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeInt(mOriginalID);
		stream.writeInt(mDestinationID);
	}

	/** Reads the short count and the pairs that MoveMessagesRec.WriteToStream writes. */
	public static UIDPair[] ReadArrayFromStream(ObjectInputStream stream, int version) throws IOException
	{
		UIDPair[] pairs = new UIDPair[stream.readShort()];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new UIDPair();
			pairs[i].mOriginalID = stream.readInt();
			pairs[i].mDestinationID = stream.readInt();
		}
		return pairs;
	}

	public int mOriginalID;
	public int mDestinationID;
}
