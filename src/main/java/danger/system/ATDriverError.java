package danger.system;

/** An AT command that did not complete with OK; mCode tells why. */
public class
ATDriverError
extends Exception
{
    /** The modem did not answer in time, or left out the line asked for. */
    public static final int kNoResponse = 0;
    /** There is no channel to the modem, or it closed. */
    public static final int kNoChannel = 1;
    /** The modem answered with an error result (ModemErrorResult). */
    public static final int kModemError = 2;

    public int mCode;

    public
    ATDriverError(int code, String message)
    {
        super(message);
        mCode = code;
    }
}
