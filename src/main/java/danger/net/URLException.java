package danger.net;

/** A link that no app opens. */
public class
URLException
extends Exception
{
    public URLException(String message) { super(message); }
}
