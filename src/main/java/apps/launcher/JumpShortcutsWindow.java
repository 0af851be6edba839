/*
 * Lists every app in the chooser ring with its jump hot key and lets the user change those keys.
 * Each list row carries a JumpInfo holding the app bundle and the key it had when the window
 * opened. Selecting a row opens a ShortcutAssignWindow for that app, and removeMapping clears an
 * app's key. Key changes go straight to HotKeyManager, so save has nothing to write, and revert
 * walks the rows to reassign the recorded original keys.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ListView;

import java.util.Vector;

class JumpShortcutsWindow extends ModuleWindow implements LauncherResources, PreferenceConstants, SystemStrings, ResourceIDs  
{
	static final int kCmd_SelectShortcut = 1;
	
	static final int kCmd_AssignShortcut = 2;
	
	static final int kCmd_RemoveShortcut = 3;
	
	boolean mRevertable;
	
	ShortcutListView mListView;
	
	ShortcutAssignWindow mAssignWindow;
	
	public static ModuleWindow createAndShow()
	{
		ModuleWindow win;
		
		win = new JumpShortcutsWindow(); 
		
		win.show();
		
		return win;
	}
	
	int getPrefsSubMenuItemID()
	{
		return 5;
	}
		
	void initListView()
	{
		Vector appBundles = Registrar.getChooserRingApps();
		int appCount = appBundles.size();
		Bundle bundle;
		JumpInfo jumpInfo;
		
		for (int i = 0; i < appCount; i++)
		{
			jumpInfo = new JumpInfo();
			
			bundle = (Bundle)appBundles.elementAt(i);
			
			jumpInfo.app = bundle;
			// The key is captured before any edit can happen, so revert has the value to restore.
			jumpInfo.origHotKey = HotKeyManager.hotKeyForApp(bundle);
			
			mListView.addItem(bundle.getDisplayName(), this, kCmd_SelectShortcut, 0, jumpInfo);
		}	
		
		// Sorting runs once, after every row is added, and uses the case-insensitive comparator
		// that the constructor sets before calling this method.
		mListView.sort();
	}
	
	/**
	 * Hot key changes have already been applied through HotKeyManager by the time this runs, so it
	 * only reports success.
	 */
	final boolean save() { return true;}
	
	public boolean receiveEvent(Event e)
	{
		switch	(e.type)
		{
			case kCmd_SelectShortcut:
			{
				// Each selection replaces the stored reference with a new assign window, and hide
				// closes only the window held here.
				mAssignWindow = new ShortcutAssignWindow(this, ((JumpInfo)e.argument).app);
				mAssignWindow.show();
				return true;
			}
			
			default:
			{
				return super.receiveEvent(e);
			}
		}
	}
		
	void restoreDefaults()
	{
		HotKeyManager.restoreDefaults();
	}

	boolean revert()
	{
		JumpInfo jumpInfo;
		Bundle bundle;
		int count = mListView.itemCount();
		
		for (int i = 0; i < count; i++)
		{
			// Each row's JumpInfo is read back from the event argument where initListView stored
			// it; an original key of '\0' means the app had no key when the window opened.
			jumpInfo = (JumpInfo)mListView.getItem(i).getEvent().argument;
			bundle = jumpInfo.app;
			
			if (jumpInfo.origHotKey == '\0')
				HotKeyManager.assignHotKey(bundle, (char)0);
			else HotKeyManager.assignHotKey(bundle, jumpInfo.origHotKey);
		}
		
		mListView.invalidate();
		
		mRevertable = false;
		
		return true;
	}
	
	public boolean eventWidgetUp(int key, Event e)
	{
		switch (key)
		{
			case -3:
			{
				hide();
				return true;
			}
			
			default:
			{
				return super.eventWidgetUp(key, e);
			}
		}
	}
	
	public final void hide() 
	{
		super.hide();
		
		// The assign window is hidden together with this window so it is not left showing on its
		// own.
		if (mAssignWindow != null)
			mAssignWindow.hide();
	}
		
	void removeMapping(Bundle bundle)
	{
		// Apps without a key return early, so removing a key that isn't there leaves mRevertable
		// unchanged.
		if (HotKeyManager.hotKeyForApp(bundle) == '\0')
			return;
		
		HotKeyManager.assignHotKey(bundle, '\0');
		
		mListView.invalidate();
		
		mRevertable = true;
	}
	
	private final void initFields()
	{
		mRevertable = false;
	}
	
	public  JumpShortcutsWindow()
	{
		Font font ; 
		GroupBox sourceBox;
		int boxHeight,listHeight, listWidth;
		int boxWidth;
		
		initFields();
		
		font = Font.findBoldSystemFont();
		setTitle(Launcher.sMe.getString(56));
		setIcon(Launcher.sMe.getBitmap(25));
		
		sourceBox =
			new GroupBox(
				Launcher.sMe.getString(57));
		
		// The group box fills the window minus 5-pixel margins, and the list sits in it at (5, 14)
		// with 5-pixel side and bottom margins. A 240 by 160 window gives a 230 by 155 box and a
		// 220 by 136 list.
		boxWidth = this.getWidth()-5-5;
		boxHeight = this.getHeight() - 5;
		sourceBox.setSize(boxWidth, boxHeight);
		sourceBox.setLeft(5);
		addChild(sourceBox);
		
		mListView = new ShortcutListView(this);
		mListView.setHasScrollbar(true);
		sourceBox.addChild(mListView);
		mListView.setPosition(5, 14);
		listWidth = sourceBox.getWidth() - 5 - 5;
		listHeight = sourceBox.getHeight() - 14 - 5;
		mListView.setSize(listWidth, listHeight);			
		mListView.setFont(font);
		mListView.setAcceptFocus(true);
		mListView.setHasBorder(false);	
		mListView.snapHeight();
		// The comparator is set before initListView, because that method sorts the list as its
		// last step.
		mListView.setComparator(ListView.CASE_INSENSITIVE_COMPARATOR);
		
		initListView();
		
		mListView.show();
		// Focus passes from the window to the box and from the box to the list, so keys reach the
		// list first.
		setFocusedChild(sourceBox);
		sourceBox.setFocusedChild(mListView);
		sourceBox.show();		
		
		setupRestoreMenu();
	}
}
