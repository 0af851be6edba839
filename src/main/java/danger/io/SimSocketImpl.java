package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/** A connection on a host socket. */
public class
SimSocketImpl
extends SocketImpl
{
    /**
     * The radio drops for a while: after delay seconds, for duration seconds. As with a real loss,
     * the data link goes down (the network status hears of it), the connections open are lost and
     * new ones fail, and the link comes back at the end.
     */
    public static void
    simulateRadioLoss(int delay, int duration)
    {
        long start = System.currentTimeMillis() + delay * 1000L;
        sLossStart = start;
        sLossEnd = start + duration * 1000L;
        // the connections open when the radio goes are lost with it
        Thread t = new Thread("radio loss")
        {
            public void run()
            {
                try { Thread.sleep(Math.max(0, sLossStart - System.currentTimeMillis())); }
                catch (InterruptedException e) { return; }
                dataLink(false);
                Vector open;
                synchronized (sOpen) { open = (Vector)sOpen.clone(); }
                for (int i = 0; i < open.size(); i++)
                    ((SimSocketImpl)open.elementAt(i)).close();
                try { Thread.sleep(Math.max(0, sLossEnd - System.currentTimeMillis())); }
                catch (InterruptedException e) { return; }
                dataLink(true);
            }
        };
        t.setDaemon(true);
        t.start();
    }

    void
    connect(String host, int port, boolean secure)
        throws IOException
    {
        long now = System.currentTimeMillis();
        if (now >= sLossStart && now < sLossEnd)
            throw new IOException("no data link: the radio is lost");
        if (secure) {
            javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket)
                javax.net.ssl.SSLSocketFactory.getDefault().createSocket(host, port);
            javax.net.ssl.SSLParameters p = s.getSSLParameters();
            p.setEndpointIdentificationAlgorithm("HTTPS");
            s.setSSLParameters(p);
            mSocket = s;
        } else
            mSocket = new java.net.Socket(host, port);
        synchronized (sOpen) { sOpen.addElement(this); }
    }

    /** Tells the network status that the data link is up or down (event 400). */
    private static void
    dataLink(boolean up)
    {
        danger.system.NetworkStatus ns = danger.system.NetworkStatus.instance();
        ns.sendEvent(new danger.app.Event(ns, 400, 0, up ? 1 : 0));
    }

    InputStream getInputStream() throws IOException { return mSocket.getInputStream(); }

    OutputStream getOutputStream() throws IOException { return mSocket.getOutputStream(); }

    void
    close()
    {
        synchronized (sOpen) { sOpen.removeElement(this); }
        try { if (mSocket != null) mSocket.close(); } catch (IOException e) {}
    }

    private java.net.Socket mSocket;

    private static Vector sOpen = new Vector();
    static long sLossStart;
    static long sLossEnd;
}
