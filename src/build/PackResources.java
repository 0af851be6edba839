import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Packs the plain-text bundles in SRC_DIR into the files Boot loads, in the layout SimLoader reads:
 * system.rsrc into /sim-gray.dat and /sim-color.dat, every other *.rsrc (by file name) into
 * /application.dat.  Usage: java src/build/PackResources.java SRC_DIR OUT_DIR
 *
 * A .rsrc file is UTF-8 text, one resource per line; blank lines and lines starting with # are
 * skipped, indented lines belong to the resource above them:
 *   bundle NAME            the bundle's name, e.g. apps.notes (first)
 *   info CLASS             the bundle's Application class
 *   string ID TEXT         TEXT runs to the end of the line; \n is a line break, \\ a backslash
 *   string ID/LOCALE TEXT  the same for one locale, e.g. -2000/en_US
 *   array ID               a string array, one item per indented line (escapes as for string)
 *   bitmap ID WxH          a blank bitmap of that size
 *   menu|alert|textalert|dialog|screen|tones ID
 *                          text read by the windows' decoders: the indented lines, less the
 *                          first one's indent
 *
 * Window text (danger.ui.WindowDecoder): each line is KEYWORD [name=value ...] [TEXT], TEXT to the
 * end of the line (escapes as for string, plus a backslash, u and four hex digits for any
 * character); lines indented under a line belong to it.
 *   title TEXT                 the window's or menu's title
 *   class NAME                 dialog or screen: the class made (no-arg constructor); default
 *                              danger.ui.DialogWindow / danger.ui.ScreenWindow
 *   bounds x= y= w= h=         dialog or screen: its place and size (a dialog without one is
 *                              sized to its children)
 *   message TEXT               alert: the message; ^0, ^1 ... are filled by setMessageFormatText
 *   icon id=N                  alert or screen: the bitmap N
 *   button id= event= what= shortcut=C cancel=1 TEXT
 *                              alert or dialog: a frame button; its event goes to the listener
 *                              given to getAlert/getDialog; cancel=1 makes it Back's button;
 *                              shortcut character 2 (written with the escape) is Enter
 *   field max=N value=V LABEL  textalert: a text field, ids 1, 2 ... in order; password=1
 *                              shows a star for each character (a password or PIN)
 *   view CLASS id= x= y= w= h= event= what= value= [TEXT]
 *                              dialog or screen: a child view made by class name with TEXT
 *                              (a String constructor, else setText/setTitle); the view lines
 *                              under it are its children, item lines under a menu its items;
 *                              event= gives a control the event, sent to its window;
 *                              title=1 on a CheckBox under a GroupBox makes it the box's title
 *                              hidden=1 leaves the view hidden; owner=1 on a container has
 *                              the controls under it send their events to it, not the window;
 *                              filter=N gives a RingTonePicker its groups (setGroupFilter)
 *   menu id=N                  screen: the action menu gets menu resource N's items
 *   item id= event= what= shortcut=C disabled=1 TEXT
 *                              menu (or a screen's action menu): an item; the item lines under
 *                              it make its submenu
 *   divider                    menu: a divider line
 * Every view of a decoded window gets onDecoded(), children before parents.
 *
 * Each resource becomes one chunk: 'J4FF', kind, chunk length, id, locale (8 bytes, NUL padded),
 * payload length, payload, zeros up to a multiple of 4. Ints are big-endian. Payloads: string
 * and the window kinds UTF-8 text, array the items each followed by a NUL, bitmap width and
 * height, info the class name.
 */
public class
PackResources
{
    static final String[] kKinds = { "string", "STR ", "array", "SARR", "bitmap", "BMAP",
        "info", "INFO", "menu", "MENU", "alert", "ALRT", "textalert", "TALR", "dialog", "DLOG",
        "screen", "SCRN", "tones", "TONE" };

    public static void
    main(String[] args) throws IOException
    {
        File src = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();

        byte[] system = packBundle(new File(src, "system.rsrc"));
        Files.write(new File(out, "sim-gray.dat").toPath(), system);
        Files.write(new File(out, "sim-color.dat").toPath(), system);

        File[] apps = src.listFiles((d, n) -> n.endsWith(".rsrc") && !n.equals("system.rsrc"));
        Arrays.sort(apps);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (File f : apps)
            all.write(packBundle(f));
        Files.write(new File(out, "application.dat").toPath(), all.toByteArray());
    }

    static byte[]
    packBundle(File file) throws IOException
    {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String name = null;
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();

        for (int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i);
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] w = line.split(" ", 3);
            if (w[0].equals("bundle"))
            {
                name = w[1];
                continue;
            }

            // the indented lines that follow belong to this resource
            int first = i + 1;
            while (i + 1 < lines.size() && (lines.get(i + 1).startsWith(" ")
                                            || lines.get(i + 1).startsWith("\t")))
                i++;
            List<String> body = lines.subList(first, i + 1);

            String[] idLocale = w[1].split("/");
            int id = w[0].equals("info") ? 0 : Integer.parseInt(idLocale[0]);
            byte[] payload;
            switch (w[0])
            {
            case "string":
                payload = utf8(unescape(w.length > 2 ? w[2] : ""));
                break;
            case "array":
                StringBuilder items = new StringBuilder();
                for (String s : body)
                    items.append(unescape(s.strip())).append('\0');
                payload = utf8(items.toString());
                break;
            case "bitmap":
                String[] size = w[2].split("x");
                payload = ints(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
                break;
            case "info":
                payload = utf8(w[1]);
                break;
            default:
                int indent = body.isEmpty() ? 0
                    : body.get(0).length() - body.get(0).stripLeading().length();
                StringBuilder text = new StringBuilder();
                for (String s : body)
                    text.append(s.substring(Math.min(indent, s.length()))).append('\n');
                payload = utf8(text.toString());
                break;
            }
            chunks.write(chunk(kind(w[0], file, i), id,
                               idLocale.length > 1 ? idLocale[1] : "", payload));
        }

        byte[] rsrc = chunks.toByteArray();
        ByteArrayOutputStream bundle = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bundle);
        d.writeBytes("BNDL");
        d.writeInt(0);
        d.writeInt(256 + rsrc.length);
        d.write(new byte[36]);
        d.write(Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 64));
        d.write(Arrays.copyOf("sim".getBytes(StandardCharsets.US_ASCII), 24));
        // pubFlags (2: the system bundle is left out of the user's app lists), pubPartner,
        // pubMajor, pubMinor, the required four, build number, timestamp
        for (int v : new int[] { name.equals("system") ? 2 : 0, 0, 1, 0, 0, 0, 1, 0, 1, 0 })
            d.writeInt(v);
        // the section table: RSRC first, the other three entries empty
        d.writeBytes("RSRC");
        d.writeInt(rsrc.length);
        d.write(new byte[8 + 48 + 16]);
        d.write(rsrc);
        return bundle.toByteArray();
    }

    static String
    kind(String word, File file, int line)
    {
        for (int k = 0; k < kKinds.length; k += 2)
            if (kKinds[k].equals(word))
                return kKinds[k + 1];
        throw new IllegalArgumentException(file + ":" + (line + 1) + ": unknown kind " + word);
    }

    static byte[]
    chunk(String kind, int id, String locale, byte[] payload) throws IOException
    {
        int length = (28 + payload.length + 3) & ~3;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("J4FF");
        d.writeBytes(kind);
        d.writeInt(length);
        d.writeInt(id);
        d.write(Arrays.copyOf(locale.getBytes(StandardCharsets.US_ASCII), 8));
        d.writeInt(payload.length);
        d.write(payload);
        d.write(new byte[length - 28 - payload.length]);
        return b.toByteArray();
    }

    static String
    unescape(String s)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length())
                c = s.charAt(++i) == 'n' ? '\n' : s.charAt(i);
            b.append(c);
        }
        return b.toString();
    }

    static byte[]
    utf8(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[]
    ints(int a, int b)
    {
        return new byte[] { (byte) (a >> 24), (byte) (a >> 16), (byte) (a >> 8), (byte) a,
                            (byte) (b >> 24), (byte) (b >> 16), (byte) (b >> 8), (byte) b };
    }
}
