/*
 * Builds a scrolling settings pane with three stacked group boxes: keyguard sleep delay and
 * message, device privacy lock with luggage tag, and SIM PIN lock. init lays out every control
 * once and ends with updateControls, which runs again after each successful lock, unlock or PIN
 * change to retitle, re-target, enable or disable buttons from live security and SIM status.
 * receiveEvent dispatches control events, alert-window replies and timer ticks. SIM operations run
 * in two steps: a _Start method validates input and shows a progress alert, then a 300 ms Timer
 * carrying a TimerContext calls a worker that talks to GSMSecurity, hides the alert held in
 * mSIMUnlockProgrssWindow, and then refreshes the controls or prompts again.
 */
package apps.launcher;

import danger.PartnerStrings;
import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.system.Preferences;
import danger.system.Security;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.util.DEBUG;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

class SecurityView extends ScrollView
    implements LauncherResources, LauncherResourceEvents, PreferenceConstants, ResourceIDs, BitmapIDs, SystemStrings, PartnerStrings
{
    /**
     * Shared by all instances; init loads it only on the first call, while it is still null.
     */
    static Bitmap sNoticeBitmap = null;

    /**
     * Set to true when the SIM lock PIN dialog is opened and when the device lock is toggled;
     * initState resets it to false.
     */
    boolean mUnrevertableChanges;
    /**
     * Keyguard message read from the "UMSG" preference when init ran; it seeds the message text
     * field.
     */
    String mOrigSleepText;
    
    int mOrigKeyGuardDelayValue;
    /**
     * Starts as SysApp.getKeyGuardDelay in init and is then overwritten by the popup's event data,
     * which is the timeout in milliseconds of the chosen item; updateControls matches it against
     * mKeyGuardTimeouts to pick the popup index.
     */
    int mKeyGuardDelayValue;
    PopupMenu mDelayPopup;
    TextField mKeyGuardMessageTextField;
    
    Button mPrivacyLockButton;
    LuggageTagControl mLuggageTag;
    
    /**
     * Parent of the SIM buttons; updateControls adds or removes mSIMChangePinButton here depending
     * on SIM and PIN state.
     */
    GroupBox mSlGroupbox;
    Button mSIMLockButton;
    Button mSIMChangePinButton;

    /**
     * Polling timer started by kEvent_UnlockSIM; it stays set until a tick finds the SIM unlocked,
     * which stops and clears it.
     */
    Timer mUnlockTimer;

    Bitmap mLockIcon, mUnlockIcon;

    /**
     * Timeout in milliseconds for each popup item, in menu order, so item i carries entry i. It is
     * built in init, so updateControls must not run before init.
     */
    int[] mKeyGuardTimeouts;
    private final void initState ()
    {
        mUnrevertableChanges = false;
    }
    
    SecurityView ()
    {
        initState ();
        // Loaded at construction because updateControls swaps the privacy button between these two
        // icons every time it runs.
        mLockIcon = Launcher.sMe.getBitmap (26);
        mUnlockIcon = Launcher.sMe.getBitmap (27);
    }

    static final int kPopupWidth = 170;
    static final int PINCODE_FIELD_WIDTH = 12;
    /**
     * Event codes this view sets on its own controls and handles in receiveEvent; they must stay
     * distinct from each other and from the numeric codes also matched there.
     */
    static final int kEvent_KeyGuardDelay = 200;
    static final int kEvent_KeyGuardTextChanged = 300;
    static final int kEvent_DeviceLock = 1000;
    static final int kEvent_DeviceUnlock = 1100;
    static final int kEvent_SIMToggleLock = 2000;
    static final int kEvent_UnlockSIM = 2050;
    static final int kEvent_SIMChangePin = 2200;
    static final int kEvent_SIMCheckPUKStatus = 2400;


    /**
     * Builds the groups top to bottom, each placed below the previous one, so construction order
     * matters. All widths derive from getWidth, so the view must already be sized. It ends with
     * updateControls, which sets every state-dependent title and event.
     */
    public void init ()
    {
        Font.findSystemFont ();
        Font bolds = Font.findBoldSystemFont ();
        if (sNoticeBitmap == null)
            sNoticeBitmap = Bitmaps.get (-1427);

        Bitmap delayIcon = Launcher.sMe.getBitmap (22);
        Bitmap lockIcon = Launcher.sMe.getBitmap (23);
        Bitmap simIcon = Launcher.sMe.getBitmap (24);
        
        GroupBox iBox;
        StaticTextBox staticTextBox;
        StaticText st;
        ImageView iView;


        // Five pixels of margin on each side at both levels; for a 240-pixel view, groupWidth is
        // 230 and innerWidth is 220.
        int groupWidth = getWidth () - (5 + 5);
        int innerWidth = groupWidth - (5 + 5);

        iBox = new GroupBox (Launcher.sMe.getString (8));
        addChild (iBox);
        iBox.setLeft (5);
        iBox.setWidth (groupWidth);
        iBox.setAutoResize (true);
        iBox.show ();

        setFocusedChild (iBox);
        
        iView = new ImageView (delayIcon);
        iView.setPosition (5,
                           14); 
        iBox.addChild (iView);
        iView.show ();

        staticTextBox = new StaticTextBox ();
        staticTextBox.setTop (14);
        Layout.alignTop (staticTextBox, iView);
        Layout.positionToRight (staticTextBox, iView,
                                5);
        // Group width minus both margins, the icon width and the gap to the icon; with a 230-pixel
        // box and a 20-pixel icon this gives 230 - 5 - 5 - 20 - 5 = 195.
        staticTextBox.setWidth (iBox.getWidth () -
                                 5 - 5 - 
                                 iView.getWidth() - 5);
        staticTextBox.setHasBorder (false);
        staticTextBox.setAutoResize (true);
        staticTextBox.setText (Launcher.sMe.getString (115));
        iBox.addChild (staticTextBox);
        staticTextBox.show ();

        mDelayPopup = new PopupMenu ("");

        Layout.positionBelow (mDelayPopup, staticTextBox, 5, 5);

        mDelayPopup.setWidth (innerWidth);

        // The current delay is read before the popup exists, so updateControls can later select
        // the matching item.
        mKeyGuardDelayValue = SysApp.getKeyGuardDelay ();
        String[] popupTexts;
        // 60,000 ms per minute, so the first entry below is 2 * 60000 = 120000 ms.
        int minutesInMilliseconds = 1000 * 60;

        // Monochrome screens get three durations plus a final -1 entry paired with string 128;
        // colour screens get six durations and no -1 entry. Each timeout array and its text array
        // must keep the same length and order, because the loop indexes both with i.
        if (false == Screen.isColor ()) {
            int[] timeouts = { 2 * minutesInMilliseconds,
                               5 * minutesInMilliseconds,
                               15 * minutesInMilliseconds,
                               -1 };

            mKeyGuardTimeouts = timeouts;

            String[] msgs = {
                Launcher.sMe.getString (129),
                Launcher.sMe.getString (130),
                Launcher.sMe.getString (131),
                Launcher.sMe.getString (128),
            };
            popupTexts = msgs;
        } else {
            int[] timeouts = { 2 * minutesInMilliseconds,
                               5 * minutesInMilliseconds,
                               15 * minutesInMilliseconds,
                               30 * minutesInMilliseconds,
                               60 * minutesInMilliseconds,
                               120 * minutesInMilliseconds };
            mKeyGuardTimeouts = timeouts;

            String[] msgs = {
                Launcher.sMe.getString (129),
                Launcher.sMe.getString (130),
                Launcher.sMe.getString (131),
                Launcher.sMe.getString (132),
                Launcher.sMe.getString (133),
                Launcher.sMe.getString (134)
            };
            popupTexts = msgs;
        }        
        // Each item sends kEvent_KeyGuardDelay with its timeout as data. On monochrome screens a
        // divider is inserted before the last item, setting the -1 entry apart.
        for (int i = 0; i<mKeyGuardTimeouts.length; ++i) {
            if ((i == (mKeyGuardTimeouts.length - 1)) && (false == Screen.isColor()))
                mDelayPopup.addDivider ();
            mDelayPopup.addItem (popupTexts[i], kEvent_KeyGuardDelay,
                                 mKeyGuardTimeouts[i], null, this);
        }

        iBox.addChild(mDelayPopup);

        // center and show the popup menu
        mDelayPopup.setWidth( kPopupWidth );
        // The width set just above replaces innerWidth, so the popup is 170 wide; in a 230-pixel
        // box its left edge is 115 - 85 = 30.
        mDelayPopup.setLeft( (iBox.getWidth() / 2) - (mDelayPopup.getWidth() / 2) );
        mDelayPopup.show();
        iBox.setFocusedChild( mDelayPopup );

        staticTextBox = new StaticTextBox();
        iBox.addChild(staticTextBox);
        Layout.positionBelow(staticTextBox, mDelayPopup, 5, 3);
        staticTextBox.setWidth(iBox.getWidth() - (5 + 5));
        staticTextBox.setAutoResize(true);
        staticTextBox.setHasBorder(false);
        staticTextBox.setText (Launcher.sMe.getString (116));
        staticTextBox.show();

        // Keeps the hint box so the next text box can be positioned below it after staticTextBox
        // is reassigned.
        StaticTextBox hintBox = staticTextBox;
        staticTextBox = new StaticTextBox();
        iBox.addChild(staticTextBox);
        Layout.positionBelow(staticTextBox, hintBox, 5, 10);
        staticTextBox.setWidth(iBox.getWidth() - (5 + 5));
        staticTextBox.setAutoResize(true);
        staticTextBox.setHasBorder(false);
        staticTextBox.setText (Launcher.sMe.getString (117));
        staticTextBox.show();

        st = new StaticText (Launcher.sMe.getString (118), bolds);
        iBox.addChild(st);
        Layout.positionBelow (st, staticTextBox, 10);
        st.show();

        mKeyGuardMessageTextField = new TextField (false, true);
        // The filter rejects any keystroke that would make the message invalid, so the field never
        // holds text that SysApp refuses.
        mKeyGuardMessageTextField.setInputFilter (new KeyGuardMessageInputFilter(this));

        Layout.positionBelow (mKeyGuardMessageTextField, st, 2);

        // Preferred width of 188, capped at the inner width; with innerWidth 150 the field is 150
        // wide.
        int fieldWidth = 188;

        if (fieldWidth > innerWidth)
            fieldWidth = innerWidth;

        mOrigSleepText = Preferences.getStringValue ("UMSG");
        mKeyGuardMessageTextField.setWidth (fieldWidth);

        mKeyGuardMessageTextField.setLeft( (iBox.getWidth() / 2) - (mKeyGuardMessageTextField.getWidth() / 2) );

        mKeyGuardMessageTextField.setText (mOrigSleepText);
        // Every text change fires kEvent_KeyGuardTextChanged, which writes the whole field back to
        // "UMSG", so edits are saved as they are typed.
        mKeyGuardMessageTextField.setEvent (this, kEvent_KeyGuardTextChanged);
        iBox.addChild (mKeyGuardMessageTextField);
        mKeyGuardMessageTextField.show();

        Layout.alignLeft (st, mKeyGuardMessageTextField);

        // The first group is kept so the privacy group can be placed below it and share its width.
        GroupBox delayBox = iBox;
        iBox = new GroupBox (Launcher.sMe.getString (119));
        Layout.positionBelow (iBox, delayBox, 5);
        Layout.alignLeft (iBox, delayBox);
        iBox.setWidth (getWidth () - (5 + 5));
        iBox.setAutoResize (true);
        addChild (iBox);
        iBox.show();

        iView = new ImageView (lockIcon);
        iView.setPosition (5,
                           14); 
        iBox.addChild (iView);
        iView.show ();

        staticTextBox = new StaticTextBox ();
        Layout.alignTop (staticTextBox, iView);
        Layout.positionToRight (staticTextBox, iView,
                                5);
        staticTextBox.setWidth (delayBox.getWidth () -
                                 5 - 5 - 
                                 iView.getWidth() - 5);
        staticTextBox.setHasBorder (false);
        staticTextBox.setAutoResize (true);
        staticTextBox.setText (Launcher.sMe.getString (122));
        iBox.addChild (staticTextBox);
        staticTextBox.show ();
        
        // Starts with the lock icon and label; updateControls replaces the title, icon and event
        // from the current security state.
        mPrivacyLockButton = new Button (mLockIcon,
                                         Launcher.sMe.getString (120));
        Layout.positionBelow (mPrivacyLockButton, iView, 5);
        mPrivacyLockButton.setBitmapAlignment (1);
        // Sharing the popup's left edge and width lines the privacy and SIM buttons up in one
        // centred column.
        mPrivacyLockButton.setLeft( mDelayPopup.getLeft( ) );
        mPrivacyLockButton.setWidth( mDelayPopup.getWidth( ) );
        mPrivacyLockButton.setHeight( mPrivacyLockButton.getHeight( ) + 3 );
        iBox.addChild (mPrivacyLockButton);
        mPrivacyLockButton.show ();
        
        st = new StaticText (Launcher.sMe.getString (123), bolds);
        iBox.addChild(st);
        Layout.positionBelow(st, mPrivacyLockButton, 5, 5);
        st.show();

        staticTextBox = new StaticTextBox();
        Layout.positionBelow(staticTextBox, st, 0);
        Layout.alignLeft(staticTextBox, st);
        staticTextBox.setWidth(delayBox.getWidth() - (5 + 5));
        staticTextBox.setHasBorder(false);
        staticTextBox.setAutoResize(true);
        staticTextBox.setText (Launcher.sMe.getString (124));
        iBox.addChild(staticTextBox);
        staticTextBox.show();
        
        mLuggageTag = new LuggageTagControl (bolds);

        Layout.positionBelow(mLuggageTag, staticTextBox, 13, 5);

        iBox.addChild(mLuggageTag);
        mLuggageTag.show();
        
        // The luggage tag text comes from the "LTAG" preference.
        String ltag = Preferences.getStringValue ("LTAG");
        mLuggageTag.setLuggageTagText (ltag);


        /* Lock SIM group */
        mSlGroupbox = new GroupBox (Launcher.sMe.getString (125));
        // iBox now refers to the privacy group, so the SIM group is placed below it.
        Layout.positionBelow (mSlGroupbox, iBox, 5);
        mSlGroupbox.setLeft (5);
        mSlGroupbox.setWidth (groupWidth);
        mSlGroupbox.setAutoResize (true);
        addChild (mSlGroupbox);
        mSlGroupbox.show ();

        iView = new ImageView (simIcon);
        iView.setPosition (5,
                           14); 
        mSlGroupbox.addChild (iView);
        iView.show ();

        staticTextBox = new StaticTextBox ();
        Layout.alignTop (staticTextBox, iView);
        Layout.positionToRight (staticTextBox, iView,
                                5);
        staticTextBox.setWidth (mSlGroupbox.getWidth () -
                                 5 - 5 - 
                                 iView.getWidth() - 5);
        staticTextBox.setHasBorder (false);
        staticTextBox.setAutoResize (true);
        staticTextBox.setText (Launcher.sMe.getString (126));
        mSlGroupbox.addChild (staticTextBox);
        staticTextBox.show ();

        /* Note: Which label this button shows depends on SIM status */
        mSIMLockButton = new Button (Launcher.sMe.getString (141));
        Layout.positionBelow (mSIMLockButton, staticTextBox, 5);
        mSlGroupbox.addChild (mSIMLockButton);
        mSIMLockButton.setLeft( mDelayPopup.getLeft( ) );
        mSIMLockButton.setWidth( mDelayPopup.getWidth( ) );
        mSIMLockButton.show ();

        /* change PIN button is hidden sometimes, so it is added to
         * the group in updateControls() */
        mSIMChangePinButton = new Button (Launcher.sMe.getString (127));
        // Positioned even while it has no parent, so it already sits in the right place when
        // updateControls adds it to mSlGroupbox.
        Layout.positionBelow (mSIMChangePinButton, mSIMLockButton, 5);
        Layout.alignLeft (mSIMChangePinButton, mSIMLockButton);
        mSIMChangePinButton.setEvent (this, kEvent_SIMChangePin);
        mSIMChangePinButton.setWidth( mDelayPopup.getWidth( ) );
        mSIMChangePinButton.show ();

        updateControls ();
    }

    /**
     * Reads keyguard, device security and SIM state from the system each time rather than caching
     * it, so it is safe to call after any change.
     */
    void updateControls ()
    {
        // With the keyguard disabled the popup value is set to the timeout count, one past the
        // last timeout index.
        if (SysApp.getKeyGuardEnabled () ==  false)
            mDelayPopup.setValue (mKeyGuardTimeouts.length); 
        else {
            boolean found = false;
            // Linear search that stops at the first timeout equal to the stored delay.
            for (int i = 0;(i<mKeyGuardTimeouts.length && !found);++i) {
                if (mKeyGuardDelayValue == mKeyGuardTimeouts[i]) {
                    found = true;
                    mDelayPopup.setValue( i );
                }
            }
            // An unmatched delay falls back to index 1 and also writes that timeout to the system;
            // a stored 10-minute delay, for example, becomes 5 minutes (300000 ms), which is entry
            // 1 in both tables.
            if (found == false) {
                mDelayPopup.setValue (1);
                SysApp.setKeyGuardDelay (mKeyGuardTimeouts[1]);
            }
        }        

        String s;
        Bitmap iconb;
        int eId;

        // With security enabled the button offers unlocking; otherwise it offers locking. Title,
        // icon and event are always switched together.
        if (Security.isSecurityEnabled ()) {
            s = Launcher.sMe.getString (121);
            iconb = mUnlockIcon;
            eId = kEvent_DeviceUnlock;
        } else {
            s = Launcher.sMe.getString (120);
            iconb = mLockIcon;
            eId = kEvent_DeviceLock;
        }
        mPrivacyLockButton.setTitle (s);
        mPrivacyLockButton.setBitmap (iconb, false);
        mPrivacyLockButton.setEvent (this, eId);
        
        // Three cases: status 20 or 26 disables both SIM buttons; status 1 enables both and shows
        // change-PIN only while the PIN is enabled; any other status turns the change-PIN button
        // into an unlock button whose enabled state follows the radio.
        int sts = GSMSecurity.getSIMStatus ();
        
        if (sts == 20 || sts == 26) {
            s = Launcher.sMe.getString (141);

            mSIMChangePinButton.disable( );
            mSIMLockButton.disable( );
            
        } else if (sts == 1) {
            eId = kEvent_SIMToggleLock;
            mSIMChangePinButton.enable( );
            mSIMLockButton.enable( );

            if (GSMSecurity.isPINEnabled ()) {
                mSIMChangePinButton.setEvent (this, kEvent_SIMChangePin);
                s = Launcher.sMe.getString (127);
                mSIMChangePinButton.setTitle (s);

                // The parent check keeps the button from being added twice when updateControls
                // runs repeatedly; removal below likewise happens only when it is attached.
                if (mSIMChangePinButton.getParent () == null)
                    mSlGroupbox.addChild (mSIMChangePinButton);

                s = Launcher.sMe.getString (142);
            } else {
                s = Launcher.sMe.getString (141);
                if (mSIMChangePinButton.getParent () != null)
                    mSlGroupbox.removeChild (mSIMChangePinButton);
            }
        } else {
            // Here the second button starts the SIM validation and polling path instead of a PIN
            // change.
            mSIMChangePinButton.setEvent (this, kEvent_UnlockSIM);
            mSIMChangePinButton.setTitle (Launcher.sMe.getString (15));

            if (mSIMChangePinButton.getParent () == null)
                mSlGroupbox.addChild (mSIMChangePinButton);

            s = Launcher.sMe.getString (142);
            eId = kEvent_SIMToggleLock;

            if (Hardware.isRadioEnabled () ==  false) {
                mSIMChangePinButton.disable( );
                mSIMLockButton.disable( );
            } else {
                mSIMChangePinButton.enable( );
                mSIMLockButton.enable( );
            }
        } 
        mSIMLockButton.setTitle (s);
        mSIMLockButton.setEvent (this, eId);
    }

    /**
     * Returns true for every type handled here; anything else goes to ScrollView.
     */
    public boolean receiveEvent (Event e)
    {
        String s = null;
        switch (e.type) {
         case -26: // timer fired
             {
                 // Type 1 is the SIM unlock poll; types 2, 3 and 4 run the deferred SIM operations
                 // queued by the _Start methods. A timer event without a TimerContext is still
                 // consumed.
                 if (e.argument instanceof TimerContext) {
                     TimerContext ctx = (TimerContext) e.argument;
                     if (ctx.mType == 1) {
                         // Polling continues on each tick until the SIM reports unlocked, then the
                         // timer is stopped and dropped and the controls are refreshed.
                         if (Authentication.isSIMUnlocked ()) {
                             mUnlockTimer.stop ();
                             mUnlockTimer = null;
                             updateControls ();
                         }
                     } else if (ctx.mType == 2) {
                         simToggleLock ((String)ctx.mArg1);
                     } else if (ctx.mType == 3) {
                         unlockPUK ((String)ctx.mArg1, (String)ctx.mArg2);
                     } else if (ctx.mType == 4) {
                         simChangePIN ((String)ctx.mArg1, (String)ctx.mArg2);
                     }
                 }
             }
             return true;
         case kEvent_KeyGuardDelay:
             // e.data is the timeout in milliseconds attached to the chosen item in init.
             mKeyGuardDelayValue = e.data;
             return true;
         case kEvent_KeyGuardTextChanged:
             Preferences.setStringValue ("UMSG",
                                         mKeyGuardMessageTextField.toString ());
             return true;
         case kEvent_DeviceLock:
             // Unless the "allow_privacy_lock" setting is true (it defaults to false), an alert is
             // shown instead of the passcode window. Locking uses mode 2 and unlocking mode 1.
             if (Settings.getBooleanValue ("allow_privacy_lock", false) == false)
                 showRegisterBeforeLockDialog ();
             else
                 showPasscodeWindow (2);
             return true;
         case kEvent_DeviceUnlock:
             showPasscodeWindow (1);
             return true;
         case kEvent_SIMToggleLock:
             {
                 // The locked-out check comes first. Status 3 is redirected to the change-PIN
                 // event, whose handler shows the PUK window for that status.
                 int sts = GSMSecurity.getSIMStatus ();
                 if (checkAndHandleSIMLockedOut (sts)) return true;
                 if (sts == 3)
                     sendEventToWindow (new Event (this, kEvent_SIMChangePin, 0, 0, null));
                 else {
                     boolean pinEnabled = GSMSecurity.isPINEnabled ();
                     String title;
                     String msg;
                     String okLab;
                    
                     // Title, message and OK label depend on whether the PIN is currently enabled,
                     // so the same dialog serves both turning the lock off and turning it on.
                     if (pinEnabled) {
                         title = Launcher.sMe.getString (143);
                         msg = Launcher.sMe.getString (144);
                         okLab = Strings.get (-9060);
                     } else {
                         title = Launcher.sMe.getString (145);
                         msg = Launcher.sMe.getString (146);
                         okLab = Strings.get (-9077);
                     }

                     mUnrevertableChanges = true;

                     /* show the PIN entry window */
                     TextInputAlertWindow cpin = Launcher.sMe.getResources ().getTextInputAlert (149, this);
                     cpin.setGSMPINPUKMode (true);
                     cpin.setTitle (title);
                     cpin.setMessage (msg);
                     // Child ID 1 of the alert is cast to Button to relabel its OK action.
                     Button okBtn = (Button) cpin.getChildWithID (1);
                     okBtn.setTitle (okLab);
                     cpin.show ();
                 }
            
             } return true;
         case kEvent_UnlockSIM:
             // Any earlier poll is stopped before a new one starts, so at most one timer from here
             // is held in mUnlockTimer; it fires every 2000 ms with TimerContext type 1.
             Authentication.simValidation ();
             if (mUnlockTimer != null)
                 mUnlockTimer.stop ();
             mUnlockTimer = new Timer (2000, true,
                                       this, new TimerContext (1));
             mUnlockTimer.start ();
             return true;
         case kEvent_SIMChangePin:
             {
                 int sts = GSMSecurity.getSIMStatus ();
                 if (checkAndHandleSIMLockedOut (sts)) return true;

                 // A status of 3 needs the PUK; otherwise the change-PIN dialog opens with its
                 // default message.
                 if (sts == 3)
                     showPUKUnlockWindow ();
                 else
                     showChangePINWindow (null);
             } return true;
         case 32830:
             {
                 IPCMessage im = (IPCMessage)e.argument;
                 // Text field 2 of the alert reply is passed as the PIN.
                 s = TextInputAlertWindow.getTextFieldValue(im, 2);

                 simToggleLock_Start (s);
             }
             return true;
         case 32829:
             {
                 IPCMessage im = (IPCMessage)e.argument;
                 String newPIN = TextInputAlertWindow.getTextFieldValue(im, 1);
                 String confirmPIN = TextInputAlertWindow.getTextFieldValue(im, 2);
                 // Relies on mPUKcode having been stored by the 32831 reply; the new PIN and its
                 // confirmation come from this reply.
                 unlockPUK_Start (mPUKcode, newPIN, confirmPIN);
             } return true;
         case 32828:
             {
                 IPCMessage im = (IPCMessage)e.argument;
                 String oldPIN = TextInputAlertWindow.getTextFieldValue(im, 1);
                 String newPIN = TextInputAlertWindow.getTextFieldValue(im, 2);
                 String confirmPIN = TextInputAlertWindow.getTextFieldValue(im, 3);
                 // Fields 1, 2 and 3 hold the old PIN, the new PIN and its confirmation.
                 simChangePIN_Start (oldPIN, newPIN, confirmPIN);
             } return true;
         case 32831:
             {
                 IPCMessage im = (IPCMessage)e.argument;
                 // The PUK is kept in mPUKcode while alert 148 collects the new PIN.
                 mPUKcode = TextInputAlertWindow.getTextFieldValue(im, 1);
                 TextInputAlertWindow mEnterPUK2 = Launcher.sMe.getResources ().getTextInputAlert (148, this);
                 mEnterPUK2.show ();
             } return true; 
         case kEvent_SIMCheckPUKStatus:
             {
                 int sts = GSMSecurity.getSIMStatus ();
                 if (checkAndHandleSIMLockedOut (sts)) return true;

                 // Any status other than 17 or 3 ends here without further UI.
                 if (sts == 3)
                     showPUKUnlockWindow ();
             } return true;
        }
                 

        return super.receiveEvent (e);
    }

    void showRegisterBeforeLockDialog ()
    {
        Launcher.sMe.showAlert (208);
    }
    
    /**
     * The window is created once and reused. When its mode is 3 the request is dropped with a
     * debug message; otherwise the mode is set and the window shown.
     */
    void showPasscodeWindow (int mode) {
        if (mPasscodeWindow == null) {
            mPasscodeWindow = new PasscodeWindow (this);
        }
        if (mPasscodeWindow.mMode == 3) {
            DEBUG.p (new StringBuffer ("ShowPasscodeWindow aborted! PasscodeWindow.mMode = ").append (mPasscodeWindow.mMode).toString ());
            return;
        }
        mPasscodeWindow.setMode (mode);
        mPasscodeWindow.show();
    }

    PasscodeWindow mPasscodeWindow;
    String mPUKcode;

    /**
     * Toggles device security from its current state. Enabling reads mNewCode from
     * mPasscodeWindow, so the window must already exist, as it does after showPasscodeWindow.
     */
    void deviceUnlockSucceeded () 
    {
        if (Security.isSecurityEnabled ())  
            Security.disableSecurity (); 
        else 
            Security.enableSecurity (mPasscodeWindow.mNewCode);

        mUnrevertableChanges = true;

        updateControls ();
    } 

    void showPUKUnlockWindow ()
    {
        /* enter PUK lock */
        TextInputAlertWindow enterPUK = Launcher.sMe.getResources ().getTextInputAlert (183, this);

        enterPUK.setMessage(Strings.get(-9249));

        enterPUK.show();
    }

    /**
     * A PIN shorter than 4 characters (for example "123") reopens the PIN dialog with a
     * minimum-length message and an OK label matching the PIN state. Otherwise a progress alert
     * matching that state is shown, and simToggleLock runs from a later timer event with the PIN
     * in mArg1.
     */
    void simToggleLock_Start (String pin) { 
        if (pin.length() < 4) {
            String msg;
            String okLab;
            if (GSMSecurity.isPINEnabled ()) {
                okLab = Strings.get (-9060);
            } else {
                okLab = Strings.get (-9077);
            }
            TextInputAlertWindow cpin = Launcher.sMe.getResources ().getTextInputAlert (149, this);
            msg = StringFormat.fromRsrc (-9174, String.valueOf (4));
            cpin.setMessage (msg);
            Button okBtn = (Button) cpin.getChildWithID (1);
            okBtn.setTitle (okLab); 
            cpin.setGSMPINPUKMode (true);
            cpin.show ();
        } else {
            if (GSMSecurity.isPINEnabled ())
                mSIMUnlockProgrssWindow = Launcher.sMe.showAlert (214);
            else
                mSIMUnlockProgrssWindow = Launcher.sMe.showAlert (215);

            TimerContext ctx = new TimerContext (2);
            ctx.mArg1 = pin;
            new Timer (300, false, this,
                       ctx).start (); 
        }
    }
    /**
     * Turns the PIN lock on if it is off and off if it is on. Failure with code 1, or code 9 while
     * the status is now 3, sends kEvent_SIMCheckPUKStatus. Code 9 while disabling shows alert 72.
     * Any other failure reopens the PIN dialog.
     */
    void simToggleLock (String pin)
    {
        boolean enable = GSMSecurity.isPINEnabled() ? false : true;
        int fail = 0;
        try {
            GSMSecurity.enableLock (enable, pin);
            // The progress alert is hidden and cleared on both the success and the failure path
            // before anything else appears.
            if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible ()) {
                mSIMUnlockProgrssWindow.hide ();
                mSIMUnlockProgrssWindow = null;
            }
            updateControls ();
        } catch (PhoneException err) {
            if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible ()) {
                mSIMUnlockProgrssWindow.hide ();
                mSIMUnlockProgrssWindow = null;
            }
            switch (err.mCode) {
             case 1:
                 fail = 1; 
                 break;
             case 9:
                 if (GSMSecurity.getSIMStatus () == 3)
                     fail = 1;
                 break;
             default:
                 break;
            }

            if (fail != 0)
                sendEventToWindow (new Event (this, kEvent_SIMCheckPUKStatus));
            else if (enable == false && err.mCode == 9)
                Launcher.sMe.showAlert (72, this);
            else
                Launcher.sMe.getResources ().getTextInputAlert (149, this).show ();
        }
    }

    /**
     * The match check runs before the length check, so "12" against "13" reports a mismatch rather
     * than a short PIN. Either failure reopens alert 148 and asks again. On success a system
     * progress alert is shown and the unlock runs from a TimerContext of type 3.
     */
    void unlockPUK_Start (String pukcode, String newPIN, String confirmPIN) { 
        if (!newPIN.equals(confirmPIN)) {
            // PINs don't match
            TextInputAlertWindow mEnterPUK2 = (TextInputAlertWindow) Launcher.sMe.getResources ().getTextInputAlert(148, this);
            mEnterPUK2.setMessage(Strings.get(-9124));
            mEnterPUK2.show(); // start over
            return;
        } else if (newPIN.length() < 4) {
            // PIN too short
            TextInputAlertWindow mEnterPUK2 = (TextInputAlertWindow) Launcher.sMe.getResources ().getTextInputAlert(148, this);
            mEnterPUK2.setTitle(Strings.get(-9269));
            mEnterPUK2.setMessage(StringFormat.fromRsrc(-9174, String.valueOf(4)));
            mEnterPUK2.show(); // start over
            return;
        }

        mSIMUnlockProgrssWindow = ResourceDatabase.getSysAlert(-10062);
        mSIMUnlockProgrssWindow.show();

        TimerContext ctx = new TimerContext (3);
        ctx.mArg1 = pukcode;
        ctx.mArg2 = newPIN;
        new Timer (300, false, this, ctx).start (); 
    }

    AlertWindow mSIMUnlockProgrssWindow;

    
    /**
     * On success a confirmation alert is shown and the controls are refreshed. Failure with code
     * 2, or code 9 while the status is now 17, shows the same two-line alert as
     * checkAndHandleSIMLockedOut; any other failure reopens the PUK entry window.
     */
    void unlockPUK (String pukcode, String newPIN)
    {
        int fail = 0;
        try {
            AlertWindow texin = null;
            GSMSecurity.unlockPUK (pukcode, newPIN);
            if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible ()) {
                mSIMUnlockProgrssWindow.hide ();
                mSIMUnlockProgrssWindow = null;
            }
            texin = ResourceDatabase.getSysAlert(-11182, this);
            texin.show();
            updateControls ();
        } catch (PhoneException err) {
            if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible ()) {
                mSIMUnlockProgrssWindow.hide ();
                mSIMUnlockProgrssWindow = null;
            }
            switch (err.mCode) {
             case 2:
                 fail = 1; 
                 break;
             case 9:
                 if (GSMSecurity.getSIMStatus () == 17)
                     fail = 1;
                 break;
             default:
                 break;
            }
            
            if (fail != 0) {
                AlertWindow texin = ResourceDatabase.getSysAlert(-11181, this);

                String line1 = Strings.get(-9750);
                String line2 = Strings.get(-9250);
                texin.setMessageFormatText(line1, line2);

                texin.show();
            }
            else {
                TextInputAlertWindow mEnterPUK2 = (TextInputAlertWindow) Launcher.sMe.getResources ().getTextInputAlert(183, this);
                mEnterPUK2.show(); // start over
            }
        }
    }

    /**
     * Only the new PIN is checked here (match first, then at least 4 characters); each failure
     * reopens the change-PIN window with its own message, and the old PIN is passed through
     * unchecked.
     */
    void simChangePIN_Start (String oldPIN, String newPIN, String confirmPIN)
    {
        if (!newPIN.equals(confirmPIN)) {
            showChangePINWindow (Strings.get(-9124));
            return;
        } else if (newPIN.length() < 4) {
            showChangePINWindow (StringFormat.fromRsrc(-9174, String.valueOf(4)));
            return;
        }

        mSIMUnlockProgrssWindow = Launcher.sMe.showAlert (216);

        TimerContext ctx = new TimerContext (4);
        ctx.mArg1 = oldPIN;
        ctx.mArg2 = newPIN;
        new Timer (300, false, this, ctx).start (); 
    }

    /**
     * Success shows alert 205 and refreshes the controls. Failure with code 1, or code 9 while the
     * status is now 3, sends kEvent_SIMCheckPUKStatus; any other failure reopens the change-PIN
     * window with message 147.
     */
    void simChangePIN (String oldPIN, String newPIN)
    {
        int fail = 0;

        try {
            GSMSecurity.changePIN (oldPIN, newPIN);

            if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible ()) {
                mSIMUnlockProgrssWindow.hide ();
                mSIMUnlockProgrssWindow = null;
            }
            
            Launcher.sMe.showAlert (205);

            updateControls ();
        } catch (PhoneException err) {
            if (mSIMUnlockProgrssWindow != null && mSIMUnlockProgrssWindow.isVisible ()) {
                mSIMUnlockProgrssWindow.hide ();
                mSIMUnlockProgrssWindow = null;
            }
            
            switch (err.mCode) {
             case 1:
                 fail = 1; 
                 break;
             case 9:
                 if (GSMSecurity.getSIMStatus () ==  3)
                     fail = 1;
                 break;
             default:
                 break;
            }

            if (fail != 0) {
                /* SIM needs the PUK: show the "Enter PUK" dialog */
                sendEventToWindow (new Event (this, kEvent_SIMCheckPUKStatus));
            }
            else {
                showChangePINWindow (Launcher.sMe.getString (147));
            }
        }
    }

    /**
     * Returns true only for status 17, after showing the alert; callers return right away when it
     * does.
     */
    boolean checkAndHandleSIMLockedOut (int sts) {
        if (sts == 17) {
            AlertWindow texin = ResourceDatabase.getSysAlert(-11181, this);

            /* SIM now permanently locked */
            String line1 = Strings.get(-9750);
            String line2 = Strings.get(-9250);
            texin.setMessageFormatText(line1, line2);
            texin.show();
        } else {
            return false; // not locked out
        }
        return true;
    }

    /**
     * A null message keeps the dialog's default text.
     */
    void showChangePINWindow (String msg)
    {
        TextInputAlertWindow cPinAlert = (TextInputAlertWindow)Launcher.sMe.getResources().getTextInputAlert(182, this);
        if (msg != null)
            cPinAlert.setMessage(msg);
        cPinAlert.show();
    }

    static class KeyGuardMessageInputFilter extends TextInputFilter
    {
        /**
         * Appends ch to the end of the current text and accepts it only if SysApp accepts the
         * whole candidate; a rejected keystroke returns char 0.
         */
        public char processChar (char ch)
        {
            char newch = 0;
            String current = mText.toString ();
            String s = current + ch;
            if (SysApp.keyGuardScreenMessageIsValid (s))
                newch = ch;
            return newch;
        }
        final SecurityView owner;
        KeyGuardMessageInputFilter (SecurityView owner) { this.owner = owner; }
    }
    
 }
