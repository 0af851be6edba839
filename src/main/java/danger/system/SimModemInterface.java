package danger.system;

import danger.io.ATInterface;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SimModemInterface extends ATInterface {
    static SimModemInterface sInstance;
    static InputStream sInStream;
    static OutputStream sOutStream;
    static String sFoo = "";

    static void setModemPort(int if_port) throws IOException, UnknownHostException {
	try {
	    Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), if_port);

	    sInStream = socket.getInputStream();
	    sOutStream = socket.getOutputStream();
	}
	catch (Throwable ex) {
	    // Connection errors are only logged. The streams stay null, which makes the constructor
	    // throw afterwards.
	    DEBUG.p("Error setting simulator modem i/o to port '" + if_port + '\'');
	}
    }

    public static SimModemInterface getModemInterface() throws Exception {
	// The static sFoo string serves as a class-wide lock, so concurrent first calls connect and
	// create the instance only once.
	synchronized (sFoo) {
	    if (sInstance == null) {
		// Streams already set by an earlier successful connection are reused without reconnecting.
		if (sInStream == null || sOutStream == null) {
		    int port =
			Integer.parseInt(System.getProperty("com.danger.ATInterface.ModemPort",
							    "0"));

		    DEBUG.p("SimModemInterface: connecting to local TCP port "
			    + port);
		    // if the port can't be set, then the constructor will throw
		    // an exception.  otherwise, everything will be kosher.
		    setModemPort(port);
		}
		sInstance = new SimModemInterface();
	    }
	}
	if (sInstance == null) {
	    throw new Exception();
	}
	return sInstance;
    }

    public void setReadTimeout(int msec) {
	// this is a no-operation
    }

    public InputStream getInputStream() {
	return sInStream;
    }

    public OutputStream getOutputStream() {
	return sOutStream;
    }

    public void close() {
	// this is a no-operation
    }

    private SimModemInterface() throws Exception {
	if (sInStream == null || sOutStream == null) {
	    throw new Exception("SimModemInterface: couldn't initialize");
	}
    }
}
