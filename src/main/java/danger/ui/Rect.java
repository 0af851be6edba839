package danger.ui;

/** A rectangle; right and bottom are exclusive. */
public class
Rect
{
    public int left, top, right, bottom;

    public
    Rect(int l, int t, int r, int b)
    {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }
}
