package apps.browser;

import danger.net.URL;
import danger.net.URLConnection;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class dangerURLConnection extends URLConnection {

    static final boolean IS_DEBUG = false;

    public static void debugmsg(String msg) {
        if (IS_DEBUG) DEBUG.p(msg);
    }

    static final boolean DEBUG_AUTH = false;

    public static void debugAuth(String msg) {
        if (DEBUG_AUTH) DEBUG.p(msg);
    }

    static final boolean SEND_LOCALE_INFO = true;
    static final String kLocaleSeparator = "\u0001";

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    private String file;

    public String getContentType() {
        return "application/danger-tcde";
    }

    public dangerURLConnection(URL u) throws IOException {
	    super(u);
    }

    public void connect() throws IOException {
        OutputStream out = Browser.mMe.GetNetwork().GetSocketOutputStream();
        sendPacket(new DataOutputStream(out));
        cis = Browser.mMe.GetNetwork().GetSocketInputStream();
        connected = true;
    }

    InputStream cis;

    public InputStream getInputStream() throws IOException {
        if (!connected) {
            connect();
        }
        return cis;
    }

    protected void sendPacket(DataOutputStream out) throws IOException {
        sendPacket(url, out);
    }

    public void sendPacket(URL url, DataOutputStream out) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(baos);
        createPacket(url, dataOut);
        byte[] buf = baos.toByteArray();
	    out.write(buf);
	    out.flush();
        baos.close();
        dataOut.close();
    }

    protected void createPacket(URL url, DataOutputStream out) throws IOException {
        byte[] wholeURL = getFile().getBytes();
        boolean needAuth = Network.NeedLogin(), needLocale = needAuth;
        int flags = 0;
        byte[] localeInfo = null;
        String authInfo = null;

        if (Browser.DO_COMPRESSION)
            flags |= dangerProtocol.kRequestFlag_DoCompression;

        if (Browser.mMe.IsPageReload()) {
            flags |= dangerProtocol.kRequestFlag_NoCaching;
        }

        if (!Pref.DownloadImage()) {
            flags |= dangerProtocol.kRequestFlag_NoImage;
        }

        if (needLocale) {
            String locale = Settings.getLocale().toString();
            if (!StringUtils.isEmpty(locale)) {
                locale = kLocaleSeparator + locale;
                flags |= dangerProtocol.kRequestFlag_SendLocale;
                localeInfo = locale.getBytes();
            }
        }

        if (needAuth) {
            int userID;
            out.writeByte(dangerProtocol.kVersion2);
            out.writeByte(dangerProtocol.kVersion2);

            // only the auth packet carries the authenticate flag
            out.writeShort(flags | dangerProtocol.kRequestFlag_Authenticate);

            // write auth
            authInfo = Settings.getPassword();
            userID = BrowserInfo.GetUserId();
            if (StringUtils.isEmpty(authInfo)) {
                throw new AuthenticationException();
            }
			byte[] authBytes = authInfo.getBytes();
            int authAndLocale = authBytes.length;
            if (localeInfo != null) {
                authAndLocale += localeInfo.length;
            }
			out.writeInt(authAndLocale);
            out.writeInt(userID);
			out.write(authBytes);
            if (localeInfo != null) {
                out.write(localeInfo);
            }
        }

        out.writeByte(dangerProtocol.kVersion2);
        out.writeByte(dangerProtocol.kVersion2);
        out.writeShort(flags);

		out.writeInt(wholeURL.length);
        out.write(wholeURL, 0, wholeURL.length);
        out.flush();
    }
}
