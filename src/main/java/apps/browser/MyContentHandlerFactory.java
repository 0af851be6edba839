package apps.browser;

import danger.net.ContentHandler;
import danger.net.ContentHandlerFactory;

/**
 * Reads the proxy's replies ("application/danger-tcde") into cache entries.
 */
class MyContentHandlerFactory implements ContentHandlerFactory {
	public ContentHandler createContentHandler(String mimetype) {
		if ("application/danger-tcde".equals(mimetype))
			return new dangerContentHandler();
		return null;
	}
}
