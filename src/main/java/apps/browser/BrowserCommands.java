/*
 * Declares the browser's command codes as int constants. Because they are interface fields, they
 * are implicitly public, static and final, so any class that names or implements the interface can
 * compare commands against them.
 */
package apps.browser;

public interface BrowserCommands 
{	
	/**
	 * Commands are told apart only by these numbers, so each value must stay distinct. The
	 * numbering has gaps after 42 and before 100, and a new code has to avoid the values already
	 * in use.
	 */
	static int kCmd_GotoURL = 1;
	static int kCmd_PostForm = 2;
	static int kCmd_ShowAlert = 3;
	static int kCmd_Draw = 4;
	static int kCmd_InitialPageLoaded = 5;
	static int kCmd_PageLoaded = 6;
	static int kCmd_PageInfo = 7;
	static int kCmd_Parse = 8;
	static int kCmd_Refresh = 9;
	static int kCmd_StopLoading = 10;
	static int CMD_BACK = 11;
	static int kCmd_Forward = 12;
	static int kCmd_History = 13;
	static int kCmd_OpenURL = 14;
	static int kCmd_Home = 15;
	static int kCmd_RecentPages = 16;
	static int kCmd_Settings = 17;
	static int kCmd_AddBookmark = 18;
	static int kCmd_EditBookmark = 19;
	static int kCmd_ViewBookmarks = 20;
	static int kCmd_AddFolder = 21;
	static int kCmd_EditFolder = 22;
	static int kCmd_UpdateHomeURL = 23;
	static int kCmd_NetworkOpenURL = 24;
	static int kCmd_MailURL = 25;
	static int kCmd_ClearCache = 26;
	static int kCmd_ClearHistory = 27;
	static int kCmd_ClearCookies = 28;
	static int kCmd_NetworkRefetch = 29;
	static int kCmd_UpdateProgress = 30;
	static int kCmd_DeleteBookmark = 31;
	static int kCmd_DeleteFolder = 32;
	static int kCmd_MakeHomeURL = 33;
	static int kCmd_AddBookmarkCommit = 34;
	static int kCmd_EditBookmarkCommit = 35;
	static int kCmd_AddFolderCommit = 36;
	static int kCmd_EditFolderCommit = 37;
	static int CMD_DONE = 38;
	static int kCmd_Cancel = 39;
	static int kCmd_OpenURL_PrefillChar = 40;
	static int kCmd_RestoreBackURLSelection = 41;
	static int kCmd_EditTextContentChanged = 42;
	static int kCmd_SubmitFormOnTruncatedPage = 50;
	static int kCmd_RefreshPageSaveFormData = 51;
	static int kCmd_SubmitFormNow = 52;
	static int kCmd_DebugCache = 100;
}
