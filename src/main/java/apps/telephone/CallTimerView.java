package apps.telephone;

import danger.internal.PhoneUtils;
import danger.ui.Font;
import danger.ui.StaticText;

/** The elapsed time of a call, as "MMM:SS"; refreshed by its pane on each pulse. */
class CallTimerView extends StaticText
{
    CallTimerView(Font font)
    {
        super(PhoneUtils.formatDurationString(0), font);
    }

    /** Shows the call's duration so far (its length once it has ended). */
    void UpdateTimerText(BaseCall info)
    {
        String s = info.GetDurationAsString();
        if (!s.equals(getText()))
            setText(s);
    }

    /** The pane calls UpdateTimerText after each pulse, so there is nothing to do here. */
    public boolean eventPeriodicPulse(int pulses)
    {
        return false;
    }
}
