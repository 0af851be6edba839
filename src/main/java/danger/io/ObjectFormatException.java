package danger.io;

import java.io.IOException;

/** Data read back that does not have the layout its reader expects. */
public class
ObjectFormatException
    extends IOException
{
    public
    ObjectFormatException(String message)
    {
        super(message);
    }
}
