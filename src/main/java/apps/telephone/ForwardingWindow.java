/*
 * Lets the user view and change call forwarding through a popup menu that picks one of three
 * views: send everything to voicemail, forward all calls, or set each rule separately. The
 * constructor reads the four rules (unconditional, busy, no answer, out of range) on a background
 * thread. When kEventReadDone arrives, the window shows the view that matches what was read.
 * save() turns the current view into rule settings and writes only dirty rules, again on a
 * background thread, and moves to the next panel on kEventSaveDone.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.ui.Container;
import danger.ui.GroupBox;
import danger.ui.Menu;
import danger.ui.PopupMenu;
import danger.ui.Window;
import danger.util.BooleanObject;
import danger.util.StringUtils;

/*package*/class ForwardingWindow extends SettingsWindow
implements SystemStrings, Resources, TelephoneEvents {

    /*package*/static final int kEventChangeView                  = 0;
    /*package*/static final int kEventSetForwardRule              = 3;
    /*package*/static final int kEventSetForwardRuleOther         = 4;
    /*package*/static final int kEventDisableForwardRule          = 5;
    /*package*/static final int kEventForwardOtherCancelled       = 6;
    /*package*/static final int kEventSetForwardOther             = 7;
    /*package*/static final int kEventReadDone                    = 8;
    /*package*/static final int kEventSaveDone                    = 9;

    /**
     * Query kinds for AsyncQuery: kRead builds the four rules from the modem, and kSave writes
     * them back.
     */
    static final int kRead = 0;
    static final int kSave = 1;
    static final int kPad = 2;

    /*package*/static final int VIEW_HEIGHT = 68;
    static final int kMenuWidth = 168;

    /**
     * The modem that every ForwardRule uses to read and write its forwarding number.
     */
    ModemDriver mPhone;

    /**
     * The voice mailbox number from the phone interface. When it is null, the default-view menu
     * item is left out and SetToVoiceMail does nothing.
     */
    String mVMNumber;

    DefaultView mDefaultView;
    CustomForwardView mCustView;
    ForwardAllView mForwardAllView;
    PopupMenu mMenu;
    /**
     * The view the menu last selected; save() compares it against the three views to decide what
     * to write.
     */
    Container mCurrentView;
    GroupBox mBox;

    /**
     * Non-null while a read or save is pending; show() re-shows it along with this window.
     */
    PleaseWaitWindow mPleaseWait;

    /**
     * Menu positions of the three views; the default view gets -1 when there is no voicemail
     * number, because its item is then not added.
     */
    int mMenuIndexDefaultView;
    int mMenuIndexForwardAll;
    int mMenuIndexCustView;

    /**
     * These stay null until the background read finishes. save() and kEventReadDone do nothing
     * unless all four exist.
     */
    ForwardRule mUnconditional;
    ForwardRule mBusy;
    ForwardRule mNoAnswer;
    ForwardRule mOutOfRange;
/*==============================*/

    protected int getSettingsSubMenuItemID() {
        return 2;
    }

    /**
     * Returns true when there is nothing to write, so the caller can move on at once. Returns
     * false after starting an asynchronous save, and kEventSaveDone later calls showNextPanel.
     */
    protected boolean save() {
        // A rule is missing, so the read failed or has not finished; there is nothing to save.
        if (mUnconditional == null ||
            mNoAnswer == null ||
            mBusy == null ||
            mOutOfRange == null) {
            return true;
        }

        // The default view means busy, no answer and out of range all go to voicemail. Each rule
        // is marked dirty only if its number or enabled state actually changes.
        if (mCurrentView == mDefaultView)  {
            mBusy.SetToVoiceMail();
            mNoAnswer.SetToVoiceMail();
            mOutOfRange.SetToVoiceMail();
        }

        // Unconditional forwarding is on only in the forward-all view. If it has no destination it
        // is pointed at voicemail.
        if (mCurrentView == mForwardAllView) {
            mUnconditional.SetEnabledDefaultToVoiceMail();
        }
        else {
            mUnconditional.SetDisabled();
        }

        // Nothing changed, so the modem write is skipped.
        if (!mUnconditional.dirty &&
            !mNoAnswer.dirty &&
            !mBusy.dirty &&
            !mOutOfRange.dirty) {
            return true;
        }

        mPleaseWait = new PleaseWaitWindow();
        mPleaseWait.show();
        new AsyncQuery(kSave, new Event(this, kEventSaveDone));
        return false;
    }

    /**
     * Called by ForwardRule after its other-number dialog closes or is cancelled; it only re-shows
     * the current view.
     */
    void RebuildMenus() {
        if (mCurrentView != null) {
            mCurrentView.show();
        }
    }

    public void show() {
        super.show();
        if (mPleaseWait != null) mPleaseWait.show();

        // Tells the main app that a secondary window is showing; hide() sends the matching notice.
        Telephone.sMe.OnSecondaryWindowShow();
    }

    public void hide() {
        super.hide();
        Telephone.sMe.OnSecondaryWindowHide();
    }

    public boolean receiveEvent(Event e) {
        switch (e.type) {
        // Each menu item carries its view as the event argument, so hiding all three and showing
        // the argument switches views.
        case kEventChangeView:
            mDefaultView.hide();
            mCustView.hide();
            mForwardAllView.hide();

            mCurrentView = (Container)e.argument;
            mCurrentView.show();

            return true;

        case kEventReadDone:
            if (mPleaseWait != null) mPleaseWait.hide();
            mPleaseWait = null;

            // A rule is missing when the read threw a PhoneException partway through; nothing is
            // shown then.
            if (mUnconditional == null ||
                mBusy == null ||
                mNoAnswer == null ||
                mOutOfRange == null) {
                return true;
            }

            // Unconditional enabled picks forward-all. If busy, no answer and out of range all
            // point, enabled, at the voicemail number, it picks the default view; any other mix
            // picks custom. IsVoiceMail is false when there is no voicemail number, so the default
            // view is never picked then, which matches its index of -1.
            if (mUnconditional.Enabled()) {
                mMenu.setValue(mMenuIndexForwardAll);
                mCurrentView = mForwardAllView;
            }
            else if (mBusy.IsVoiceMail() && mBusy.Enabled() &&
                     mNoAnswer.IsVoiceMail() && mNoAnswer.Enabled() &&
                     mOutOfRange.IsVoiceMail() && mOutOfRange.Enabled()) {
                mMenu.setValue(mMenuIndexDefaultView);
                mCurrentView = mDefaultView;
            }
            else {
                mMenu.setValue(mMenuIndexCustView);
                mCurrentView = mCustView;
            }

            mCurrentView.show();
            return true;

        // run() always sends this event, so it also arrives after a save that threw.
        case kEventSaveDone:
            if (mPleaseWait != null) mPleaseWait.hide();
            mPleaseWait = null;

            showNextPanel();
            return true;

        default:
            return super.receiveEvent(e);
        }
    }

    /**
     * Runs one kRead or kSave on its own thread, then posts mEvent back to the window. It posts
     * even after a PhoneException, which has already shown an alert and hidden the window.
     */
    class AsyncQuery implements Runnable {

        int mQuery;
        Event mEvent;

        public void run() {
            switch(mQuery) {
            case kRead:
                try {
                    // Each constructor queries the modem for the reason code passed to it. A throw
                    // leaves this rule and the rules after it null.
                    mUnconditional = new ForwardRule(
                        ForwardingWindow.this, 0);
                    mBusy = new ForwardRule(
                        ForwardingWindow.this, 1);
                    mNoAnswer = new ForwardRule(
                        ForwardingWindow.this, 2);
                    mOutOfRange = new ForwardRule(
                        ForwardingWindow.this, 3);
                    // Records with the phone interface whether unconditional forwarding is on,
                    // then refreshes the app's forwarding alert.
                    Hardware.getPhoneInterface().setForwardUnconditionalFlag(
                        mUnconditional.Enabled());
                    Telephone.sMe.UpdateCallForwardingAlert();
                }
                catch (PhoneException exc) {
                    Telephone.sMe.showAlert(258);
                    hide();
                }
                break;

            case kSave:
                try {
                    // An enabled, changed unconditional rule is the only one written; the other
                    // three rules are left alone.
                    if (mUnconditional.Enabled() && mUnconditional.dirty) {
                        mUnconditional.Save();
                    }
                    else if (!mUnconditional.Enabled() &&
                             mUnconditional.dirty) {
                        mUnconditional.Save();

                        mOutOfRange.dirty = true;
                        mBusy.dirty = true;
                        mNoAnswer.dirty = true;

                        mBusy.Save();
                        mNoAnswer.Save();
                        mOutOfRange.Save();
                    }
                    else {
                        mOutOfRange.dirty = true;
                        mBusy.dirty = true;
                        mNoAnswer.dirty = true;

                        mBusy.Save();
                        mNoAnswer.Save();
                        mOutOfRange.Save();
                    }

                    Hardware.getPhoneInterface().setForwardUnconditionalFlag(
                        mUnconditional.Enabled());

                    Telephone.sMe.UpdateCallForwardingAlert();
                } catch (PhoneException exc) {
                    Telephone.sMe.showAlert(259);
                    hide();
                }
                break;
             }

             // Sent after either query, even a failed one, so the wait window is always dismissed.
             mEvent.sendToTarget();
        }

        /**
         * The thread starts inside the constructor, so run() may begin before the caller
         * continues.
         */
        AsyncQuery(int query, Event event) {
            mQuery = query;
            mEvent = event;
            Thread t = new Thread(this, "PhoneAsync");
            t.start();
        }
    }

    /**
     * Positions used when the voicemail item is present; the constructor overwrites them once the
     * voicemail number is known.
     */
    private final void initFields() {
        mMenuIndexDefaultView = 0;
        mMenuIndexForwardAll = 1;
        mMenuIndexCustView = 2;
    }

    ForwardingWindow() {
        initFields();

        setTitle(Telephone.sMe.getString(234));
        setIcon(Telephone.sMe.mIcon_Small);

        mPhone = ModemDriver.Get();

        // Build view specific stuff
        //
        mVMNumber = Hardware.getPhoneInterface().getVoiceMailboxNumber();

        mBox = new GroupBox(Telephone.sMe.getString(
            242));
        mBox.setTop(3);
        mBox.setLeft(3);

        // The box spans the window with a 3-pixel margin on each side, so its width is the window
        // width minus 6.
        mBox.setSize(getWidth() - 6, 100);
        mBox.enable();
        mBox.show();
        addChild(mBox);

        mMenu = new PopupMenu("");
        mMenu.setPosition(12, 16);

        addChild(mMenu);
        mMenu.setWidth(kMenuWidth);
        mMenu.show();
        setFocusedChild(mMenu);

        // Views simply get events from the menus.
        //
        mDefaultView = new DefaultView(this);
        addChild(mDefaultView);
        // All three views get the same size and position below the menu; receiveEvent switches
        // between them by hiding and showing.
        mDefaultView.setSize(mBox.getWidth() - 6, VIEW_HEIGHT);
        mDefaultView.setTop(mMenu.getTop() + mMenu.getHeight() + 2);
        mDefaultView.setLeft(5);

        mCustView = new CustomForwardView(this);
        addChild(mCustView);
        mCustView.setSize(mBox.getWidth() - 6, VIEW_HEIGHT);
        mCustView.setTop(mDefaultView.getTop());
        mCustView.setLeft(5);

        mForwardAllView = new ForwardAllView(this);
        addChild(mForwardAllView);
        mForwardAllView.setSize(mBox.getWidth() - 6, VIEW_HEIGHT);
        mForwardAllView.setTop(mDefaultView.getTop());
        mForwardAllView.setLeft(5);

        // Fill menu
        //
        if (mVMNumber != null) {
            mMenu.addItem(Telephone.sMe.getString(243),
                          0, 0, mDefaultView, this);
            mMenuIndexDefaultView = 0;
            mMenuIndexForwardAll = 1;
            mMenuIndexCustView = 2;
        }
        else {
            mMenuIndexDefaultView = -1;
            mMenuIndexForwardAll = 0;
            mMenuIndexCustView = 1;
        }

        mMenu.addItem(Telephone.sMe.getString(244), 
                      0, 0, mForwardAllView, this);
        mMenu.addItem(Telephone.sMe.getString(245), 
                      0, 0, mCustView, this);
        // Start pre-reading all of the forwarding rules.
        //
        mPleaseWait = new PleaseWaitWindow();
        // The wait window is created but not shown here; show() displays it with this window, and
        // kEventReadDone hides it.
        new AsyncQuery(kRead, new Event(this, kEventReadDone));

        buildActionMenu(302,
                        1);
    }

    // ForwardRule
    // Simple class that represents one forwarding rule.
    //
    static class ForwardRule extends Listener {

        /**
         * reason selects which rule the modem reads and writes. dirty means the local state
         * differs from the modem and must be written.
         */
        int reason;             // call forwarding reason code
        boolean dirty;
        boolean mEnabled;
        String mDestination;

        final ForwardingWindow owner;

        /**
         * Writes the destination, passed through the dial filter, together with the enabled state.
         * dirty is cleared only if the write does not throw, so a failed save keeps the change
         * pending.
         */
        void Save() throws PhoneException {
            if (!dirty) {
                return;
            }
            owner.mPhone.SetCallForwardingNumber(
                reason, PhoneUtils.filterStringForDial(mDestination), mEnabled);

            dirty = false;
        }

        /**
         * Enables the rule and sets its destination. dirty is set if either the enabled state or
         * the number changes, using null-aware equality.
         */
        void SetToNumber(String number) {
            if (!mEnabled) {
                dirty = true;
            }
            mEnabled = true;
            PhoneUtils.filterStringForDial(number);
            if (!StringUtils.equalsHandleNulls(number, mDestination)) {
                mDestination = number;
                dirty = true;
            }
        }

        /**
         * Does nothing when there is no voicemail number, so the rule stays as it was.
         */
        void SetToVoiceMail() {
            if (owner.mVMNumber != null) {
                SetToNumber(owner.mVMNumber);
            }
        }

        void SetEnabled() {
            if (mDestination != null) {
                if (!mEnabled) {
                    dirty = true;
                }
                mEnabled = true;
            }
        }

        /**
         * Unlike SetEnabled, this enables the rule even with no destination and tries voicemail
         * first. With no voicemail number, the rule ends up enabled with a null destination.
         */
        void SetEnabledDefaultToVoiceMail() {
            if (!mEnabled) {
                dirty = true;
            }

            if (mDestination == null) {
                SetToVoiceMail();
            }

            mEnabled = true;
        }

        /**
         * Only a change away from enabled marks the rule dirty.
         */
        void SetDisabled() {
            if (mEnabled) {
                dirty = true;
                mEnabled = false;
            }
        }

        public boolean receiveEvent(Event e) {
            switch(e.type) {
            case kEventSetForwardRuleOther:
                // The dialog sends the entered number back to this rule through
                // kEventSetForwardOther. The cancel event carries the dialog itself so it can be
                // hidden.
                ForwardOtherDialog dlg = new ForwardOtherDialog(reason,
                    new Event(this, kEventSetForwardOther));
                dlg.setCancelButtonEvent(new Event(this,
                    kEventForwardOtherCancelled, 0, 0, dlg));
                dlg.show();
                return true;

            case kEventForwardOtherCancelled:
                ((Window)e.argument).hide();
                owner.RebuildMenus();
                return true;

            case kEventSetForwardRule:
                SetToNumber((String)e.argument);
                return true;

            case kEventSetForwardOther:
                // A null argument leaves the rule unchanged, but the view is still re-shown.
                if (e.argument != null) {
                    SetToNumber((String)e.argument);
                }
                owner.RebuildMenus();
                return true;

            case kEventDisableForwardRule:
                SetDisabled();
                return true;
            }
            return super.receiveEvent(e);
        }

        /**
         * value tracks the menu position of the next item, so the entry matching the rule's state
         * gets selected. Example: an enabled custom number with voicemail available gives number
         * 0, divider, voicemail 2, other 3, disable 4, and 0 is selected; if the rule is disabled,
         * 4 is selected.
         */
        void BuildMenu(Menu menu) {
            int value = 0;

            menu.removeAllItems();

            // A custom number is listed only when it is not the voicemail number. value moves by
            // two to pass both the number and the divider.
            if (!IsVoiceMail() && mDestination != null) {
                menu.addItem(PhoneNumberFormatter.formatPhoneNumber(
                    mDestination), kEventSetForwardRule, 0, mDestination, this);
                menu.addDivider();
                if (mEnabled) menu.setValue(value);
                value += 2;
            }

            if (owner.mVMNumber != null) {
                menu.addItem(Telephone.sMe.GetVMAlphaTag(),
                             kEventSetForwardRule, 0, owner.mVMNumber, this);
                if (IsVoiceMail() && mEnabled) menu.setValue(value);
                value++;
            }

            menu.addItem(Telephone.sMe.getString(247),
                         kEventSetForwardRuleOther, 0, null, this);
            value++;

            // The rule built with reason 0, the unconditional one, gets no disable item.
            if (reason != 0) {
                menu.addItem(Telephone.sMe.getString(246),
                             kEventDisableForwardRule, 0,
                             null, this);
                if (!mEnabled) menu.setValue(value);
                value++;
            }
        }

        /**
         * True only when a voicemail number exists and the destination equals it exactly as a
         * string.
         */
        boolean IsVoiceMail() {
            boolean rv = false;
            if (owner.mVMNumber != null &&
                mDestination != null &&
                mDestination.equals(owner.mVMNumber)) {
                rv = true;
            }
            return rv;
        }

        boolean Enabled() {
            return mEnabled;
        }

        private final void initFields() {
            dirty = false;
        }

        /**
         * Reads the current number and enabled flag from the modem. A PhoneException goes up to
         * AsyncQuery.
         */
        ForwardRule(ForwardingWindow owner, int reason) throws PhoneException {
            this.owner = owner;
            this.initFields();
            BooleanObject enabled = new BooleanObject(false);
            this.reason = reason;
            mDestination =
                owner.mPhone.GetCallForwardingNumber(this.reason, enabled);
            mEnabled = enabled.getValue();
        }
    }
}
