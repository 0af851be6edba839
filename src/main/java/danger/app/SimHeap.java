package danger.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/** The simulator's device memory: the datastores kept in ./datastores between runs. */
public class
SimHeap
{
    /** Reads every kept store; one that can't be read is left out. */
    public static void
    recoverDataStores()
    {
        File[] files = new File("./datastores").listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++)
        {
            if (!files[i].getName().endsWith(".store"))
                continue;
            try
            {
                InputStream in = new FileInputStream(files[i]);
                try
                {
                    sRecovered.addElement(DataStore.read(in));
                }
                finally
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
                System.err.println("cannot recover " + files[i] + ": " + e);
            }
        }
    }

    static DataStore
    nextDataStore()
    {
        return sRecovered.isEmpty() ? null : (DataStore)sRecovered.remove(0);
    }

    private static Vector sRecovered = new Vector();
}
