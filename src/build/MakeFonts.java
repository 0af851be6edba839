import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the bitmap fonts that SimScreen.createFont loads, from Debian's DejaVu fonts, in the FFSS
 * layout of danger.ui.DeviceFont1 (DeviceFont2, two bits a pixel, for the Outline names).
 * Usage: java src/build/MakeFonts.java OUT_DIR NAME...  writes OUT_DIR/fonts/NAME.font.
 *
 * A name is a family, Bort (DejaVu Sans) or Hamilton (DejaVu Sans Condensed, which Cond also
 * says), then any of Bold, Italic, Outline, then the height of the capitals in pixels, e.g.
 * BortBold9.
 */
public class
MakeFonts
{
    static final Pattern kName =
        Pattern.compile("(Bort|Hamilton)(Cond)?(Bold)?(Italic)?(Outline)?(\\d+)");

    /** The chars each font has, in ascending runs; \uf005 and \uf007 are drawn from kPrivate. */
    static final String kChars = range(' ', '~') + range('\u00a0', '\u00ff')
        + "\u2013\u2014\u2018\u2019\u201c\u201d\u2022\u2026\u20ac\u2122\uf005\uf007";
    /** The device's own glyphs: \uf005 the end-call key, \uf007 the shortcut key. */
    static final String kPrivate = "\uf005\u260e\uf007\u2318";

    public static void
    main(String[] args) throws Exception
    {
        File out = new File(args[0], "fonts");
        out.mkdirs();
        String dir = "/usr/share/fonts/truetype/dejavu";
        for (int i = 1; i < args.length; i++)
        {
            Matcher m = kName.matcher(args[i]);
            if (!m.matches())
                throw new IllegalArgumentException("font name " + args[i]);
            String file = m.group(1).equals("Bort") ? "DejaVuSans" : "DejaVuSansCondensed";
            if (m.group(3) != null || m.group(4) != null)
                file += "-" + (m.group(3) != null ? "Bold" : "")
                        + (m.group(4) != null ? "Oblique" : "");
            Font font = Font.createFont(Font.TRUETYPE_FONT, new File(dir, file + ".ttf"));
            byte[] data = make(font, Integer.parseInt(m.group(6)), m.group(5) != null);
            Files.write(new File(out, args[i] + ".font").toPath(), data);
        }
    }

    /** The font whose capitals stand size pixels tall, as FFSS version 1, or 2 if outlined. */
    static byte[]
    make(Font base, int size, boolean outline) throws IOException
    {
        // DejaVu's capitals are 0.73 em tall
        Font font = base.deriveFont(size / 0.73f);
        int n = kChars.length();
        int cell = 4 * size + 8, baseline = 3 * size;
        boolean[][][] glyphs = new boolean[n][][];
        int ascent = 0, descent = 0;

        // draw each char (one pixel in from the left if outlined) and keep its pixels
        for (int c = 0; c < n; c++)
        {
            char ch = kChars.charAt(c);
            int p = kPrivate.indexOf(ch);
            String s = String.valueOf(p >= 0 ? kPrivate.charAt(p + 1) : ch);
            BufferedImage im = new BufferedImage(cell, cell, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = im.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                               RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                               RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g.setFont(font);
            g.setColor(Color.WHITE);
            g.drawString(s, outline ? 1 : 0, baseline);
            int advance = Math.max(1, g.getFontMetrics().stringWidth(s));
            g.dispose();

            int w = advance + (outline ? 2 : 0);
            boolean[][] px = new boolean[cell][w];
            for (int y = 0; y < cell; y++)
                for (int x = 0; x < w; x++)
                {
                    // drawn without smoothing, so a lit sample is a pixel
                    px[y][x] = im.getRaster().getSample(x, y, 0) >= 128;
                    // ascent and descent are those of ASCII; accents may reach above
                    if (px[y][x] && ch <= '~')
                    {
                        ascent = Math.max(ascent, baseline - y);
                        descent = Math.max(descent, y - baseline + 1);
                    }
                }
            glyphs[c] = px;
        }
        if (outline)
        {
            ascent++;
            descent++;
        }

        // ranges of consecutive chars: first, last, distance to the range's offset table
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        ByteArrayOutputStream ranges = new ByteArrayOutputStream();
        int count = 0;
        for (int first = 0; first < n; count++)
        {
            int last = first;
            while (last + 1 < n && kChars.charAt(last + 1) == kChars.charAt(last) + 1)
                last++;
            int tableStart = tables.size();
            ByteArrayOutputStream records = new ByteArrayOutputStream();
            for (int c = first; c <= last; c++)
            {
                u16(tables, 2 * (last - first + 1) + records.size());
                record(records, glyphs[c], baseline - ascent, outline);
                if (records.size() % 2 != 0)
                    records.write(0);
            }
            tables.write(records.toByteArray());
            u16(ranges, kChars.charAt(first));
            u16(ranges, kChars.charAt(last));
            // filled in below, once the number of ranges is known
            u16(ranges, tableStart);
            first = last + 1;
        }

        byte[] r = ranges.toByteArray();
        int tablesAt = 10 + r.length;
        for (int i = 0; i < count; i++)
        {
            int entry = 10 + 6 * i;
            int dist = tablesAt + ((r[6 * i + 4] & 255) | (r[6 * i + 5] & 255) << 8) - entry;
            r[6 * i + 4] = (byte) dist;
            r[6 * i + 5] = (byte) (dist >> 8);
        }

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[] { 'F', 'F', 'S', 'S', (byte) (outline ? 2 : 1), (byte) ascent,
                                 (byte) descent, 0 });
        u16(file, count);
        file.write(r);
        file.write(tables.toByteArray());
        return file.toByteArray();
    }

    /**
     * One glyph: width, height, rows below the ascent line, then the rows from the first lit
     * one to the last, 1 bit a pixel (or 2: 10 the glyph, 01 its outline), leftmost first.
     */
    static void
    record(ByteArrayOutputStream out, boolean[][] px, int top, boolean outline)
    {
        int w = px[0].length;
        int minY = px.length, maxY = minY - 1;
        for (int y = 0; y < px.length; y++)
            for (int x = 0; x < w; x++)
                if (px[y][x] || outline && near(px, x, y))
                {
                    minY = Math.min(minY, y);
                    maxY = y;
                }
        out.write(w);
        out.write(Math.max(0, maxY - minY + 1));
        out.write(maxY < minY ? 0 : minY - top);
        int bits = outline ? 2 : 1;
        for (int y = minY; y <= maxY; y++)
        {
            int b = 0, used = 0;
            for (int x = 0; x < w; x++)
            {
                int v = px[y][x] ? bits : outline && near(px, x, y) ? 1 : 0;
                b = b << bits | v;
                used += bits;
                if (used == 8 || x == w - 1)
                {
                    out.write(b << (8 - used));
                    b = used = 0;
                }
            }
        }
    }

    /** Whether a pixel next to (x, y), across or diagonally, is lit. */
    static boolean
    near(boolean[][] px, int x, int y)
    {
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++)
                if (y + dy >= 0 && y + dy < px.length && x + dx >= 0 && x + dx < px[0].length
                    && px[y + dy][x + dx])
                    return true;
        return false;
    }

    static void
    u16(ByteArrayOutputStream out, int v)
    {
        out.write(v);
        out.write(v >> 8);
    }

    static String
    range(char from, char to)
    {
        StringBuilder b = new StringBuilder();
        for (char c = from; c <= to; c++)
            b.append(c);
        return b.toString();
    }
}
