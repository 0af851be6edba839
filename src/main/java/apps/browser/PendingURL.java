package apps.browser;

/**
 * A request that could not connect, kept for Network to send again.
 */
class PendingURL {
	String	mURL;
	boolean	mContainsPostData;
}
