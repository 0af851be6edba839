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
 * A page as the device draws it: a PAGE chunk (0x03) with its title (0x80) and URL (0x02), a FORM
 * chunk (0x0B) per form, and one LAYOUT chunk (0x01) of positioned TEXT chunks (0x81), one per run
 * of words of one font on one line, and form controls; a run inside a link carries a LINK chunk
 * (0x08) with the URL. Every chunk: u8 type, u8 flags, u16 length from the type byte on (0xFFFF:
 * an s32 length follows), fixed data, children. The text is wrapped to the device's page width
 * with the widths of the device's own fonts (fonts/NAME.font, as apps/browser/FontMgr names them).
 * A form (as apps/browser/chunk/FormChunk reads it): its place and ID, flag 0x10 for GET; children
 * the action (0x02), a radio group (0x81: the group's ID, its name) per group and the count of its
 * controls (0x82). Each control in the layout: its place, the fixed data of its kind, the form's ID,
 * then name (0x80), value (0x81) and caption (0x82) items and options (0x83).
 */
class Page {
    /** The browser's page width, in pixels (the 240-pixel screen less margins and scrollbar). */
    static final int kWidth = 228;
    /** Seconds the device may keep the page in its cache. */
    static final int kExpiry = 600;
    /** Font ids as apps/browser/FontMgr: 3 plain, 4 bold, 5 italic (9 pt); 7 bold 12 pt. */
    static final int kPlain = 3, kBold = 4, kItalic = 5, kHeading = 7;
    static final String[] kFontNames = { "Bort7", "BortBold7", "BortItalic7", "Bort9", "BortBold9",
        "BortItalic9", "Bort12", "BortBold12", "BortItalic12", "BortBoldItalic12" };
    static final byte[][] sFonts = new byte[kFontNames.length][];

    final List<byte[]> mRuns = new ArrayList<>();
    final List<byte[]> mForms = new ArrayList<>();
    int mX, mY, mLineHeight;
    String mTitle;
    /** The bytes at a URL (an image submit's picture), null when there are none. */
    java.util.function.Function<String, byte[]> mFetch = u -> null;
    /** The form being laid out (0: none): its top, its controls, its radio groups by name. */
    int mFormID, mFormTop, mControls;
    java.util.Map<String, Integer> mRadioGroups;

    static byte[] html(String url, Document doc, java.util.function.Function<String, byte[]> fetch) throws IOException {
        Page p = new Page();
        p.mTitle = doc.title();
        p.mFetch = fetch;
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

    /** The device's font file of the id: byte 5 its ascent, 6 its descent, 7 the gap; glyphs from byte 8. */
    static byte[] font(int id) {
        synchronized (sFonts) {
            if (sFonts[id] == null)
                try (java.io.InputStream in = Page.class.getResourceAsStream("/fonts/" + kFontNames[id] + ".font")) {
                    sFonts[id] = in.readAllBytes();
                } catch (IOException | NullPointerException e) {
                    throw new IllegalStateException("no device font " + kFontNames[id]);
                }
            return sFonts[id];
        }
    }

    static int u16(byte[] d, int i) {
        return (d[2 * i] & 255) | (d[2 * i + 1] & 255) << 8;
    }

    /** The glyph's offset in the font (0: none): ranges of chars, each with its table of offsets. */
    static int glyph(byte[] d, char c) {
        int at = 4;
        for (int n = u16(d, at++); n > 0; n--, at += 3) {
            if (c < u16(d, at))
                return 0;
            if (c <= u16(d, at + 1)) {
                int table = at + u16(d, at + 2) / 2;
                return table * 2 + u16(d, table + c - u16(d, at));
            }
        }
        return 0;
    }

    /** As the device measures: each char's width and the gap; a char the font lacks as a space. */
    static int width(String s, int font) {
        byte[] d = font(font);
        int w = 0;
        for (char c : s.toCharArray()) {
            int g = glyph(d, c);
            if (g == 0)
                g = glyph(d, ' ');
            w += g == 0 ? 0 : d[g] + d[7];
        }
        return w;
    }

    static int lineHeight(int font) {
        return font(font)[5] + font(font)[6] + 2;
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
        case "form":
            if (mFormID == 0) {
                form(e, font, link);
                return;
            }
            break;      // a form within a form: its controls are the outer form's
        case "input":
            if (mFormID != 0)
                input(e);
            return;
        case "select":
            if (mFormID != 0)
                select(e);
            return;
        case "textarea": {
            if (mFormID == 0)
                return;
            int rows = number(e.attr("rows"), 2), cols = number(e.attr("cols"), 20);
            int x = place(Math.min(kWidth, cols * width("n", kPlain) + 6), rows * lineHeight(kPlain) + 4);
            control(0x90, 0x20, x, new byte[] { 0, 0 }, item(0x80, e.attr("name")), item(0x81, e.val()));
            return;
        }
        case "button": {
            if (mFormID == 0)
                return;
            boolean reset = e.attr("type").equalsIgnoreCase("reset");
            if (!reset && !e.attr("type").isEmpty() && !e.attr("type").equalsIgnoreCase("submit"))
                return;     // a button for scripts
            button(reset ? 0x96 : 0x95, e.attr("name"), e.attr("value"), e.text().isEmpty() ? "Submit" : e.text());
            return;
        }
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
            int space = mX > 0 || run.length() > 0 ? width(" ", font) : 0;
            int width = width(w, font);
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
        f.writeShort(Math.min(kWidth, x + width(text, font)));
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

    // ---- forms

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The form's controls laid out in the flow, then its FORM chunk. */
    void form(Element e, int font, String link) throws IOException {
        newLine();
        mFormID = mForms.size() + 1;
        mFormTop = mY;
        mControls = 0;
        mRadioGroups = new java.util.LinkedHashMap<>();
        for (Node c : e.childNodes())
            walk(c, font, link);
        newLine();
        String action = e.absUrl("action").isEmpty() ? e.ownerDocument().location() : e.absUrl("action");
        ByteArrayOutputStream fixed = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(fixed);
        f.writeShort(0);
        f.writeShort(mFormTop);
        f.writeShort(kWidth);
        f.writeShort(mY);
        f.writeByte(mFormID);
        ByteArrayOutputStream kids = new ByteArrayOutputStream();
        kids.write(chunk(0x02, new byte[0], cstring(action)));
        for (java.util.Map.Entry<String, Integer> g : mRadioGroups.entrySet())
            kids.write(chunk(0x81, new byte[] { (byte)(int)g.getValue() }, item(0x80, g.getKey())));
        kids.write(chunk(0x82, new byte[] { (byte)(mControls >> 8), (byte)mControls }, new byte[0]));
        boolean get = !e.attr("method").equalsIgnoreCase("post");
        mForms.add(chunk(0x0B, get ? 0x10 : 0, fixed.toByteArray(), kids.toByteArray()));
        mFormID = 0;
    }

    void input(Element e) throws IOException {
        String type = e.attr("type").toLowerCase(), name = e.attr("name"), value = e.attr("value");
        int box = lineHeight(kPlain);
        switch (type) {
        case "hidden":
            mRuns.add(chunk(0x97, new byte[] { (byte)mFormID }, concat(item(0x80, name), item(0x81, value))));
            mControls++;
            break;
        case "checkbox":
            control(0x94, e.hasAttr("checked") ? 0x10 : 0, place(box, box), new byte[0],
                    item(0x80, name), item(0x81, value.isEmpty() ? "on" : value));
            break;
        case "radio": {
            Integer group = mRadioGroups.get(name);
            if (group == null)
                mRadioGroups.put(name, group = mRadioGroups.size() + 1);
            control(0x9A, e.hasAttr("checked") ? 0x10 : 0, place(box, box), new byte[] { (byte)(int)group },
                    item(0x81, value.isEmpty() ? "on" : value));
            break;
        }
        case "submit":
            button(0x95, name, value, value.isEmpty() ? "Submit" : value);
            break;
        case "reset":
            button(0x96, name, value, value.isEmpty() ? "Reset" : value);
            break;
        case "image":
            imageSubmit(e);
            break;
        case "button": case "file":
            break;
        default: {  // text, password and the other one-line fields
            int maxLength = number(e.attr("maxlength"), 0);
            int x = place(Math.min(kWidth, number(e.attr("size"), 20) * width("n", kPlain) + 6), box + 4);
            control(0x90, type.equals("password") ? 0x10 : 0, x, new byte[] { (byte)(maxLength >> 8), (byte)maxLength },
                    item(0x80, name), item(0x81, value));
        }
        }
    }

    void button(int type, String name, String value, String caption) throws IOException {
        int x = place(width(caption, kPlain) + 12, lineHeight(kPlain) + 6);
        control(type, 0, x, new byte[0], name.isEmpty() ? new byte[0] : item(0x80, name),
                item(0x81, value.isEmpty() ? caption : value), item(0x82, caption));
    }

    /** A popup (one line), a list (size > 1) or a multi-select, with its options. */
    void select(Element e) throws IOException {
        boolean multiple = e.hasAttr("multiple");
        List<Element> options = e.select("option");
        int selection = 0, w = 0;
        ByteArrayOutputStream kids = new ByteArrayOutputStream();
        kids.write(item(0x80, e.attr("name")));
        for (int i = 0; i < options.size(); i++) {
            Element o = options.get(i);
            if (o.hasAttr("selected") && selection == 0)
                selection = i;
            w = Math.max(w, width(o.text(), kPlain));
            kids.write(chunk(0x83, multiple && o.hasAttr("selected") ? 0x10 : 0, new byte[0],
                             concat(item(0x81, o.hasAttr("value") ? o.attr("value") : o.text()), item(0x82, o.text()))));
        }
        int rows = Math.max(1, Math.min(number(e.attr("size"), multiple ? 4 : 1), options.size()));
        int x = place(Math.min(kWidth, w + 20), rows * lineHeight(kPlain) + 4);
        if (multiple)
            control(0x98, 0, x, new byte[0], kids.toByteArray());
        else
            control(rows > 1 ? 0x99 : 0x92, 0, x, new byte[] { (byte)(selection >> 8), (byte)selection }, kids.toByteArray());
    }

    /** Its picture (an IMAGE chunk, scaled to fit and made a PNG), and over it the control. */
    void imageSubmit(Element e) throws IOException {
        java.awt.image.BufferedImage image = null;
        byte[] b = e.absUrl("src").isEmpty() ? null : mFetch.apply(e.absUrl("src"));
        if (b != null)
            image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(b));
        String alt = e.attr("alt").isEmpty() ? "Submit" : e.attr("alt");
        int ow = image != null ? image.getWidth() : width(alt, kPlain) + 4;
        int oh = image != null ? image.getHeight() : lineHeight(kPlain);
        int w = number(e.attr("width"), ow), h = number(e.attr("height"), oh);
        if (w > kWidth) {
            h = h * kWidth / w;
            w = kWidth;
        }
        int x = place(w, h);
        if (image != null) {
            // the device reads palette PNGs: 8 bits a pixel
            java.awt.image.BufferedImage scaled = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_BYTE_INDEXED);
            java.awt.Graphics2D g = scaled.createGraphics();
            g.drawImage(image, 0, 0, w, h, java.awt.Color.WHITE, null);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(scaled, "png", png);
            mRuns.add(chunk(0x83, rect(x, w, h, new byte[] { (byte)(ow >> 8), (byte)ow, (byte)(oh >> 8), (byte)oh }),
                            chunk(0x80, new byte[0], png.toByteArray())));
        } else
            flush(new StringBuilder(alt), x + 2, kPlain, null);
        control(0x93, 0, x, new byte[] { (byte)(oh >> 8), (byte)oh, (byte)(ow >> 8), (byte)ow },
                item(0x80, e.attr("name")), e.hasAttr("value") ? item(0x81, e.attr("value")) : new byte[0]);
    }

    /** Where a control of w by h goes: after what is on the line, or on the next one; its left. */
    int place(int w, int h) {
        int space = mX > 0 ? width(" ", kPlain) : 0;
        if (mX > 0 && mX + space + w > kWidth) {
            newLine();
            space = 0;
        }
        int x = mX + space;
        mX = x + w;
        mLineHeight = Math.max(mLineHeight, h);
        mLastW = w;
        mLastH = h;
        return x;
    }

    int mLastW, mLastH;

    /** The last placed control's chunk: its place, the fixed data of its kind, the form's ID; its items. */
    void control(int type, int flags, int x, byte[] more, byte[]... items) throws IOException {
        byte[] fixed = rect(x, mLastW, mLastH, concat(more, new byte[] { (byte)mFormID }));
        mRuns.add(chunk(type, flags, fixed, concat(items)));
        mControls++;
    }

    byte[] rect(int x, int w, int h, byte[] more) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeShort(x);
        out.writeShort(mY);
        out.writeShort(x + w);
        out.writeShort(mY + h);
        out.write(more);
        return b.toByteArray();
    }

    static byte[] item(int tag, String s) throws IOException {
        return chunk(tag, new byte[0], cstring(s));
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts)
            b.writeBytes(p);
        return b.toByteArray();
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
        for (byte[] f : mForms)
            kids.write(f);
        kids.write(chunk(0x01, layoutFixed.toByteArray(), runs.toByteArray()));
        return chunk(0x03, pageFixed.toByteArray(), kids.toByteArray());
    }

    static byte[] chunk(int type, byte[] fixed, byte[] body) throws IOException {
        return chunk(type, 0, fixed, body);
    }

    /** type, flags (no pad: below 0x80 and the low four bits clear), length, the fixed data, the body. */
    static byte[] chunk(int type, int flags, byte[] fixed, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        int length = 4 + fixed.length + body.length;
        out.writeByte(type);
        out.writeByte(flags);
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
