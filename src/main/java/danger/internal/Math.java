package danger.internal;

/** Integer helpers of the runtime. */
public class
Math
{
    /** v held within lo..hi. */
    public static int
    clamp(int v, int lo, int hi)
    {
        return v < lo ? lo : v > hi ? hi : v;
    }
}
