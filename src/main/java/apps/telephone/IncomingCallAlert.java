/*
 * Shows the dialog for a ringing call and plays the ring or call-waiting tone, keeping a single
 * active alert in static fields. OnIncomingCall builds the alert and posts it at once if the
 * ringtone is ready or another call is in progress. Otherwise kCmd_CallInfoChanged posts it once
 * the ringtone becomes valid. StopNotification hides the alert, stops the sound and clears the
 * static state; it runs on answer, refusal, a missed call and other call-state changes.
 */
package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.VolumeManager;
import danger.internal.PhoneUtils;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.util.DEBUG;

/*package*/class IncomingCallAlert extends CallDialog
implements Resources {

    /**
     * The alert now showing or waiting to post, null after StopNotification. Only this instance
     * responds to the mute checks and to the delayed start.
     */
    static IncomingCallAlert sAlert;
    /**
     * Whether key guard was on when the call arrived, so it is restored after a refused or missed
     * call.
     */
    static boolean sWasInKeyGuard;
    static boolean sAlertPosted;
    /**
     * Set when CheckMuteRinger muted channel 1, so StopRinger unmutes only what it muted itself.
     */
    static boolean sDidPriorityMute;
    static RingToneObject sPlayingRingtone;

    static final int kDialogKindUninitialized = 0;
    static final int kDialogKindNormal = 0;
    static final int kDialogKindCallWaiting = 1;
    /**
     * Normal plays the ringtone; the other kinds use the call-waiting tone.
     */
    static final int kDialogKindWaitingMustDrop = 1<<1;

    static final int kWidthButton = 150;
    static final int kPad = 2;
    /**
     * Milliseconds after posting before the ringer may be muted.
     */
    static final int kMuteRingerTimeout = 3000;

    protected static final int TOP_MARGIN = 4;
    protected static final int LEFT_MARGIN = 10;
    protected static final int RIGHT_MARGIN = 8;
    protected static final int BOTTOM_MARGIN = 3;

    static final int kCmd_Answer = 0;
    static final int kCmd_SendToVoicemail = 1;
    static final int kCmd_CallInfoChanged = 2;
    static final int kCmd_CallTerminated = 3;

    CallInfo mInfo;
    SystemTimer mMuteRingerTimer;
    int mDialogKind;
    /**
     * Collects digits, * and # typed during the alert; pressing space sends them as an in-call MMI
     * string and starts a new buffer.
     */
    StringBuffer mMMIBuffer;
/*============================*/

    private final void CallInfoChanged() {
        UpdateFromCallInfo(mInfo);
    }

    /**
     * If the controller cannot answer without dropping a call, the kind is must-drop. More than
     * one call in progress makes it call waiting; otherwise it is normal. The buttons are
     * retitled, resized and reflowed only when the kind changes.
     */
    private final void UpdateDialogKind() {
        int saveKind = mDialogKind;
        PhoneController pc = PhoneController.GetPhoneController();

        if (!pc.CanAnswerWithoutDropping()) {
            mDialogKind = kDialogKindWaitingMustDrop;
        }
        else {
            int x = pc.GetCountInProgressCalls();
            if (x > 1) {
                mDialogKind = kDialogKindCallWaiting;
            }
            else {
                mDialogKind = kDialogKindNormal;
            }
        }

        if (saveKind != mDialogKind) {
            switch (mDialogKind) {
            case kDialogKindNormal:
                mButton1.setTitle(Telephone.sMe.getString(165));
                mButton2.setTitle(Telephone.sMe.getString(167));
                break;
            case kDialogKindCallWaiting:
                mButton1.setTitle(Telephone.sMe.getString(166));
                mButton2.setTitle(Telephone.sMe.getString(167));
                break;
            case kDialogKindWaitingMustDrop:
                mButton1.setTitle(Telephone.sMe.getString(
                    282));
                mButton2.setTitle(Telephone.sMe.getString(
                    283));
                break;
            }

            mButton1.calcSize();
            mButton2.calcSize();
            reflowFrameButtons();
            invalidate();
        }
    }

    /**
     * Acts only for the current alert and only after the timer expires. It mutes channel 1 once
     * and records this for StopRinger.
     */
    private final void CheckMuteRinger() {
        if (sAlert != this)
            return;

        if (mMuteRingerTimer.hasExpired()) {
            if (!VolumeManager.isMuted(1)) {
                // Mute the ringer once the timeout has passed.
                //
                DEBUG.p("IncomingCallAlert: Muting priority/foreground");
                VolumeManager.mute(1);
                sDidPriorityMute = true;
            }
        }
    }

    public String getSleepScreenMessage()
    {
        return "";
    }

    public void hide() {
        PhoneController pc = PhoneController.GetPhoneController();
        pc.UnregisterForCallTerminatedEvent(this);
        super.hide();
    }

    public boolean receiveEvent(Event e) {
        switch(e.type) {
        case -10:
        case -6:
            CheckMuteRinger();
            break;

        // Before the mute timeout runs out, an event whose what is -3 is consumed here and not
        // passed to the dialog.
        case -7:
            CheckMuteRinger();
            if (e.what == -3 && !mMuteRingerTimer.hasExpired()) {
                return true;
            }
            break;

        case kCmd_Answer:
            // The user answers the incoming phone call.
            //
            StopNotification();
            // The notification is stopped first, so the ringer is silent before the call is
            // answered.
            PhoneController.GetPhoneController().Answer(mInfo);
            SysApp.keyGuardModeHandleIncomingPhoneCall();
            Telephone.sMe.ShowPhoneMainScreen();
            break;

        case kCmd_SendToVoicemail:
            // The user declines incoming phone call, sent it to voicemail.
            //
            StopNotification();
            mInfo.RefuseCall();
            if (sWasInKeyGuard) {
                SysApp.enterKeyGuardMode();
            }
            break;

        case kCmd_CallInfoChanged:
            // The notification waits until the ringtone is valid, so it can start here on a later
            // change, with the caller's details that came with it.
            if (sAlert == this &&
                !sAlertPosted && mInfo.mRingToneValid) {
                CallInfoChanged();
                StartNotification();
                break;
            }

            // After posting, each change is handled by call state: 5 stops the alert and reports a
            // missed call, 0 refreshes the details, and any other state stops the notification.
            if (mInfo.mCallState == 5) {
                StopNotification();
                if (sWasInKeyGuard) SysApp.enterKeyGuardMode();
                MissedCallAlert.OnMissedCall(mInfo);
                break;
            }

            if (mInfo.mCallState == 0) {
                CallInfoChanged();
                break;
            }

            StopNotification();
            break;

        case kCmd_CallTerminated:
            // One of the calls has terminated.
            //
            if ((CallInfo)(e.argument) != mInfo) {
                // Another call ended, so whether this call can be answered without dropping is
                // checked again.
                UpdateDialogKind();
            }
            return true;
        }

        return super.receiveEvent(e);
    }

    public boolean eventKeyDown(char key, Event e)
    {
        key = PhoneUtils.mapCharDTMFServices(key);

        if ((key >= '0' && key <= '9') || key == '*' || key == '#') {
            mMMIBuffer.append(key);
        }
        else if (key == ' ') {
            PhoneController.GetPhoneController().ExecuteInCallMMIString(
                mMMIBuffer.toString());
            mMMIBuffer = new StringBuffer();
        }

        return super.eventKeyDown(key, e);
    }

    /**
     * Ignored during registration. Any earlier alert is stopped before this one replaces it.
     */
    static void OnIncomingCall(CallInfo info) {
        if (SysApp.isInRegistration()) {
            DEBUG.p("Phone app: Phone is ringing, but user is in Registration: " +
                "ignoring");
            return;
        }
        StopNotification();
        EndedCallAlert.DismissAlert();

        sWasInKeyGuard = SysApp.inKeyGuardMode();
        sAlert = new IncomingCallAlert(info);

        sAlertPosted = false;
        // A normal call with no valid ringtone yet waits for kCmd_CallInfoChanged to start.
        if (info.mRingToneValid || sAlert.mDialogKind != kDialogKindNormal) {
            StartNotification();
        }
    }

    /**
     * Does nothing when there is no alert, so calling it repeatedly is harmless.
     */
    static void StopNotification() {
        if (sAlert != null) {
            sAlert.mInfo.UnregisterForChangedEvent(sAlert);
            sAlert.hide();

            StopRinger();

            sAlertPosted = false;
            sAlert = null;
        }
    }

    static void StopRinger() {
        if (sPlayingRingtone != null) {
            Meta.stop(sPlayingRingtone);
            sPlayingRingtone = null;
        }
        if (sDidPriorityMute) {
            DEBUG.p("IncomingCallAlert: Unmuting priority/foreground");
            sDidPriorityMute = false;
            VolumeManager.unmute(1);
        }
        CallWaitingTonePlayer.Stop();
    }

    /**
     * sAlertPosted limits this to one start per alert, and sAlert must be non-null. The mute timer
     * starts when the alert is posted.
     */
    static void StartNotification() {
        if (!sAlertPosted) {
            SysApp.activateBacklightEvenInKeyguard();

            sAlertPosted = true;
            sAlert.mMuteRingerTimer = new SystemTimer(kMuteRingerTimeout);

            if (sAlert.mDialogKind == kDialogKindNormal) {
                sPlayingRingtone = sAlert.mInfo.mRingTone;

                // Falls back to a built-in ringtone when the call's tone is not installed. The
                // tone loops until StopRinger.
                if (!Meta.isInstalled(sPlayingRingtone)) {
                    sPlayingRingtone = new RingToneObject(
                        1879048392);
                }
                Meta.setLoop(sPlayingRingtone, true);
                Meta.play(sPlayingRingtone, -1, 1);
            }
            else {
                // call waiting.
                CallWaitingTonePlayer.Start();
            }
            sAlert.show(1);
        }
    }

    private final void initFields() {
        mMMIBuffer = new StringBuffer();
    }

    /**
     * Starts as Normal so UpdateDialogKind retitles the buttons only if another kind applies. It
     * then registers for change and termination events and fills in the caller's details.
     */
    IncomingCallAlert(CallInfo info) {
        super(Telephone.sMe.getString(161));
        initFields();
        mInfo = info;
        Init(Telephone.sMe.getString(165),
             Telephone.sMe.getString(167),
             true, true);

        mButton1.setBitmap(PhoneBitmaps.Get(
            299));

        mDialogKind = kDialogKindNormal;
        UpdateDialogKind();

        mInfo.RegisterForChangedEvent(this, kCmd_CallInfoChanged);

        PhoneController pc = PhoneController.GetPhoneController();
        pc.RegisterForCallTerminatedEvent(this, kCmd_CallTerminated);

        CallInfoChanged();
    }
}
