package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Strings;
import danger.ui.DialogWindow;

/*
 * Add a rule to the list of automatic text replacement translations: EditReplacementRuleWindow's
 * fields, empty, without its Delete button.
 */
class AddReplacementRuleWindow extends DialogWindow
	implements LauncherResources, SystemStrings
{
	AutoTextWindow mParentWindow;

	EditRuleContainer mEditRule;

	void done() {
		/*
		 * The parent ignores an empty key and asks before overwriting an existing one.
		 */
		mParentWindow.addRule(new AutoTextRule(mEditRule.GetReplacedText(), mEditRule.GetReplaceWithText(), true));

		hide();
	}

	public boolean receiveEvent(Event ev)
	{
		switch(ev.type) {
			case 100:
				done();
				return true;
			default:
				return super.receiveEvent(ev);
		}
	}

	public boolean eventWidgetUp(int id, Event ev) {
		switch (id) {
			// Back commits the rule, as in the edit window.
			case -3:
				done();
				return true;
			default:
				return super.eventWidgetUp(id, ev);
		}
	}

	public AddReplacementRuleWindow(AutoTextWindow parentWindow) {
		super(true);
		setTitle(Launcher.sMe.getString(111));
		setListener(this);

		mParentWindow = parentWindow;

		// The container puts its key filter on the key field and its focus there.
		mEditRule = new EditRuleContainer(this, getContentRect(), 40);
		mEditRule.show();
		addChild(mEditRule);

		addBottomFrameButton(Strings.get(-9071), 100, 0, null, (char)2);
		setFocusedChild(mEditRule);
	}
}
