/*
 * Bounded page history kept as a singly linked list of BackURL entries, newest at the head (index
 * 0), with mCurrentBackURL marking the page shown. Going back moves toward the tail and going
 * forward moves toward the head. AddURL first drops every entry newer than the current one, then
 * removes the tail entry if the list is full, then pushes the new page at the head as current. In
 * the menu fillers, each item's data is its distance from the current page, positive for older
 * pages. GoBack counts steps from the browser's pending entry when one exists.
 */
package apps.browser;

import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.StringUtils;

class BackList {
	static final boolean DEBUG_BACKLIST = false;

	/**
	 * Number of entries linked from mBackList.
	 */
	int     mCount;
	/**
	 * Capacity given to the constructor; AddURL keeps mCount within it.
	 */
	int 	mSize;
	BackURL mBackList;
	BackURL mCurrentBackURL;

	boolean IsEmpty() {
		return (mBackList == null);
	}

	/**
	 * Walks from the head, where index 0 is the newest entry; indexes at or past mCount give null.
	 */
	private final BackURL URLAt(int urlIndex) {
		if (urlIndex >= mCount)
			return  null;

		BackURL temp = mBackList;

		for (int i=0; i<urlIndex; i++)
			temp = temp.mNext;

		return temp;
	}

	void AddURL(String url, String title) {
		
		RemoveFronts();

		// Drops the oldest entry before adding. Example: with mSize 3 and 3 entries, Remove(2)
		// then Add leaves 3.
		if (mCount >= mSize)
			Remove(mCount - 1);

		Add(new BackURL(url, title));
	}

	void Add(BackURL backURL) {
		backURL.mNext = mBackList;
		mBackList = backURL;
		mCurrentBackURL = backURL;
		mCount++;
		PrintStatus();
	}

	public BackList(int listSize) {
		mSize = listSize;
	}

	void FillMenu(Menu menu) {
		Browser mb = Browser.mMe;
		String title;
		BackURL temp = mBackList;
		int index = 0;
		int currentIndex = GetCurrentPageIndex();

		while (temp != null) {
			title = temp.GetTitle();
			if (title == null || title.length() == 0)
				title = temp.GetURL();
			// Example: with the current page at index 2, the entry at index 0 gets -2 and the
			// entry at index 3 gets +1.
			MenuItem item = menu.addItem(title, 11, index - currentIndex, null, mb);

			if (index == currentIndex) {
				item.mark();
				item.disable();
			}

			temp = temp.mNext;
			index++;
		}

		menu.setValue(currentIndex);

	}

	void FillSubMenu(Menu menu, int numberOfPages, int numberOfPagesBack) {
		Browser mb = Browser.mMe;
		String title;
		BackURL temp = mBackList;
		int index = 0;
		int currentIndex = GetCurrentPageIndex();
		// The window starts at most numberOfPagesBack entries newer than the current page, clamped
		// at the head. Example: current 5 and back 2 give a start of 3 and a normalized current of
		// 2.
		int backPageStart = currentIndex - numberOfPagesBack;
		if (backPageStart < 0)
			backPageStart = 0;
		int normalizedCurrentIndex = currentIndex - backPageStart;

		while(backPageStart-- > 0)
			temp = temp.mNext;

		while (temp != null && numberOfPages-- > 0) {
			title = temp.GetTitle();
    		if (StringUtils.isEmpty(title))
				title = temp.GetURL();
			MenuItem item = menu.addItem(title, 11, index - normalizedCurrentIndex, null, mb);

			if (index == normalizedCurrentIndex) {
				item.mark();
				item.disable();
			}

			temp = temp.mNext;
			index++;
		}

	}

	int GetCurrentPageIndex() {
		BackURL temp = mBackList;
		int currentIndex = 0;

		// When mCurrentBackURL is not in the list, this walks to the end and returns the list
		// length.
		while (temp != null && temp != mCurrentBackURL) {
			temp = temp.mNext;
			currentIndex++;
		}

		return currentIndex;
	}

	int GetPageIndex(BackURL backURL) {
		BackURL temp = mBackList;
		int index = 0;
		
		while (temp != null && temp != backURL) {
			temp = temp.mNext;
			index++;
		}

		return index;
	}

	BackURL GetCurrentURL() {
		return mCurrentBackURL;
	}

	void SetCurrentURL(BackURL url) {
		mCurrentBackURL = url;
		PrintStatus();
	}

	boolean GoBack(int numberOfPagesBack) {

		if (numberOfPagesBack == 0)
			return false;

		if (mCurrentBackURL == null)
			return false;

		BackURL backURL = null;
		boolean back = true;

		if (numberOfPagesBack > 0) {
			
			// With a navigation pending, steps are counted from the pending entry instead of the
			// shown page.
			if (Browser.mMe.mPendingBackURL != null)
				backURL = Browser.mMe.mPendingBackURL.mNext;
			else
				backURL = mCurrentBackURL.mNext;
			
			if (backURL != null) {
				// Taking mNext uses the first step; the remaining steps stop at the tail. Example:
				// from index 1 of 4 with 5 steps, the walk ends at index 3.
				numberOfPagesBack--;
				while(numberOfPagesBack > 0) {
					numberOfPagesBack--;
					if (backURL.mNext == null)
						break;
					backURL = backURL.mNext;
				}
			}
		} else {
			if (Browser.mMe.mPendingBackURL != null)
				backURL = Browser.mMe.mPendingBackURL;
			else
				backURL = mCurrentBackURL;
						
			// The target index is the start position plus a negative count. Example: start index 3
			// with -2 walks 1 step from the head. A target before the head leaves the start entry
			// as the target.
			int stepsToTarget = GetPageIndex(backURL) + numberOfPagesBack;
			back = false;
			if (stepsToTarget >= 0) {
				backURL = mBackList;
				while(stepsToTarget-- > 0) {
					if (backURL.mNext == null)
						break;
					backURL = backURL.mNext;
				}
			}
		}

		if (backURL != null) {

			// Save the current page's view state once it has finished loading
			if (Browser.mMe.GetNetwork().GetState() == 10) {
				mCurrentBackURL.SavePageData();
			}

			if (back)
				Browser.mMe.GoBack(backURL);
			else 
				Browser.mMe.GoForward(backURL);
			return true;
		}

		return  false;
	}

	void Remove(int index) {
		if (index >= mCount)
			return;

		if (index == 0) {
			mBackList = mBackList.mNext;
			mCount--;
			return;
		}

		BackURL temp = mBackList;
		BackURL back = temp;

		// back trails temp by one node, so it can be relinked past the removed entry.
		for (int i=0; i<index; i++) {
			back = temp;
			temp = temp.mNext;
		}

		back.mNext = temp.mNext;
		mCount--;
	}

	/**
	 * Drops entries newer than the current one by moving the head to it. Example: list A,B,C with
	 * B current becomes B,C with count 2. If the current entry is not found, current is reset to
	 * the head and nothing is removed.
	 */
	void RemoveFronts() {

		int offset = 0;
		BackURL temp = mBackList;

		while (temp != mCurrentBackURL) {
			if (temp == null) {
				mCurrentBackURL = mBackList;
				return;
			} else {
				temp = temp.mNext;
				offset++;
			}
		}

		if (temp != mBackList) {
			mBackList = temp;
			mCount -= offset;
		}
	}

	void RemoveAll() {
		mBackList = null;
		mCurrentBackURL = null;
		mCount = 0;
	}

	void PrintStatus() {
	}
}
