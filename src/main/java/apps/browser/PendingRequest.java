package apps.browser;

/**
 * The latest page waiting for the parser; also the parser's lock.
 */
class PendingRequest {
	String		mRequestURL;
	CacheEntry	mCacheEntry;

	void Set(String requestURL, CacheEntry ce) {
		mRequestURL = requestURL;
		mCacheEntry = ce;
	}
}
