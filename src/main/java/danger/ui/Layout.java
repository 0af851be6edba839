package danger.ui;

/** Places views beside and below each other; all in their parent's coordinates. */
public class
Layout
{
    /** v below above, gap pixels apart, at its own left. */
    public static void positionBelow(View v, View above, int gap) { positionBelow(v, above, v.getLeft(), gap); }

    public static void positionBelow(View v, View above, int left, int gap) { v.setPosition(left, above.getBottom() + gap); }

    /** v right of leftOf, gap pixels apart, at leftOf's top. */
    public static void positionToRight(View v, View leftOf, int gap) { positionToRight(v, leftOf, leftOf.getTop(), gap); }

    public static void positionToRight(View v, View leftOf, int top, int gap) { v.setPosition(leftOf.getRight() + gap, top); }

    public static void positionToLeft(View v, View rightOf, int gap) { positionToLeft(v, rightOf, rightOf.getTop(), gap); }

    public static void
    positionToLeft(View v, View rightOf, int top, int gap)
    {
        v.setPosition(rightOf.getLeft() - gap - v.getWidth(), top);
    }

    /** Moves a so its vertical centre is b's. */
    public static void
    alignVertical(View a, View b)
    {
        a.setTop(b.getTop() + (b.getHeight() - a.getHeight()) / 2);
    }

    /** Moves a so its horizontal centre is b's. */
    public static void
    alignHorizontal(View a, View b)
    {
        a.setLeft(b.getLeft() + (b.getWidth() - a.getWidth()) / 2);
    }

    public static void alignTop(View a, View b) { a.setTop(b.getTop()); }

    public static void alignBottom(View a, View b) { a.setTop(b.getBottom() - a.getHeight()); }

    public static void alignLeft(View a, View b) { a.setLeft(b.getLeft()); }

    /** Centres v across its parent (the screen if it has none). */
    public static void
    centerHorizontal(View v)
    {
        int w = v.getParent() == null ? Screen.getWidth() : v.getParent().getWidth();
        v.setLeft((w - v.getWidth()) / 2);
    }

    public static void
    centerVertical(View v)
    {
        int h = v.getParent() == null ? Screen.getHeight() : v.getParent().getHeight();
        v.setTop((h - v.getHeight()) / 2);
    }

    public static void
    center(View v)
    {
        centerHorizontal(v);
        centerVertical(v);
    }
}
