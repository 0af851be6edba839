// Stand-in for the service (see Gateway): each account's auto-synced settings (class ID 23), in
// memory.
package service;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the settings as the device's SettingsDB sends them: [string settings name, string key,
 * binary record (null: removed)]. A change is kept and sent to the user's other devices (an echo
 * to its sender could undo a later change made there meanwhile); a frame without a key asks for
 * the settings of that name, one frame each.
 */
public class SettingsModule implements Module {
    final Gateway mGateway;
    /** "user/settings name": key to record, in the order the keys came. */
    final Map<String, Map<String, byte[]>> mSettings = new HashMap<>();

    public SettingsModule(Gateway gateway) {
        mGateway = gateway;
    }

    public synchronized void receive(Session from, int classID, int version, byte[] payload) throws IOException {
        DataInputStream in = Wire.in(payload);
        String name = Wire.readString(in), key = Wire.readString(in);
        byte[] record = Wire.readBinary(in);
        Map<String, byte[]> settings = mSettings.computeIfAbsent(from.user() + "/" + name, k -> new LinkedHashMap<>());
        if (key == null) {
            for (Map.Entry<String, byte[]> e : settings.entrySet()) {
                Wire.Payload p = new Wire.Payload();
                Wire.writeString(p.out, name);
                Wire.writeString(p.out, e.getKey());
                Wire.writeBinary(p.out, e.getValue());
                from.send(classID, version, p.bytes());
            }
            return;
        }
        if (record == null)
            settings.remove(key);
        else
            settings.put(key, record);
        for (Session s : mGateway.sessionsOf(from.user()))
            if (s != from)
                s.send(classID, version, payload);
    }
}
