/*
 * Caches the app's bitmaps by resource index in one shared map; Get loads each on first request
 * while holding the map's lock.
 */
package apps.telephone;

import danger.ui.Bitmap;

import java.util.HashMap;

/** The phone app's bitmaps, loaded once each. */
class PhoneBitmaps
{
    static final HashMap sBitmaps = new HashMap();

    static Bitmap Get(int index)
    {
        synchronized (sBitmaps)
        {
            Integer key = Integer.valueOf(index);
            Bitmap b = (Bitmap)sBitmaps.get(key);
            if (b == null)
            {
                b = Telephone.sMe.getBitmap(index);
                // A missing bitmap is not cached, so each later Get asks the resources again and
                // returns null.
                if (b != null)
                    sBitmaps.put(key, b);
            }
            return b;
        }
    }
}
