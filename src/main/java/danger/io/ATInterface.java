package danger.io;

import java.io.InputStream;
import java.io.OutputStream;

/** A byte channel to the radio modem, carrying AT commands out and responses back. */
public abstract class
ATInterface
{
    public abstract InputStream
    getInputStream();

    public abstract OutputStream
    getOutputStream();

    public abstract void
    close();
}
