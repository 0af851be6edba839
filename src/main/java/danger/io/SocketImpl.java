package danger.io;

/** A connection under a Socket. */
public class
SocketImpl
{
    /** Set at boot when the device runs offline: no connection is opened. */
    public static boolean DISABLE_NETWORK;
}
