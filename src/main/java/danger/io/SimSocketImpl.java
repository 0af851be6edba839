package danger.io;

/** A connection on a host socket. */
public class
SimSocketImpl
extends SocketImpl
{
    /** The radio drops for a while: after delay seconds, for duration seconds. */
    public static void
    simulateRadioLoss(int delay, int duration)
    {
        long start = System.currentTimeMillis() + delay * 1000L;
        sLossStart = start;
        sLossEnd = start + duration * 1000L;
    }

    static long sLossStart;
    static long sLossEnd;
}
