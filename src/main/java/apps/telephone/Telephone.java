/*
 * Runs the phone application: it owns the main phone window and turns system, timer and IPC events
 * into dialing, hang-up, speed-dial, call-log, contact and mini phone book actions. The
 * constructor registers with the shared PhoneController, the "phone:" URL scheme, the "telephone"
 * provider and modem notifications. After that, receiveEvent dispatches every event by its type. A
 * repeating one-second timer, started on each new call, advances the talk-time odometer and the
 * title-bar call duration; it is stopped and the odometer saved when no calls remain in progress.
 * Shared state includes the static sSecondaryShow flag, which decides which audio-feedback IDs are
 * muted, and a one-shot hangup event that is fired when a dial requested by another app completes.
 */
package apps.telephone;

import danger.PartnerStrings;
import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.helpers.AddToContactsHelper;
import danger.internal.BitmapIDs;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.net.URL;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Phone;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.View;
import danger.ui.Window;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * The constructor stores the one instance in sMe, so static and instance code reach it for strings
 * through that reference.
 */
public class Telephone extends Application implements Resources, AppResources, BitmapIDs, SystemStrings, PartnerStrings
{
    /**
     * Settings key checked before every mini phone book action: when it is true the in-process
     * MiniPhoneBook class is used; otherwise requests go by IPC to the "MiniPhoneBook" registrar
     * target.
     */
    static final String INTERNAL_MINI_PHONE_BOOK_SETTING = "internal_mini_phone_book";

    /**
     * Assigned at the start of the constructor; renderSplashScreen and GetVMAlphaTag use it for
     * string lookups.
     */
    static Telephone    sMe;
    /**
     * Changed only by OnSecondaryWindowShow and OnSecondaryWindowHide;
     * QuietAudioFeedbackForMainScreen reads it to decide whether the main-screen muting applies.
     */
    static boolean      sSecondaryShow = false;

    // event value definitions
    final static int kEventNewCall                 = 1;
    /**
     * Delivered by the PhoneController registration in the constructor and handled by
     * CallLogChanged.
     */
    final static int kEventCallLogChanged          = 2;

    /**
     * The three contact events carry either a phone number string or a CallInfo as their argument
     * and are handled in receiveEvent by opening Contacts or the add-to-contacts helper.
     */
    final static int kEventContactEdit             = 4;
    final static int kEventContactAdd              = 5;
    final static int kEventContactCallInfoAdd      = 6;
    /**
     * Registered in the constructor as the target for "+CREG" unsolicited modem notifications;
     * handling it only refreshes the preview screen.
     */
    final static int kEventRegistrationChanged     = 7;
    final static int kEventSIMReady                = 8;

    final static int kEventWakeup               = 10;
    /**
     * Type of the event built for "dial-return-to-sender"; its argument is the requesting app's
     * Bundle, which receiveEvent brings back to the foreground.
     */
    final static int kEventOneShotReturnToSender= 11;

    // for new request-based message processing
    final static int kWhat_TelephoneService = 1;

    /**
     * Local DTMF feedback settings shared by PlayDTMFTone and the "show-from-chooser" action.
     */
    public static final int kLocalDTMFToneLengthMS = 8;
    public static final int kLocalDTMFToneGapMS    = 0;
    public static final int kLocalDTMFToneVolume   = 15;


    public static final int kNetworkDTMFToneLength_HundredMSec = 3;

    /**
     * Guarded by the flag, so repeated show notifications unmute the feedback IDs only once.
     */
    void OnSecondaryWindowShow()
    {
        if (!sSecondaryShow)
        {
            sSecondaryShow = true;
            RestoreAudioFeedback();
        }
    }

    /**
     * The primary pane is refreshed even when the flag was already false, so its state catches up
     * on every hide.
     */
    void OnSecondaryWindowHide()
    {
        if (sSecondaryShow)
        {
            sSecondaryShow = false;
            QuietAudioFeedbackForMainScreen();
        }

        mPhoneWindow.mPrimaryPane.StateChanged();
    }

    /**
     * Maps the displayed key to a dial digit; a result of 0 means the key has no tone, and nothing
     * happens. During a call the microphone is muted around the asynchronous tone, and a one-shot
     * timer later triggers the unmute in receiveEvent.
     */
    void PlayDTMFTone(char dispChar)
    {
        char c = PhoneUtils.convertCharToNumber(dispChar);

        // Computed once, so each mute below is always paired with the unmute timer that follows
        // the tone.
        boolean isInCall = (mPhone.GetCountInProgressCalls() > 0);

        if ((int)c != 0)
        {
            if (isInCall)
            {
                Hardware.getPhoneInterface().muteMicrophone();
            }

            AudioManager.playDTMFToneAsync(c, kLocalDTMFToneLengthMS, kLocalDTMFToneGapMS, kLocalDTMFToneVolume);

            if (isInCall)
            {
                // unmute the microphone once the tone has played
                Timer timer = new Timer(408, false, this, "unmute");

                timer.start();
            }
        }
    }

    /**
     * Created lazily in several places, so code that needs it first makes sure it exists, most
     * often through ShowPhoneMainScreen.
     */
    PhoneWindow mPhoneWindow;
    Font mFont;
    SettingsDB mSettingsDB;
    /**
     * Created on the first emergency event and reused afterwards; later events' arguments are not
     * passed to it.
     */
    EmergencyScreen mEmergencyScreen;

    //
    //  stateful options
    //
    Timer mTimer;                       // the 1 second timer used for the clock & update
    /**
     * Optional listener event; a copy is sent on each odometer tick. It is replaced or cleared
     * through SetOdometerUpdateEvent.
     */
    Event mOdometerUpdateEvent;
    PhoneController mPhone;
    /**
     * Accumulated in-call time, one unit per one-second tick while a call is in progress. It is
     * persisted as "odometer" in mSettingsDB when calls end or on reset, and loaded in the
     * constructor.
     */
    int mPhoneOdometer;
    /**
     * Set by the "set-idle-mode-text" IPC action; GetIdleModeTextLines places it on the first
     * empty line.
     */
    String mIdleModeText;
    /**
     * Set by ShowConditionalCallForwardingActive and cleared when the last call ends; while true,
     * the splash screen draws two extra lines.
     */
    boolean mShowConditionalCallForwardingActive;
    boolean mIsInSleepMode;
    /**
     * Non-null means one-shot call mode. OneShotCallModeComplete sends a copy of it and then
     * clears it, and suspend drops it without sending.
     */
    Event mOneShotHangupEvent = null;
    /**
     * True only for the one-shot mode set by event type -42; "dial-return-to-sender" sets it to
     * false.
     */
    boolean mLockedOneShotMode;

    /**
     * Nesting counter for the please-wait dialog: StartPleaseWait increments it, and
     * StopPleaseWait decrements it and clamps it at zero. ShowPhoneMainScreen shows the phone
     * window only at zero.
     */
    int mPleaseWaitCount;
    PleaseWaitDialog mPleaseWaitDialog;
    /**
     * Holds the one visible hold, resume or conferencing alert; each Show method hides the
     * previous alert before replacing it.
     */
    AlertWindow mHoldResumeDialog;

    Bitmap mIcon_Small;
    Bitmap mIndicatorIcon;
    Bitmap mIndicatorIcon_i;
    Bitmap mSplashScreen;
    RingToneObject mMissedCallRingtone;

    /**
     * Makes sure the phone window exists, refreshes the preview and unmutes the feedback IDs that
     * are muted for the main screen. Any pending one-shot hangup event is discarded, so the
     * requesting app is not notified after a suspend.
     */
    public void suspend()
    {
        if (mPhoneWindow == null)
        {
            mPhoneWindow = new PhoneWindow();
        }

        updatePreviewScreen();

        // Clear out the mini phone book singleton so we don't hold
        // data we don't need.
        if (Settings.getBooleanValue(INTERNAL_MINI_PHONE_BOOK_SETTING, false) == true)
        {
            MiniPhoneBook.resetMiniPhoneBook();
        }

        RestoreAudioFeedback();

        if (mLockedOneShotMode)
        {
            // Only logged; the locked flag itself is left unchanged here.
            DEBUG.p("ERROR: Phone app is in locked one shot mode, but suspend was called!");
        }

        // drop any pending one shot hangup event
        mOneShotHangupEvent = null;
    }

    /**
     * Set by the space launcher shortcut when the external mini phone book is used; resume acts on
     * it and then clears it.
     */
    boolean mDisplayMiniPhoneBookOnResume;

    /**
     * With no front window the phone window is created and shown. Otherwise an emergency screen on
     * top is hidden and the front window is redrawn. Audio feedback is then set for the main
     * screen, and the mini phone book is either resumed in-process or shown if a shortcut asked
     * for it.
     */
    public void resume()
    {
        Window frontWindow = getFrontWindow();

        if (frontWindow == null)
        {
            if (mPhoneWindow == null)
            {
                mPhoneWindow = new PhoneWindow();
            }

            mPhoneWindow.show();
        }
        else
        {
            if (frontWindow instanceof EmergencyScreen)
            {
                frontWindow.hide();
            }

            frontWindow.invalidate();
        }

        QuietAudioFeedbackForMainScreen();

        mPhoneWindow.OnAppResume();

        if (Settings.getBooleanValue(INTERNAL_MINI_PHONE_BOOK_SETTING, false) == true)
        {
            MiniPhoneBook.onAppResume();
        }
        // A launcher shortcut asked for the mini phone book to be shown on resume.
        else if (mDisplayMiniPhoneBookOnResume)
        {
            displayMiniPhoneBook();
        }

        // Cleared on every resume, so a pending request is acted on at most once.
        mDisplayMiniPhoneBookOnResume = false;
    }

    /**
     * Dispatches on the event type. Recognised types return true. An IPC event with a different
     * what value falls through to the superclass, and so does any unmatched type.
     */
    public boolean receiveEvent(danger.app.Event anEvent)
    {
        switch (anEvent.type)
        {
            case -54:
                SpeedDialInfo.reloadFromFlash();
                return true;

            case -42:
                // The event's argument becomes the hangup event and the mode is locked; the number
                // dialled comes from the string table.
                mOneShotHangupEvent = (Event)anEvent.argument;
                mLockedOneShotMode = true;
                if (mPhoneWindow == null)
                {
                    mPhoneWindow = new PhoneWindow();
                    mPhoneWindow.show();
                }
                mPhoneWindow.DialPhoneNumber(Strings.get(-9753));
                return true;

            case -34:
                // Only requests for the provider what value registered in the constructor are
                // handled here.
                if (anEvent.what == kWhat_TelephoneService)
                {
                    IPCMessage msg = ((IPCIncoming)anEvent.argument).getMessage();
                    Bundle sender = ((IPCIncoming)anEvent.argument).getSender();
                    String cmd = msg.findString("action");
                    boolean handled = false;

                    // A missing action becomes the empty string, so the equals comparisons below
                    // are safe and the request ends up logged as unhandled.
                    if (cmd == null)
                    {
                        cmd = "";
                    }

                    // When a "number" item is present, HandleNumberIPCAction alone interprets the
                    // action, so for example "hangup" sent with a number is not handled.
                    String number = msg.findString("number");
                    if (mPhoneWindow == null)
                    {
                        mPhoneWindow = new PhoneWindow();
                        mPhoneWindow.show();
                    }

                    if (number != null)
                    {
                        handled = HandleNumberIPCAction(cmd, number, sender);
                    }
                    else if (cmd.equals("dial-voicemail"))
                    {
                        ShowPhoneMainScreen();
                        mPhoneWindow.DialVoicemail();
                        handled = true;
                    }
                    else if (cmd.equals("hangup"))
                    {
                        mPhone.HangupActiveOrAll();
                        handled = true;
                    }
                    else if (cmd.equals("hangup-all"))
                    {
                        mPhone.HangupAll();
                        handled = true;
                    }
                    else if (cmd.equals("speed-dial"))
                    {
                        // The entry is read only after findType confirms that it is present;
                        // otherwise the request stays unhandled.
                        if (msg.findType("speed-dial-entry") != 0)
                        {
                            ShowPhoneMainScreen();
                            int index = msg.findInt("speed-dial-entry");
                            mPhoneWindow.SpeedDial(index);
                            handled = true;
                        }
                    }
                    else if (cmd.equals("query-speed-dial-and-recent"))
                    {
                        // return the speed dial favorites list with labels and shortcuts
                        // as well as the phones' recent calls with labels and numbers
                        msg.addItem("results", HandleQuerySpeedDialAndRecent());
                        // The results are added to the incoming message itself as a two-element
                        // IPCMessage array built by HandleQuerySpeedDialAndRecent.
                        handled = true;
                    }
                    else if (cmd.equals("lookup"))
                    {
                        bringToForeground();
                        mPhoneWindow.show();
                        displayMiniPhoneBook();
                        handled = true;
                    }
                    else if (cmd.equals("call-log"))
                    {
                        bringToForeground();
                        mPhoneWindow.show();
                        CallLogWindow window = new CallLogWindow();
                        window.show();
                        handled = true;
                    }
                    else if (cmd.equals("set-idle-mode-text"))
                    {
                        mIdleModeText = msg.findString("idle-text");
                        // A request without "idle-text" sets the stored text to null, clearing it,
                        // and still refreshes the preview, but it counts as unhandled.
                        handled = (mIdleModeText != null);
                        updatePreviewScreen();
                    }
                    else if (cmd.equals("sim-initiated-call"))
                    {
                        // Asks the shared controller to re-poll calls before bringing the app
                        // forward.
                        PhoneController.GetPhoneController().PollCallList();
                        bringToForeground();
                        handled = true;
                    }

                    if (!handled)
                    {
                        DEBUG.p("Telephone: invalid or malformed IPC request - " + cmd);
                    }

                    // Returns true even for unhandled requests, so malformed IPC is consumed here
                    // and never reaches the superclass.
                    return true;
                }
                break ;

            case -28:
                // The event's argument is passed on to the emergency screen only when that screen
                // is first created.
                ShowEmergencyWindow((Event)anEvent.argument);
                return true;

            case kEventSIMReady:
                // SIM readiness can change the unconditional forwarding flag and the operator
                // names, so both displays are refreshed.
                UpdateCallForwardingAlert();
                updatePreviewScreen();
                return true;

            case kEventNewCall:
                NewCall((CallInfo)anEvent.argument);
                return true;

            case kEventCallLogChanged:
                CallLogChanged();
                return true;

            case -26:
                // timer events: the "unmute" one-shot or the 1 second clock
                if (anEvent.argument != null && anEvent.argument instanceof String && anEvent.argument.equals("unmute"))
                {
                    Hardware.getPhoneInterface().unmuteMicrophone();
                    UpdateCallForwardingAlert();
                    updatePreviewScreen();
                    return true;
                }
                UpdatePhoneOdometer();
                UpdateTitleBarIcons();
                return true;

            case kEventContactEdit:
            {
                // Asks the Contacts app to go to the entry whose phone field matches the number
                // string in the event.
                IPCMessage msg = new IPCMessage();
                msg.addItem("type", "goto");
                msg.addItem("queryfield", "phone");
                msg.addItem("query", (String)anEvent.argument);
                Registrar.sendMessage("Contacts", msg, null);
                return true;
            }

            case kEventContactAdd:
            {
                // The number is formatted before it fills the helper's first phone slot. The
                // in-process mini phone book is then reset, so its contact data is reloaded.
                AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(1);
                String formattedNumber = PhoneNumberFormatter.formatPhoneNumber((String)anEvent.argument);
                helper.setPhone(0, formattedNumber);
                helper.show();
                if (Settings.getBooleanValue(Telephone.INTERNAL_MINI_PHONE_BOOK_SETTING, false) == true)
                {
                    MiniPhoneBook.resetMiniPhoneBook();
                }
                return true;
            }

            case kEventContactCallInfoAdd:
            {
                CallInfo argument = (CallInfo)anEvent.argument;
                AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(1);
                // Same flow as adding a number, except the number comes from the CallInfo and that
                // CallInfo is notified when the add completes.
                String formattedNumber = PhoneNumberFormatter.formatPhoneNumber(argument.mPhoneNumber);
                helper.setPhone(0, formattedNumber);

                // Event sent to this CallInfo once the contact has been added.
                Event event = new Event(argument, 10);
                // The notification is an event of type 10 targeted at the CallInfo.
                helper.setOnAddEvent(event);

                helper.show();
                if (Settings.getBooleanValue(Telephone.INTERNAL_MINI_PHONE_BOOK_SETTING, false) == true)
                {
                    MiniPhoneBook.resetMiniPhoneBook();
                }

                return true;
            }

            case kEventRegistrationChanged:
                updatePreviewScreen();
                return true;

            case kEventOneShotReturnToSender:
                // Handles the event built for "dial-return-to-sender", sent once the one-shot call
                // completes.
                Registrar.bringToForeground((Bundle)anEvent.argument);
                return true;
        }

        return super.receiveEvent(anEvent);
    }

    /**
     * A digit selects the speed-dial entry with that index: '7' minus '0' gives 7. A space opens
     * the mini phone book. Any other key returns false, so it is not consumed.
     */
    public boolean handleLauncherMenuShortcut(char shortcut)
    {
        if (Character.isDigit(shortcut))
        {
            ShowPhoneMainScreen();

            mPhoneWindow.SpeedDial(shortcut - '0');
            return true;
        }
        else if (shortcut == ' ')   // Mini Phone Book shortcut
        {
            // The in-process book is shown at once; the external one is deferred until resume sets
            // it up.
            if (Settings.getBooleanValue(Telephone.INTERNAL_MINI_PHONE_BOOK_SETTING, false) == true)
            {
                mPhoneWindow.show();
                displayMiniPhoneBook();
            }
            else
            {
                // Show the mini phone book once the app has been resumed.
                mDisplayMiniPhoneBookOnResume = true;
            }

            return true;
        }

        return false;
    }

    /**
        handle the url scheme registered by this application.
        @param url  the phone: url to open
     */
    public void openURL(URL url)
    {
        // The file part of the URL is used as the number to put on the main screen.
        ShowPhoneMainScreen();
        mPhoneWindow.SetPhoneNumber(url.getFile());
    }

    void ShowEmergencyWindow(Event anEvent)
    {
        if (mEmergencyScreen == null)
        {
            mEmergencyScreen = new EmergencyScreen(anEvent);
        }

        mEmergencyScreen.show();
    }

    /**
     * Draws the splash bitmap, the talk-time line, the optional forwarding lines and then up to
     * three idle-text lines. A bitmap failure is swallowed so the text is still drawn.
     */
    public void renderSplashScreen(View aView, Pen aPen)
    {
        try
        {
            aPen.drawBitmap(0, 0, mSplashScreen);
        }
        catch (Exception e)
        {
        }

        Font boldOutlineFont = Font.findBoldOutlineSystemFont();
        aPen.setFont(boldOutlineFont);
        aPen.setColor(aView.getStyle().getColor(49));
        aPen.setTextOutlineColor(aView.getStyle().getColor(50));

        int lineV = 32;

        int time = mPhoneOdometer;
        String timeString = PhoneUtils.formatDurationString(time);
        aPen.drawText(4, lineV, sMe.getString(197) + timeString);

        if (mShowConditionalCallForwardingActive)
        {
            // The forwarding lines are one font height apart below the odometer line, which sits
            // at y 32.
            int fontH = boldOutlineFont.getAscent() + boldOutlineFont.getDescent();
            aPen.drawText(5, lineV + fontH,     sMe.getString(295));
            aPen.drawText(5, lineV + (2*fontH), sMe.getString(296));
        }

        // draw the idling text, bottom line first
        String []idleStrs = GetIdleModeTextLines();

        // Idle lines are drawn from slot 2 up to slot 0, skipping nulls. With slots {"Net", null,
        // "Hi"}, "Hi" sits on the bottom baseline and "Net" one line above it.
        int h = aView.getHeight();
        int bottom = h - boldOutlineFont.getDescent();

        for (int i = 2; i >= 0; --i)
        {
            if (idleStrs[i] != null)
            {
                // Each line is truncated to the view width before centering, so the width computed
                // below never exceeds the view.
                String trunc = StringUtils.truncate(idleStrs[i],
                    aView.getWidth(), boldOutlineFont, 2);
                int w = aView.getWidth();
                // Centers the line: in a 240-wide view, text 100 wide starts at x 70.
                int x = (w - boldOutlineFont.getWidth(trunc)) / 2;
                aPen.drawText(x, bottom, trunc);
                bottom -= (boldOutlineFont.getDescent() + boldOutlineFont.getAscent());

            }
        }
    }

    /**
     * Starts the one-second clock that drives the odometer and duration display, then updates the
     * title bar. Only a call whose state is 0 raises IncomingCallAlert.
     */
    private final void NewCall(CallInfo anInfo)
    {
        mTimer.start();
        UpdateTitleBarIcons();

        if (anInfo.mCallState == 0)
        {
            IncomingCallAlert.OnIncomingCall(anInfo);
        }
    }

    /**
     * Acts only when no calls remain in progress: it stops the clock, saves the odometer, clears
     * the title-bar duration and hides the forwarding lines.
     */
    private final void CallLogChanged()
    {
        if (mPhone.GetCountInProgressCalls() == 0)
        {
            mTimer.stop();
            mSettingsDB.setIntValue("odometer", mPhoneOdometer);
            UpdateTitleBarIcons();

            // we hide the call forwarding active alert on any endCall.
            mShowConditionalCallForwardingActive = false;
            updatePreviewScreen();
        }
    }

    RingToneObject GetDefaultCallRingtone()
    {
        return ToneGallery.getDefaultCallRingTone();
    }

    RingToneObject GetDefaultVMRingtone()
    {
        return ToneGallery.getDefaultVoicemailRingTone()    ;
    }

    //
    // Phone odometer.
    //
    int GetPhoneOdometer()
    {
        return mPhoneOdometer;
    }

    /**
     * Saves the zero at once, so a later constructor load starts from zero too.
     */
    void ResetPhoneOdometer()
    {
        mPhoneOdometer = 0;
        mSettingsDB.setIntValue("odometer", mPhoneOdometer);
        updatePreviewScreen();
    }

    /**
     * Holds a single listener; a new event replaces the old one, and null stops the notifications.
     */
    void SetOdometerUpdateEvent(Event anEvent)
    {
        mOdometerUpdateEvent = anEvent;
    }

    // voicemail label from the SIM, or the default string when there is none
    String GetVMAlphaTag()
    {
        // Falls back to string 80 when the SIM label is null or empty.
        String tag = danger.system.Hardware.getPhoneInterface().getVoiceMailNumberAlphaTag();

        if (tag == null || tag.length() == 0)
        {
            return (sMe.getString(80));
        }

        return (tag);
    }

    boolean IsInOneShotCallMode() { return (mOneShotHangupEvent != null); }
    /**
     * Locked mode counts only while a hangup event is still pending.
     */
    boolean IsInLockedOneShotCallMode() { return (mLockedOneShotMode && mOneShotHangupEvent != null); }

    /**
     * Sends a copy of the stored event and then clears it, so completion fires at most once per
     * one-shot call.
     */
    void OneShotCallModeComplete()
    {
        if (mOneShotHangupEvent != null)
        {
            new Event(mOneShotHangupEvent).sendToTarget();
            mOneShotHangupEvent = null;
        }
    }

    /**
     * Hiding the previous alert before replacing it keeps at most one of these alerts tracked and
     * visible.
     */
    void ShowHoldAlert()
    {
        if (mHoldResumeDialog != null)
        {
            mHoldResumeDialog.hide();
        }

        mHoldResumeDialog = getAlert(276, null);
        mHoldResumeDialog.show();
    }

    void ShowResumeAlert()
    {
        if (mHoldResumeDialog != null)
        {
            mHoldResumeDialog.hide();
        }

        mHoldResumeDialog = getAlert(277, null);
        mHoldResumeDialog.show();
    }

    void ShowConferencingAlert()
    {
        if (mHoldResumeDialog != null)
        {
            mHoldResumeDialog.hide();
        }

        mHoldResumeDialog = getAlert(280, null);
        mHoldResumeDialog.show();
    }

    /**
     * Safe to call when no alert is showing; the reference is always cleared.
     */
    void DismissHoldResumeAlert()
    {
        if (mHoldResumeDialog != null)
        {
            mHoldResumeDialog.hide();
        }

        mHoldResumeDialog = null;
    }

    /**
     * Error alerts are not stored in mHoldResumeDialog, so DismissHoldResumeAlert does not close
     * them.
     */
    void ShowHoldErrorAlert()
    {
        AlertWindow window = getAlert(278, null);
        window.show();
    }

    void ShowResumeErrorAlert()
    {
        AlertWindow window = getAlert(279, null);
        window.show();
    }

    void ShowConferencingErrorAlert()
    {
        AlertWindow window = getAlert(281, null);
        window.show();
    }


    /**
     * Stays set until the last call ends in CallLogChanged.
     */
    void ShowConditionalCallForwardingActive()
    {
        mShowConditionalCallForwardingActive = true;
        updatePreviewScreen();
    }

    /**
     * Returns false for unknown actions, which receiveEvent then logs. The sender bundle is used
     * only by "dial-return-to-sender".
     */
    private final boolean HandleNumberIPCAction(String aCmd, String aNumber, Bundle aBundle)
    {
        boolean  r = false;
        if (aCmd.equals("dial"))
        {
            ShowPhoneMainScreen();
            mPhoneWindow.DialPhoneNumber(aNumber);
            r = true;
        }
        else if (aCmd.equals("dial-show-pad"))
        {
            ShowPhoneMainScreen();
            mPhoneWindow.ShowDialPad();
            mPhoneWindow.DialPhoneNumber(aNumber);
            r = true;
        }
        else if (aCmd.equals("dial-return-to-sender"))
        {
            // dial a number and then return to the appropriate app based on the
            // bundle identifier

            ShowPhoneMainScreen();
            mPhoneWindow.DialPhoneNumber(aNumber);
            // Unlocked one-shot mode: IsInOneShotCallMode becomes true but
            // IsInLockedOneShotCallMode stays false, and completion brings the sender back to the
            // foreground.
            mOneShotHangupEvent = new Event(this, kEventOneShotReturnToSender, 0, 0, aBundle);
            mLockedOneShotMode = false;
            r = true;
        }
        else if (aCmd.equals("show"))
        {
            ShowPhoneMainScreen();
            mPhoneWindow.SetPhoneNumber(aNumber);
            r = true;
        }
        else if (aCmd.equals("show-from-chooser"))
        {
            // used for the contact select dialog: show the number and play the
            // tone of its last digit

            ShowPhoneMainScreen();
            mPhoneWindow.SetPhoneNumber(aNumber, true);
            // An empty number plays no tone; for "5551234" the tone is for '4'. This path plays
            // the tone synchronously and does not mute the microphone.
            if (aNumber.length() > 0)
            {
                char c = PhoneUtils.convertCharToNumber(aNumber.charAt(aNumber.length() -1));
                if ((int)c != 0)
                {
                    AudioManager.playDTMFTone(c, kLocalDTMFToneLengthMS, kLocalDTMFToneGapMS, kLocalDTMFToneVolume);
                }
            }
            r = true;
        }

        return r;
    }

    /**
     * Builds two messages: slot 0 holds parallel speed-dial label, shortcut and icon arrays, and
     * slot 1 holds parallel recent-call label, number and icon arrays. An array is null when there
     * are no entries.
     */
    IPCMessage[] HandleQuerySpeedDialAndRecent()
    {
        IPCMessage speedDial = new IPCMessage();
        IPCMessage recentCall = new IPCMessage();
        SpeedDialInfo[] infos = SpeedDialInfo.GetInfos();

        // figure out how many speed dial entries there are
        int i, size = 0;
        // Counting the non-null slots first lets the arrays be sized exactly. If slots 2 and 5 of
        // 10 are filled, size is 2 and they land at indexes 0 and 1.
        for (i = 0; i < infos.length; ++i)
        {
            if (infos[i] != null)
            {
                ++size;
            }
        }

        String[] labels = null;
        int [] shortcuts = null;
        int[] icons = null;

        // if there are any speed dial entries then set up to return them
        if (size > 0)
        {
            int j = 0;
            labels = new String[size];
            shortcuts = new int[size];
            icons = new int[size];

            // dump data items into local arrays
            for (i = 0; i < infos.length; ++i)
            {
                if (infos[i] != null)
                {
                    labels[j] = infos[i].mFavoriteLabel;
                    shortcuts[j] = infos[i].mShortcut;
                    // Voicemail entries get icon -5030; every other entry gets 0.
                    icons[j] = (infos[i].IsVoiceMailEntry()) ? -5030 : 0;
                    ++j;
                }
            }
        }

        speedDial.addItem("speedDialLabels", labels); // array of (String)
        speedDial.addItem("speedDialShortcuts", shortcuts); // array of (int)
        speedDial.addItem("speedDialIcons", icons);

        // get the unique recent calls lists and end up with these parallel
        // string, number, icon lists.
        java.util.Vector recentCallNames = new java.util.Vector();
        java.util.Vector recentCallNumbers = new java.util.Vector();
        java.util.Vector recentIcons = new java.util.Vector();
        String[] recentCallNamesArray = null;
        String[] recentCallNumbersArray = null;
        int[] recentIconsArray = null;

        // Fills the three vectors as parallel lists of names, numbers and Integer icons.
        CallLog.GetUniqueRecentCalls(recentCallNames, recentCallNumbers, recentIcons);

        // only convert the lists when all of them are present
        if (recentCallNames != null && recentCallNumbers != null && recentIcons != null)
        {
            // verify the lists exist
            if (recentCallNames == null
                || (recentCallNumbers == null && recentIcons == null))
            {
                throw (new RuntimeException("Invalid recent call data."));
            }

            // all arrays must be the same size if they exist
            if ((recentCallNames.size() != recentCallNumbers.size())
                || (recentCallNumbers.size() != recentIcons.size()))
            {
                // A length mismatch throws a RuntimeException out through receiveEvent, and no
                // results are added.
                throw (new RuntimeException("Invalid recent call data."));
            }

            int listSize = recentCallNames.size();

            // only create arrays if we have work to do
            if (listSize > 0)
            {
                // initialize our arrays
                recentCallNamesArray = new String[listSize];
                recentCallNumbersArray = new String[listSize];
                recentIconsArray = new int[listSize];

                // copy from the vectors to the arrays
                for (i = 0; i < listSize; i++)
                {
                    recentCallNamesArray[i] = (String)(recentCallNames.elementAt(i));
                    recentCallNumbersArray[i] = (String)(recentCallNumbers.elementAt(i));
                    // Icons are stored in the vector as Integer objects and unboxed here.
                    recentIconsArray[i] = ((Integer)(recentIcons.elementAt(i))).intValue();
                }
            }
        }

        recentCall.addItem("recentLabels", recentCallNamesArray);
        recentCall.addItem("recentNumbers", recentCallNumbersArray);
        recentCall.addItem("recentIcons", recentIconsArray);

        IPCMessage[] results = new IPCMessage[2];
        results[0] = speedDial;
        results[1] = recentCall;
        return results;
    }

    /**
     * Picks the call whose duration is shown. A multi-party call is used unless it is absent or in
     * state 3. In that case the last in-progress call in state 2 wins. Failing that, the first
     * in-progress call is used if its state is not 0. A state-3 multi-party call is kept when no
     * call is in state 2. With no choice the display is cleared with null.
     */
    private final void UpdateTitleBarIcons()
    {
        BaseCall c = mPhone.GetMultiPartyCall();
        if ((c == null) || (c.mCallState == 3))
        {
            Vector calls = mPhone.GetInProgressCalls();
            int numCalls = calls.size();

            for (int i=0; i<numCalls; i++)
            {
                // bias time on connected call
                CallInfo info = (CallInfo)calls.elementAt(i);
                if (info != null && info.mCallState == 2)
                {
                    c = info;
                }
            }

            // otherwise, fall back to the first one
            if (c == null && numCalls > 0)
            {
                CallInfo info = (CallInfo)calls.elementAt(0);
                if (info.mCallState != 0)
                {
                    c = info;
                }
            }
        }

        if (c != null)
        {
            danger.ui.NotificationManager.phoneCallDurationChanged(c.GetDurationAsStringShort());
        }
        else
        {
            danger.ui.NotificationManager.phoneCallDurationChanged(null);
        }
    }

    protected void UpdateCallForwardingAlert()
    {
        // The forwarding icon is visible exactly while the unconditional forwarding flag is set.
        boolean isVisible = Hardware.getPhoneInterface().getForwardUnconditionalFlag();
        danger.ui.NotificationManager.setPendingIconVisible("call-forwarding", isVisible);
    }

    /**
     * Counts only while a call is in progress, refreshing the preview and notifying the listener
     * on each tick.
     */
    protected void UpdatePhoneOdometer()
    {
        if (mPhone.GetCountInProgressCalls() > 0)
        {
            mPhoneOdometer++;
            updatePreviewScreen();
        if (mOdometerUpdateEvent != null)
        {
            new Event(mOdometerUpdateEvent).sendToTarget();
        }
        }
    }

    String[] GetIdleModeTextLines()
    {
        Phone phone = Hardware.getPhoneInterface();
        String s3gppNetwork = phone.getOperatorAlpha();
        String sSPN = phone.getSPN();
        boolean isSPNEnabled = phone.isSIMServiceActivated(16);
        boolean isSearchingMode = (phone.getRegistrationStatus() == 1);
        boolean isManualMode = !phone.isOperatorSelectAutomatic();
        boolean isEmergencyCallsOnly = (phone.getRegistrationStatus() == 2);

        String []strs = new String[3];

        // Determine what to show where.
        if (s3gppNetwork != null && sSPN != null
            && isSPNEnabled == true
            && isSearchingMode == false
            && s3gppNetwork.equals(sSPN) == false)
        {
            strs[0] = s3gppNetwork;
            strs[1] = sSPN;
        }
        else if (sSPN != null && isSPNEnabled == true)
        {
            strs[0] = sSPN;
        }
        else
        {
            strs[0] = s3gppNetwork;
        }

        // Special cases which override everything, except user-defined idle mode text.
        if (isEmergencyCallsOnly)
        {
            strs[0] = getString(289);
        }

        // If in manual mode, append that to the first line.
        if (isManualMode)
        {
            String noServiceStr = getString(288);
            if (strs[0] == null)
            {
                strs[0] = noServiceStr;
            }
            else
            {
                // In manual mode, string 288 is joined to the existing first line with a single
                // space.
                strs[0] = new StringBuffer().append(strs[0]).append(' ').append(noServiceStr).toString();
            }
        }

        // Put the idle mode text on the first free line.
        if (mIdleModeText != null && mIdleModeText.length() > 0)
        {
            if (strs[0] == null)
            {
                strs[0] = mIdleModeText;
            }
            else if (strs[1] == null)
            {
                strs[1] = mIdleModeText;
            }
            else
            {
                strs[2] = mIdleModeText;
            }
        }

        return strs;
    }

    /**
     * Unmutes the two feedback IDs that QuietAudioFeedbackForMainScreen mutes.
     */
    private final void RestoreAudioFeedback()
    {
        getFrontWindow();

        // take off the quiet state of the sound manager if a secondary window is visible
        Meta.unmuteID(1879048216);
        Meta.unmuteID(1879048217);
    }

    /**
     * Applies only while no secondary window is shown: it mutes one pair of feedback IDs and
     * unmutes the other.
     */
    private final void QuietAudioFeedbackForMainScreen()
    {
        // if a secondary window is not shown then select the appropriate
        // feedback settings for the main screen.

        getFrontWindow();

        if (!sSecondaryShow)
        {
            // quiet the sounds restored by RestoreAudioFeedback
            Meta.muteID(1879048216);
            Meta.muteID(1879048217);

            Meta.unmuteID(1879048218);
            Meta.unmuteID(1879048219);
        }
    }

    /**
     * Brings the app forward and hides windows from the top down until the phone window is
     * reached. A please-wait dialog stops the loop and stays on top. The loop relies on each hide
     * changing the front window.
     */
    void ShowPhoneMainScreen()
    {
        if (mPhoneWindow == null)
        {
            mPhoneWindow = new PhoneWindow();
        }

        bringToForeground();

        Window frontWindow = getFrontWindow();
        while (frontWindow != null && frontWindow != mPhoneWindow)
        {
            if (frontWindow != mPleaseWaitDialog)
            {
                frontWindow.hide();
            }
            else
            {
                break;
            }

            frontWindow = getFrontWindow();
        }

        // only show the phone window when no please-wait dialog is pending

        if (mPleaseWaitCount <= 0)
        {
            // While a please-wait dialog is pending, the phone window is left hidden; its pane
            // state is refreshed either way.
            mPhoneWindow.show();
        }

        mPhoneWindow.mPrimaryPane.StateChanged();
    }

    void StartPleaseWait()
    {
        mPleaseWaitCount++;

        // The dialog is created in the constructor, so these calls rely on construction having
        // finished.
        mPleaseWaitDialog.show();
    }

    void StopPleaseWait()
    {
        mPleaseWaitCount--;

        if (mPleaseWaitCount <= 0)
        {
            // Clamping keeps extra StopPleaseWait calls from driving the count negative and
            // blocking the phone window later.
            mPleaseWaitCount = 0;

            mPleaseWaitDialog.hide();
        }
    }

    /**
     * Each display method routes by the setting: it calls the in-process class directly or sends a
     * "display" IPC message.
     */
    static void displayMiniPhoneBook()
    {
        if (Settings.getBooleanValue(INTERNAL_MINI_PHONE_BOOK_SETTING, false) == true)
        {
            MiniPhoneBook.displayMiniPhoneBook();
        }
        else
        {
            IPCMessage msg = new IPCMessage();
            msg.addItem("action", "display");
            Registrar.sendMessage("MiniPhoneBook", msg, null);
        }
    }

    static void displayMiniPhoneBook(String searchString)
    {
        if (Settings.getBooleanValue(INTERNAL_MINI_PHONE_BOOK_SETTING, false) == true)
        {
            MiniPhoneBook.displayMiniPhoneBook(searchString);
        }
        else
        {
            IPCMessage msg = new IPCMessage();
            msg.addItem("action", "display");
            msg.addItem("searchString", searchString);
            Registrar.sendMessage("MiniPhoneBook", msg, null);
        }
    }

    static void displayMiniPhoneBookOnKeypress(char c)
    {
        if (Settings.getBooleanValue(INTERNAL_MINI_PHONE_BOOK_SETTING, false) == true)
        {
            MiniPhoneBook.displayMiniPhoneBookOnKeypress(c);
        }
        else
        {
            IPCMessage msg = new IPCMessage();
            msg.addItem("action", "display");
            // The pressed key becomes a one-character search string.
            msg.addItem("searchString", String.valueOf(c));     // convert char to simple string
            Registrar.sendMessage("MiniPhoneBook", msg, null);
        }
    }
    
    /**
     * The repeating one-second timer is created here but is started only by NewCall. The odometer
     * falls back to 0 when the settings lookup throws. The forwarding pending icon is registered
     * before UpdateCallForwardingAlert sets its visibility, and the main-screen audio feedback is
     * applied last.
     */
    public Telephone()
    {
        // the static reference for this instance
        sMe = this;
        mFont = Font.findBoldSystemFont();
        mIcon_Small = getBitmap(-1005);
        mSplashScreen = getBitmap(-1006);

        // repeating 1 second timer
        mTimer = new Timer(1000, true, this);

        // Registering for new-call and call-log events routes the controller's notifications back
        // through receiveEvent.
        mPhone = PhoneController.GetPhoneController();
        mPhone.RegisterForNewCallEvent(this, kEventNewCall);
        mPhone.RegisterForCallLogChangedEvent(this, kEventCallLogChanged);

        // register for the phone URL handler
        Registrar.registerURLSchemeHandler("phone:");
       
        // register as data provider
        Registrar.registerProvider("telephone", this, kWhat_TelephoneService);

        // Set the odometer from checkpointed Settings data.
        mSettingsDB = new SettingsDB("Phone", false);
        // A missing or unreadable "odometer" value throws SettingsDBException, which is caught so
        // the count starts at zero.
        try
        {
        mPhoneOdometer = mSettingsDB.getIntValue("odometer");
        }
        catch (SettingsDBException e)
        {
            mPhoneOdometer = 0;
        }

        // Registration changes and SIM readiness arrive as kEventRegistrationChanged and
        // kEventSIMReady.
        Hardware.getPhoneInterface().registerForUnsolicited("+CREG", this, kEventRegistrationChanged);
        Hardware.getPhoneInterface().registerForSIMReady(this, kEventSIMReady);

        mPleaseWaitDialog = new PleaseWaitDialog();

        danger.ui.NotificationManager.registerPendingIcon("call-forwarding", Bitmaps.get(-1178), Bitmaps.get(-1179));
        UpdateTitleBarIcons();
        UpdateCallForwardingAlert();

        // Setup to receive the preferences changed event
        EventManager.registerForPreferencesChangedEvent(this);

        QuietAudioFeedbackForMainScreen();
    }
}
