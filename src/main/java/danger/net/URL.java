package danger.net;

/** A link as the apps pass it about, e.g. "todo:a:b:c" or "phone:5551234". */
public class
URL
{
    public
    URL(String spec)
    {
        mSpec = spec;
    }

    /** What follows the scheme and, for "scheme://host/...", the host: "a:b:c", "/index.html". */
    public String
    getFile()
    {
        String rest = mSpec.substring(mSpec.indexOf(':') + 1);
        if (!rest.startsWith("//"))
            return rest;
        int slash = rest.indexOf('/', 2);
        return slash < 0 ? "" : rest.substring(slash);
    }

    public String toString() { return mSpec; }

    public String getSpec() { return mSpec; }

    /** The value of name in the query ("scheme:cmd?name=value&..."); "" if it is not there. */
    public String
    getArgument(String name)
    {
        int q = mSpec.indexOf('?');
        if (q < 0)
            return "";
        for (String pair : mSpec.substring(q + 1).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(name))
                return pair.substring(eq + 1);
        }
        return "";
    }

    /** The scheme, lower case, with its colon ("http:"); "" when the link has none. */
    public String getProtocol() { return getProtocol(mSpec); }

    public static String
    getProtocol(String spec)
    {
        int colon = spec.indexOf(':');
        if (colon <= 0 || !Character.isLetter(spec.charAt(0)))
            return "";
        for (int i = 1; i < colon; i++)
        {
            char c = spec.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.')
                return "";
        }
        return spec.substring(0, colon + 1).toLowerCase();
    }

    /** The host of "scheme://host:port/..." or, with no scheme, of "host/..."; "" if none. */
    public String
    getHost()
    {
        String rest = mSpec.substring(getProtocol().length());
        if (rest.startsWith("//"))
            rest = rest.substring(2);
        int end = 0;
        while (end < rest.length() && "/:?#".indexOf(rest.charAt(end)) < 0)
            end++;
        return rest.substring(0, end);
    }

    /** What follows the '#'; null if nothing does. */
    public String
    getRef()
    {
        int hash = mSpec.indexOf('#');
        return hash < 0 ? null : mSpec.substring(hash + 1);
    }

    public static boolean equalURL(String a, String b) { return a.equals(b); }

    /** The same link, leaving out what follows a '#'. */
    public static boolean
    equalURLNoFragment(String a, String b)
    {
        int ha = a.indexOf('#');
        int hb = b.indexOf('#');
        return (ha < 0 ? a : a.substring(0, ha)).equals(hb < 0 ? b : b.substring(0, hb));
    }

    /** The handlers for the link's scheme open the connection and read its content. */
    public Object
    getContent()
        throws java.io.IOException
    {
        return openConnection().getContent();
    }

    public URLConnection
    openConnection()
        throws java.io.IOException
    {
        URLStreamHandler h = sHandlerFactory == null ? null
            : sHandlerFactory.createURLStreamHandler(getProtocol());
        if (h == null)
            throw new java.io.IOException("no handler for " + mSpec);
        return h.openConnection(this);
    }

    public static void
    setURLStreamHandlerFactory(URLStreamHandlerFactory f)
    {
        sHandlerFactory = f;
    }

    private static URLStreamHandlerFactory sHandlerFactory;


    /** Has the app registered for the link's scheme open it, in front. */
    public static void
    gotoURL(String spec)
        throws URLException
    {
        // apps register the scheme with its colon ("http:"), or without it (mail's "mailto")
        String scheme = getProtocol(spec);
        danger.app.Bundle b = danger.app.Registrar.findURLSchemeHandler(scheme);
        if (b == null && scheme.length() > 0)
            b = danger.app.Registrar.findURLSchemeHandler(scheme.substring(0, scheme.length() - 1));
        if (b == null)
            throw new URLException("no app opens " + spec);
        danger.app.Registrar.bringToForeground(b);
        b.sysSendEvent(new danger.app.Event(-35, 0, 0, new URL(spec)));
    }

    private String mSpec;
}
