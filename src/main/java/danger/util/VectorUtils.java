package danger.util;

import java.util.Vector;

/** Vector helpers that compare by identity. */
public class
VectorUtils
{
    /** The index of the element that is o itself, or -1. */
    public static int
    eqIndexOf(Vector v, Object o)
    {
        for (int i = 0; i < v.size(); i++)
            if (v.elementAt(i) == o)
                return i;
        return -1;
    }

    /** Removes the element that is o itself; false when absent. */
    public static boolean
    eqRemoveElement(Vector v, Object o)
    {
        int i = eqIndexOf(v, o);
        if (i >= 0)
            v.removeElementAt(i);
        return i >= 0;
    }

    /** Inserts o after the elements that sort before or with it. */
    public static void
    insertSorted(Vector v, Object o, java.util.Comparator c)
    {
        int i = v.size();
        while (i > 0 && c.compare(v.elementAt(i - 1), o) > 0)
            i--;
        v.insertElementAt(o, i);
    }
}
