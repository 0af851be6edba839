// Stand-in for the service (see Gateway): the mail store and its delivery. Each user's folders
// live in memory with increasing indices per folder; mail to an account of this gateway goes to
// that user's Inbox, other addresses can't be reached (there is no outside mail server here).
// Mail from outside is handed in as a MIME message (deliver), read with Jakarta Mail.
package service;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class 4 (MailTransaction: short command, then the command's record, as apps/email writes and
 * reads them) and class 9 (ProfileTransaction: the user's mail profiles and general settings).
 */
public class MailModule implements Module {
    static final int kQuota = 10 * 1024 * 1024;
    static final int kRead = 0x001, kDraft = 0x010;
    static final String[] kStandardFolders = { "Inbox", "Sent", "Drafts", "Trash" };

    final Gateway mGateway;
    final Map<String, Box> mBoxes = new HashMap<>();

    /** One part of a message: the body (no name, text/plain) first, then the attachments. */
    static class Part {
        String mName, mType;
        byte[] mData;
    }

    static class Msg {
        int mIndex, mDate;
        short mFlags;
        String mMessageID, mSubject, mHeader;   // mHeader: an outside message's own header lines
        List<String[]> mFrom = new ArrayList<>(), mReplyTo = new ArrayList<>(), mTo = new ArrayList<>(), mCC = new ArrayList<>();
        List<Part> mParts = new ArrayList<>();

        int size() {
            int n = 0;
            for (Part p : mParts)
                n += p.mData.length;
            return n;
        }
    }

    static class Folder {
        String mName;
        int mNext = 1;
        TreeMap<Integer, Msg> mMsgs = new TreeMap<>();

        Msg add(Msg m) {
            m.mIndex = mNext++;
            mMsgs.put(m.mIndex, m);
            return m;
        }
    }

    /** A user's mail: folders in the order made, which of them each device was told of, profiles. */
    static class Box {
        Map<String, Folder> mFolders = new LinkedHashMap<>();
        Map<String, java.util.Set<String>> mTold = new HashMap<>();    // by device ID
        Map<Integer, byte[]> mProfiles = new TreeMap<>();
        byte[] mGeneral;
        short mDefaultSlot;
        List<Object[]> mTemps = new ArrayList<>();   // {temp index, folder, index} of sent mail

        /** The folders the session's device was told of. */
        java.util.Set<String> told(Session s) {
            return mTold.computeIfAbsent(s.mDeviceID, k -> new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER));
        }

        /** The devices signed in now are told of the folder name made (or of its end). */
        void tell(Gateway g, String user, String name, boolean made) {
            for (Session s : g.sessionsOf(user))
                if (made)
                    told(s).add(name);
                else
                    told(s).remove(name);
        }

        Folder folder(String name) {
            for (Folder f : mFolders.values())
                if (f.mName.equalsIgnoreCase(name))
                    return f;
            return null;
        }

        Folder make(String name) {
            Folder f = folder(name);
            if (f == null) {
                f = new Folder();
                f.mName = name;
                mFolders.put(name, f);
            }
            return f;
        }

        int used() {
            int n = 0;
            for (Folder f : mFolders.values())
                for (Msg m : f.mMsgs.values())
                    n += m.size();
            return n;
        }
    }

    public MailModule(Gateway gateway) {
        mGateway = gateway;
        Thread t = new Thread(() -> {
            while (true) {
                java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
                try {
                    Thread.sleep(java.time.Duration.between(now, now.toLocalDate().plusDays(1)
                                 .atStartOfDay(now.getZone())).toMillis());
                    nightly();
                } catch (InterruptedException | IOException e) {
                    return;
                }
            }
        }, "mail: nightly");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The account's general settings as GeneralMailInfo writes them; for a new account: quote
     * replies, keep a copy of sent mail, refuse mail over 250 KB.
     */
    static byte[] general(Box box) throws IOException {
        if (box.mGeneral != null)
            return box.mGeneral;
        Wire.Payload p = new Wire.Payload();
        p.out.writeShort(0x0011);
        p.out.writeInt(0);
        p.out.writeInt(250 * 1024);
        Wire.writeString(p.out, "");
        Wire.writeString(p.out, "");
        p.out.writeInt(0);
        return p.bytes();
    }

    /** An account's general mail settings (profile command 6), as GeneralMailInfo writes them. */
    static class Settings {
        static final int kAutoEmptyTrash = 0x0004, kAutoPurge = 0x0008;
        int mFlags, mPurgeSeconds, mMaxSize;
        List<String> mRefused = new ArrayList<>();

        Settings(Box box) throws IOException {
            DataInputStream in = Wire.in(general(box));
            mFlags = in.readShort();
            mPurgeSeconds = in.readInt();
            mMaxSize = in.readInt();
            String refused = Wire.readString(in);
            if (refused != null)
                for (String kind : refused.split(","))
                    mRefused.add(kind.trim());
        }
    }

    /** The attachment kind of a MIME type, as GeneralMailInfo names the kinds a user may refuse. */
    static String kind(String type) {
        type = type.toLowerCase();
        if (type.startsWith("image/"))
            return "image";
        if (type.startsWith("video/"))
            return "av";
        if (type.startsWith("audio/"))
            return type.matches("audio/(x-)?(midi?|wav)") ? "sound" : "unsup";
        if (type.equals("application/pdf"))
            return "pdf";
        if (type.contains("msword") || type.contains("wordprocessing"))
            return "doc";
        if (type.contains("excel") || type.contains("spreadsheet"))
            return "xls";
        if (type.contains("powerpoint") || type.contains("presentation"))
            return "ppt";
        return "other";
    }

    /**
     * Files m in the user's Inbox and tells the user's devices; unless the user's settings refuse
     * it: then what they refuse, and m is not kept.
     */
    synchronized String deliver(String user, Msg m) throws IOException {
        Box box = box(user);
        Settings settings = new Settings(box);
        if (settings.mMaxSize > 0 && m.size() > settings.mMaxSize)
            return "mail larger than " + settings.mMaxSize / 1024 + " KB";
        for (Part part : m.mParts.subList(1, m.mParts.size()))
            if (settings.mRefused.contains(kind(part.mType)))
                return part.mType + " attachments";
        box.make("Inbox").add(m);
        Wire.Payload p = reply(33);
        p.out.writeShort(1);
        Wire.writeString(p.out, "Inbox");
        toAll(user, p);
        return null;
    }

    /**
     * Mail from outside for the user: a MIME message, read with Jakarta Mail. Its text is the body,
     * its other parts the attachments. Null when delivered, else why not.
     */
    public String deliver(String user, java.io.InputStream mime) throws IOException {
        if (!mGateway.hasAccount(user))
            return "no account " + user;
        Msg m = new Msg();
        try {
            jakarta.mail.internet.MimeMessage mm =
                new jakarta.mail.internet.MimeMessage(jakarta.mail.Session.getInstance(new java.util.Properties()), mime);
            m.mSubject = mm.getSubject() == null ? "" : mm.getSubject();
            java.util.Date date = mm.getSentDate();
            m.mDate = (int)((date == null ? System.currentTimeMillis() : date.getTime()) / 1000);
            m.mMessageID = mm.getMessageID() != null ? mm.getMessageID()
                : "<" + m.mDate + "." + System.nanoTime() + "@" + mGateway.mailDomain() + ">";
            m.mFrom = addresses(mm.getFrom());
            m.mReplyTo = addresses(mm.getHeader("Reply-To") == null ? null : mm.getReplyTo());
            m.mTo = addresses(mm.getRecipients(jakarta.mail.Message.RecipientType.TO));
            m.mCC = addresses(mm.getRecipients(jakarta.mail.Message.RecipientType.CC));
            StringBuilder h = new StringBuilder();
            for (java.util.Enumeration<String> e = mm.getAllHeaderLines(); e.hasMoreElements(); )
                h.append(e.nextElement()).append("\r");
            m.mHeader = h.toString();
            Part body = new Part();
            body.mName = "";
            body.mType = "text/plain";
            body.mData = new byte[0];
            m.mParts.add(body);
            parts(mm, m);
        } catch (jakarta.mail.MessagingException e) {
            return "not a mail message: " + e.getMessage();
        }
        return deliver(user, m);
    }

    private static List<String[]> addresses(jakarta.mail.Address[] l) {
        List<String[]> out = new ArrayList<>();
        for (int i = 0; l != null && i < l.length; i++) {
            jakarta.mail.internet.InternetAddress a = (jakarta.mail.internet.InternetAddress)l[i];
            out.add(new String[] { a.getPersonal() == null ? "" : a.getPersonal(), a.getAddress() });
        }
        return out;
    }

    /**
     * The first text that is no attachment becomes the body (of alternatives, the plain one; HTML
     * as its text); every other part an attachment.
     */
    private static void parts(jakarta.mail.Part p, Msg m) throws jakarta.mail.MessagingException, IOException {
        if (p.isMimeType("multipart/*")) {
            jakarta.mail.Multipart mp = (jakarta.mail.Multipart)p.getContent();
            int only = -1;
            for (int i = 0; p.isMimeType("multipart/alternative") && i < mp.getCount(); i++)
                if (only < 0 || mp.getBodyPart(i).isMimeType("text/plain"))
                    only = i;
            for (int i = 0; i < mp.getCount(); i++)
                if (only < 0 || i == only)
                    parts(mp.getBodyPart(i), m);
            return;
        }
        Part body = m.mParts.get(0);
        boolean attached = p.getFileName() != null || jakarta.mail.Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition());
        if (!attached && (p.isMimeType("text/plain") || p.isMimeType("text/html")) && body.mData.length == 0) {
            String text = String.valueOf(p.getContent());
            if (p.isMimeType("text/html")) {
                org.jsoup.nodes.Document html = org.jsoup.Jsoup.parse(text);
                html.select("br, p, div, li, tr, h1, h2, h3, h4, h5, h6").before("\n");
                text = html.wholeText().trim();
            }
            body.mData = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return;
        }
        Part part = new Part();
        part.mName = p.getFileName() == null ? "" : p.getFileName();
        part.mType = new jakarta.mail.internet.ContentType(p.getContentType()).getBaseType().toLowerCase();
        part.mData = p.getInputStream().readAllBytes();
        m.mParts.add(part);
    }

    /**
     * What each account's settings ask of the night: the Trash emptied; with old mail discarded,
     * the mail older than the days chosen (any, with none chosen) discarded, oldest first, while
     * the mailbox is over 90% of its quota.
     */
    public synchronized void nightly() throws IOException {
        for (Map.Entry<String, Box> e : mBoxes.entrySet()) {
            Box box = e.getValue();
            Settings settings = new Settings(box);
            Folder trash = box.folder("Trash");
            if ((settings.mFlags & Settings.kAutoEmptyTrash) != 0 && trash != null && !trash.mMsgs.isEmpty()) {
                trash.mMsgs.clear();
                Wire.Payload p = reply(3);
                Wire.writeString(p.out, trash.mName);
                toAll(e.getKey(), p);
            }
            if ((settings.mFlags & Settings.kAutoPurge) == 0)
                continue;
            int before = (int)(System.currentTimeMillis() / 1000) - settings.mPurgeSeconds;
            List<Object[]> old = new ArrayList<>();     // {folder, message}
            for (Folder f : box.mFolders.values())
                if (!f.mName.equals("Drafts"))
                    for (Msg m : f.mMsgs.values())
                        if (m.mDate <= before)
                            old.add(new Object[] { f, m });
            old.sort((a, b) -> Integer.compare(((Msg)a[1]).mDate, ((Msg)b[1]).mDate));
            for (Object[] o : old) {
                if (box.used() <= kQuota * 9L / 10)
                    break;
                Folder f = (Folder)o[0];
                f.mMsgs.remove(((Msg)o[1]).mIndex);
                Wire.Payload p = reply(4);
                Wire.writeString(p.out, f.mName);
                p.out.writeShort(1);
                p.out.writeInt(((Msg)o[1]).mIndex);
                toAll(e.getKey(), p);
            }
        }
    }

    synchronized Box box(String user) {
        Box b = mBoxes.get(user.toLowerCase());
        if (b == null) {
            b = new Box();
            for (String name : kStandardFolders)
                b.make(name);
            b.mProfiles.put(0, builtInProfile(user));
            mBoxes.put(user.toLowerCase(), b);
        }
        return b;
    }

    /**
     * The service's own mailbox as profile slot 0 (as MailProfile writes it at version 9): valid,
     * its server the mail domain, so that the user's address is login@server; no From address.
     */
    byte[] builtInProfile(String user) {
        Wire.Payload p = new Wire.Payload();
        try {
            p.out.writeShort(0);
            p.out.writeShort(0x04);
            Wire.writeString(p.out, mGateway.mailDomain());
            p.out.writeInt(110);
            Wire.writeString(p.out, user);
            // password, folder, from name and address, reply-to name and address, signature, copy address, protocol
            for (String s : new String[] { "", "Inbox", "", "", "", "", "", "", "" })
                Wire.writeString(p.out, s);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return p.bytes();
    }

    public synchronized void receive(Session from, int classID, int version, byte[] payload) throws IOException {
        DataInputStream in = Wire.in(payload);
        Box box = box(from.user());
        if (classID == 9) {
            profile(from, box, in);
            return;
        }
        int command = in.readShort();
        switch (command) {
        case 1:     // create folder, acknowledged to each of the user's devices
        case 2:     // delete folder
        case 3: {   // empty folder
            String name = Wire.readString(in);
            Folder f = box.folder(name);
            if (command == 1 && f != null)
                break;          // there is one of that name already
            if (command == 1) {
                box.make(name);
                box.tell(mGateway, from.user(), name, true);
            } else if (command == 2 && f != null) {
                box.mFolders.remove(f.mName);
                box.tell(mGateway, from.user(), f.mName, false);
            } else if (command == 3 && f != null)
                f.mMsgs.clear();
            Wire.Payload p = reply(command);
            Wire.writeString(p.out, name);
            toAll(from.user(), p);
            break;
        }
        case 4: {   // delete messages
            String name = Wire.readString(in);
            int[] indices = ints(in);
            Folder f = box.folder(name);
            for (int i : indices)
                if (f != null)
                    f.mMsgs.remove(i);
            Wire.Payload p = reply(4);
            Wire.writeString(p.out, name);
            p.out.writeShort(indices.length);
            for (int i : indices)
                p.out.writeInt(i);
            toOthers(from, p);
            break;
        }
        case 5:     // move messages: the mover gets 68 (its temp indices fixed), the others 5
            move(from, box, in);
            break;
        case 6: {   // rename folder
            String old = Wire.readString(in), name = Wire.readString(in);
            Folder f = box.folder(old);
            if (f != null && box.folder(name) == null) {
                box.mFolders.remove(f.mName);
                box.tell(mGateway, from.user(), f.mName, false);
                f.mName = name;
                box.mFolders.put(name, f);
                box.tell(mGateway, from.user(), name, true);
                Wire.Payload p = reply(6);
                Wire.writeString(p.out, old);
                Wire.writeString(p.out, name);
                toAll(from.user(), p);
            }
            break;
        }
        case 7: {   // a message's flags
            String name = Wire.readString(in);
            int index = in.readInt();
            short flags = in.readShort();
            Msg m = find(box, name, index);
            if (m != null) {
                m.mFlags = flags;
                Wire.Payload p = reply(7);
                Wire.writeString(p.out, name);
                p.out.writeInt(index);
                p.out.writeShort(flags);
                toOthers(from, p);
            }
            break;
        }
        case 8: {   // quota
            Wire.Payload p = reply(8);
            p.out.writeInt(kQuota);
            p.out.writeInt(box.used());
            from.send(4, 8, p.bytes());
            break;
        }
        case 9: {   // the masked flags of several messages
            String name = Wire.readString(in);
            int flags = in.readInt(), mask = in.readInt();
            for (int index : ints(in)) {
                Msg m = find(box, name, index);
                if (m != null)
                    m.mFlags = (short)((m.mFlags & ~mask) | (flags & mask));
            }
            break;
        }
        case 20: {  // bodies
            for (int n = in.readShort(); n > 0; n--) {
                String name = Wire.readString(in);
                Msg m = find(box, name, in.readInt());
                if (m != null)
                    from.send(4, 8, body(name, m).bytes());
            }
            break;
        }
        case 21:    // new headers of the folders asked (none asked: every folder)
            list(from, box, in);
            break;
        case 22: {  // where the service put mail the device knows by temp index
            Wire.Payload p = reply(71);
            p.out.writeShort(box.mTemps.size());
            for (Object[] t : box.mTemps) {
                p.out.writeInt((Integer)t[0]);
                Wire.writeString(p.out, (String)t[1]);
                p.out.writeInt((Integer)t[2]);
            }
            from.send(4, 8, p.bytes());
            break;
        }
        case 17: {  // the device is done with a temp index
            int temp = in.readInt();
            box.mTemps.removeIf(t -> (Integer)t[0] == temp);
            break;
        }
        case 23:
            send(from, box, in);
            break;
        case 24:    // ping
            from.send(4, 8, reply(24).bytes());
            break;
        case 26: {  // full header
            String name = Wire.readString(in);
            int index = in.readInt(), refCon = in.readInt();
            Msg m = find(box, name, index);
            if (m != null) {
                Wire.Payload p = reply(65);
                Wire.writeString(p.out, name);
                p.out.writeInt(index);
                p.out.writeInt(refCon);
                p.out.writeShort(0);
                Wire.writeString(p.out, header(m));
                from.send(4, 8, p.bytes());
            }
            break;
        }
        case 25: {  // the folders and mail a device restored: the account's folders it lacks are announced
            java.util.Set<String> has = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (int n = in.readShort(); n > 0; n--) {
                has.add(Wire.readString(in));
                for (int k = in.readShort(); k > 0; k--)
                    in.readInt();
            }
            for (Folder f : box.mFolders.values())
                if (!has.contains(f.mName)) {
                    Wire.Payload p = reply(1);
                    Wire.writeString(p.out, f.mName);
                    from.send(4, 8, p.bytes());
                }
            box.told(from).addAll(box.mFolders.keySet());
            break;
        }
        default:    // 19 (outside accounts: there are none): nothing to do
            break;
        }
    }

    private static Wire.Payload reply(int command) throws IOException {
        Wire.Payload p = new Wire.Payload();
        p.out.writeShort(command);
        return p;
    }

    private static int[] ints(DataInputStream in) throws IOException {
        int[] a = new int[in.readShort()];
        for (int i = 0; i < a.length; i++)
            a[i] = in.readInt();
        return a;
    }

    private static Msg find(Box box, String folder, int index) {
        Folder f = box.folder(folder);
        return f == null ? null : f.mMsgs.get(index);
    }

    private void toAll(String user, Wire.Payload p) throws IOException {
        for (Session s : mGateway.sessionsOf(user))
            s.send(4, 8, p.bytes());
    }

    private void toOthers(Session from, Wire.Payload p) throws IOException {
        for (Session s : mGateway.sessionsOf(from.user()))
            if (s != from)
                s.send(4, 8, p.bytes());
    }

    private void move(Session from, Box box, DataInputStream in) throws IOException {
        String fromName = Wire.readString(in), toName = Wire.readString(in);
        int n = in.readShort();
        Folder src = box.folder(fromName), dst = box.make(toName);
        Wire.Payload mine = reply(68), others = reply(5);
        for (Wire.Payload p : new Wire.Payload[] { mine, others }) {
            Wire.writeString(p.out, fromName);
            Wire.writeString(p.out, toName);
        }
        List<int[]> moved = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int original = in.readInt(), temp = in.readInt();
            Msg m = src == null ? null : src.mMsgs.remove(original);
            if (m != null)
                moved.add(new int[] { original, temp, dst.add(m).mIndex });
        }
        mine.out.writeShort(moved.size());
        others.out.writeShort(moved.size());
        for (int[] m : moved) {
            mine.out.writeInt(m[1]);
            mine.out.writeInt(m[2]);
            others.out.writeInt(m[0]);
            others.out.writeInt(m[2]);
        }
        from.send(4, 8, mine.bytes());
        toOthers(from, others);
    }

    /** Headers (67) of the folders asked after the index given, then the end of the listing (69). */
    private void list(Session from, Box box, DataInputStream in) throws IOException {
        int n = in.readShort();
        Map<String, Integer> after = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String name = Wire.readString(in);
            after.put(box.make(name).mName, in.readInt());
        }
        if (n == 0)
            for (Folder f : box.mFolders.values()) {
                // the first listing tells the device of the folders it has not heard of
                if (box.told(from).add(f.mName)) {
                    Wire.Payload p = reply(1);
                    Wire.writeString(p.out, f.mName);
                    from.send(4, 8, p.bytes());
                }
                after.put(f.mName, 0);
            }
        for (Map.Entry<String, Integer> e : after.entrySet())
            for (Msg m : box.folder(e.getKey()).mMsgs.tailMap(e.getValue(), false).values())
                from.send(4, 8, header(e.getKey(), m).bytes());
        from.send(4, 8, reply(69).bytes());
    }

    private static void names(Wire.Payload p, List<String[]> l) throws IOException {
        p.out.writeShort(l.size());
        for (String[] a : l) {
            Wire.writeString(p.out, a[0]);
            Wire.writeString(p.out, a[1]);
        }
    }

    private static Wire.Payload header(String folder, Msg m) throws IOException {
        Wire.Payload p = reply(67);
        Wire.writeString(p.out, folder);
        p.out.writeInt(m.mIndex);
        Wire.writeString(p.out, m.mMessageID);
        p.out.writeInt(m.size());
        p.out.writeInt(m.mDate);
        Wire.writeString(p.out, m.mSubject);
        p.out.writeShort(m.mFlags);
        names(p, m.mFrom);
        names(p, m.mReplyTo);
        names(p, m.mTo);
        names(p, m.mCC);
        p.out.writeShort(m.mParts.size());
        for (Part part : m.mParts) {
            Wire.writeString(p.out, part.mName);
            Wire.writeString(p.out, part.mType);
            p.out.writeInt(part.mData.length);
        }
        return p;
    }

    /** The message's header lines, as its full header shows them. */
    private static String header(Msg m) {
        if (m.mHeader != null)
            return m.mHeader;
        StringBuilder b = new StringBuilder();
        b.append("Message-ID: ").append(m.mMessageID).append("\r");
        b.append("Date: ").append(new java.util.Date(m.mDate * 1000L)).append("\r");
        for (String[] a : m.mFrom)
            b.append("From: ").append(address(a)).append("\r");
        for (String[] a : m.mTo)
            b.append("To: ").append(address(a)).append("\r");
        for (String[] a : m.mCC)
            b.append("Cc: ").append(address(a)).append("\r");
        b.append("Subject: ").append(m.mSubject).append("\r");
        return b.toString();
    }

    private static String address(String[] a) {
        return a[0] == null || a[0].isEmpty() ? a[1] : a[0] + " <" + a[1] + ">";
    }

    /** A message's body and parts (66). */
    private static Wire.Payload body(String folder, Msg m) throws IOException {
        Wire.Payload p = reply(66);
        Wire.writeString(p.out, folder);
        p.out.writeInt(m.mIndex);
        p.out.writeShort(0);                    // extra flags: the header is plain text
        Wire.writeString(p.out, header(m));
        p.out.writeShort(m.mParts.size());
        for (Part part : m.mParts) {
            Wire.writeString(p.out, part.mType);
            p.out.writeInt(part.mData.length);
            Wire.writeBinary(p.out, part.mData);
        }
        // the links found in the text parts, as the device opens them
        List<String> links = new ArrayList<>();
        for (Part part : m.mParts)
            if (part.mType.startsWith("text/plain"))
                for (String[] link : Links.find(new String(part.mData, java.nio.charset.StandardCharsets.UTF_8)))
                    if (!links.contains(link[1]))
                        links.add(link[1]);
        p.out.writeShort(links.size());
        for (String link : links)
            Wire.writeString(p.out, link);
        return p;
    }

    private static List<String[]> readNames(DataInputStream in) throws IOException {
        List<String[]> l = new ArrayList<>();
        for (int n = in.readShort(); n > 0; n--)
            l.add(new String[] { Wire.readString(in), Wire.readString(in) });
        return l;
    }

    /**
     * The camera's picture of the uid, in the gateway's folder of them (Gateway.mPhotos): the uid
     * is the CRC-32 of the bytes, odd and positive, as the device's gallery gives it. Null if there is none.
     */
    File photo(int uid) throws IOException {
        File[] files = mGateway.mPhotos == null ? null : mGateway.mPhotos.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].isFile())
                continue;
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(java.nio.file.Files.readAllBytes(files[i].toPath()));
            if (((int)(crc.getValue() & 0x7fffffff) | 1) == uid)
                return files[i];
        }
        return null;
    }

    /** Sends or saves a message (23): delivered to local users, kept in Sent or Drafts; answered with 70. */
    private void send(Session from, Box box, DataInputStream in) throws IOException {
        int error = 0;
        String errorText = "";
        Msg m = new Msg();
        int temp = in.readInt();
        m.mDate = in.readInt();
        String fromName = Wire.readString(in), fromAddress = Wire.readString(in);
        String replyName = Wire.readString(in), replyAddress = Wire.readString(in);
        m.mSubject = Wire.readString(in);
        if (fromAddress == null || fromAddress.isEmpty())
            fromAddress = from.user() + "@" + mGateway.mailDomain();    // the service's own mailbox (slot 0)
        m.mFrom.add(new String[] { fromName, fromAddress });
        if (replyAddress != null && !replyAddress.isEmpty())
            m.mReplyTo.add(new String[] { replyName, replyAddress });
        m.mTo = readNames(in);
        m.mCC = readNames(in);
        List<String[]> bcc = readNames(in);
        List<Object> parts = new ArrayList<>();     // a Part, or the Integer part ID of the original's
        for (int n = in.readShort(); n > 0; n--) {
            int partID = in.readShort();
            if (partID > 0) {
                parts.add(partID);
                continue;
            }
            Part part = new Part();
            part.mType = Wire.readString(in);
            int photo = part.mType.startsWith("image") ? in.readInt() : 0;
            if (photo != 0) {
                // a photo of the device's camera: only its uid was sent; the service has its copy
                File f = photo(photo);
                if (f == null) {
                    error = 1;
                    errorText += "No photo " + photo + " here\n";
                    continue;
                }
                part.mName = f.getName();
                part.mData = java.nio.file.Files.readAllBytes(f.toPath());
            } else {
                part.mName = Wire.readString(in);
                part.mData = Wire.readBinary(in);
            }
            parts.add(part);
        }
        Msg original = null;
        int kind = in.readShort();
        if (kind == 1 || kind == 2)
            original = find(box, Wire.readString(in), in.readInt());
        boolean draft = in.readShort() == 1;
        String keep = Wire.readString(in);
        Part body = new Part();
        body.mName = "";
        body.mType = "text/plain";
        String text = Wire.readString(in);
        body.mData = (text == null ? "" : text).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        m.mParts.add(body);
        for (Object o : parts)
            if (o instanceof Part)
                m.mParts.add((Part)o);
            else if (original != null && (Integer)o <= original.mParts.size())
                m.mParts.add(original.mParts.get((Integer)o - 1));
        m.mMessageID = "<" + m.mDate + "." + temp + "." + from.user() + "@" + mGateway.mailDomain() + ">";

        if (!draft) {
            List<String[]> all = new ArrayList<>(m.mTo);
            all.addAll(m.mCC);
            all.addAll(bcc);
            for (String[] a : all) {
                String user = localUser(a[1]);
                if (user == null) {
                    error = 1;
                    errorText += "Can't reach " + a[1] + "\n";
                    continue;
                }
                String refused = deliver(user, copy(m, (short)0));
                if (refused != null) {
                    error = 1;
                    errorText += a[1] + " refuses " + refused + "\n";
                }
            }
        }
        Folder kept = draft ? box.make("Drafts") : keep != null && !keep.isEmpty() ? box.make(keep) : null;
        if (kept != null && box.used() + m.size() > kQuota) {
            error = 2;
            kept = null;
        }
        int index = 0;
        if (kept != null) {
            index = kept.add(copy(m, (short)(draft ? kRead | kDraft : kRead))).mIndex;
            box.mTemps.add(new Object[] { temp, kept.mName, index });
        }
        Wire.Payload p = reply(70);
        p.out.writeInt(temp);
        Wire.writeString(p.out, kept == null ? "" : kept.mName);
        p.out.writeInt(index);
        p.out.writeInt(m.size());
        p.out.writeInt(kept == null ? 0 : 1);
        p.out.writeInt(error);
        Wire.writeString(p.out, errorText);
        from.send(4, 8, p.bytes());
    }

    private static Msg copy(Msg m, short flags) {
        Msg c = new Msg();
        c.mDate = m.mDate;
        c.mFlags = flags;
        c.mMessageID = m.mMessageID;
        c.mSubject = m.mSubject;
        c.mFrom = m.mFrom;
        c.mReplyTo = m.mReplyTo;
        c.mTo = m.mTo;
        c.mCC = m.mCC;
        c.mParts = m.mParts;
        c.mHeader = m.mHeader;
        return c;
    }

    /** The account an address (user@the gateway's mail domain) names; else null. */
    private String localUser(String address) {
        int at = address == null ? -1 : address.indexOf('@');
        if (at < 0 || !address.substring(at + 1).equalsIgnoreCase(mGateway.mailDomain()))
            return null;
        String user = address.substring(0, at);
        return mGateway.hasAccount(user) ? user : null;
    }

    /** Class 9: the version, the profiles in their slots (kept as the device wrote them) and the general settings. */
    private void profile(Session from, Box box, DataInputStream in) throws IOException {
        int command = in.readShort();
        Wire.Payload p = new Wire.Payload();
        p.out.writeShort(command);
        switch (command) {
        case 1:     // the version: the device's, at most 4
            p.out.writeShort(Math.min(in.readShort(), 4));
            from.send(9, 4, p.bytes());
            break;
        case 2: {   // a profile (its slot first)
            byte[] profile = in.readAllBytes();
            box.mProfiles.put((int)(short)(((profile[0] & 0xff) << 8) | (profile[1] & 0xff)), profile);
            p.out.write(profile);
            toAll(from.user(), p, 9);
            break;
        }
        case 3: {   // delete a slot
            short slot = in.readShort();
            box.mProfiles.remove((int)slot);
            p.out.writeShort(slot);
            toOthers(from, p, 9);
            break;
        }
        case 4: {   // a profile's flags
            short slot = in.readShort(), flags = in.readShort();
            byte[] profile = box.mProfiles.get((int)slot);
            if (profile != null) {
                profile[2] = (byte)(flags >> 8);
                profile[3] = (byte)flags;
            }
            p.out.writeShort(slot);
            p.out.writeShort(flags);
            toOthers(from, p, 9);
            break;
        }
        case 5:     // everything
            p.out.writeShort(box.mDefaultSlot);
            p.out.write(general(box));
            p.out.writeShort(box.mProfiles.size());
            for (byte[] profile : box.mProfiles.values())
                p.out.write(profile);
            from.send(9, 4, p.bytes());
            break;
        case 6:     // the default slot and the general settings
            box.mDefaultSlot = in.readShort();
            box.mGeneral = in.readAllBytes();
            p.out.writeShort(box.mDefaultSlot);
            p.out.write(box.mGeneral);
            toOthers(from, p, 9);
            break;
        default:
            break;
        }
    }

    private void toAll(String user, Wire.Payload p, int classID) throws IOException {
        for (Session s : mGateway.sessionsOf(user))
            s.send(classID, 4, p.bytes());
    }

    private void toOthers(Session from, Wire.Payload p, int classID) throws IOException {
        for (Session s : mGateway.sessionsOf(from.user()))
            if (s != from)
                s.send(classID, 4, p.bytes());
    }
}
