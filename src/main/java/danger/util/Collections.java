package danger.util;

import java.util.Comparator;
import java.util.Vector;

/** Sorting for the Vectors the apps keep. */
public class
Collections
{
    /** Sorts in place, stable, in the comparator's order. */
    public static void
    sort(Vector v, Comparator c)
    {
        java.util.Collections.sort(v, c);
    }
}
