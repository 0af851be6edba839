/*
 * Dialog that edits one text-replacement rule of an AutoTextWindow, starting with the replaced and
 * replacement text filled in. Confirming builds a new rule from both boxes and passes it to
 * replaceCurrentRuleWith, which changes the parent list's selected row and ignores an empty
 * replaced text or an unchanged rule. The frame's delete button asks the parent to confirm removal
 * and then closes this dialog.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Strings;
import danger.ui.DialogWindow;

/*
 * Edit a rule in the list of automatic text replacement translations.
 */
class EditReplacementRuleWindow extends DialogWindow
	implements LauncherResources, SystemStrings
{
	static final int kDelete = 200;
	
	AutoTextWindow mParentWindow;

	EditRuleContainer mEditRule;

	void done() {
		/*
		 * Replace the current rule in the ListView on the AutoTextWindow, then hide this
		 * window.
		 */
	 	AutoTextRule item = new AutoTextRule(mEditRule.GetReplacedText(), mEditRule.GetReplaceWithText(), true);
	 	mParentWindow.replaceCurrentRuleWith(item);
	 	
	 	hide();		
	}
		
	public boolean receiveEvent(Event ev)
	{
		switch(ev.type) {
			case 100:
				done();
				return true;
			case kDelete:
				// Removal is only requested here; the parent's confirmation alert does the
				// deletion later, acting on whichever row is selected then.
				mParentWindow.askRemoveCurrentRule();
				hide();
				return true;
			default:
				return super.receiveEvent(ev);
		}
	}

	public boolean eventWidgetUp(int id, Event ev) {
		switch (id) {
			// The -3 widget-up event finishes the edit the same way as the bottom button's event
			// 100.
			case -3:
				done();
				return true;
			default:
		        return super.eventWidgetUp(id,ev);
		    }
	}
	
	public EditReplacementRuleWindow(AutoTextWindow parentWindow, String replaced, String replaceWith) {
		super(true);
		setTitle(Launcher.sMe.getString(112));
		setListener(this);

        mParentWindow = parentWindow;

		addFrameButton(4, Strings.get(-9061), kDelete, 0, null, (char)0);

		mEditRule = new EditRuleContainer(this, getContentRect(), 40);
		mEditRule.mReplacedTextBox.setText(replaced);
		// The key filter is set only on the replaced-text box; the replacement box takes any
		// input.
		mEditRule.mReplacedTextBox.setInputFilter(new AutoTextKeyFilter());
		mEditRule.mReplaceWithTextBox.setText(replaceWith);
		mEditRule.show();
		addChild(mEditRule);
		
		addBottomFrameButton(Strings.get(-9071), 100, 0, null, (char)2);
		setFocusedChild(mEditRule);
		// Focus starts in the replacement box, so the user can edit the replacement text without
		// moving focus.
		mEditRule.setFocusedChild(mEditRule.mReplaceWithTextBox);
	}
}
