/*
 * Runs the telephone screen. It keeps up to two calls, one in a primary slot and one in a
 * secondary slot, and shows them in a primary pane, a secondary pane placed below it, or a
 * multi-party pane. Controller events for a new call, a changed call or an ended call arrive
 * through receiveEvent. NewCall, CallInfoChanged and CallTerminated then reshuffle the two slots,
 * and they finish in UpdatePanes, which decides which panes are visible and where focus sits
 * (NewCall skips calls already in state 4 or 5). ProcessKey handles keys: with no primary call it
 * edits the entry field, otherwise it sends DTMF digits to the call and echoes them in
 * mEchoedDTMF. adjustActionMenuState rebuilds the action menu from the same slot state each time
 * it runs.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.sleep.Sleep;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.Pasteboard;
import danger.util.StringUtils;

import java.util.Vector;

class PhoneWindow extends ScreenWindow implements BitmapIDs, SystemStrings, Resources, TelephoneEvents
    {
    // globals
    static PhoneWindow sMe;

    /**
     * Event codes that this window's menu items and registrations deliver back to receiveEvent.
     * The codes are not contiguous. kEventDebugTriggerRing acts only when the controller's phone
     * is a StubModemDriver.
     */
    static final int kEventNewCall = 0;
    static final int kEventCallInfoChanged = 1;
    static final int kEventShowCallLog = 2;
    static final int kEventDialPopup = 4;
    static final int kEventNewCallMenu = 5;
    static final int kEventNewSpeedDial = 6;
    static final int kEventCallTerminated = 7;
    static final int kEventConference = 8;
    static final int kEventMute = 10;
    static final int kEventUnmute = 11;
    static final int kEventResumePrimary = 12;
    static final int kEventRegistrationChanged = 13;
    static final int kEventDebugTriggerRing = 14;
    static final int kEventCopyPhNum = 15;
    static final int kEventPaste = 16;
    static final int kEventAddToConference = 17;
    static final int kEventDTMFPostDial = 23;

    // constants
    static final int kPad = 2;

    // call objects
    BaseCall mPrimaryCall;
    /**
     * Second call slot. Key input and most menu items act on the primary slot instead.
     * SwitchPrimary swaps the two slots, and RemoveDisconnectedCalls moves this call into the
     * primary slot when the primary call reaches state 4.
     */
    BaseCall mSecondaryCall;

    // slave/view objects
    PrimaryPane mPrimaryPane;
    /**
     * Shown below the primary pane when the secondary slot holds a call. It is created here but
     * added as a child only at the end of the constructor.
     */
    SecondaryPane mSecondaryPane;
    /**
     * Takes the place of the primary pane when the primary slot holds a multi-party call (see
     * UpdatePanes).
     */
    MultiPartyPane mMultiPartyPane;
    PhoneController mPhoneController;
    /**
     * Visible only while the hinge is open, as set by UpdateStarPoundHint.
     */
    IconWell mStarPoundHintIcon;

    // flags
    boolean mKeyUpComingFromChooser;

    // other junk
    String mEchoedDTMF;
    /**
     * When true, dial characters and DTMF digits also play a local tone. OnPaste turns this off
     * for the duration of a paste.
     */
    boolean mDTMFFeedback;
    /**
     * Checks entry text that ends in '#' for a command to run locally instead of dialing.
     */
    MMIFunctions mMMI;

    // Interface to the call object
    public void SetPhoneNumber(String how) {
        // Delegates with the chooser flag false, so the next key-up is treated as this window's
        // own.
        SetPhoneNumber(how, false);
    }

    // It is necessary to keep track of key-ups coming from the Chooser so that we don't
    // mistake them for our own and cause duplicates
    public void SetPhoneNumber(String how, boolean triggeredByKeyStrokeFromChooser) {
        // Drops finished calls first, so that StateEntryField reflects whether a live primary call
        // remains. If one does, the number is ignored.
        RemoveDisconnectedCalls();
        // Set before the pane update, so that eventKeyUp routes the pending Chooser key-up through
        // ProcessKey rather than the superclass.
        mKeyUpComingFromChooser = triggeredByKeyStrokeFromChooser;
        if (StateEntryField()) {
            mPrimaryPane.SetPhoneNumber(how);
            setFocusedChild(mPrimaryPane);
            SetFocusSendEnd();
        }
    }

    public void DialPhoneNumber(String number) {
        mPhoneController.InitiateCall(number);
    }

    public void DialVoicemail() {
        mPhoneController.InitiateVMCall();
    }

    public void SpeedDial(int idx) {
        mPrimaryPane.SpeedDial(idx);
    }

    /**
     * LeaveRedialMode already runs UpdatePanes. It runs again here after the pane resume and the
     * hint refresh, so the layout reflects both.
     */
    public void OnAppResume() {
        LeaveRedialMode();
        if(mPrimaryPane.isVisible())
            mPrimaryPane.OnAppResume();
        UpdateStarPoundHint();
        UpdatePanes();
    }

    /**
     * Redial mode is the state with an empty primary slot and a state-4 call in the secondary slot
     * (see StateRedialMode). Dropping that call and refreshing ends it.
     */
    public void LeaveRedialMode() {
        RemoveDisconnectedCalls();
        UpdatePanes();
        mPrimaryPane.StateChanged();
    }

    public void ShowDialPad() {
        mPrimaryPane.ShowDialPad();
    }

    /**
     * True during the one-shot locked call mode or while the device is locked. In this mode the
     * menu is reduced to the dial-pad item, the Chooser is blocked, and some keys only play a
     * sound.
     */
    boolean InLockedMode() {
        boolean result = false;

        if (Telephone.sMe.IsInLockedOneShotCallMode() || Sleep.isDeviceLocked())
            result = true;
        return result;
    }

    /**
     * The true flag marks this as dial-pad input, so ProcessKey leaves focus on the pad instead of
     * moving it to the send/end controls.
     */
    public void DialPadKeyDown(char ch) {
        LeaveRedialMode();
        ProcessKey(ch,true);
    }

    public boolean DialPadKeyHeld(char ch) {
        return mPrimaryPane.KeyHeld(ch);
    }

    /**
     * Follows the same order as OnCopy: entry field, then primary number, then secondary number.
     * The difference is that a visible multi-party pane disables copying outright.
     */
    boolean MenuSomethingToCopy() {
        boolean result = false;

        if(StateMultiPartyPrimary()) {
        } else if(StateEntryFieldNotEmpty()) {
            result = true;
        } else if((mPrimaryCall != null && mPrimaryCall.mPhoneNumber != null) || (mSecondaryCall != null && mSecondaryCall.mPhoneNumber != null)) {
            result = true;
        }
        return result;
    }

    /**
     * Clears and rebuilds the whole menu each time, so every enabled state reflects the current
     * slots and controller. In locked mode only the dial-pad item is added.
     */
    public void adjustActionMenuState() {
        Menu Menu;
        MenuItem Item;
        boolean needDivider;
        int inProgress;

        Menu = getActionMenu();
        Menu.removeAllItems();

        Item = Menu.addItem(Telephone.sMe.getString(104),kEventDialPopup,0,null,this);
        Item.setShortcut('W');

        // The dial-pad item stays in the menu but is disabled while the pad is already up or a
        // conference pane is showing.
        if(mPrimaryPane.IsDialPadShown() || StateMultiPartyPrimary())
            Item.disable();

        if(!InLockedMode()) {

            Menu.addDivider();

            needDivider = false;
            // Counted once and reused by the new-call and mute sections. Both sections appear only
            // while at least one call is in progress.
            inProgress = mPhoneController.GetCountInProgressCalls();

            // Create-conference and add-to-conference never appear together. The add item is shown
            // but disabled when the controller displays it yet will not add.
            if(mPhoneController.CanCreateMultiparty()) { // Create a multiparty call (conference)
                Menu.addItem(Telephone.sMe.getString(99),kEventConference,0,null,this);
                needDivider = true;
            } else if(mPhoneController.DisplayAddToMultiparty()) {
                Item = Menu.addItem(Telephone.sMe.getString(100),kEventAddToConference,0,null,this);
                needDivider = true;
                if(!mPhoneController.CanAddToMultiparty())
                    Item.disable();
            }

            if(inProgress > 0) { // New call
                Item = Menu.addItem(Telephone.sMe.getString(98),kEventNewCallMenu,0,null,this);

                Item.setShortcut('N');
                // A new call needs an existing primary call, because the kEventNewCallMenu handler
                // holds that call and moves it to the secondary slot.
                if(mPrimaryCall == null || !mPhoneController.CanMakeNewCall()) {
                    Item.disable();
                }
                needDivider = true;
            }

            if(inProgress > 0) {
                // Unmute is never disabled. Mute is disabled when the controller says the call
                // state cannot change.
                if(mPhoneController.IsMuted()) { // turn mute off
                    Item = Menu.addItem(Telephone.sMe.getString(103),kEventUnmute,0,null,this);
                    Item.setShortcut('M');
                } else { // turn mute on
                    Item = Menu.addItem(Telephone.sMe.getString(102),kEventMute,0,null,this);
                    Item.setShortcut('M');
                    if(!mPhoneController.CanChangeCallState())
                        Item.disable();
                }
                needDivider = true;
            }

            // Prevents an empty divider pair when none of the conference, new-call or mute items
            // were added.
            if(needDivider) {
                Menu.addDivider();
            }

            // Contact item. With an empty entry field it targets the redial-mode call, or else
            // appears as a disabled placeholder. Otherwise it targets the typed digits, then the
            // primary call.
            if(StateEntryFieldEmpty()) {
                // mSecondaryCall is non-null here, because StateRedialMode requires it.
                if(StateRedialMode() && !mSecondaryCall.IsMultiParty()) {
                    if(mSecondaryCall.HasContactInfo())
                        Item = Menu.addItem(Telephone.sMe.getString(178),4,0,mSecondaryCall.mPhoneNumber,Telephone.sMe);
                    else if(mSecondaryCall.mPhoneNumber != null) {
                        Item = Menu.addItem(Telephone.sMe.getString(177),kEventNewSpeedDial,0,mSecondaryCall,Telephone.sMe);
                        Item.setIcon(Bitmaps.get(-3000));
                        Item.setShortcut('@');
                    } else {
                        Item = Menu.addItem(Telephone.sMe.getString(177));
                        Item.disable();
                    }
                } else {
                    Item = Menu.addItem(Telephone.sMe.getString(177));
                    Item.disable();
                }
                // Applies the icon and shortcut to whichever item the inner branches created,
                // including the disabled placeholder.
                Item.setIcon(Bitmaps.get(-3000));
                Item.setShortcut('@');
            } else if(mPrimaryCall == null && mPrimaryPane.mState == 2) {
                Item = Menu.addItem(Telephone.sMe.getString(177),5,0,mPrimaryPane.GetEntryFieldContents(),Telephone.sMe);
                Item.setIcon(Bitmaps.get(-3000));
                Item.setShortcut('@');
            } else if(mPrimaryCall != null && mPrimaryCall.HasContactInfo() && !mPrimaryCall.IsMultiParty()) {
                Item = Menu.addItem(Telephone.sMe.getString(178),4,0,mPrimaryCall.mPhoneNumber,Telephone.sMe);
                Item.setIcon(Bitmaps.get(-3000));
                Item.setShortcut('@');
            } else if(mPrimaryCall != null && mPrimaryCall.mPhoneNumber != null && !mPrimaryCall.IsMultiParty()) {
                Item = Menu.addItem(Telephone.sMe.getString(177),kEventNewSpeedDial,0,mPrimaryCall,Telephone.sMe);
                Item.setIcon(Bitmaps.get(-3000));
                Item.setShortcut('@');
            }

            // Disabled when SpeedDialInfo reports no free slot. The event reaches receiveEvent,
            // which chooses the call or the entry text used to prefill the dialog.
            Item = Menu.addItem(Telephone.sMe.getString(217),kEventNewSpeedDial,0,null,this);
            Item.setShortcut('D');
            if(!SpeedDialInfo.AvailableSlots()) Item.disable();
            Menu.addDivider();

            Menu copyMenu;
            MenuItem TopMenuItem;

            // Copy and paste sit in a submenu. Copy follows MenuSomethingToCopy, and paste is
            // disabled while the pasteboard string is empty.
            TopMenuItem = Menu.addItem(Strings.get(-9325),0,0,null,null);
            copyMenu = new Menu(Strings.get(-9325));
            TopMenuItem.addSubMenu(copyMenu);
            Item = copyMenu.addItem(Telephone.sMe.getString(109));
            Item.setShortcut('C');
            Item.setEvent(this,kEventCopyPhNum,0,null);
            if(!MenuSomethingToCopy()) Item.disable();
            Item = copyMenu.addItem(Strings.get(-9182));
            Item.setShortcut('V');
            Item.setEvent(this,kEventPaste,0,null);
            if(StringUtils.isEmpty(Pasteboard.getString())) Item.disable();

            Menu.addDivider();

            Item = Menu.addItem(Telephone.sMe.getString(182),kEventShowCallLog,0,null,this);
            Item.setShortcut('L');

            Item = Menu.addItem(Telephone.sMe.getString(194),0,0,null,null);
            Item.addSubMenu(getSettingsSubmenu());
            Item.setIcon(Bitmaps.get(-3060));
        }
    }

    /**
     * Loads menu 300 targeted at sMe, so a window must already have been constructed. Item 5 is
     * removed when SIM service 4 is not activated.
     */
    static Menu getSettingsSubmenu() {
        Menu subMenu = Telephone.sMe.getResources().getMenu(300,PhoneWindow.sMe);
        if(!Hardware.getPhoneInterface().isSIMServiceActivated(4)) {
            subMenu.removeItemWithID(5);
        }
        return subMenu;
    }

    /*
        Called periodically to allow the window to do timed actions. 
    */
    public boolean eventPeriodicPulse(int duration) {
        View child;
        int index = 0;
        // Forwards the pulse to each child in order until getChildAt returns null. It always
        // reports the pulse as handled.
        while ((child = getChildAt(index++)) != null) {
            child.eventPeriodicPulse(duration);
        }
        return true;
    }

    /*
        public boolean receiveEvent(Event)
    */
    public boolean receiveEvent(Event event) {
        // Cases that break still pass the event on to the superclass after local handling. Cases
        // that return true stop here. Unlisted types go straight to the superclass.
        switch (event.type) {
        // System event -39 goes to both the primary and multi-party panes. Event -33 goes only to
        // the primary pane, and it also refreshes the star/pound hint.
        case -39:
            mPrimaryPane.receiveEvent(event);
            mMultiPartyPane.receiveEvent(event);
            break;
        case -33:
            mPrimaryPane.receiveEvent(event);
            UpdateStarPoundHint();
            break;
        // Post-dial digits arrive one per event in event.data. Each is appended to the echo, so
        // the primary pane shows the whole sequence.
        case kEventDTMFPostDial:
            char ch = (char) event.data;
            if(mEchoedDTMF != null)
                mEchoedDTMF = mEchoedDTMF + ch;
            else
                mEchoedDTMF = "" + ch;
            mPrimaryPane.UpdateEchoedDTMF(mEchoedDTMF);
            return(true);
        case kEventRegistrationChanged:
            UpdatePanes();
            return(true);
        // Holds the primary call and moves it to the secondary slot, leaving the primary slot
        // empty so that the entry field takes input. Nothing happens when both slots are already
        // full.
        case kEventNewCallMenu:
            RemoveDisconnectedCalls();
            if( (mPrimaryCall != null) && (mSecondaryCall == null) ) {
                mPrimaryCall.Hold();
                SwitchPrimary();
                UpdatePanes();
            }
            return(true);
        case kEventDebugTriggerRing:
            if(mPhoneController.mPhone instanceof StubModemDriver)
                ((StubModemDriver)mPhoneController.mPhone).TriggerRing(); 
            break;
        case kEventNewCall:
            NewCall((CallInfo)event.argument);
            return(true);
        case kEventCallInfoChanged:
            CallInfoChanged((BaseCall)event.argument);
            return(true);
        case kEventCallTerminated:
            CallTerminated((CallInfo)event.argument);
            return(true);
        case kEventDialPopup:
            mPrimaryPane.ShowDialPad();
            return(true);
        case kEventMute:
            mPhoneController.Mute();
            UpdatePanes();
            return(true);
        case kEventUnmute:
            mPhoneController.Unmute();
            UpdatePanes();
            return(true);
        case kEventAddToConference:
        case kEventConference:
            mPhoneController.AddHeldToConference();
            return(true);
        // Prefill order for the dialog: a non-conference primary call, then a non-conference
        // secondary call in state 4, then the entry field contents.
        case kEventNewSpeedDial:
            SpeedDialDialog dlog;

            if(mPrimaryCall != null && !mPrimaryCall.IsMultiParty()) {
                dlog = new SpeedDialDialog((CallInfo)mPrimaryCall);
            } else if(mSecondaryCall != null && !mSecondaryCall.IsMultiParty() && mSecondaryCall.mCallState == 4) {
                dlog = new SpeedDialDialog((CallInfo)mSecondaryCall);
            } else {
                dlog = new SpeedDialDialog(null,mPrimaryPane.GetEntryFieldContents());
            }
            dlog.show();
            return(true);
        case kEventCopyPhNum:
            OnCopy();
            return(true);
        case kEventPaste:
            OnPaste();
            return(true);
        case kEventResumePrimary:
            if(mPrimaryCall != null) {
                mPrimaryCall.Resume();
            }
            return(true);
        case kEventShowCallLog:
            CallLogWindow log = new CallLogWindow();
            log.show();
            return(true);
        // These five settings event codes go to SettingsWindow.saveAndHideCurrent.
        // showSettingsPanelImmediately maps the same five codes to their windows.
        case 32782:
        case 32783:
        case 32785:
        case 32786:
        case 32787:
            SettingsWindow.saveAndHideCurrent(event.type);
            return true;

        case 32784:
            Telephone.sMe.getResources().getAlert(297, this).show();
            return true;
        }
        return(super.receiveEvent(event));
    }

    //
    //  Immediately show the individual settings panels without place-holding at the top of the Settings screen
    //
    void showSettingsPanelImmediately(int event) {
        // Opens one window or resource screen for each of the five settings codes. Any other code
        // does nothing.
        switch (event) {
            case 32782:
                (new ForwardingWindow()).show();
                break;
            case 32783:
                Telephone.sMe.getResources().getScreen(270).show();
                break;
            case 32785:
                (new RingtonesWindow()).show();
                break;
            case 32786:
                (new SpeedDialSettingsWindow()).show();
                break;
            case 32787:
                Telephone.sMe.getResources().getScreen(269).show();
                break;
        }
    }

    public boolean eventWidgetUp(int key, Event event) {
        // Key -3 hangs up when calls are in progress and no entry field is showing. Otherwise it
        // only plays a sound in locked mode, and in normal mode it returns to the launcher.
        if(key == -3) {
            if (mPhoneController.GetCountInProgressCalls() > 0 && !StateEntryField())
                mPhoneController.HangupActiveOrAll();
            else if(InLockedMode())
                Meta.play(1879048194);
            else
                getApplication().returnToLauncher();
            return true;
        }

        // move focus back into the panes
        if (key == -11) {
            loseFocus();
            takeFocus(true);
            return true;
        } 

        // In locked mode key -9 is consumed with a sound instead of reaching the superclass.
        if(InLockedMode() && key == -9) {
            Meta.play(1879048194);
            return(true);
        }
        return(super.eventWidgetUp(key, event));
    }

    public boolean eventWidgetDown(int arrowDirection, Event event) {
        // Resets focus like key -11 in eventWidgetUp, but passes false to takeFocus instead of
        // true.
        if(arrowDirection == -12) {
            loseFocus();
            takeFocus(false);
            return(true);
        }
        return super.eventWidgetDown(arrowDirection,event);
    }

    public boolean eventKeyDown(char key, Event event) {
        // Activation characters keep the default handling and never reach the dialing logic.
        if(StringUtils.isActivateChar(key))
            return(super.eventKeyDown(key,event));

        // With an empty entry field, a letter opens the mini phone book instead of dialing. Once
        // digits are present, letters are taken as dial characters.
        if(StateEntryFieldEmpty() && Character.isLetter(key)) {
            Telephone.displayMiniPhoneBookOnKeypress(key);
            return true;
        }

        char convertedChar;
        // Modifier 2 keeps the raw key, and otherwise event.data supplies the character.
        // eventKeyHeld and eventKeyUp convert the same way before mapping through
        // mapCharDTMFServices.
        if(event.modifierIsActive(2))
            convertedChar = key;
        else
            convertedChar = (char)event.data;
        ProcessKey(PhoneUtils.mapCharDTMFServices(convertedChar),false);
        return true;
    }

    public boolean eventKeyHeld(char key, Event event) {
        char convertedChar;
        if(event.modifierIsActive(2))
            convertedChar = key;
        else
            convertedChar = (char)event.data;
        char kc = PhoneUtils.mapCharDTMFServices(convertedChar);
        // Returns false when the visible primary pane consumed the held key. Otherwise it passes
        // the key to the superclass and returns true.
        if(mPrimaryPane.isVisible() && mPrimaryPane.ParentKeyHeld(kc,event))
            return false;
        else
            super.eventKeyHeld(key,event);
        return true;
    }

    public boolean eventKeyUp(char key, Event event) {
        char convertedChar;
        if(event.modifierIsActive(2))
            convertedChar = key;
        else
            convertedChar = (char)event.data;
        char kc = PhoneUtils.mapCharDTMFServices(convertedChar);
        // Only the key-up that SetPhoneNumber(how, true) flagged is processed here. The flag works
        // once, because it is cleared here and again in ProcessKey.
        if(mKeyUpComingFromChooser) {
            mKeyUpComingFromChooser = false;
            ProcessKey(kc,false);
            return true;
        } else {
            return super.eventKeyUp(key,event);
        }
    }

    public boolean blocksChooser() {
        return InLockedMode();
    }

    /*
        Called when the user presses the 'command' key and another character that's a shortcut for a menu item
    */
    public boolean eventShortcut(char shortcut, Event event) {
        // 'r' and 'C' run their extra action and then still go through normal shortcut handling. A
        // shortcut the superclass rejects goes to the primary pane if it is visible, and otherwise
        // true is returned.
        if(shortcut == 'r') {
            if(mPhoneController.mPhone instanceof StubModemDriver)
                ((StubModemDriver)mPhoneController.mPhone).DebugMultiPartyCall();
        } else if(shortcut == 'C') {
            ChatterDialog cd = new ChatterDialog();
            cd.show();
        }
        if(!super.eventShortcut(shortcut, event)) {
            if(mPrimaryPane.isVisible())
                return mPrimaryPane.eventShortcut(shortcut, event);
        }
        return true;
    }

    void SetFocusSendEnd() {
        // Does nothing when the primary pane cannot take focus.
        if(mPrimaryPane.isFocusable()) {
            setFocusedChild(mPrimaryPane);
            mPrimaryPane.SetFocusSendEnd();
        }
    }

    boolean IsValidDialEntryChar(char c) {
        boolean result = false;
        // ProcessKey upper-cases the character before this check, so a typed 'a' arrives as 'A'
        // and passes, while '-' fails.
        if((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c == '#') || (c == '*') ||
            (c == ',') || (c == ';') || (c == '+')) {
            result = true;
        }
        return result;
    }

    void ProcessKey(char ch, boolean triggeredFromDialPad) {
        // A key-up meant for the Chooser may end up in this window, so the flag is
        // cleared whenever a key is processed here
        mKeyUpComingFromChooser = false;
        LeaveRedialMode();
        // Entry-field branch. Backspace deletes a character or beeps when the field is empty,
        // space dials, and valid characters are appended.
        if(StateEntryField()) { // if we are making a new call or editing the number to redial
            if(ch == '\b') {
                if(StateEntryFieldEmpty()) {
                    Meta.play(1879048194);
                } else {
                    mPrimaryPane.DeleteDialChar();
                }
            } else if(ch == ' ') {
                mPrimaryPane.CallDialedNumber();
            } else {
                ch = Character.toUpperCase(ch);
                if(IsValidDialEntryChar(ch)) {
                    if(mDTMFFeedback) Telephone.sMe.PlayDTMFTone(ch);
                    mPrimaryPane.AppendDialChar(ch);
                    // Keyboard input moves focus to the send/end controls, while dial-pad presses
                    // leave focus where it is.
                    if(!triggeredFromDialPad) SetFocusSendEnd();
                    // Each '#' lets MMIFunctions test the whole entry. If it ran a command, the
                    // field is reset instead of keeping the code for dialing.
                    if(ch == '#') {
                        // MMI: Check for MMI that we can execute
                        if(mMMI.CheckExecuteImplicitMMICommand(mPrimaryPane.GetEntryFieldContents())) {
                            // After performing the MMI we have to reset the entry field
                            mPrimaryPane.ResetState();
                        }
                    }
                }
            }
        } else { // or if we in an active call
            // In-call branch. Digits are sent as DTMF and echoed. With no call in progress, keys
            // are ignored.
            if(mPhoneController.GetCountInProgressCalls() > 0) {
                // Backspace only trims the local echo and sends nothing to the call.
                if(ch == '\b' && (mEchoedDTMF != null) && (mEchoedDTMF.length() > 0)) {
                        mEchoedDTMF = mEchoedDTMF.substring(0,mEchoedDTMF.length()-1);
                } else if(ch == ' ') {
                    if(mEchoedDTMF != null) {
                        mPhoneController.InitiateCall(mEchoedDTMF);
                        mEchoedDTMF = null;
                        mPrimaryPane.UpdateEchoedDTMF(mEchoedDTMF);
                    }
                } else {
                    // A result of 0 means the character has no DTMF form, and the key is dropped.
                    char dtmf = PhoneUtils.convertCharToNumber(ch);
                    if(dtmf != 0) {
                        if(mDTMFFeedback) Telephone.sMe.PlayDTMFTone(ch);

                        mPhoneController.DialDTMFCode(dtmf);
                        if(mEchoedDTMF != null) {
                            mEchoedDTMF += dtmf;
                            // The check runs on every '#' against the end of the echo, so a
                            // command entered after earlier digits also runs. For example, an echo
                            // of "12*#06#" runs the command and clears the echo.
                            if(dtmf == '#' && mEchoedDTMF.endsWith("*#06#")) {
                                mMMI.CheckExecuteImplicitMMICommand("*#06#");
                                mEchoedDTMF = null;
                            }
                        } else {
                            mEchoedDTMF = "" + dtmf;
                        }
                    }
                }
                mPrimaryPane.UpdateEchoedDTMF(mEchoedDTMF);
            }
        }
    }

    /**
        Updates the display of any calls that are present.
        Handles selection-related state
    */
    private final void UpdatePanes() {
        // multi is 1 only when the primary slot holds a conference. A secondary call always uses
        // the secondary pane.
        int multi = 0;
        if(mPrimaryCall != null && mPrimaryCall.IsMultiParty()) multi = 1;

        // Four slot combinations are handled: none, primary only, secondary only (entry field plus
        // secondary pane) and both. The echo is cleared whenever the primary slot is empty.
        if(mPrimaryCall == null && mSecondaryCall == null) {
            mEchoedDTMF = null;
            mPrimaryPane.show();
            mPrimaryPane.ShowStatusForCall(null);
            mPrimaryPane.UpdateEchoedDTMF(null);
            mMultiPartyPane.hide();
            mSecondaryPane.hide();
        } else if(mPrimaryCall != null && mSecondaryCall == null) {
            if(multi != 0) {
                mMultiPartyPane.show();
                mMultiPartyPane.ShowStatusForCall((MultiPartyCall)mPrimaryCall);
                mPrimaryPane.hide();
                mSecondaryPane.hide();
            } else {
                mPrimaryPane.show();
                mPrimaryPane.ShowStatusForCall((CallInfo)mPrimaryCall);
                mMultiPartyPane.hide();
                mSecondaryPane.hide();
            }
        } else if(mPrimaryCall == null && mSecondaryCall != null) {
            mEchoedDTMF = null;
            mPrimaryPane.show();
            mPrimaryPane.ShowStatusForCall(null);
            mPrimaryPane.UpdateEchoedDTMF(null);
            mMultiPartyPane.hide();

        // The secondary pane is positioned under the primary pane, kPad pixels below, before it is
        // shown.
        Layout.positionBelow(mSecondaryPane,mPrimaryPane,kPad);
            mSecondaryPane.show();
            mSecondaryPane.ShowStatusForCall(mSecondaryCall);
            mSecondaryPane.EnableButtons(true);
        } else if(mPrimaryCall != null && mSecondaryCall != null) {
            if(multi == 0) {
                mPrimaryPane.show();
                mPrimaryPane.ShowStatusForCall((CallInfo)mPrimaryCall);
                mMultiPartyPane.hide();
        Layout.positionBelow(mSecondaryPane,mPrimaryPane,kPad);
                mSecondaryPane.show();
                mSecondaryPane.ShowStatusForCall(mSecondaryCall);
                // While the primary call is in state 1, the secondary pane's buttons are disabled
                // and focus is forced onto the primary pane.
                if(mPrimaryCall.mCallState == 1) {
                    mSecondaryPane.EnableButtons(false);
                    if(getFocusedChild() != mPrimaryPane) setFocusedChild(mPrimaryPane);
                } else {
                    mSecondaryPane.EnableButtons(true);
                }
            } else {
                mPrimaryPane.hide();
                mMultiPartyPane.show();
                mMultiPartyPane.ShowStatusForCall((MultiPartyCall)mPrimaryCall);
                mSecondaryPane.show();
                mSecondaryPane.ShowStatusForCall(mSecondaryCall);
                mSecondaryPane.EnableButtons(true);
            }
        }
        // If focus is missing or on a pane that cannot take focus, it moves to the primary pane,
        // falling back to the multi-party pane.
        View fc = getFocusedChild();
        if((fc == null || !fc.isFocusable())) {
            if(fc != null) fc.loseFocus();
            if(mPrimaryPane.isFocusable()) {
                setFocusedChild(mPrimaryPane);
                mPrimaryPane.SetDefaultFocus();
            }else {
                setFocusedChild(mMultiPartyPane);
                mMultiPartyPane.SetDefaultFocus();
            }
        }
    }

    /**
        The state of a call has changed
    */
    private final void CallInfoChanged(BaseCall info) {
        CallInfo separated;
        MultiPartyCall mpc;

        // Check for multiparty end, due to any possible reason...
        // (If so, rebuild)
        if(!CheckMultiPartyEnded()) {
            // not a call we are currently interested in
            if(info != mPrimaryCall && info != mSecondaryCall && !info.IsMultiParty() && !info.IsMemberOfMultiParty()) {
                // A call outside both slots that reaches state 4 or 5 stops sending change events.
                // Any other nonzero state tries to take a slot through NewCallCheckConnected.
                if(info.mCallState != 0) {
                    if(info.mCallState == 4 || info.mCallState == 5) {
                        info.UnregisterForChangedEvent(this);
                    } else {
                        NewCallCheckConnected((CallInfo)info);
                    }
                }
            }

            //
            // Go through two-way call stuff (may need to swap since one is on hold...)
            //

            if( (mSecondaryCall != null && mPrimaryCall == null && mSecondaryCall.mCallState == 2) || (
                    mSecondaryCall != null && mPrimaryCall != null && mSecondaryCall.mCallState == 2 &&
                (mPrimaryCall.mCallState == 3 || mPrimaryCall.mCallState == 4))) {
                // A secondary call in state 2 is promoted when the primary slot is empty or holds
                // a call in state 3 or 4.
                SwitchPrimary();
            }

            //
            // Now check for multiparty call
            //

            mpc = mPhoneController.GetMultiPartyCall();
            // If the conference already fills a slot, only its own change events can drop a merged
            // member from the other slot or bring in the separated call. Otherwise both slots are
            // replaced by the conference and the separated call.
            if(mpc != null) {
                if(mPrimaryCall == mpc || mSecondaryCall == mpc) { // Still multi party
                    if(mpc == info) {
                        separated = mPhoneController.GetSeparatedCall();
                        if(mPrimaryCall == mpc && mSecondaryCall != null && mSecondaryCall.IsMemberOfMultiParty()){
                            mSecondaryCall.UnregisterForChangedEvent(this);
                            mSecondaryCall = null;
                        } else if(mSecondaryCall == mpc && mPrimaryCall != null && mPrimaryCall.IsMemberOfMultiParty()){
                            mPrimaryCall.UnregisterForChangedEvent(this);
                            mPrimaryCall = null;
                            // After the primary slot is emptied, the swap moves the conference
                            // into the primary slot.
                            SwitchPrimary();
                        } else if(separated != null && mPrimaryCall != separated && mSecondaryCall != separated) { // Add separated call
                            RemoveDisconnectedCalls();
                            mSecondaryCall = separated;
                            mSecondaryCall.RegisterForChangedEvent(this,PhoneWindow.kEventCallInfoChanged);
                            // A separated call arriving in state 2 is promoted to primary at once,
                            // matching the swap rule above.
                            if(mSecondaryCall.mCallState == 2) {
                                SwitchPrimary();
                            }
                        }
                    }
                } else { // Multi party detected!
                    // Unregistering the replaced calls first keeps their later change events from
                    // reaching this window.
                    if(mPrimaryCall != null) mPrimaryCall.UnregisterForChangedEvent(this);
                    if(mSecondaryCall != null) mSecondaryCall.UnregisterForChangedEvent(this);
                    mPrimaryCall = mpc;
                    mSecondaryCall = mPhoneController.GetSeparatedCall();
                    mpc.RegisterForChangedEvent(this,kEventCallInfoChanged);
                    if(mSecondaryCall != null) mSecondaryCall.RegisterForChangedEvent(this,kEventCallInfoChanged);
                }
            }
        }
        UpdatePanes();
    }

    private final void CallTerminated(CallInfo call) {
        // CheckMultiPartyEnded rebuilds the slots itself, so the swap logic runs only when no
        // conference has just ended.
        if(!CheckMultiPartyEnded()) { // skip if multi party ended above
            if(call == mPrimaryCall || call == mSecondaryCall) {
                // If the primary call is in state 4 and the secondary is not, the swap keeps the
                // ended call as secondary; an empty secondary slot leaves redial mode. If both
                // calls are in state 4, both are dropped.
                if(mPrimaryCall != null && mPrimaryCall.mCallState == 4) {
                    if(mSecondaryCall == null || mSecondaryCall.mCallState != 4) {
                        SwitchPrimary();
                    } else {
                        RemoveDisconnectedCalls();
                    }
                }
            }
        }
        // With no calls left, one-shot mode completes or a locked device returns to key guard.
        // Otherwise the ended-call alert is shown unless the call is in state 5.
        int inProgress = mPhoneController.GetCountInProgressCalls();
        if((inProgress == 0) && Telephone.sMe.IsInOneShotCallMode()) 
            Telephone.sMe.OneShotCallModeComplete();
        else if((inProgress == 0) && Sleep.isDeviceLocked()) 
            SysApp.enterKeyGuardMode();
        else if(!call.IsCallState(5))
            EndedCallAlert.OnNormalHangup(call);
        UpdatePanes();
    }

    /**
        If the multi-party call has ended, re-build the call state structure.
    */
    private final boolean CheckMultiPartyEnded() {
        // Returns true only when the controller has no conference but a slot still holds one, and
        // only after the slots have been rebuilt.
        if(mPhoneController.GetMultiPartyCall() == null) {
            if( (mPrimaryCall != null && mPrimaryCall.IsMultiParty()) || (mSecondaryCall != null && mSecondaryCall.IsMultiParty())) 
            {
                RebuildCallState();
                return true;
            }
        }
        return false;
    }

    private final void RebuildCallState() {
        int i,size;
        CallInfo ci;
        Vector v;

        // Both slots are unregistered and cleared. Each in-progress call is then passed to NewCall
        // as if it had just arrived, and a third call is refused there.
        if(mPrimaryCall != null) mPrimaryCall.UnregisterForChangedEvent(this);
        if(mSecondaryCall != null) mSecondaryCall.UnregisterForChangedEvent(this);

        mPrimaryCall = null;
        mSecondaryCall = null;

        v = mPhoneController.GetInProgressCalls();
        size = v.size();
        for(i = 0; i < size; i++) {
            ci = (CallInfo)v.elementAt(i);
            NewCall(ci);
        }
    }

    private final void SwitchPrimary() {
        // The DTMF echo belongs to the primary call, so it is cleared on every swap.
        BaseCall swap = mPrimaryCall;
        mPrimaryCall = mSecondaryCall;
        mSecondaryCall = swap;
        mEchoedDTMF = null;
        mPrimaryPane.UpdateEchoedDTMF(mEchoedDTMF);
    }


    private final void RemoveDisconnectedCalls() {
        // The secondary slot is checked first, so a finished primary is replaced by a still-live
        // secondary call, or by null, but never by another finished call.
        if(mSecondaryCall != null && mSecondaryCall.mCallState == 4) {
            mSecondaryCall.UnregisterForChangedEvent(this);
            mSecondaryCall = null;
        }
        if(mPrimaryCall != null && mPrimaryCall.mCallState == 4) {
            mPrimaryCall.UnregisterForChangedEvent(this);
            mPrimaryCall = mSecondaryCall;
            mSecondaryCall = null;
        }
    }

    private final void NewCall(CallInfo call) {
        // Calls already in state 4 or 5 are ignored. Other calls are registered for change and
        // post-dial events before being placed.
        if(call.mCallState == 4 || call.mCallState == 5) return;

        call.RegisterForChangedEvent(this,kEventCallInfoChanged);
        call.SetDTMFPostDialEvent(this,kEventDTMFPostDial);
        NewCallCheckConnected(call);
    }

    private final void NewCallCheckConnected(CallInfo call) {
        // A state-0 call is registered but not placed. CallInfoChanged places it once its state
        // becomes nonzero.
        if(call.mCallState != 0) {
            RemoveDisconnectedCalls();

            // The new call takes the primary slot and the old primary moves to secondary. If only
            // the primary slot is free, the call fills it. If both slots are full, the call is
            // refused.
            if(mSecondaryCall == null) {
                mSecondaryCall = mPrimaryCall;
                mPrimaryCall = call;
            } else if(mPrimaryCall == null && mSecondaryCall != null) {
                mPrimaryCall = call;
            } else {
                // two calls are already present
                DebugUtils.Assert(false,"New call...but there are already two calls active! Refusing...");
                call.RefuseCall();
            }
            // A new primary call that is already in state 3 is swapped back behind the existing
            // call.
            if(mPrimaryCall == call && mSecondaryCall != null && mPrimaryCall.IsCallState(3)) {
                SwitchPrimary();
            }
        }

        UpdatePanes();
    }

    // update star-pound hint for hinge open.  
    // This is also called when the app is resumed
    private final void UpdateStarPoundHint() {
        if(Hardware.isHingeOpen())
            mStarPoundHintIcon.show();
        else
            mStarPoundHintIcon.hide();
        invalidate();
    }

    /** 
        Copy the phone number in the dial pad or call panel, formatted
    */
    void OnCopy() {
        // Copies the first number available, in the order entry field, primary call, secondary
        // call, formatted by PhoneNumberFormatter.
        if(StateEntryFieldNotEmpty()) {
            Pasteboard.setString(PhoneNumberFormatter.formatPhoneNumber(mPrimaryPane.GetEntryFieldContents()));
        } else if(mPrimaryCall != null && mPrimaryCall.mPhoneNumber != null) {
            Pasteboard.setString(PhoneNumberFormatter.formatPhoneNumber(mPrimaryCall.mPhoneNumber));
        } else if(mSecondaryCall != null && mSecondaryCall.mPhoneNumber != null) {
            Pasteboard.setString(PhoneNumberFormatter.formatPhoneNumber(mSecondaryCall.mPhoneNumber));
        }
    }

    /** 
        Paste text from the clipboard (most likely a phone number) into the number entry field.
    */
    void OnPaste() {
        // Feeds each non-space character to ProcessKey as a typed key. In the entry field, invalid
        // characters are dropped and a '#' may run an MMI command. During a call the characters go
        // out as DTMF. Tones are muted for the paste and then restored.
        String clip = Pasteboard.getString();
        boolean backup = mDTMFFeedback;
        mDTMFFeedback = false;
        for(int i=0, len=clip.length(); i<len; ++i) {
            if(clip.charAt(i) != ' ') {
                ProcessKey(clip.charAt(i),false);
            }
        }
        mDTMFFeedback = backup;
    }

    // app state analysis functions
    // These functions provide finer grained control over what state we are in in
    // the absence of a current call - redialMode, in the process of dialing a number, not in a call
    boolean StateEntryField() {
        // True whenever the primary slot is empty, including redial mode.
        boolean result = false;
        if(mPrimaryCall == null)
            result = true;
        return result;
    }
    boolean StateEntryFieldEmpty() {
        boolean result = false;
        // This check and StateEntryFieldNotEmpty both require an empty primary slot. They differ
        // only in the primary pane's mState: 1 here, 2 below.
        if(mPrimaryCall == null && mPrimaryPane.mState == 1)
            result = true;
        return result;
    }
    boolean StateEntryFieldNotEmpty() {
        boolean result = false;
        if(mPrimaryCall == null && mPrimaryPane.mState == 2)
            result = true;
        return result;
    }
    boolean StateRedialMode() {
        boolean result = false;
        // Redial mode means an empty primary slot while the secondary slot keeps a call in state
        // 4.
        if(StateEntryField() && mSecondaryCall != null && mSecondaryCall.mCallState == 4)
            result = true;
        return result;
    }
    boolean StateMultiPartyPrimary() {
        // Judged by pane visibility, so the result follows the last UpdatePanes rather than the
        // call slots directly.
        return mMultiPartyPane.isVisible();
    }

    private final void initFields() {
        // flags
        mKeyUpComingFromChooser = false;

        // other junk
        mDTMFFeedback = true;
    }

    public PhoneWindow() {
        initFields();
        // sMe points at the newest window. getSettingsSubmenu and other static code reach the
        // window through it.
        sMe = this;
        setTitle(Telephone.sMe.getString(79));
        setIcon(Telephone.sMe.mIcon_Small);

        mPhoneController = PhoneController.GetPhoneController();
        // New-call and call-terminated events from the controller, and "+CREG" registration
        // notices, are all delivered to receiveEvent.
        mPhoneController.RegisterForNewCallEvent(this,kEventNewCall);
        mPhoneController.RegisterForCallTerminatedEvent(this,kEventCallTerminated);

        mMMI = MMIFunctions.Instance();

        Hardware.getPhoneInterface().registerForUnsolicited("+CREG",this,kEventRegistrationChanged);

        // create contents
        mPrimaryPane = new PrimaryPane(this);
        addChild(mPrimaryPane);
        mPrimaryPane.show();
        setFocusedChild(mPrimaryPane);

        mMultiPartyPane = new MultiPartyPane();
        addChild(mMultiPartyPane);
        mMultiPartyPane.hide();
        mMultiPartyPane.show();

        mSecondaryPane = new SecondaryPane(this);

        mStarPoundHintIcon = new IconWell();
        addChild(mStarPoundHintIcon);
        mStarPoundHintIcon.SetBitmap(PhoneBitmaps.Get(78));
        mStarPoundHintIcon.CalcSize();
        UpdateStarPoundHint();
        Layout.alignHorizontal(mStarPoundHintIcon,this);
        // Centres the icon vertically in the space under the primary pane. For example, a window
        // height of 200, pane height of 120 and icon height of 20 give a top of 120 +
        // (200-120-20)/2 = 150.
        mStarPoundHintIcon.setTop(mPrimaryPane.getHeight() +
                    (getHeight()-mPrimaryPane.getHeight()-mStarPoundHintIcon.getHeight())/2);

        // Without a real modem, a bold label is centred under the primary pane, in a band as tall
        // as the secondary pane.
        if(!ModemDriver.ForReal()) {
            StaticText testModeText;

            testModeText = new StaticText("DEMO MODE",Font.findBoldSystemFont());
            addChild(testModeText);
            testModeText.show();
            Layout.alignHorizontal(testModeText,this);
            testModeText.setTop(mPrimaryPane.getHeight() + (mSecondaryPane.getHeight() -
                        testModeText.getHeight())/2);
        }

        // The secondary pane is added last. The slots are then filled from calls already in
        // progress, and the panes are laid out to match.
        addChild(mSecondaryPane);
        RebuildCallState();
        UpdatePanes();
    }
}
