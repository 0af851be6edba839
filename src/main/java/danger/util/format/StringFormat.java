package danger.util.format;

import danger.app.Application;
import danger.app.ResourceDatabase;

/** Fills the ^0, ^1, ... placeholders of a format with the arguments. */
public class
StringFormat
{
    /** Formats string id of the current app (or of the system). */
    public static String
    fromRsrc(int id, String... args)
    {
        return withFormat(rsrc(id), args);
    }

    public static String
    withFormat(String format, String... args)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < format.length(); i++)
        {
            char c = format.charAt(i);
            int n = i + 1 < format.length() ? format.charAt(i + 1) - '0' : -1;
            if (c == '^' && n >= 0 && n < args.length)
            {
                b.append(args[n]);
                i++;
            }
            else
                b.append(c);
        }
        return b.toString();
    }

    /** String id of the current app, which falls back to the system's. */
    static String
    rsrc(int id)
    {
        Application app = Application.getCurrentApp();
        return app != null ? app.getString(id) : ResourceDatabase.getSysString(id);
    }

    private StringFormat() {}
}
