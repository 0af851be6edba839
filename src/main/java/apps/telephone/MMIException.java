package apps.telephone;

/** A network service code that failed; mMessage is what the result dialog shows. */
class MMIException extends Exception
{
    public String mMessage;

    MMIException(String message)
    {
        super(message);
        mMessage = message;
    }
}
