package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.ui.AlertWindow;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Window;
import danger.util.DEBUG;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Preferences panel for auto-text replacement rules. Edits are written to the ShortcutDictionary
 * as they happen. onDecoded keeps a snapshot in mOrigRules so revert can rebuild the dictionary,
 * and save writes the dictionary and ShortcutRules.
 */
public class AutoTextWindow extends ModuleWindow
	implements	LauncherResources, PreferenceConstants, SystemStrings, ResourceIDs, LauncherCommands, LauncherResourceEvents
{
    static final int kCreatePeriod = 2;
	/**
	 * Event type attached to every list row, so picking a row opens the edit dialog for it.
	 */
	static final int kEditRule = 4;
	/**
	 * Event type set on the OK button of the overwrite alert; its argument is the rule that will
	 * replace the existing one.
	 */
	static final int kOverwriteRule	= 8;
    	
	/**
	 * Set to true after any change to the dictionary or to ShortcutRules; revert sets it back to
	 * false.
	 */
	boolean mRevertable;

	/**
	 * Holds the built-in rules first, then the user rules (those are built with the extra true
	 * flag), in the dictionary's enumeration order.
	 */
	Vector mOrigRules; 
	
	CheckBox mCapitalize;
	GroupBox mAutoReplaceBox;
	ListView mListView;
	
	AlertWindow mConfirmDeleteWindow;

	AlertWindow mConfirmOverwriteWindow;
	Window mReplacementRuleWindow;
	ShortcutDictionary mShortcutDictionary; 

	public static ModuleWindow createAndShow() {
		Launcher lc = Launcher.sMe;
    	ModuleWindow mpw = (ModuleWindow)lc.getResources().getScreen(107);
    	
		mpw.show();
        return mpw;
	}

	
	public void onDecoded()
	{
		/*
		 * Find the CheckBox, GroupBox and ListView widgets.
		 */
		mCapitalize = (CheckBox)getDescendantWithID(2);
		mAutoReplaceBox = (GroupBox)getDescendantWithID(4);
		mListView = (AutoTextListView)getDescendantWithID(5);
		
		/*
		 * Set the ListView up as an "insert sort".
		 */
		mListView.setAcceptFocus(true);
		mListView.snapHeight();
		mListView.setInsertSorted(true);
		
		/*
		 * Insert the strings into the ListView.
		 */
		initListView();
		
		/*
		 * Cache the items in the ShortcutDictionary so that we can
		 * revert the items if the user decides to revert this
		 * preference panel.
		 */
		Enumeration keys = mShortcutDictionary.builtInKeys();
		// mShortcutDictionary is assigned only inside initListView, so that call must stay above
		// these reads or they fail on null.
		Enumeration elements = mShortcutDictionary.builtInElements();
		
		mOrigRules = new Vector(mShortcutDictionary.size());

		// The keys and elements enumerations are advanced together, so they must have the same
		// length and order.
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = (String)elements.nextElement();
			
			AutoTextRule rule = new AutoTextRule(key, value);			
			mOrigRules.addElement(rule);
		}
		
		keys = mShortcutDictionary.userKeys();
		elements = mShortcutDictionary.userElements();
		
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = (String)elements.nextElement();
			
			AutoTextRule rule = new AutoTextRule(key, value, true);			
			mOrigRules.addElement(rule);
		}		
		
		// Set the values of the GroupBox and CheckBox to match
		// the values in ShortcutRules
	
		updateControls();
	}

	int getPrefsSubMenuItemID()
	{
		return 2;
	}
	
	private final void updateControls() {
		/*
		 * Set the value of the capitalize checkbox.
		 */
		mCapitalize.setValue(ShortcutRules.getInstance().getAutoCapitalization()?1:0);
		
		/*
		 * Set the value of the Auto Replace checkbox and
		 * the enabled status of the listview.  
		 */
		if(ShortcutRules.getInstance().getAutoReplace()) {
			mAutoReplaceBox.setValue(1);
			mListView.enable();
		} else {
			mAutoReplaceBox.setValue(0);
			mListView.disable();
		}		
	}
	
	void initListView()
	{
		mListView.removeAllItems();

		// This is the only place the field is assigned; the dictionary instance is fetched again
		// on every rebuild.
		ShortcutDictionary dict = mShortcutDictionary = ShortcutDictionary.getInstance();
		
		Enumeration keys = dict.builtInKeys();
		Enumeration elements = dict.builtInElements();
		
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = (String)elements.nextElement();
			
			AutoTextRule rule = new AutoTextRule(key, value);			
			mListView.addItem(key, this, kEditRule, 0, rule);
		}
		
		keys = dict.userKeys();
		elements = dict.userElements();
		
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = (String)elements.nextElement();
			
			AutoTextRule rule = new AutoTextRule(key, value, true);			
			mListView.addItem(key, this, kEditRule, 0, rule);
		}
		
		// Sort once after the bulk insert so rows appear in order even when the dictionary's order
		// differs.
		mListView.sort();
	}


	public boolean receiveEvent(Event ev)
	{
		switch(ev.type) {
			case kEditRule:
				// The rule is taken from the selected row's own event, not from ev, so a row must
				// be selected when this fires.
				showReplacementRuleWindow((AutoTextRule)mListView.getItem(mListView.getValue()).getEvent().argument);
		        return true;
		    case kOverwriteRule:
		        overwriteRule((AutoTextRule)ev.argument);
				mRevertable = true;
		        return true;
			case 32774:
				deleteCurrentRule();
				mRevertable = true;
		        return true;
		    case 32798:
		    	boolean value = false;
		    	if(mCapitalize.getValue()!=0) {
		    		value = true;
		    	}
		    	
		    	ShortcutRules.getInstance().setAutoCapitalization(value);
		        mRevertable = true;
		        return true;
		   	case 32837:
				boolean replace = false;
	    	
		    	if(mAutoReplaceBox.getValue()!=0) {
		    		replace = true;
		    	}

		    	ShortcutRules.getInstance().setAutoReplace(replace);
		        mRevertable = true;
		        return true;
		    case 32834:
				askRemoveCurrentRule();
		        return true;
		    case 32833:
		        showReplacementRuleWindow(null);
		        return true;
		    		        
		    default:
        		return super.receiveEvent(ev);
        	}
	}
	
	
	void askRestoreDefaults()
	{
		Launcher lc = Launcher.sMe;
		lc.showAlert(192, this);
	}

	void restoreDefaults()
	{
		mShortcutDictionary.restoreDefaults();
		initListView();
		mRevertable = true;
	}

	void showReplacementRuleWindow(AutoTextRule item)
	{
		if(item!=null) {
			mReplacementRuleWindow = new EditReplacementRuleWindow(this, item.replaced, item.replaceWith);
		} else {
			mReplacementRuleWindow = new AddReplacementRuleWindow(this);
		}
		mReplacementRuleWindow.show();
	}

	void replaceCurrentRuleWith(AutoTextRule newRule)
	{
		int value = mListView.getValue();
		AutoTextRule oldRule = (AutoTextRule)mListView.getItem(value).getEvent().argument;
		
		/*
		 * If replaced is cleared, then we do nothing
		 */
		if(newRule.replaced.equals("")) {
			return;
		}
		
		/*
		 * If each of the strings in the rule hasn't changed, then we do nothing.
		 * 
		 */
		if(newRule.equals(oldRule)) {
			return;
		}

		String oldReplaced = oldRule.replaced;
		String oldReplaceWith = oldRule.replaceWith;
		String newReplaced = newRule.replaced;
		String newReplaceWith = newRule.replaceWith;

		DEBUG.p("Update Rule:");
		DEBUG.p(oldReplaced + " => " + oldReplaceWith + " becomes " + newReplaced + " => " + newReplaceWith);
		
		
		// Rename the key first, so the new value is then stored under the new key rather than the
		// old one.
		if(oldReplaced.equals(newReplaced)==false) {
			mShortcutDictionary.updateKey(oldReplaced, newReplaced);
		}

		if(oldReplaceWith.equals(newReplaceWith)==false) {
			mShortcutDictionary.put(newReplaced, newReplaceWith);
		}
		
		// Remove and re-add instead of editing in place, so the insert-sorted list puts a renamed
		// key in the right position.
		mListView.removeItem(value);
		mListView.addItem(newReplaced, this, kEditRule, 0, newRule);
		mListView.invalidate();
		mRevertable = true;
	}
	
		
	void askRemoveCurrentRule()
	{
		mConfirmDeleteWindow = Launcher.sMe.showAlert(193, this);
	}
	
	void deleteCurrentRule() {
		int value = mListView.getValue();
		AutoTextRule oldRule = (AutoTextRule)mListView.getItem(value).getEvent().argument;
		
		mShortcutDictionary.remove(oldRule.replaced);		
		mListView.removeItem(value);
		mListView.invalidate();

		// Drop the finished alert so hide() does not act on it later.
		mConfirmDeleteWindow = null;		
	}
	
	void addRule(AutoTextRule rule)
	{
		/*
		 * If replaced is cleared, then we do nothing
		 */
		if(rule.replaced.equals("")) {
			return;
		}
		
		/*
		 * If the replacements list already contains replaced, we should
		 * ask the user before taking action.
		 */
		String replaceWith = (String)mShortcutDictionary.get(rule.replaced);
		// An existing key is not overwritten straight away. The rule travels in the OK event
		// (kOverwriteRule), and receiveEvent then calls overwriteRule.
		if(replaceWith!=null) {
			mConfirmOverwriteWindow = Launcher.sMe.getAlert(194, this);
			/*
			 * Modify the message of the alert based on the replaced text.
			 */
			mConfirmOverwriteWindow.setMessageFormatText(String.valueOf(rule.replaced));
			
			/*
			 * Add the event for the OK button.
			 */
			mConfirmOverwriteWindow.setEventForControlWithID(1, new Event(kOverwriteRule,0,0,rule));
			mConfirmOverwriteWindow.show();
			
		} else {
			insertRule(rule);
	        mRevertable = true;		
		}
	}

	void overwriteRule(AutoTextRule rule)
	{
		int count = mListView.itemCount();
		int index = -1;
				
		/*
		 * Search through the ListView looking for the title of the item.  If we find
		 * the item, we should remove this item.  If we don't find it, we should
		 * just add the new item.
		 */

		for(int i = 0; i < count; i++) {
			String item = mListView.getItemText(i);
		
			// Rows are matched by their displayed text, which is the key; only the first match is
			// removed. If no row matches, the rule is just added.
			if(item.equals(rule.replaced)) {
				index = i;
				break;
			}
		}
		
		if(index>-1) {
			mListView.removeItem(index);
		}
	
		insertRule(rule);
	}

	void insertRule(AutoTextRule rule)
	{
		DEBUG.p("Insert Rule " + rule.replaced + " => " + rule.replaceWith);
		mShortcutDictionary.put(rule.replaced, rule.replaceWith);
		mListView.addItem(rule.replaced, this, kEditRule, 0, rule);
		mListView.invalidate();
	}
	
   public void adjustActionMenuState()
    {
        Menu am = getActionMenu();
        am.removeAllItems();
        am.addFromResource(Launcher.sMe.getResources(), 64, this);

        MenuItem mi = am.getItemWithID(1);
        // The first action item is enabled only while the list has focus.
        mi.setEnabled(mListView.isFocused());                    
        
        addPrefsMenu(2);
        super.adjustActionMenuState();
    }
    
    /**
     * Order matters here: clear the dictionary, then put back the snapshot, then rebuild the list
     * from the dictionary.
     */
    boolean revert()
	{		
		/* 
		 * Restore the revertable settings in the ShortcutRules 
		 */
		ShortcutRules.getInstance().restore();

		/*
		 * Remove the old contents of the ShortcutDictionary
		 */
		mShortcutDictionary.removeAll();
		
		/*
		 * Repopulate the ShortcutDictionary with the original values.
		 */
		int count = mOrigRules.size();
		
		for(int i = 0; i < count; i++) {
			AutoTextRule item = (AutoTextRule)mOrigRules.elementAt(i);			
			mShortcutDictionary.put(item.replaced, item.replaceWith);
		}
		
		
		/*
		 * Add the items back to the listview and make sure it gets
		 * sorted
		 */
		initListView();
		
		invalidate();
    	updateControls();
    	mRevertable=false;
		return true;
	}   
	
	final boolean save() {
		ShortcutDictionary.getInstance().save();
		ShortcutRules.getInstance().save();
		
		return true;
	}

    
	/**
	 * Also closes any alert or rule dialog this panel opened, so none is left showing over a
	 * hidden panel.
	 */
	public final void hide()
	{
		super.hide();

		if(mConfirmDeleteWindow!=null) {
			mConfirmDeleteWindow.hide();
		}

		if(mConfirmOverwriteWindow!=null) {
			mConfirmOverwriteWindow.hide();			
		}
			
		if(mReplacementRuleWindow!=null) {
			mReplacementRuleWindow.hide();
		}

		mReplacementRuleWindow=null;
	}
}
