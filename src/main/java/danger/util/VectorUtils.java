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

    /** Inserts the Comparable o after the elements that sort before or with it; its index. */
    public static int
    insertSorted(Vector v, Object o)
    {
        int i = v.size();
        while (i > 0 && ((Comparable)v.elementAt(i - 1)).compareTo(o) > 0)
            i--;
        v.insertElementAt(o, i);
        return i;
    }

    /** Inserts the Comparable o in order unless an equal one is there already; false then. */
    public static boolean
    insertUniqueSorted(Vector v, Object o)
    {
        int i = v.size();
        while (i > 0 && ((Comparable)v.elementAt(i - 1)).compareTo(o) > 0)
            i--;
        if (i > 0 && ((Comparable)v.elementAt(i - 1)).compareTo(o) == 0)
            return false;
        v.insertElementAt(o, i);
        return true;
    }

    /** Appends the elements of from to v. */
    public static void
    addAll(Vector v, Vector from)
    {
        for (int i = 0; i < from.size(); i++)
            v.addElement(from.elementAt(i));
    }

    /** Inserts o after the elements that sort before or with it; its index. */
    public static int
    insertSorted(Vector v, Object o, java.util.Comparator c)
    {
        int i = v.size();
        while (i > 0 && c.compare(v.elementAt(i - 1), o) > 0)
            i--;
        v.insertElementAt(o, i);
        return i;
    }
}
