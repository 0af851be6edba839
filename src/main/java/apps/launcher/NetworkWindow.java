/*
 * Shows the phone's current network operator and whether it was picked automatically or by hand.
 * It also runs automatic selection, manual operator scans, picking one operator from a scan and
 * restoring defaults. Scans and selections each start a NetworkAsync request with an Event
 * addressed back to this window, and receiveEvent handles the reply: it hides the matching
 * progress dialog and shows any alert. Two 100 ms timers share one tick handler, which advances
 * whichever progress-bar field is non-null, so those fields also mark which dialog is open.
 * update() refreshes labels and buttons from the phone interface, and runs again on each +CREG
 * registration report.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.Timer;
import danger.system.Config;
import danger.system.GSMOperatorRecord;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.ProgressBar;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

public class NetworkWindow extends ModuleWindow implements LauncherResources, LauncherCommands, LauncherResourceEvents
{
	/**
	 * Settings key that stores the chosen entry of kNetworkBandStr; restoreDefaults removes it
	 * before writing the default.
	 */
	static final String kNetworkBand_Key = "networkband";

	/**
	 * Redraws the operator name and the selection-mode label, and swaps the visible buttons: auto
	 * mode shows only the scan button, manual mode shows the auto and rescan buttons. A null
	 * alphaName is looked up here.
	 */
	void update(boolean auto, String alphaName)
	{
		if (alphaName == null) {
			// Falls back first to the phone's current operator name, then to string 170 when the
			// phone has none yet.
			alphaName = Hardware.getPhoneInterface().getOperatorAlpha();
			if(alphaName == null) {
				alphaName = Launcher.sMe.getString(170);
			}
		}
		
		m_networkNameText.setText(alphaName);
		m_networkNameText.calcSizeToFit();
		m_networkNameText.invalidate();
		
		String operatorSelectionType;
		
		if (auto) {
			// Focus is recorded before hiding so that it can move to a visible button instead of
			// staying on a hidden one.
			boolean hadFocus = (m_autoButton.isFocused() || m_rescanButton.isFocused());
			m_autoButton.hide();
			m_rescanButton.hide();
			m_scanButton.show();
			
			operatorSelectionType = Launcher.sMe.getString(168);
			if (hadFocus) {
				setFocusedDescendant(m_scanButton);
			}
		} else {
			boolean hadFocus = m_scanButton.isFocused();
			m_autoButton.show();
			m_rescanButton.show();
			m_scanButton.hide();
			
			operatorSelectionType = Launcher.sMe.getString(169);
			if (hadFocus) {
				setFocusedDescendant(m_autoButton);
			}
		}

		// m_selectionTypeText holds the label's original text as a format pattern, and the mode
		// string (168 auto, 169 manual) is filled into it. The label's own text can't be reused as
		// the pattern because this line overwrites it.
		String selectionText = StringFormat.withFormat(m_selectionTypeText, operatorSelectionType);
		m_networkSelectionTypeText.setText(selectionText);
		m_networkSelectionTypeText.calcSizeToFit();
		m_networkSelectionTypeText.invalidate();
		invalidate();
	}
	
	/** @return true if operator selection was automatic */
	boolean update()
	{
		// Both values are read fresh from the phone, so the display follows the radio and not the
		// last request made here.
		boolean auto = Hardware.getPhoneInterface().isOperatorSelectAutomatic();
		update(auto, Hardware.getPhoneInterface().getOperatorAlpha());
		return auto;
	}
	
	public void onDecoded()
	{
		addPrefsMenu(1);
		
		getDescendantWithID(1);
			
		m_networkNameText = (StaticText) getDescendantWithID(3);
		m_networkSelectionTypeText = (StaticText) getDescendantWithID(4);
		m_autoButton = (Button) getDescendantWithID(5);
		m_rescanButton = (Button) getDescendantWithID(6);
		m_scanButton = (Button) getDescendantWithID(7);
		
		Container outerView = (Container) getDescendantWithID(1);
		Container innerView = (Container) getDescendantWithID(2);
		
		// Must run before update() below, which replaces this label's text with the formatted
		// result.
		m_selectionTypeText = m_networkSelectionTypeText.getText();
		
		// The radio's +CREG reports arrive as kEventRegistrationChanged, which calls update().
		Hardware.getPhoneInterface().registerForUnsolicited("+CREG", this, 
				kEventRegistrationChanged);
		
		update();

		// The band panel is removed from its parent when the radio lacks feature 7 or the config
		// hides it.
		if (Hardware.getPhoneInterface().doesRadioSupportFeature(7) == false || Config.HIDE_GSM_BAND_PANEL())
		{
			View networkBandPanel = getDescendantWithID(8);
			networkBandPanel.getParent().removeChild(networkBandPanel);
		}
		
	}
	
	int getPrefsSubMenuItemID()
	{
		return 9;
	}
	
	void showChooseNetworkDialog()
	{
		DialogWindow mNetworkSelectionDialog = (DialogWindow)Launcher.sMe.getDialog(229,this);
		// The chooser lists m_operators, so this needs a finished manual scan first.
		m_networkMenu = (PopupMenu) mNetworkSelectionDialog.getDescendantWithID(2);
		populateNetworkMenu();
		mNetworkSelectionDialog.show();		
	}
	
	void changeNetworkDialogDone()
	{
		int selection = m_networkMenu.getValue();
		// Menu values up to the operator count map onto m_operators. A larger value, meaning the
		// item added after the divider, restarts automatic selection instead. With 3 operators,
		// values 0 to 2 select that operator.
		if (selection > m_operators.length) {
			startNetworkScan(kEvent_AutoComplete);
		} else {
			selectNetwork(m_operators[selection]);
		}
	}
	
	void selectNetwork(GSMOperatorRecord operator)
	{
		m_selectingProgressDialog = Launcher.sMe.getDialog(230,this);
		StaticTextBox stb = (StaticTextBox)m_selectingProgressDialog.getDescendantWithID(1);
		stb.setText(StringFormat.withFormat(stb.getText(), operator.mAlphaLong));
		m_selectingProgress = (ProgressBar)m_selectingProgressDialog.getDescendantWithID(2);
		m_selectingProgressDialog.show();
		
		// Its -26 ticks animate m_selectingProgress until kEvent_ManualComplete stops it.
		m_selectingTimer = new Timer(100, true, this);
		m_selectingTimer.start();

		// The operator is requested by its numeric code, and the result returns as
		// kEvent_ManualComplete.
		NetworkAsync.getNetworkAsync().setOperator(operator.mNumeric, new Event(this, kEvent_ManualComplete));
		// The display switches to manual right away, before the radio confirms.
		update(false, null);
	}

	void populateNetworkMenu()
	{
		// The preselected entry is the last operator whose mMode is 2, or entry 0 if none is.
		m_networkMenu.setValue(0);
		for (int i = 0; i<m_operators.length; i++) {
			m_networkMenu.addItem(m_operators[i].mAlphaLong);
			if (m_operators[i].mMode == 2) {
				m_networkMenu.setValue(i);
			}
		}
		m_networkMenu.addDivider();
		// This trailing item is the one changeNetworkDialogDone treats as a request for automatic
		// selection.
		m_networkMenu.addItem(Launcher.sMe.getString(167));
	}

	void startNetworkScan(int type)
	{
		m_scanProgressDialog = Launcher.sMe.showDialog(228,this);
		m_scanProgress = (ProgressBar)m_scanProgressDialog.getDescendantWithID(2); 
		
		mThrobberTimer = new Timer(100, true, this);
		mThrobberTimer.start();
		// Only kEvent_AutoComplete and kEvent_ManualScanComplete are accepted; any other type
		// throws after the dialog and timer have already started.
		if (type == kEvent_AutoComplete) {
			// Automatic selection keeps no context, so a later cancel only hides the dialog.
			m_scanContext = null;
			NetworkAsync.getNetworkAsync().setAutomaticOperator(new Event(this, kEvent_AutoComplete));
		} else if (type == kEvent_ManualScanComplete) {
			// The returned handle is kept so the cancel command can pass it to
			// NetworkAsync.cancel.
			m_scanContext = NetworkAsync.getNetworkAsync().scanForOperators(new Event(this, type));
		} else {
			throw new RuntimeException("called startNetworkScan with invalid argument");
		}
	}
	
	void hideScanProgressDialog()
	{
		mThrobberTimer.stop();
		// Clearing the bar first makes later ticks skip it.
		m_scanProgress = null;
		if (m_scanProgressDialog != null) {
			m_scanProgressDialog.hide();
			m_scanProgressDialog = null;
		}		
	}

	
	public boolean receiveEvent(Event event)
	{
		switch (event.type) {
			case -26: // timer tick: animate the progress bars
				if (m_scanProgress != null) {
					m_scanProgress.advanceState();
				}
				if (m_selectingProgress != null) {
					m_selectingProgress.advanceState();
				}
				return true;
				
			case 32778:
				showChooseNetworkDialog();
				return true;
				
			case 32784:
				Launcher.sMe.showAlert(221, this);
				return true;
				
			case 32785:
			case 32790:
				startNetworkScan(kEvent_AutoComplete);
				return true;
				
			case 32786:
			case 32791:
				startNetworkScan(kEvent_ManualScanComplete);
				return true;
				
			case 32787:
				Launcher.sMe.showDialog(232, null);
				return true;
	
			// Cancel: the dialog closes even when no scan handle exists.
			case 32793:
				hideScanProgressDialog();
				if (m_scanContext != null) {
					NetworkAsync.getNetworkAsync().cancel(m_scanContext);
				}
				return true;
	
			case 32794:
				changeNetworkDialogDone();
				return true;
				
			case 32827:
				NetworkAsync.getNetworkAsync().setAutomaticOperator(null);
				return true;
				
			case kEvent_ManualScanComplete:
				int failure = 0;
				hideScanProgressDialog();
				
				// A PhoneException or an empty operator list both count as failure.
				if (event.argument instanceof PhoneException) {
					// we have a failure
					failure = 1;
				} else {
					m_operators = (GSMOperatorRecord[])event.argument;
					if (m_operators.length == 0) {
						failure = 1;
					}
				}
				
				if (failure != 0) {
					// Alert 225 reports the failure. The automatic request that follows passes no
					// Event, so no completion arrives here for it.
					Launcher.sMe.showAlert(225, this);
					
					// Let's just revert back to automatic mode.
					NetworkAsync.getNetworkAsync().setAutomaticOperator(null);
					return true;
				}

				showChooseNetworkDialog();
				return true;
				
			case kEvent_AutoComplete:
				hideScanProgressDialog();
				// Alert 223 on failure. On success, alert 222 shows the operator name, or an empty
				// string if the phone does not yet know it.
				if (event.argument instanceof PhoneException) {
					Launcher.sMe.showAlert(223);
				} else {
					AlertWindow awaitingAlert = Launcher.sMe.getAlert(222, this);
					String str = Hardware.getPhoneInterface().getOperatorAlpha();
					if (str != null) {
						awaitingAlert.setMessageFormatText(str);			
					} else {
						DEBUG.p("---------Operator set automatically but network name not known yet");
						awaitingAlert.setMessageFormatText("");			
					}
					awaitingAlert.show();
				}
				// Runs on both success and failure, so the labels always match the radio's current
				// mode.
				update();	
				return true;
				
			case 32789:
				restoreDefaults();
				return true;
				
			case kEvent_ManualComplete:
				// Ends the selecting flow begun in selectNetwork. The dialog is hidden whether or
				// not the request failed, and alert 224 is added only on a PhoneException.
				m_selectingTimer.stop();
				m_selectingProgress = null;
				m_selectingProgressDialog.hide();
				m_selectingProgressDialog = null;
				if (event.argument instanceof PhoneException) {
					Launcher.sMe.showAlert(224, this);
				}
				return true;
				
			case kEventRegistrationChanged:
				// Network registration state changed.
				update();
				return true;
			
		}
		return super.receiveEvent(event);
	}
	
	void restoreDefaults()
	{
		// The key is removed, then changeNetworkBand writes index kDefaultNetworkBandIndex back.
		// Automatic operator selection is then requested, and the display shows automatic mode at
		// once.
		Settings.remove(kNetworkBand_Key);
		changeNetworkBand(kDefaultNetworkBandIndex);
		NetworkAsync.getNetworkAsync().setAutomaticOperator(new Event(this, kEventSetComplete));
		update(true, null);
	}
	
	public static void changeNetworkBand(int band)
	{
		// band indexes kNetworkBandStr, so only 0 to 4 are valid, and anything else throws
		// ArrayIndexOutOfBoundsException. The radio is reset after the string is stored.
		Settings.setStringValue(kNetworkBand_Key, kNetworkBandStr[band]);
		Hardware.hackResetRadio();
	}
	
	public static ModuleWindow createAndShow()
	{
		// Screen 219 is loaded from the launcher's resources and cast, so that resource must
		// decode to a ModuleWindow.
		ModuleWindow w = (ModuleWindow)Launcher.sMe.getResources().getScreen(219);
		w.show();
		return w;
	}
	
	/**
	 * Values stored under kNetworkBand_Key; changeNetworkBand takes an index into this array.
	 */
	public static final String [] kNetworkBandStr = {
		"19","918","18","9","919"				
	};
	public static final int kDefaultNetworkBandIndex = 0;

	static final int kEventChangeButton = 1;
	static final int kEventScanComplete = 2;
	static final int kEventSelectionDialogClosed = 3;
	static final int kEventSetComplete = 4;
	static final int kEventRegistrationChanged = 5;
	static final int kEventScanningCancel = 6;
	/**
	 * The event types below travel in Events that NetworkAsync posts back, and receiveEvent
	 * switches on them next to the command ids.
	 */
	static final int kEvent_ManualScanComplete = 7;
	static final int kEvent_AutoComplete = 8;				// Automatic network selection callback
	static final int kEvent_ManualComplete = 9;
	
	StaticText m_networkNameText;
	StaticText m_networkSelectionTypeText;
	Button m_autoButton;
	String m_selectionTypeText;
	Button m_rescanButton;
	Button m_scanButton;

	PopupMenu m_networkMenu;
	/**
	 * Result of the last successful manual scan; the network chooser lists it and
	 * changeNetworkDialogDone indexes it.
	 */
	private GSMOperatorRecord[] m_operators;
	private DialogWindow m_scanProgressDialog;
	private DialogWindow m_selectingProgressDialog;
	private Timer mThrobberTimer;
	private Timer m_selectingTimer;
	private ProgressBar m_scanProgress;
	private ProgressBar m_selectingProgress;
	/**
	 * Handle from scanForOperators for a manual scan in progress; null during automatic selection.
	 */
	private Object m_scanContext;
}
