package apps.browser;

import danger.net.URL;
import danger.net.URLConnection;
import danger.net.URLStreamHandler;
import danger.net.URLStreamHandlerFactory;

import java.io.IOException;

/**
 * Opens the proxy requests "danger://host:port?url" (Network.formRequestString) on a
 * dangerURLConnection whose file is the page's url.
 */
class MyStreamHandlerFactory implements URLStreamHandlerFactory {
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!protocol.equals("danger:"))
			return null;
		return new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException {
				dangerURLConnection c = new dangerURLConnection(u);
				String spec = u.getSpec();
				c.setFile(spec.substring(spec.indexOf('?') + 1));
				return c;
			}
		};
	}
}
