// Stand-in for the service (see Gateway): instant messaging, class IDs 53, 54, 6 and 61 (one IM
// network each). Not the real service; all state is in memory.
package service;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each object is the device's IMTransaction: int command, int n, string * n. Screen names are the
 * service's accounts, signed on with their passwords; each keeps its groups of buddies and its
 * blocked names while the gateway runs. Commands (device to service): -521 probe (answered -524),
 * -503 sign on [name, password, ...] (answered -503 [name] and -525 the buddy list, or -515
 * [name, reason]), -504 sign off, -510 cancel, -500 message [to, text] (to each session of the
 * addressee as -500 [from, text, time], else -514 [why] back; each link in the text adds its label and target), -501 add buddy [name, group], -505
 * remove buddy [name, group], -511 rename group [old, new], -512 move buddy [name, old, new, at],
 * -516 remove group [name], -537 order groups [names], -519/-520 block/unblock [name], -502 away
 * [status, text], -531 join a chat room [room] (answered -531 [room], the members -533 [room,
 * "1", names]; the others get -533 [room, "1", name]), -532 leave [room] (answered -532, the
 * others -533 [room, "0", name]), -534 say in a room [room, text] (to all in it as -534 [room,
 * from, text, time]). -536 [key, value] keeps a setting (given back as -536 [key,
 * value, ...] at sign-on); -538 [name, nickname] changes how a name is written (spaces, case).
 * Those who have a screen name on their list hear of it: -502 [name,
 * status, device, text] when it signs on or changes, -504 [name] when it signs off.
 */
public class IMModule implements Module {
    final Gateway mGateway;
    final Map<Integer, Map<String, ScreenName>> mNetworks = new HashMap<>();
    /** Per network, each chat room (by its name without case or spaces) and who is in it. */
    final Map<Integer, Map<String, List<ScreenName>>> mRooms = new HashMap<>();

    IMModule(Gateway gateway) {
        mGateway = gateway;
    }

    /** A screen name on one network: groups in order, each a list of buddy names, and who it blocks. */
    static class ScreenName {
        String mName;
        final LinkedHashMap<String, List<String>> mGroups = new LinkedHashMap<>();
        final List<String> mBlocked = new ArrayList<>();
        final List<Session> mSessions = new ArrayList<>();
        int mStatus;
        String mAway = "";
        final Map<String, String> mConfig = new LinkedHashMap<>();

        boolean watches(String name) {
            for (List<String> g : mGroups.values())
                for (String b : g)
                    if (norm(b).equals(norm(name)))
                        return true;
            return false;
        }

        boolean blocks(String name) {
            for (String b : mBlocked)
                if (norm(b).equals(norm(name)))
                    return true;
            return false;
        }

        /** The group of that title, ignoring case; made when create is set. */
        List<String> group(String title, boolean create) {
            for (Map.Entry<String, List<String>> e : mGroups.entrySet())
                if (e.getKey().equalsIgnoreCase(title))
                    return e.getValue();
            if (!create)
                return null;
            List<String> g = new ArrayList<>();
            mGroups.put(title, g);
            return g;
        }
    }

    /** "Joe Smith" and "joesmith" are one screen name. */
    static String norm(String name) {
        return name == null ? "" : name.replace(" ", "").toLowerCase();
    }

    public synchronized void receive(Session from, int classID, int version, byte[] payload) throws IOException {
        DataInputStream in = Wire.in(payload);
        int command = in.readInt();
        String[] s = new String[Math.max(0, in.readInt())];
        for (int i = 0; i < s.length; i++)
            s[i] = Wire.readString(in);
        Map<String, ScreenName> names = mNetworks.computeIfAbsent(classID, k -> new HashMap<>());
        // a device that went away without signing off is signed off now
        for (ScreenName n : new ArrayList<>(names.values()))
            if (!n.mSessions.isEmpty() && online(n).isEmpty())
                signOff(names, n, null, classID);
        ScreenName me = null;
        for (ScreenName n : names.values())
            if (n.mSessions.contains(from))
                me = n;

        if (command == -521) {
            send(from, classID, -524);
            return;
        }
        if (command == -503) {
            if (me != null)
                signOff(names, me, from, classID);
            signOn(names, from, classID, s);
            return;
        }
        if (me == null)
            return;
        switch (command) {
        case -504:
        case -510:
            signOff(names, me, from, classID);
            break;
        case -500: {
            ScreenName to = names.get(norm(s[0]));
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            if (to == null || online(to).isEmpty() || to.blocks(me.mName))
                send(from, classID, -514, s[0] + " is not signed on; the message was not sent.");
            else {
                // the message, then a (label, target) pair per link found in it
                List<String> m = new ArrayList<>(List.of(me.mName, s[1], time));
                for (String[] link : Links.find(s[1]))
                    m.addAll(List.of(link));
                for (Session t : online(to))
                    send(t, classID, -500, m.toArray(new String[0]));
            }
            break;
        }
        case -501: {
            List<String> g = me.group(s[1], true);
            if (!contains(g, s[0]))
                g.add(s[0]);
            ScreenName b = names.get(norm(s[0]));
            if (b != null && !online(b).isEmpty() && !b.blocks(me.mName))
                sendAll(me, classID, -502, b.mName, String.valueOf(b.mStatus), "0", b.mAway);
            break;
        }
        case -505: {
            List<String> g = me.group(s[1], false);
            if (g != null)
                g.removeIf(b -> norm(b).equals(norm(s[0])));
            break;
        }
        case -511: {
            LinkedHashMap<String, List<String>> renamed = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : me.mGroups.entrySet())
                renamed.put(e.getKey().equalsIgnoreCase(s[0]) ? s[1] : e.getKey(), e.getValue());
            me.mGroups.clear();
            me.mGroups.putAll(renamed);
            break;
        }
        case -512: {
            List<String> old = me.group(s[1], false);
            if (old != null)
                old.removeIf(b -> norm(b).equals(norm(s[0])));
            List<String> g = me.group(s[2], true);
            g.removeIf(b -> norm(b).equals(norm(s[0])));
            int at = s.length > 3 ? Integer.parseInt(s[3]) : g.size();
            g.add(Math.max(0, Math.min(at, g.size())), s[0]);
            break;
        }
        case -516:
            me.mGroups.remove(titleOf(me, s[0]));
            break;
        case -537: {
            LinkedHashMap<String, List<String>> ordered = new LinkedHashMap<>();
            for (String t : s)
                if (titleOf(me, t) != null)
                    ordered.put(titleOf(me, t), me.mGroups.get(titleOf(me, t)));
            for (Map.Entry<String, List<String>> e : me.mGroups.entrySet())
                ordered.putIfAbsent(e.getKey(), e.getValue());
            me.mGroups.clear();
            me.mGroups.putAll(ordered);
            break;
        }
        case -519:
        case -520: {
            if (command == -519 && !me.blocks(s[0]))
                me.mBlocked.add(s[0]);
            if (command == -520)
                me.mBlocked.removeIf(b -> norm(b).equals(norm(s[0])));
            // the blocked name sees this one signed off, and signed on again when unblocked
            ScreenName w = names.get(norm(s[0]));
            if (w != null && w.watches(me.mName)) {
                if (command == -519)
                    sendAll(w, classID, -504, me.mName);
                else
                    sendAll(w, classID, -502, me.mName, String.valueOf(me.mStatus), "0", me.mAway);
            }
            break;
        }
        case -502:
            me.mStatus = Integer.parseInt(s[0]);
            me.mAway = s.length > 1 && s[1] != null ? s[1] : "";
            tellWatchers(names, me, classID, -502, me.mName, String.valueOf(me.mStatus), "0", me.mAway);
            break;
        case -531:
        case -535: {
            List<ScreenName> room = mRooms.computeIfAbsent(classID, k -> new HashMap<>())
                .computeIfAbsent(norm(s[0]), k -> new ArrayList<>());
            room.removeIf(n -> online(n).isEmpty());
            if (room.contains(me))
                break;
            for (ScreenName n : room)
                sendAll(n, classID, -533, s[0], "1", me.mName);
            room.add(me);
            send(from, classID, -531, s[0]);
            List<String> members = new ArrayList<>(List.of(s[0], "1"));
            for (ScreenName n : room)
                members.add(n.mName);
            send(from, classID, -533, members.toArray(new String[0]));
            break;
        }
        case -532: {
            List<ScreenName> room = mRooms.computeIfAbsent(classID, k -> new HashMap<>()).get(norm(s[0]));
            if (room == null || !room.remove(me))
                break;
            send(from, classID, -532, s[0]);
            for (ScreenName n : room)
                sendAll(n, classID, -533, s[0], "0", me.mName);
            break;
        }
        case -534: {
            List<ScreenName> room = mRooms.computeIfAbsent(classID, k -> new HashMap<>()).get(norm(s[0]));
            if (room == null || !room.contains(me))
                break;
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            for (ScreenName n : room)
                sendAll(n, classID, -534, s[0], me.mName, s[1], time);
            break;
        }
        case -536:      // a setting [key, value], given back at each sign-on
            me.mConfig.put(s[0], s[1]);
            break;
        case -538:      // how a name is written [name, nickname]: one's own, or a buddy's on one's list
            if (norm(s[0]).equals(norm(s[1]))) {
                if (norm(s[0]).equals(norm(me.mName)))
                    me.mName = s[1];
                for (List<String> g : me.mGroups.values())
                    g.replaceAll(b -> norm(b).equals(norm(s[0])) ? s[1] : b);
            }
            break;
        default:
            break;
        }
    }

    private void signOn(Map<String, ScreenName> names, Session from, int classID, String[] s) throws IOException {
        String name = s.length > 0 ? s[0] : null, password = s.length > 1 ? s[1] : null;
        boolean ok;
        synchronized (mGateway) {
            Gateway.Account a = mGateway.mAccounts.get(norm(name));
            ok = a != null && a.mPassword.equals(password);
        }
        if (!ok) {
            send(from, classID, -515, name, "-2");
            return;
        }
        ScreenName me = names.get(norm(name));
        if (me == null) {
            me = new ScreenName();
            me.mName = name;
            names.put(norm(name), me);
        }
        boolean first = online(me).isEmpty();
        if (first) {
            me.mStatus = 0;
            me.mAway = "";
        }
        me.mSessions.add(from);
        send(from, classID, -503, me.mName);

        List<String> info = new ArrayList<>();
        info.add(me.mName);
        info.add(String.valueOf(me.mGroups.size()));
        List<ScreenName> on = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : me.mGroups.entrySet()) {
            info.add(e.getKey());
            info.add(String.valueOf(e.getValue().size()));
            for (String b : e.getValue()) {
                info.add(b);
                ScreenName n = names.get(norm(b));
                if (n != null && !online(n).isEmpty() && !n.blocks(me.mName) && !on.contains(n))
                    on.add(n);
            }
        }
        info.add(String.valueOf(me.mBlocked.size()));
        info.addAll(me.mBlocked);
        info.add(String.valueOf(on.size()));
        for (ScreenName n : on) {
            info.add(n.mName);
            info.add(String.valueOf(n.mStatus));
            info.add("0");
            info.add(n.mAway);
        }
        send(from, classID, -525, info.toArray(new String[0]));
        if (!me.mConfig.isEmpty()) {
            List<String> config = new ArrayList<>();
            me.mConfig.forEach((k, v) -> { config.add(k); config.add(v); });
            send(from, classID, -536, config.toArray(new String[0]));
        }
        if (first)
            tellWatchers(names, me, classID, -502, me.mName, "0", "0", "");
    }

    private void signOff(Map<String, ScreenName> names, ScreenName me, Session from, int classID) throws IOException {
        me.mSessions.remove(from);
        if (!online(me).isEmpty())
            return;
        tellWatchers(names, me, classID, -504, me.mName);
        for (Map.Entry<String, List<ScreenName>> r : mRooms.getOrDefault(classID, new HashMap<>()).entrySet())
            if (r.getValue().remove(me))
                for (ScreenName n : r.getValue())
                    sendAll(n, classID, -533, r.getKey(), "0", me.mName);
    }

    /** Tells the signed-on screen names that list me, and that me does not block. */
    private void tellWatchers(Map<String, ScreenName> names, ScreenName me, int classID, int command, String... s) {
        for (ScreenName w : names.values())
            if (w != me && !me.blocks(w.mName) && w.watches(me.mName))
                sendAll(w, classID, command, s);
    }

    /** The screen name's sessions that are still connected. */
    private List<Session> online(ScreenName n) {
        synchronized (mGateway) {
            for (Iterator<Session> i = n.mSessions.iterator(); i.hasNext(); )
                if (!mGateway.mSessions.contains(i.next()))
                    i.remove();
        }
        return new ArrayList<>(n.mSessions);
    }

    private void sendAll(ScreenName n, int classID, int command, String... s) {
        for (Session t : online(n))
            try {
                send(t, classID, command, s);
            } catch (IOException e) {
                // that device went away; the gateway drops its session
            }
    }

    private static void send(Session to, int classID, int command, String... s) throws IOException {
        Wire.Payload p = new Wire.Payload();
        p.out.writeInt(command);
        p.out.writeInt(s.length);
        for (String x : s)
            Wire.writeString(p.out, x);
        to.send(classID, 4, p.bytes());
    }

    private static boolean contains(List<String> l, String name) {
        for (String b : l)
            if (norm(b).equals(norm(name)))
                return true;
        return false;
    }

    private static String titleOf(ScreenName n, String title) {
        for (String t : n.mGroups.keySet())
            if (t.equalsIgnoreCase(title))
                return t;
        return null;
    }
}
