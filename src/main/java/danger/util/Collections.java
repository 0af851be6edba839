package danger.util;

import java.util.Comparator;
import java.util.Vector;

/** Sorting for the Vectors the apps keep. */
public class
Collections
{
    /** The index of o in v, sorted in the elements' own order; -(insertion point) - 1 if absent. */
    public static int
    binarySearch(Vector v, Object o)
    {
        return java.util.Collections.binarySearch(v, o);
    }

    /** The same, in the comparator's order. */
    public static int
    binarySearch(Vector v, Object o, Comparator c)
    {
        return java.util.Collections.binarySearch(v, o, c);
    }

    /** Sorts in place, stable, in the comparator's order. */
    public static void
    sort(Vector v, Comparator c)
    {
        java.util.Collections.sort(v, c);
    }

    /** Sorts in place, stable, in the elements' own (Comparable) order. */
    public static void
    sort(Vector v)
    {
        java.util.Collections.sort(v);
    }
}
