/*
 * Defines a block of int codes for the telephone app as constants in an interface, so any class
 * that implements it can use the names unqualified. Each field is implicitly public, static and
 * final.
 */
package apps.telephone;

public interface TelephoneEvents {

    /**
     * Base of the block: each later code adds a fixed offset, giving 24 consecutive values from
     * 32768 through 32791. A new code should take the next offset, 24, so values stay unique;
     * reusing an offset would make two names indistinguishable to a receiver.
     */
    int kEventDeleteConfirmed                   = 32768;
    int kEventClearNegativeConfirmed            = kEventDeleteConfirmed + 1;
    int kEventClearConfirmed                    = kEventDeleteConfirmed + 2;
    int kEvent_SetACMMaxDialog_Done             = kEventDeleteConfirmed + 3;
    int kEventClearACMClicked                   = kEventDeleteConfirmed + 4;
    int kEventSetMaxACMClicked                  = kEventDeleteConfirmed + 5;
    int kEventEditNumberClicked                 = kEventDeleteConfirmed + 6;
    int kEventResetCallTime                     = kEventDeleteConfirmed + 7;
    int kEvent_EnterPhoneNumberDone             = kEventDeleteConfirmed + 8;
    int kEventWaitPromptCancel                  = kEventDeleteConfirmed + 9;
    int kEventWaitPromptOK                      = kEventDeleteConfirmed + 10;
    int kEventClearACM_PIN2_Canceled            = kEventDeleteConfirmed + 11;
    int kEventClearACM_PIN2_Entered             = kEventDeleteConfirmed + 12;
    int kEventPhoneUITweakDone                  = kEventDeleteConfirmed + 13;
    int kEventSettingsCallForwardingConfirmed   = kEventDeleteConfirmed + 14;
    int kEvent_SettingsGeneral                  = kEventDeleteConfirmed + 15;
    int kEvent_SettingsCallForwarding           = kEventDeleteConfirmed + 16;
    int kEvent_SettingsRingtones                = kEventDeleteConfirmed + 17;
    int kEvent_SettingsSpeedDial                = kEventDeleteConfirmed + 18;
    int kEvent_SettingsAoC                      = kEventDeleteConfirmed + 19;
    int kEvent_Done                             = kEventDeleteConfirmed + 20;
    int kEventDiscardMenu                       = kEventDeleteConfirmed + 21;
    int EVENT_CANCEL                            = kEventDeleteConfirmed + 22;
    /**
     * Highest offset in use is 23, i.e. 32791.
     */
    int kEventFactoryResetOK                    = kEventDeleteConfirmed + 23;
}
