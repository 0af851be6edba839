package apps.launcher;

import danger.app.Bundle;
import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Registrar;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.Collections;

import java.util.Vector;

/**
 * The About module: the OS and its version, each app the user sees with its version, and the
 * copyright lines. The first item of its menu (185) plays the snow game over them; Back ends it.
 */
class AboutBox extends ModuleWindow
	implements LauncherResources, LauncherResourceEvents, PreferenceConstants
{
	private static final int kValueColumnXPos = 120;

	private ScrollView mView;
	private SnowView mSnow;

	public static ModuleWindow createAndShow()
	{
		ModuleWindow win = new AboutBox();
		win.show();
		return win;
	}

	int getPrefsSubMenuItemID()
	{
		return 12;
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == EVENT_SECRET)
		{
			startSnow();
			return true;
		}
		return super.receiveEvent(e);
	}

	// While the game runs, a key or the wheel held down lifts the penguin.
	public boolean eventKeyDown(char c, Event e)
	{
		if (mSnow == null)
			return super.eventKeyDown(c, e);
		mSnow.buttonDown();
		return true;
	}

	public boolean eventKeyUp(char c, Event e)
	{
		if (mSnow == null)
			return super.eventKeyUp(c, e);
		mSnow.buttonUp();
		return true;
	}

	public boolean eventWidgetDown(int widgetID, Event e)
	{
		if (mSnow != null && widgetID == -2)
		{
			mSnow.buttonDown();
			return true;
		}
		return super.eventWidgetDown(widgetID, e);
	}

	public boolean eventWidgetUp(int widgetID, Event e)
	{
		if (mSnow != null && widgetID == -2)
		{
			mSnow.buttonUp();
			return true;
		}
		if (mSnow != null && widgetID == -3)
		{
			stopSnow();
			return true;
		}
		return super.eventWidgetUp(widgetID, e);
	}

	/**
	 * The game's timer restarts itself while it runs, so it is stopped with the window.
	 */
	public void hide()
	{
		if (mSnow != null)
			mSnow.suspend();
		super.hide();
	}

	private final void startSnow()
	{
		if (mSnow != null)
			return;
		mSnow = new SnowView(new Rect(0, 0, getWidth(), getHeight()));
		mView.hide();
		addChild(mSnow);
		mSnow.show();
		setFocusedChild(mSnow);
	}

	private final void stopSnow()
	{
		mSnow.suspend();
		removeChild(mSnow);
		mSnow = null;
		mView.show();
		setFocusedChild(mView);
	}

	/**
	 * Adds one name and version row at y and returns the y of the next row.
	 */
	private final int addRow(GroupBox box, int y, String name, String value)
	{
		StaticText text = new StaticText(name);
		text.setPosition(5, y);
		text.setWidth(kValueColumnXPos - 5 - 5);
		box.addChild(text);
		text.show();

		text = new StaticText(value, Font.findBoldSystemFont());
		text.setPosition(kValueColumnXPos, y);
		text.setWidth(box.getWidth() - kValueColumnXPos - 5);
		box.addChild(text);
		text.show();

		return y + text.getHeight();
	}

	private static final String versionOf(String component)
	{
		// As in SystemInfoView, a component that can't be found shows as unknown.
		try {
			return Registrar.findComponentVersionByName(component).getVersionString(false);
		} catch (Exception e) {
			return "unknown";
		}
	}

	public AboutBox()
	{
		int width = getWidth() - 5 - 5;

		setTitle(Launcher.sMe.getString(45));
		setIcon(Launcher.sMe.getBitmap(25));

		mView = new ScrollView();
		mView.setPosition(0, 0);
		mView.setActualSize(getWidth(), getHeight());
		mView.setHasScrollbar(true);
		addChild(mView);

		StaticText os = new StaticText(Launcher.sMe.getString(163) + " " + versionOf("OS"),
				Font.findBoldSystemFont());
		os.setPosition(5, 5);
		os.setWidth(width);
		mView.addChild(os);
		os.show();

		// The apps, by name, with their versions.
		GroupBox box = new GroupBox(Launcher.sMe.getString(70));
		box.setWidth(width);
		box.setAutoResize(true);
		Layout.positionBelow(box, os, 5, 5);
		mView.addChild(box);

		Vector bundles = new Vector();
		for (Bundle bundle: Bundle.getList())
			if (!bundle.invisibleToUser())
				bundles.addElement(bundle);
		Collections.sort(bundles, new AppNameComparator());

		ComponentVersion version = new ComponentVersion("");
		int y = 14;
		for (int i = 0; i < bundles.size(); i++)
		{
			Bundle bundle = (Bundle)bundles.elementAt(i);
			bundle.getComponentVersion(version);
			y = addRow(box, y, bundle.getDisplayName(), version.getVersionString(false));
		}
		box.show();

		StringBuffer credits = new StringBuffer();
		String[] lines = Launcher.sMe.getStringArray(46);
		for (int i = 0; i < lines.length; i++)
		{
			if (i > 0)
				credits.append('\n');
			credits.append(lines[i]);
		}

		StaticTextBox copyright = new StaticTextBox("");
		copyright.setHasBorder(false);
		copyright.setWidth(width);
		copyright.setAutoResize(true);
		copyright.setText(credits.toString());
		Layout.positionBelow(copyright, box, 5, 5);
		mView.addChild(copyright);
		copyright.show();

		mView.show();
		setFocusedChild(mView);

		setupMenu(185, 2);
	}
}
