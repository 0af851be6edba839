package danger.io;

import java.io.IOException;

/** The data ended before all that was announced had come. */
public class
DataTruncatedException
    extends IOException
{
}
