package danger.system;

import danger.app.ResourceDatabase;

/** The system's strings, by their (negative) ids. */
public class
Strings
{
    public static String
    get(int id)
    {
        return ResourceDatabase.getSysString(id);
    }

    /** The string in that locale, else the one for any locale. */
    public static String
    getLocaleString(String locale, int id)
    {
        return ResourceDatabase.sSystemDB.getLocaleString(locale, id);
    }

    private Strings() {}
}
