package danger.ui;

import danger.system.Bitmaps;

/**
 * The system's icon sets (gallery 0 contact and caller icons, 1 event icons), each in sizes 0
 * large, 1 medium, 2 small. Icon index of a gallery and size is the system bitmap
 * -(30000 + 1000 * gallery + 100 * size + index); a set ends at the first id with no bitmap.
 */
public class
IconGallery
{
    public static Bitmap
    getIcon(int gallery, int size, int index)
    {
        return Bitmaps.get(-(30000 + 1000 * gallery + 100 * size + index));
    }

    public static int
    getIconCount(int gallery, int size)
    {
        int n = 0;
        while (n < 100 && getIcon(gallery, size, n) != null)
            n++;
        return n;
    }

    private IconGallery() {}
}
