package danger.io;

/** Reads files kept on the device, through the installed reader. */
public class
FileReader
{
    public static void
    installImpl(SimFileReaderImpl impl)
    {
        sImpl = impl;
    }

    static SimFileReaderImpl sImpl;
}
