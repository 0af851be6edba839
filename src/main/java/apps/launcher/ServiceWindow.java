package apps.launcher;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.PopupMenu;

/**
 * The Service module (screen 1004): the service the device signs in to (string array 1001) and
 * the web proxy the browser goes through (1002). Each item is a "server,ip,port,secure,redirector"
 * spec as MachineID reads it. A changed choice is confirmed (alert 1003) and then stored in the
 * `dispatcher` setting and the web proxy settings, which the device reads when it boots.
 */
public class ServiceWindow extends ModuleWindow
	implements LauncherResources, ServiceResources
{
	static final int kEvent_SwitchService = 1;

	PopupMenu mServiceMenu;
	PopupMenu mWebProxyMenu;
	/**
	 * The items shown when the window opened: the stored choice, or the first item when the
	 * stored one is not in the list.
	 */
	int mOrigService;
	int mOrigWebProxy;

	public static ModuleWindow createAndShow()
	{
		ModuleWindow w = (ModuleWindow)Launcher.sMe.getResources().getScreen(1004);
		w.show();
		return w;
	}

	public void onDecoded()
	{
		setIcon(Launcher.sMe.getBitmap(25));

		mServiceMenu = (PopupMenu)getDescendantWithID(2);
		mWebProxyMenu = (PopupMenu)getDescendantWithID(3);

		String proxy = Settings.getStringValue("webproxy_host");
		if (proxy != null)
			proxy = proxy + ',' + Settings.getIntValue("webproxy_port", 0);

		mOrigService = fill(mServiceMenu, 1001, Settings.getStringValue("dispatcher"), false);
		mOrigWebProxy = fill(mWebProxyMenu, 1002, proxy, true);
		revert();

		setFocusedDescendant(mServiceMenu);
		setupCancelMenu();
	}

	int getPrefsSubMenuItemID()
	{
		return 10;
	}

	/**
	 * Adds an item per spec of string array id, titled by its server name, and returns the index
	 * of the one that matches current: the whole spec, or for a proxy its "ip,port".
	 */
	private final int fill(PopupMenu menu, int id, String current, boolean byAddress)
	{
		String[] specs = Launcher.sMe.getStringArray(id);
		int index = 0;

		menu.removeAllItems();
		for (int i = 0; i < specs.length; i++)
		{
			MachineID machine = new MachineID(specs[i]);
			menu.addItem(machine.mServer, 0, 0, specs[i], null);

			String key = byAddress ? machine.mIP + ',' + machine.mPort : specs[i];
			if (key.equals(current))
				index = i;
		}
		return index;
	}

	private final String selectedSpec(PopupMenu menu)
	{
		return (String)menu.getItem(menu.getValue()).getEvent().argument;
	}

	boolean revert()
	{
		mServiceMenu.setValue(mOrigService);
		mWebProxyMenu.setValue(mOrigWebProxy);
		return true;
	}

	/**
	 * Nothing is stored here: a change is only asked about, and stored when the alert's OK sends
	 * kEvent_SwitchService.
	 */
	boolean save()
	{
		if (mServiceMenu.getValue() == mOrigService && mWebProxyMenu.getValue() == mOrigWebProxy)
			return true;

		AlertWindow alert = Launcher.sMe.getAlert(1003, this);
		alert.setEventForControlWithID(1, new Event(this, kEvent_SwitchService));
		alert.show();
		return true;
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kEvent_SwitchService)
		{
			switchService();
			return true;
		}
		return super.receiveEvent(e);
	}

	private final void switchService()
	{
		MachineID proxy = new MachineID(selectedSpec(mWebProxyMenu));

		Settings.setStringValue("dispatcher", selectedSpec(mServiceMenu));
		Settings.setStringValue("webproxy_host", proxy.mIP);
		Settings.setIntValue("webproxy_port", proxy.mPort);
		Settings.setBooleanValue("webproxy_secure", proxy.mIsSecure);

		mOrigService = mServiceMenu.getValue();
		mOrigWebProxy = mWebProxyMenu.getValue();

		// As for a new locale: the device restarts to reach the new service.
		Hardware.reboot();
	}

	public ServiceWindow() {}
}
