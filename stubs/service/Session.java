// Stand-in for the service (see Gateway): one device's connection.
package service;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** One device connection; signed in once user() is set. */
public class Session {
    final Gateway mGateway;
    final Socket mSocket;
    final DataOutputStream mOut;
    String mUser, mDeviceID;
    int mUserID;

    Session(Gateway gateway, Socket socket) throws IOException {
        mGateway = gateway;
        mSocket = socket;
        mOut = new DataOutputStream(new java.io.BufferedOutputStream(socket.getOutputStream()));
    }

    /** The account's user name; null until signed in. */
    public String user() {
        return mUser;
    }

    public int userID() {
        return mUserID;
    }

    /** One frame to the device: int length, short classID, short version, payload. */
    public synchronized void send(int classID, int version, byte[] payload) throws IOException {
        mOut.writeInt(payload.length);
        mOut.writeShort(classID);
        mOut.writeShort(version);
        mOut.write(payload);
        mOut.flush();
    }

    /** Reads the device's frames until it goes away. */
    void run() {
        try (Socket s = mSocket) {
            DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(s.getInputStream()));
            while (true) {
                int length = in.readInt();
                int classID = in.readShort();
                int version = in.readShort();
                byte[] payload = new byte[length];
                in.readFully(payload);
                mGateway.receive(this, classID, version, payload);
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            mGateway.closed(this);
        }
    }

    /** Drops the connection, as a lost radio link does. */
    public void close() throws IOException {
        mSocket.close();
    }
}
