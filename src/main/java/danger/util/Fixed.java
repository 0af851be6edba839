package danger.util;

/** 16.16 fixed-point numbers kept in an int. */
public class
Fixed
{
    public static int fromInt(int i) { return i << 16; }

    /** whole + numerator / denominator, e.g. fromReal(0, 3, 4) is 0.75. */
    public static int
    fromReal(int whole, int numerator, int denominator)
    {
        return (whole << 16) + (int)(((long)numerator << 16) / denominator);
    }

    /** The whole part, rounded toward minus infinity. */
    public static int toInt(int f) { return f >> 16; }

    public static int add(int a, int b) { return a + b; }

    public static int subtract(int a, int b) { return a - b; }
}
