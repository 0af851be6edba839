package danger.util;

/** The outcome of an asynchronous request: the caller's own argument, a result, an error. */
public class
AsyncResult
{
    public Object mUserArg;
    public Object mResult;
    public Throwable mError;

    public
    AsyncResult(Object userArg, Object result, Throwable error)
    {
        mUserArg = userArg;
        mResult = result;
        mError = error;
    }
}
