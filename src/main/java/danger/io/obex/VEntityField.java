package danger.io.obex;

import java.util.Vector;

/**
 * One line of a vCard, "NAME;PROP;PROP:value": its name, its properties (e.g. "TYPE=HOME" or
 * "CELL") and its value.
 */
public class
VEntityField
{
    public String mName;
    public String mValue;

    public int numProperties() { return mProperties.size(); }

    public String propertyValue(int i) { return (String)mProperties.elementAt(i); }

    VEntityField(String name, Vector properties, String value)
    {
        mName = name;
        mProperties = properties;
        mValue = value;
    }

    private Vector mProperties;
}
