/*
 * Abstract settings store keyed by string, holding ints, byte arrays and strings, restorable from
 * its store or a stream.
 */
package danger.system;

import java.io.InputStream;

/** Where the device settings live; Settings forwards to the installed one. */
public abstract class
SettingsImpl
{
    /**
     * Does nothing here; a subclass may override it.
     */
    public void initialize() {}

    abstract int getIntValue(String key, int defaultValue);
    abstract void setIntValue(String key, int value);
    abstract byte[] getByteValue(String key);
    abstract void setByteValue(String key, byte[] value);
    abstract String getStringValue(String key);
    abstract void setStringValue(String key, String value);
    abstract void save();
    abstract void restore();
    abstract void restore(InputStream is);
    abstract void clear();
    abstract void remove(String key);
}
