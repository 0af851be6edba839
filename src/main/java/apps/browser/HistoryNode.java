package apps.browser;

/**
 * One History entry.
 */
class HistoryNode {
	String		mTitle;
	String		mURL;
	HistoryNode	mNext;
}
