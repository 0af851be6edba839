// Stand-in for the service's web proxy: the browser's pages come from here. It fetches pages from
// HTTP servers on this machine only, parses them with jsoup and lays them out (Page) into the
// chunk format that apps.browser.chunk reads, forms included. Not the real proxy: no scripts, and
// no pictures but those of image submit buttons.
package webproxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's requests (apps/browser/dangerURLConnection): header byte 2, byte 2, short flags;
 * with flag 0x01 an auth packet follows [int length, int userID, password + "\u0001" + locale],
 * else a request [int length, URL bytes]. A POST form comes as "action\u0001name\u0001value...".
 * Each request gets one reply packet: byte 2, byte 2, short flags (0x01 error page: the body is a
 * NUL-terminated message; 0x20 sign-in refused), int size, body (a PAGE chunk and its children).
 */
public class WebProxy {
    /** Who may use the proxy: the service's accounts. */
    public interface Accounts {
        boolean check(int userID, String password);
    }

    final ServerSocket mServer;
    final Accounts mAccounts;
    /** One cookie jar per user; purgeCookies empties it. */
    final Map<Integer, CookieManager> mCookies = new HashMap<>();
    /** The pages served to each user, url to {title, text}: what the search looks in. */
    final Map<Integer, Map<String, String[]>> mSeen = new HashMap<>();

    /** The host of the search the service names (BrowserModule's -2 reply). */
    public static final String kSearchHost = "search.example";

    /** port 0: a free port below 32768, as the device reads the port as a signed short. */
    public WebProxy(int port, Accounts accounts) {
        ServerSocket server = null;
        java.util.Random r = new java.util.Random();
        for (int i = 0; server == null; i++) {
            try {
                server = new ServerSocket(port != 0 ? port : 10000 + r.nextInt(22768), 50,
                                          InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                if (port != 0 || i > 100)
                    throw new java.io.UncheckedIOException(e);
            }
        }
        mServer = server;
        mAccounts = accounts;
    }

    public int port() {
        return mServer.getLocalPort();
    }

    /** Accepts devices on a daemon thread, each served on one of its own. */
    public void start() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = mServer.accept();
                    Thread c = new Thread(() -> serve(s), "web proxy connection");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "web proxy");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void purgeCookies(int userID) {
        mCookies.remove(userID);
    }

    synchronized CookieManager cookies(int userID) {
        return mCookies.computeIfAbsent(userID, k -> new CookieManager());
    }

    void serve(Socket s) {
        int userID = -1;
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                in.readUnsignedByte();
                in.readUnsignedByte();
                int flags = in.readUnsignedShort();
                byte[] data = new byte[in.readInt()];
                if ((flags & 0x01) != 0) {
                    int id = in.readInt();
                    in.readFully(data);
                    String password = new String(data, StandardCharsets.UTF_8);
                    int sep = password.indexOf('\u0001');
                    if (sep >= 0)
                        password = password.substring(0, sep);
                    if (!mAccounts.check(id, password)) {
                        reply(out, 0x20, new byte[4]);
                        return;
                    }
                    userID = id;
                    continue;
                }
                in.readFully(data);
                if (userID < 0) {
                    reply(out, 0x20, new byte[4]);
                    return;
                }
                String url = new String(data, StandardCharsets.UTF_8);
                try {
                    reply(out, 0, fetch(userID, url, (flags & 0x04) != 0));
                } catch (Exception e) {
                    String m = e.getMessage() != null ? e.getMessage() : e.toString();
                    byte[] b = (m + "\0").getBytes();
                    reply(out, 0x01, b.length < 4 ? java.util.Arrays.copyOf(b, 4) : b);
                }
            }
        } catch (IOException e) {
            // the device went away
        }
    }

    static void reply(DataOutputStream out, int flags, byte[] body) throws IOException {
        out.writeByte(2);
        out.writeByte(2);
        out.writeShort(flags);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** The page at url laid out in chunks; IOException with the message the device shows. */
    byte[] fetch(int userID, String url, boolean reload) throws IOException, InterruptedException {
        String form = null;
        int sep = url.indexOf('\u0001');
        if (sep >= 0) {
            // POST: action, then name and value pairs, each ended by \u0001
            String[] f = url.split("\u0001", -1);
            url = f[0];
            StringBuilder b = new StringBuilder();
            for (int i = 1; i + 1 < f.length; i += 2)
                b.append(b.length() > 0 ? "&" : "")
                 .append(java.net.URLEncoder.encode(f[i], "UTF-8")).append('=')
                 .append(java.net.URLEncoder.encode(f[i + 1], "UTF-8"));
            form = b.toString();
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (java.net.URISyntaxException e) {
            throw new IOException("Not a web address: " + url);
        }
        if (kSearchHost.equalsIgnoreCase(uri.getHost()))
            return search(userID, uri);
        if (!"http".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null)
            throw new IOException("Only http pages can be fetched: " + url);
        if (!isLocal(uri.getHost()))
            throw new IOException("Only pages on this machine can be fetched: " + uri.getHost());
        HttpClient client = HttpClient.newBuilder().cookieHandler(cookies(userID))
            .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(10)).build();
        HttpRequest.Builder rq = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(20));
        if (reload)
            rq.header("Cache-Control", "no-cache");
        if (form != null)
            rq.header("Content-Type", "application/x-www-form-urlencoded")
              .POST(HttpRequest.BodyPublishers.ofString(form));
        HttpResponse<byte[]> r;
        try {
            r = client.send(rq.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (java.net.ConnectException e) {
            throw new IOException("No web server answers at " + uri.getHost() + ":" + uri.getPort());
        }
        if (r.statusCode() >= 400)
            throw new IOException("The server answered " + r.statusCode() + " for " + url);
        String type = r.headers().firstValue("Content-Type").orElse("text/html");
        String finalURL = r.uri().toString();
        if (type.startsWith("text/plain"))
            return Page.text(finalURL, new String(r.body(), charset(type)));
        if (!type.contains("html"))
            throw new IOException("The browser does not show " + type);
        org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(new String(r.body(), charset(type)), finalURL);
        synchronized (this) {
            mSeen.computeIfAbsent(userID, k -> new java.util.LinkedHashMap<>())
                 .put(finalURL, new String[] { doc.title(), doc.text() });
        }
        return Page.html(finalURL, doc, src -> bytes(userID, src));
    }

    /** The bytes at a URL on this machine (an image on a page); null if it can't be had. */
    byte[] bytes(int userID, String url) {
        try {
            URI uri = new URI(url);
            if (!"http".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || !isLocal(uri.getHost()))
                return null;
            HttpResponse<byte[]> r = HttpClient.newBuilder().cookieHandler(cookies(userID)).build()
                .send(HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(20)).build(), HttpResponse.BodyHandlers.ofByteArray());
            return r.statusCode() < 400 ? r.body() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The pages this user has seen whose title or text holds every word of the key. */
    synchronized byte[] search(int userID, URI uri) throws IOException {
        String key = "";
        for (String kv : String.valueOf(uri.getRawQuery()).split("&"))
            if (kv.startsWith("key="))
                key = java.net.URLDecoder.decode(kv.substring(4), "UTF-8");
        org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse("", uri.toString());
        doc.title("Search: " + key);
        doc.body().appendElement("p").text("Pages you have seen with \"" + key + "\":");
        int found = 0;
        for (Map.Entry<String, String[]> e : mSeen.getOrDefault(userID, Map.of()).entrySet()) {
            String all = (e.getValue()[0] + " " + e.getValue()[1]).toLowerCase();
            boolean match = !key.isBlank();
            for (String w : key.toLowerCase().split("\\s+"))
                match &= all.contains(w);
            if (match) {
                String title = e.getValue()[0].isEmpty() ? e.getKey() : e.getValue()[0];
                doc.body().appendElement("p").appendElement("a").attr("href", e.getKey()).text(title);
                found++;
            }
        }
        if (found == 0)
            doc.body().appendElement("p").text("None.");
        return Page.html(uri.toString(), doc, src -> null);
    }

    static java.nio.charset.Charset charset(String contentType) {
        int i = contentType.toLowerCase().indexOf("charset=");
        try {
            return i < 0 ? StandardCharsets.UTF_8
                : java.nio.charset.Charset.forName(contentType.substring(i + 8).replace("\"", "").trim());
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    static boolean isLocal(String host) {
        try {
            InetAddress a = InetAddress.getByName(host);
            return a.isLoopbackAddress() || a.isAnyLocalAddress()
                || java.net.NetworkInterface.getByInetAddress(a) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** args[0] the port; then the accounts that may use it, each as userID:password. */
    public static void main(String[] args) throws Exception {
        Map<Integer, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] a = args[i].split(":", 2);
            accounts.put(Integer.parseInt(a[0]), a[1]);
        }
        WebProxy p = new WebProxy(Integer.parseInt(args[0]), (id, pw) -> pw.equals(accounts.get(id)));
        p.start();
        System.out.println("web proxy on port " + p.port());
        Thread.currentThread().join();
    }
}
