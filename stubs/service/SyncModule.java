// Stand-in for the service (see Gateway): the sync store of notes (32), tasks (34), calendar (30)
// and contacts (7), in memory.
package service;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each user's objects of each class as the device's SyncObjectStore sends them (its
 * commands are listed there): opaque records under service UIDs with their stamps. A change from
 * one device is confirmed to it and passed on to the user's other devices; a device that starts
 * is sent what its object list lacks or holds older. Calendar settings (2000) are kept and
 * passed on as they are. Contacts' lists of labels, categories and IM services (-404...-414, each
 * [int n][int id, string name]*n; edit and delete [int serviceLastMod] first, delete ids only) are
 * kept: a change goes to the other devices, and the whole list (-404, -406, -414) back to its
 * sender, which stores the lists as the service answers; a device that starts gets them all.
 */
public class SyncModule implements Module {
    static class Rec {
        int mUID, mDeviceLastMod, mServiceLastMod;
        /** The protocol version mData was written at: the frame's that brought it. */
        int mVersion;
        byte[] mData;
        /** Set by -1007 after the data came: in the trash (1) or not (0), which mData doesn't show. */
        Integer mTrash;
    }

    static class Store {
        final Map<Integer, Rec> mRecs = new LinkedHashMap<>();
        byte[] mSettings;
        /** Contacts' lists, by their update command: id to name. */
        final Map<Integer, Map<Integer, String>> mLists = new LinkedHashMap<>();
    }

    final Gateway mGateway;
    final Map<String, Store> mStores = new HashMap<>();
    /** "session/device UID" of each object a device added: its service UID. */
    final Map<String, Integer> mLocalUIDs = new HashMap<>();
    int mNextUID = 1, mClock = 1;

    public SyncModule(Gateway gateway) {
        mGateway = gateway;
    }

    public synchronized void receive(Session from, int classID, int version, byte[] payload) throws IOException {
        DataInputStream in = Wire.in(payload);
        Store store = mStores.computeIfAbsent(from.user() + "/" + classID, k -> new Store());
        int command = in.readInt();
        switch (command) {
        case -1000: {
            // the device then keeps the lower of this and what it offered, which is this
            int preference = Math.min(in.readInt(), 2);
            Wire.Payload p = start(-1000);
            p.out.writeInt(preference);
            from.send(classID, version, p.bytes());
            p = start(-1008);
            if (preference >= 2)
                p.out.writeInt(0);
            from.send(classID, version, p.bytes());
            if (store.mSettings != null)
                from.send(classID, version, store.mSettings);
            for (int list : store.mLists.keySet())
                from.send(classID, version, list(list, store));
            break;
        }
        case -1006:
        case -1001: {
            Rec r = new Rec();
            int uid = in.readInt();
            r.mDeviceLastMod = in.readInt();
            in.readInt();
            r.mData = Wire.readBinary(in);
            r.mVersion = version;
            // an object the device changed again before our confirmation reached it
            Integer known = uid < 0 ? mLocalUIDs.get(from + "/" + uid) : Integer.valueOf(uid);
            Rec old = known == null ? null : store.mRecs.get(known);
            r.mUID = old != null ? old.mUID : mNextUID++;
            if (uid < 0)
                mLocalUIDs.put(from + "/" + uid, r.mUID);
            r.mServiceLastMod = mClock++;
            store.mRecs.put(r.mUID, r);
            confirm(from, classID, version, uid, r);
            others(from, classID, version, object(old != null ? -1001 : -1006, r));
            break;
        }
        case -1007: {
            Rec r = store.mRecs.get(in.readInt());
            if (r == null)
                break;
            r.mDeviceLastMod = in.readInt();
            int trash = in.readInt();
            r.mTrash = trash;
            r.mServiceLastMod = mClock++;
            confirm(from, classID, version, r.mUID, r);
            others(from, classID, version, trash(r));
            break;
        }
        case -1003: {
            Wire.Payload p = start(-1003);
            int n = in.readInt();
            p.out.writeInt(n);
            for (int i = 0; i < n; i++) {
                int uid = in.readInt();
                store.mRecs.remove(uid);
                p.out.writeInt(uid);
            }
            others(from, classID, version, p.bytes());
            break;
        }
        case -1008: {
            if (version >= 2)
                in.readInt();
            Map<Integer, Integer> has = new HashMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                int uid = in.readInt();
                in.readInt();
                has.put(uid, in.readInt());
            }
            List<Integer> gone = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : has.entrySet())
                if (e.getKey() > 0 && !store.mRecs.containsKey(e.getKey()))
                    gone.add(e.getKey());
            if (!gone.isEmpty()) {
                Wire.Payload p = start(-1003);
                p.out.writeInt(gone.size());
                for (int uid : gone)
                    p.out.writeInt(uid);
                from.send(classID, version, p.bytes());
            }
            for (Rec r : store.mRecs.values()) {
                Integer mod = has.get(r.mUID);
                if (mod != null && mod >= r.mServiceLastMod)
                    continue;
                from.send(classID, r.mVersion, object(mod == null ? -1006 : -1001, r));
                if (r.mTrash != null)
                    from.send(classID, version, trash(r));
            }
            break;
        }
        case 2000:
            store.mSettings = payload;
            others(from, classID, version, payload);
            break;
        case -404: case -406: case -414:    // the whole list
        case -413: case -412:               // created
        case -411: case -410:               // renamed
        case -409: case -408: {             // deleted
            int list = command == -413 || command == -411 || command == -409 ? -404
                : command == -414 ? -414 : -406;
            Map<Integer, String> names = store.mLists.computeIfAbsent(list, k -> new LinkedHashMap<>());
            boolean stamped = command >= -411 && command <= -408;
            Wire.Payload p = start(command);
            if (stamped) {
                in.readInt();
                p.out.writeInt(mClock++);
            }
            if (command == list)
                names.clear();
            int n = in.readInt();
            p.out.writeInt(n);
            for (int i = 0; i < n; i++) {
                int id = in.readInt();
                p.out.writeInt(id);
                if (command == -409 || command == -408) {
                    names.remove(id);
                    continue;
                }
                String name = Wire.readString(in);
                Wire.writeString(p.out, name);
                names.put(id, name);
            }
            others(from, classID, version, p.bytes());
            from.send(classID, version, list(list, store));
            break;
        }
        }
    }

    /** -1007: the object's trash state. */
    static byte[] trash(Rec r) throws IOException {
        Wire.Payload p = start(-1007);
        p.out.writeInt(r.mUID);
        p.out.writeInt(r.mServiceLastMod);
        p.out.writeInt(r.mTrash);
        return p.bytes();
    }

    /** The list of the update command as the service keeps it. */
    static byte[] list(int command, Store store) throws IOException {
        Wire.Payload p = start(command);
        Map<Integer, String> names = store.mLists.get(command);
        p.out.writeInt(names.size());
        for (Map.Entry<Integer, String> e : names.entrySet()) {
            p.out.writeInt(e.getKey());
            Wire.writeString(p.out, e.getValue());
        }
        return p.bytes();
    }

    static Wire.Payload start(int command) throws IOException {
        Wire.Payload p = new Wire.Payload();
        p.out.writeInt(command);
        return p;
    }

    static byte[] object(int command, Rec r) throws IOException {
        Wire.Payload p = start(command);
        p.out.writeInt(r.mUID);
        p.out.writeInt(r.mDeviceLastMod);
        p.out.writeInt(r.mServiceLastMod);
        Wire.writeBinary(p.out, r.mData);
        return p.bytes();
    }

    /** -1005: the device's UID for the object, the service's, and its stamp. */
    static void confirm(Session to, int classID, int version, int deviceUID, Rec r) throws IOException {
        Wire.Payload p = start(-1005);
        p.out.writeInt(deviceUID);
        p.out.writeInt(r.mUID);
        p.out.writeInt(r.mServiceLastMod);
        to.send(classID, version, p.bytes());
    }

    void others(Session from, int classID, int version, byte[] payload) throws IOException {
        for (Session s : mGateway.sessionsOf(from.user()))
            if (s != from)
                s.send(classID, version, payload);
    }
}
