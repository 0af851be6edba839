package danger.ui;

import java.util.HashMap;

/**
 * A bitmap font. Fonts are found by name through the installed screen's createFont and kept
 * once loaded.
 */
public abstract class
Font
{
    static final String kSystemFontName = "Bort9";
    static final String kBoldSystemFontName = "BortBold9";
    static final String kItalicSystemFontName = "BortItalic9";
    static final String kOutlineSystemFontName = "BortOutline9";

    private static final HashMap<String, Font> sFonts = new HashMap<String, Font>();

    /** Returns the named font, or null if it cannot be loaded. */
    public static Font
    findFont(String name)
    {
        synchronized (sFonts)
        {
            Font f = sFonts.get(name);
            if (f == null)
            {
                f = Screen.sImpl.createFont(name);
                if (f != null)
                    sFonts.put(name, f);
            }
            return f;
        }
    }

    /** The screen's default font, which new screen pens draw with. */
    public static Font
    findSystemFont()
    {
        return Screen.sImpl.mDefaultFont;
    }

    public static Font
    findBoldSystemFont()
    {
        return findFont(kBoldSystemFontName);
    }

    public static Font
    findItalicSystemFont()
    {
        return findFont(kItalicSystemFontName);
    }

    public static Font
    findBoldItalicSystemFont()
    {
        return findFont("BortBoldItalic9");
    }

    public static Font
    findItalicOutlineSystemFont()
    {
        return findFont("BortItalicOutline9");
    }

    public static Font
    findOutlineSystemFont()
    {
        return findFont(kOutlineSystemFontName);
    }

    public static Font
    findBoldOutlineSystemFont()
    {
        return findFont("BortBoldOutline9");
    }

    /** Height above the baseline, in pixels. */
    public abstract int getAscent();

    /** Height below the baseline, in pixels. */
    public abstract int getDescent();

    public abstract String getName();

    /** Advance of one character, in pixels. */
    public abstract int charWidth(int ch);

    /** The space between words: a space's advance. */
    public int getGap() { return charWidth(' '); }

    public int
    getWidth(String s)
    {
        int w = 0;
        for (int i = 0; i < s.length(); ++i)
            w += charWidth(s.charAt(i));
        return w;
    }

    /** The width of count characters of s from start. */
    public int getWidth(String s, int start, int count) { return getWidth(s.substring(start, start + count)); }

    /** Returns how many characters of s from off fit within width pixels. */
    public int
    getFitLtoR(String s, int off, int width)
    {
        int i = off;
        while (i < s.length() && (width -= charWidth(s.charAt(i))) >= 0)
            ++i;
        return i - off;
    }
}
