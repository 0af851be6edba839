/*
 * Holds one command code and a list of strings as a Storable, written as the command int, then the
 * count int, then that many strings, and read back in the same order. writeToStream reads
 * mNumStrings entries from mStrings, so the array must hold at least that many. readFromStream
 * treats every classVersion alike and rejects a negative count with an IOException.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class IMTransaction implements Storable
{
    int mCommand;
    int mNumStrings;
    String mStrings[];
    
    public int getClassVersion() { return PROTOCOL_VERSION; }
    public int getClassID() { return IM.mClassID; }
    
    public void writeToStream ( ObjectOutputStream OOS )
            throws IOException
    {
        int i;
        
        OOS.writeInt(mCommand);
        OOS.writeInt(mNumStrings);
        
        for(i=0; i<mNumStrings; i++)
            OOS.writeString(mStrings[i]);
    }
    
    public void readFromStream ( ObjectInputStream OIS, int classVersion )
            throws IOException
    {
        switch( classVersion ) {
            default:
                int i;
                
                mCommand = OIS.readInt();
                mNumStrings = OIS.readInt();

                if( mNumStrings < 0 )
                    throw new IOException("invalid string count: " + mNumStrings);

                // grow the array as strings arrive so that storage follows
                // the data actually present in the stream
                String strings[] = new String[Math.min(mNumStrings, 16)];

                for(i=0; i<mNumStrings; i++)
                {
                    // The array starts at no more than 16 slots, doubles when full and is capped
                    // at the count. A count of 40 gives 16 slots, then 32 at i=16, then 40 at
                    // i=32. The long arithmetic keeps length*2 from overflowing.
                    if( i == strings.length )
                    {
                        String grown[] = new String[(int) Math.min((long) mNumStrings, (long) strings.length * 2)];
                        System.arraycopy(strings, 0, grown, 0, strings.length);
                        strings = grown;
                    }
                    strings[i] = OIS.readString();
                }

                mStrings = strings;

        }
    }
    
    static int PROTOCOL_VERSION = 4;

}
