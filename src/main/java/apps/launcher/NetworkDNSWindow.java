/*
 * Edits a primary and a backup DNS server address in two text fields stored under "dnsDefault" and
 * "dnsBackup". createAndShow runs layout, then restore, then show, because restore fills fields
 * that layout creates. An unset key shows kDefaultDNSAddr, restoring defaults removes both keys
 * and reloads, and revert just reloads the stored values.
 */
package apps.launcher;

import danger.system.Settings;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.TextField;

class NetworkDNSWindow extends ModuleWindow
	implements LauncherResources
{
	static final int LEFT_MARGIN = 5;
	static final int TOP_MARGIN = 14;
	static final int DIVIDER = 95;
	static final int kFieldWidth = 130;
	static final String kDNSServer1_Key = "dnsDefault";
	static final String kDNSServer2_Key = "dnsBackup";
	static final String kDefaultDNSAddr = "203, 0, 113, 6";

	private TextField mDNSServer1;
	private TextField mDNSServer2;

	public static ModuleWindow createAndShow()
	{
		NetworkDNSWindow window = new NetworkDNSWindow();
		window.layout();
		window.restore();
		window.show();
		return window;
	}

	void layout()
	{
		setTitle(Launcher.sMe.getString(173));

		this.mDNSServer1 = new TextField();
		addChild(this.mDNSServer1);
		this.mDNSServer1.setPosition(103, TOP_MARGIN);
		this.mDNSServer1.setSize(kFieldWidth, 12);
		this.mDNSServer1.show();

		StaticText msg = new StaticText(Launcher.sMe.getString(174));
		addChild(msg);
		Layout.positionToLeft(msg, this.mDNSServer1, 3);
		msg.setTop(this.mDNSServer1.getTop() + 2);
		msg.show();

		this.mDNSServer2 = new TextField();
		addChild(this.mDNSServer2);
		// Placed 6 pixels below the first field at the same left edge of 103, so both labels end
		// against the same column.
		Layout.positionBelow(this.mDNSServer2, this.mDNSServer1, 6);
		this.mDNSServer2.setLeft(103);
		this.mDNSServer2.setSize(kFieldWidth, 12);
		this.mDNSServer2.show();

		StaticText msg2 = new StaticText(Launcher.sMe.getString(175));
		addChild(msg2);
		Layout.positionToLeft(msg2, this.mDNSServer2, 3);
		msg2.setTop(this.mDNSServer2.getTop() + 2);
		msg2.show();

		setFocusedChild(this.mDNSServer1);
	}

	/**
	 * Both fields are written as typed; unlike NetworkUserPassWindow, an empty field is stored
	 * rather than removing its key.
	 */
	boolean save()
	{
		Settings.setStringValue(kDNSServer1_Key, this.mDNSServer1.toString());
		Settings.setStringValue(kDNSServer2_Key, this.mDNSServer2.toString());

		return true;
	}

	/**
	 * Each key is checked on its own, so one server can show the default while the other shows a
	 * stored value.
	 */
	final void restore()
	{
		String dnsDefault =
			Settings.getStringValue(kDNSServer1_Key);
		String dnsBackup =
			Settings.getStringValue(kDNSServer2_Key);
		
		if ( null == dnsDefault )
			dnsDefault = kDefaultDNSAddr;
		this.mDNSServer1.setText(dnsDefault);

		if ( null == dnsBackup )
			dnsBackup = kDefaultDNSAddr;
		this.mDNSServer2.setText( dnsBackup );
	}

	boolean revert()
	{
		restore();
		return true;
	}

	void restoreDefaults()
	{
		Settings.remove(kDNSServer1_Key);
		Settings.remove(kDNSServer2_Key);
		restore();
	}



	NetworkDNSWindow()
	{
		setupRestoreMenu();
	}
}
