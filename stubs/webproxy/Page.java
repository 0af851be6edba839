// Stand-in for the service's web proxy (see WebProxy): lays a page out for the device.
package webproxy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * A page as the device draws it: a PAGE chunk (0x03) with its title (0x80) and URL (0x02), and one
 * LAYOUT chunk (0x01) of positioned TEXT chunks (0x81), one per run of words of one font on one
 * line; a run inside a link carries a LINK chunk (0x08) with the URL. Every chunk: u8 type, u8
 * flags, u16 length from the type byte on (0xFFFF: an s32 length follows), fixed data, children.
 * The text is wrapped to the device's page width with an approximation of its fonts' widths.
 */
class Page {
    /** The browser's page width, in pixels (the 240-pixel screen less margins and scrollbar). */
    static final int kWidth = 228;
    /** Seconds the device may keep the page in its cache. */
    static final int kExpiry = 600;
    /** Font ids as apps/browser/FontMgr: 3 plain, 4 bold, 5 italic (9 pt); 7 bold 12 pt. */
    static final int kPlain = 3, kBold = 4, kItalic = 5, kHeading = 7;

    final List<byte[]> mRuns = new ArrayList<>();
    int mX, mY, mLineHeight;
    String mTitle;

    static byte[] html(String url, Document doc) throws IOException {
        Page p = new Page();
        p.mTitle = doc.title();
        p.walk(doc.body(), kPlain, null);
        return p.bytes(url);
    }

    static byte[] text(String url, String text) throws IOException {
        Page p = new Page();
        for (String line : text.split("\n", -1)) {
            p.words(line, kPlain, null);
            p.newLine();
        }
        return p.bytes(url);
    }

    // ---- the layout

    static int charWidth(int font) {
        return font == kHeading ? 9 : font == kBold ? 7 : 6;
    }

    static int lineHeight(int font) {
        return font == kHeading ? 16 : 12;
    }

    void walk(Node n, int font, String link) throws IOException {
        if (n instanceof TextNode) {
            words(((TextNode)n).text(), font, link);
            return;
        }
        if (!(n instanceof Element))
            return;
        Element e = (Element)n;
        String tag = e.normalName();
        switch (tag) {
        case "script": case "style": case "head": case "noscript": case "template":
            return;
        case "br":
            newLine();
            return;
        case "img":
            if (!e.attr("alt").isEmpty())
                words("[" + e.attr("alt") + "]", font, link);
            return;
        case "a":
            if (!e.absUrl("href").isEmpty())
                link = e.absUrl("href");
            break;
        case "b": case "strong": case "th":
            font = font == kHeading ? font : kBold;
            break;
        case "i": case "em": case "cite":
            font = font == kPlain ? kItalic : font;
            break;
        case "h1": case "h2":
            font = kHeading;
            break;
        case "h3": case "h4": case "h5": case "h6":
            font = kBold;
            break;
        }
        boolean block = e.isBlock() || tag.equals("li") || tag.equals("tr");
        if (block)
            newLine();
        for (Node c : e.childNodes())
            walk(c, font, link);
        if (block) {
            newLine();
            if (tag.equals("p") || tag.startsWith("h"))
                mY += 4;
        }
    }

    /** Adds the words of s, wrapping at the page width; one run per line. */
    void words(String s, int font, String link) throws IOException {
        StringBuilder run = new StringBuilder();
        int runX = mX;
        for (String w : s.trim().split("\\s+")) {
            if (w.isEmpty())
                continue;
            int space = mX > 0 || run.length() > 0 ? charWidth(font) : 0;
            int width = w.length() * charWidth(font);
            if (mX + space + width > kWidth && (mX > 0 || run.length() > 0)) {
                flush(run, runX, font, link);
                newLine();
                space = 0;
                runX = 0;
            }
            if (run.length() == 0)
                runX = mX + space;
            else
                run.append(' ');
            run.append(w);
            mX += space + width;
            mLineHeight = Math.max(mLineHeight, lineHeight(font));
        }
        flush(run, runX, font, link);
    }

    void flush(StringBuilder run, int x, int font, String link) throws IOException {
        if (run.length() == 0)
            return;
        String text = run.toString();
        ByteArrayOutputStream fixed = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(fixed);
        f.writeShort(x);
        f.writeShort(mY);
        f.writeShort(Math.min(kWidth, x + text.length() * charWidth(font)));
        f.writeShort(mY + lineHeight(font));
        f.writeByte(font);
        ByteArrayOutputStream kids = new ByteArrayOutputStream();
        // the text record: 0x80, no optional fields, length, text and NUL
        kids.write(chunk(0x80, new byte[0], cstring(text)));
        if (link != null)
            kids.write(chunk(0x08, new byte[0], chunk(0x81, new byte[0], cstring(link))));
        mRuns.add(chunk(0x81, fixed.toByteArray(), kids.toByteArray()));
        run.setLength(0);
    }

    void newLine() {
        if (mX == 0 && mLineHeight == 0)
            return;
        mY += Math.max(mLineHeight, 1);
        mX = 0;
        mLineHeight = 0;
    }

    // ---- the chunks

    byte[] bytes(String url) throws IOException {
        newLine();
        int height = Math.max(mY, 1);
        ByteArrayOutputStream runs = new ByteArrayOutputStream();
        for (byte[] r : mRuns)
            runs.write(r);
        ByteArrayOutputStream layoutFixed = new ByteArrayOutputStream();
        DataOutputStream l = new DataOutputStream(layoutFixed);
        l.writeShort(0);
        l.writeShort(0);
        l.writeShort(kWidth);
        l.writeShort(height);

        ByteArrayOutputStream pageFixed = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pageFixed);
        p.writeInt(kExpiry);
        p.writeInt(0);
        p.writeShort(kWidth);
        p.writeShort(height);
        p.writeByte(0);
        p.writeByte(0);

        ByteArrayOutputStream kids = new ByteArrayOutputStream();
        if (mTitle != null && !mTitle.isEmpty())
            kids.write(chunk(0x80, new byte[0], cstring(mTitle)));
        kids.write(chunk(0x02, new byte[0], cstring(url)));
        kids.write(chunk(0x01, layoutFixed.toByteArray(), runs.toByteArray()));
        return chunk(0x03, pageFixed.toByteArray(), kids.toByteArray());
    }

    /** type, flags 0 (no pad), length, the fixed data, the body. */
    static byte[] chunk(int type, byte[] fixed, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        int length = 4 + fixed.length + body.length;
        out.writeByte(type);
        out.writeByte(0);
        if (length < 0xFFFF) {
            out.writeShort(length);
        } else {
            out.writeShort(0xFFFF);
            out.writeInt(length + 4);
        }
        out.write(fixed);
        out.write(body);
        return b.toByteArray();
    }

    /** The device reads text in its default charset, NUL-terminated. */
    static byte[] cstring(String s) {
        byte[] b = s.getBytes();
        return java.util.Arrays.copyOf(b, b.length + 1);
    }
}
