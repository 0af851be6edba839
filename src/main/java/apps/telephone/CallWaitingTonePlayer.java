package apps.telephone;

import danger.system.Hardware;
import danger.util.DEBUG;

//! Forwards methods to class that takes care of playing or not Waiting audio depending on the
//! hardware type
class CallWaitingTonePlayer
{
    ///Starts call waiting tone, implementation depends on hardware type
    static void Start()
    {
        // Start and Stop test the same feature, so Stop reaches the player that Start used as long
        // as the answer does not change.
        if (Hardware.getPhoneInterface().doesRadioSupportFeature(8))
        {
            PhoneSpeakerCallWaitingTonePlayer.Start();
        }
        else 
        {
            DEBUG.p("+EffectsSpeakerCallWaitingTonePlayer");
            EffectsSpeakerCallWaitingTonePlayer.Start();
        }
    }
    

    ///Stops call waiting tone, implementation depends on hardware type
    static void Stop()
    {
        // Must pick the same player as Start.
        if (Hardware.getPhoneInterface().doesRadioSupportFeature(8))
        {
            PhoneSpeakerCallWaitingTonePlayer.Stop();
        }
        else
        {
            DEBUG.p("-EffectsSpeakerCallWaitingTonePlayer");
            EffectsSpeakerCallWaitingTonePlayer.Stop();
        }
    }
};
