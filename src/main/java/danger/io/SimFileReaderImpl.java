package danger.io;

/** The simulator's file reader; the device files are the host's. */
public class
SimFileReaderImpl
{
}
