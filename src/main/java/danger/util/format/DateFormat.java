package danger.util.format;

import danger.internal.Date;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Formats a date with a java.text.SimpleDateFormat pattern, e.g. "h:mm a" or "M/d/yy". */
public class
DateFormat
{
    /** Formats with string id of the current app (or of the system) as the pattern. */
    public static String
    fromRsrc(int id, Date date)
    {
        return withFormat(StringFormat.rsrc(id), date);
    }

    public static String
    withFormat(String pattern, Date date)
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        // the date's local time is read as UTC, so the fields come out as the device shows them
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(date.getUnixTimeLocal() * 1000L));
    }

    private DateFormat() {}
}
