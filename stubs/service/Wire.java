// Stand-in for the service (see Gateway): the payload encoding.
package service;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Payload encoding, the same as the device's danger.io.ObjectOutputStream: big-endian ints, shorts
 * and bytes; strings and byte arrays as int length + bytes (UTF-8 for strings), length -1 = null.
 */
public class Wire {
    public static String readString(DataInputStream in) throws IOException {
        byte[] b = readBinary(in);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    public static void writeString(DataOutputStream out, String s) throws IOException {
        writeBinary(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] readBinary(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0)
            return null;
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    public static void writeBinary(DataOutputStream out, byte[] b) throws IOException {
        if (b == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(b.length);
        out.write(b);
    }

    /** A payload reader over the bytes. */
    public static DataInputStream in(byte[] payload) {
        return new DataInputStream(new java.io.ByteArrayInputStream(payload));
    }

    /** Collects a payload: write to out(), then take bytes(). */
    public static class Payload {
        final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
        public final DataOutputStream out = new DataOutputStream(mBytes);

        public byte[] bytes() {
            return mBytes.toByteArray();
        }
    }
}
