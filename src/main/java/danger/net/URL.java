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

    /** Has the app registered for the link's scheme open it, in front. */
    public static void
    gotoURL(String spec)
        throws URLException
    {
        int colon = spec.indexOf(':');
        danger.app.Bundle b = colon < 0 ? null : danger.app.Registrar.findURLSchemeHandler(spec.substring(0, colon));
        if (b == null)
            throw new URLException("no app opens " + spec);
        danger.app.Registrar.bringToForeground(b);
        b.sysSendEvent(new danger.app.Event(-35, 0, 0, new URL(spec)));
    }

    private String mSpec;
}
