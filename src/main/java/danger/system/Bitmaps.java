package danger.system;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;

/** The system's bitmaps, by their (negative) ids. */
public class
Bitmaps
{
    /** The bitmap, or null for an id that names none (0 means no icon). */
    public static Bitmap
    get(int id)
    {
        return ResourceDatabase.getSysBitmap(id);
    }

    private Bitmaps() {}
}
