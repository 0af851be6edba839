package apps.browser;

/**
 * Pages visited, kept as a singly linked list with the newest at the head. mSize caps what Add
 * keeps; the oldest entry (the tail) is dropped.
 */
class History {
	int			mCount;
	int			mSize;
	HistoryNode	mList;

	void Add(String title, String url) {
		HistoryNode n = new HistoryNode();
		n.mTitle = title;
		n.mURL = url;
		n.mNext = mList;
		mList = n;
		if (++mCount > mSize) {
			HistoryNode t = mList;
			for (int i = 1; i < mSize; i++)
				t = t.mNext;
			t.mNext = null;
			mCount = mSize;
		}
	}

	void ClearAll() {
		mList = null;
		mCount = 0;
	}

	HistoryNode GetList() {
		return mList;
	}

	History(int maxEntries) {
		mSize = maxEntries;
	}
}
