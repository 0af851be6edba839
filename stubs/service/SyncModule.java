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
 * passed on as they are.
 */
public class SyncModule implements Module {
    static class Rec {
        int mUID, mDeviceLastMod, mServiceLastMod;
        byte[] mData;
    }

    static class Store {
        final Map<Integer, Rec> mRecs = new LinkedHashMap<>();
        byte[] mSettings;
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
            // the device then keeps the lower of this and its own (the frame's version)
            int preference = Math.min(in.readInt(), 2);
            Wire.Payload p = start(-1000);
            p.out.writeInt(preference);
            from.send(classID, version, p.bytes());
            p = start(-1008);
            if (Math.min(preference, version) >= 2)
                p.out.writeInt(0);
            from.send(classID, version, p.bytes());
            if (store.mSettings != null)
                from.send(classID, version, store.mSettings);
            break;
        }
        case -1006:
        case -1001: {
            Rec r = new Rec();
            int uid = in.readInt();
            r.mDeviceLastMod = in.readInt();
            in.readInt();
            r.mData = Wire.readBinary(in);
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
            r.mServiceLastMod = mClock++;
            confirm(from, classID, version, r.mUID, r);
            Wire.Payload p = start(-1007);
            p.out.writeInt(r.mUID);
            p.out.writeInt(r.mServiceLastMod);
            p.out.writeInt(trash);
            others(from, classID, version, p.bytes());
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
                if (mod == null || mod < r.mServiceLastMod)
                    from.send(classID, version, object(mod == null ? -1006 : -1001, r));
            }
            break;
        }
        case 2000:
            store.mSettings = payload;
            others(from, classID, version, payload);
            break;
        }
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
