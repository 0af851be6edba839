package danger.util;

/** Splits a string into the tokens between any of the delimiter characters. */
public class
StringTokenizer
extends java.util.StringTokenizer
{
    public StringTokenizer(String s, String delimiters) { super(s, delimiters); }

    public StringTokenizer(String s, String delimiters, boolean returnDelimiters) { super(s, delimiters, returnDelimiters); }
}
