package danger.system;

/**
 * A failed phone request. Codes: 0 wrong PIN, 1 PIN blocked (PUK needed), 2 PUK blocked,
 * 3 not supported, 8 no channel to the radio, 9 the radio refused or did not answer.
 */
public class
PhoneException
extends Exception
{
    public int mCode;

    public
    PhoneException(int code)
    {
        super("phone error " + code);
        mCode = code;
    }

    /** Wraps a driver error: a lost channel gives 8, anything else 9. */
    public
    PhoneException(ATDriverError error)
    {
        this(error.mCode == ATDriverError.kNoChannel ? 8 : 9);
        initCause(error);
    }
}
