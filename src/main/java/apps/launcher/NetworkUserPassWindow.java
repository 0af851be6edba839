/*
 * Edits a network username and password in two text fields stored under "network_username" and
 * "network_password". createAndShow runs layout, then restore, then show, since restore fills the
 * fields layout creates. Saving removes a key whose field is empty, and restore turns a missing
 * key into an empty string, so an unset value and a cleared one look the same. Restoring defaults
 * removes both keys and reloads, leaving both fields blank.
 */
package apps.launcher;

import danger.system.Settings;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.TextField;

class NetworkUserPassWindow extends ModuleWindow
	implements LauncherResources
{
	static final int LEFT_MARGIN = 5;
	static final int TOP_MARGIN = 14;
	static final int DIVIDER = 50;
	static final int kFieldWidth = 150;
	static final String kUsername_Key = "network_username";
	static final String kPassword_Key = "network_password";
	static final String kDefaultUsername = "";
	static final String kDefaultPassword = "";

	private TextField mUsername;
	private TextField mPassword;

	public static ModuleWindow createAndShow()
	{
		NetworkUserPassWindow window = new NetworkUserPassWindow();
		window.layout();
		window.restore();
		window.show();
		return window;
	}

	void layout()
	{
		setTitle(Launcher.sMe.getString(177));

		this.mUsername = new TextField();
		addChild(this.mUsername);
		this.mUsername.setPosition(58, TOP_MARGIN);
		this.mUsername.setSize(kFieldWidth, 12);
		this.mUsername.show();

		StaticText msg = new StaticText(Launcher.sMe.getString(178));
		addChild(msg);
		Layout.positionToLeft(msg, this.mUsername, 3);
		Layout.alignTop(msg, this.mUsername);
		msg.show();

		// Focus goes to the username field, set before the password field even exists.
		setFocusedChild(this.mUsername);

		this.mPassword = new TextField();
		addChild(this.mPassword);
		this.mPassword.setSize(kFieldWidth, 12);
		Layout.alignLeft(this.mPassword, this.mUsername);
		// The password field sits 10 pixels (TOP_MARGIN - 4) below the username field and shares
		// its left edge.
		Layout.positionBelow(this.mPassword, this.mUsername, TOP_MARGIN - 4);
		this.mPassword.show();

		StaticText msg2 = new StaticText(Launcher.sMe.getString(179));
		addChild(msg2);
		Layout.positionToLeft(msg2, this.mPassword, 3);
		Layout.alignTop(msg2, this.mPassword);
		msg2.show();
	}

	/**
	 * For example, clearing the username and saving removes network_username; the next restore
	 * then reads null and shows "".
	 */
	boolean save()
	{
		if ("".equals(this.mUsername.toString()))
			Settings.remove(kUsername_Key);
		else
			Settings.setStringValue(kUsername_Key, this.mUsername.toString());

		if ("".equals(this.mPassword.toString()))
			Settings.remove(kPassword_Key);
		else
			Settings.setStringValue(kPassword_Key, this.mPassword.toString());

		return true;
	}

	final void restore()
	{
		String username =
			Settings.getStringValue(kUsername_Key);
		if (null == username)
			username = kDefaultUsername;
		this.mUsername.setText(username);

		String password =
			Settings.getStringValue(kPassword_Key);
		if (null == password)
			password = kDefaultPassword;
		this.mPassword.setText(password);
	}

	boolean revert()
	{
		restore();
		return true;
	}

	/**
	 * Both defaults are empty strings, so after the keys are removed the reload leaves both fields
	 * empty.
	 */
	void restoreDefaults()
	{
		Settings.remove(kUsername_Key);
		Settings.remove(kPassword_Key);
		restore();
	}


	NetworkUserPassWindow()
	{
		setupRestoreMenu();
	}
}
