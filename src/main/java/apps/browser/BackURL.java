/*
 * One history entry: a page's URL and title, plus the view state saved when leaving it (vertical
 * scroll offset, selection index and any form data). mNext links to the next older entry in
 * BackList.
 */
package apps.browser;

public class BackURL {

	// Instance variables
		String		mURL;
		String		mTitle;
		int			mScrollPosition;
		int			mSelection;
		FormDataList mFormData;
		/**
		 * Next older entry; null at the tail.
		 */
		BackURL		mNext;
		

	// Setter & Getters
	String GetURL() {
		return mURL;
	}
	void SetURL(String url) {
		mURL = url;
	}

	String GetTitle() {
		return mTitle;
	}
	void SetTitle(String title) {
		mTitle = title;
	}

	public int GetScrollPosition() {
		return mScrollPosition;
	}
	void SetScrollPosition(int scrollPosition) {
		mScrollPosition = scrollPosition;
	}

	int GetSelection() {
		return mSelection;
	}
	void SetSelection(int selection) {
		mSelection= selection;
	}
										   
	FormDataList GetFormData() {
		return mFormData; 
	}

	void SetFormData(FormDataList formData) {
		mFormData = formData;
	}

	void SavePageData() {
		 // Reads from the browse window's view, so it reflects whichever page is displayed when
		 // called.
		 BrowserView browserView = Browser.mMe.GetBrowseWindow().GetView();
	   
		 FormDataList formData = new FormDataList();
		 SetScrollPosition(browserView.GetPageYOffset());
		 SetSelection(browserView.GetCurrentSelectionIndex());
		 browserView.GetPage().saveFormData(formData);
		 // A page without form fields keeps any form data saved earlier.
		 if (formData.getCount() > 0) {
			 SetFormData(formData);
		 }
	}
	
	public BackURL(String url, String title) {
		mTitle = title;
		mURL = url;
	}
}
