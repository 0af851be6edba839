package danger.internal;

/** Names the system's bitmaps; the ids are used as numbers. */
public interface
BitmapIDs
{
}
