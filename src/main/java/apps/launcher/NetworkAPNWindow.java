/*
 * Edits the APN string in one text field stored in Settings under "apn". createAndShow must call
 * layout before restore, because restore writes into the field that layout creates. Saving stores
 * the text and notifies the phone interface, and restoring defaults removes the key so restore
 * falls back to Config.DEFAULT_APN.
 */
package apps.launcher;

import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.TextField;

public class NetworkAPNWindow extends ModuleWindow implements LauncherResources
{
	static final int LEFT_MARGIN = 5;
	static final int TOP_MARGIN = 14;
	static final int DIVIDER = 40;
	static final int kFieldWidth = 150;
	static final String kAPN_Key = "apn";
	
	private TextField mAPN;

	public static ModuleWindow createAndShow()
	{
		NetworkAPNWindow window = new NetworkAPNWindow();
		
		window.layout();
		window.restore();
		window.show();
		
		return window;
	}

	void layout()
	{
		setTitle(Launcher.sMe.getString(171));

		this.mAPN = new TextField();
		addChild(this.mAPN);
		this.mAPN.setPosition(48, TOP_MARGIN);
		this.mAPN.setSize(kFieldWidth, 12);
		this.mAPN.show();

		StaticText msg = new StaticText(Launcher.sMe.getString(172));
		addChild(msg);
		// The label ends 3 pixels left of the field and sits 2 pixels below its top.
		Layout.positionToLeft(msg, this.mAPN, 3);
		msg.setTop(TOP_MARGIN + 2);
		msg.show();

		setFocusedChild(this.mAPN);
	}
	
	boolean save()
	{
		Settings.setStringValue(kAPN_Key, this.mAPN.toString());
		Hardware.getPhoneInterface().apnChanged();
		return true;
	}
	
	/**
	 * A null value means the key is unset, so the configured default is shown.
	 */
	final void restore()
	{
		String apn = Settings.getStringValue(kAPN_Key);
		if (null == apn)
			apn = Config.DEFAULT_APN();
		this.mAPN.setText(apn);
	}

	boolean revert()
	{
		restore();
		return true;
	}

	void restoreDefaults()
	{
		Settings.remove(kAPN_Key);		
		restore();
	}

	/**
	 * Only the menu is set up here; the text field does not exist until layout runs.
	 */
	NetworkAPNWindow()
	{
		setupRestoreMenu();
	}
}
