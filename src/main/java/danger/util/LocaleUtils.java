package danger.util;

import danger.system.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The conventions of the user's locale (Settings.getLocale, e.g. en_US). */
public class
LocaleUtils
{
    /** The locale's short date, as a pattern for danger.util.format.DateFormat, e.g. "M/d/yy". */
    public static String
    getShortDateFormat()
    {
        String[] parts = Settings.getLocale().toString().split("_");
        Locale locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        return ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
    }

    /** The locale's first day of the week: 1 for Sunday, 2 for Monday. */
    public static int
    getFirstDayOfWeek()
    {
        String[] parts = Settings.getLocale().toString().split("_");
        return java.util.Calendar.getInstance(new Locale(parts[0], parts.length > 1 ? parts[1] : "")).getFirstDayOfWeek();
    }

    /** The short day names, from Sunday. */
    public static String[]
    getShortDays()
    {
        return new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    }
}
