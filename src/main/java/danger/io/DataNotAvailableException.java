package danger.io;

import java.io.IOException;

/** The data asked for has not come yet. */
public class
DataNotAvailableException
    extends IOException
{
}
