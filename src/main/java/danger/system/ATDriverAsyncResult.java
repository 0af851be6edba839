package danger.system;

/** What an async AT command came to: its response, its error (null on OK), and the caller's argument. */
public class
ATDriverAsyncResult
{
    public Object mResult;
    public ATDriverError mError;
    public Object mUserArg;

    public
    ATDriverAsyncResult(Object result, ATDriverError error, Object userArg)
    {
        mResult = result;
        mError = error;
        mUserArg = userArg;
    }
}
