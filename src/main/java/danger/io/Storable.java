package danger.io;

import java.io.IOException;

/** An object that crosses to the service or into a record: a class ID, a version and a payload. */
public interface
Storable
{
    int getClassID();

    int getClassVersion();

    void writeToStream(ObjectOutputStream out)
        throws IOException;

    /** version is the class version the writer used. */
    void readFromStream(ObjectInputStream in, int version)
        throws IOException, ObjectFormatException;
}
