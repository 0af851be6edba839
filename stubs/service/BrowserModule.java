// Stand-in for the service (see Gateway): browser control, class 60 (apps/browser/BrowserInfo).
package service;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;

import webproxy.WebProxy;

/**
 * The device sends a short command; each is answered with the command first: -1 where the web
 * proxy is [host, short port, short secure]; -2 the search [URL, short n, (display name, engine)
 * * n]; -3 its cookies purged. The proxy runs in the gateway's process, on a free loopback port,
 * and signs devices in with the gateway's accounts.
 */
public class BrowserModule implements Module {
    final Gateway mGateway;
    WebProxy mProxy;

    BrowserModule(Gateway gateway) {
        mGateway = gateway;
    }

    /** The proxy, started on first use. */
    public synchronized WebProxy proxy() {
        if (mProxy == null) {
            mProxy = new WebProxy(0, mGateway::checkUser);
            mProxy.start();
        }
        return mProxy;
    }

    public void receive(Session from, int classID, int version, byte[] payload) throws IOException {
        DataInputStream in = Wire.in(payload);
        short command = in.readShort();
        Wire.Payload p = new Wire.Payload();
        p.out.writeShort(command);
        switch (command) {
        case -1:
            Wire.writeString(p.out, InetAddress.getLoopbackAddress().getHostAddress());
            p.out.writeShort(proxy().port());
            p.out.writeShort(0);
            break;
        case -2:
            // the proxy's own search of the pages it has served (WebProxy.kSearchHost)
            Wire.writeString(p.out, "http://" + WebProxy.kSearchHost + "/");
            p.out.writeShort(1);
            Wire.writeString(p.out, "Pages seen");
            Wire.writeString(p.out, "seen");
            break;
        case -3:
            proxy().purgeCookies(from.userID());
            break;
        default:
            return;
        }
        from.send(60, version, p.bytes());
    }
}
