package danger.io;

import java.io.IOException;

/** The service cannot be reached; the result tells why (Service.getConnectionError). */
public class
NoServiceException
    extends IOException
{
    public
    NoServiceException(int result)
    {
        super("no service: " + result);
        mResult = result;
    }

    public int getResult() { return mResult; }

    private int mResult;
}
