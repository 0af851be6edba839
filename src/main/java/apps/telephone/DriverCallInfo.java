package apps.telephone;

import danger.util.DEBUG;

/** One call as a +CLCC line gives it: index, direction, state, mode, conference flag and number. */
class DriverCallInfo
{
    public int index;           // 1-based line
    public boolean isMT;        // incoming
    public int state;           // 0 active, 1 held, 2 dialing, 3 alerting, 4 incoming, 5 waiting
    public int mode;            // 0 voice
    public boolean isMpty;
    public String number;       // null when absent, empty or restricted

    DriverCallInfo()
    {
    }

    /** Parses "+CLCC: idx,dir,stat,mode,mpty[,"number",type]"; null when the line does not parse. */
    static DriverCallInfo NewFromCLCCLine(String line)
    {
        int colon = line.indexOf(':');
        if (colon < 0)
            return null;
        String rest = line.substring(colon + 1).trim();
        String number = null;
        int quote = rest.indexOf('"');
        int type = 0;
        if (quote >= 0)
        {
            int end = rest.indexOf('"', quote + 1);
            if (end < 0)
                return null;
            number = rest.substring(quote + 1, end);
            int comma = rest.indexOf(',', end);
            if (comma >= 0)
            {
                try
                {
                    type = Integer.parseInt(rest.substring(comma + 1).trim());
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
            rest = rest.substring(0, quote);
        }
        String[] fields = rest.split(",");
        if (fields.length < 5)
            return null;
        DriverCallInfo dci = new DriverCallInfo();
        try
        {
            dci.index = Integer.parseInt(fields[0].trim());
            dci.isMT = Integer.parseInt(fields[1].trim()) == 1;
            dci.state = Integer.parseInt(fields[2].trim());
            dci.mode = Integer.parseInt(fields[3].trim());
            dci.isMpty = Integer.parseInt(fields[4].trim()) == 1;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        // a number needs a type; text such as "Number presentation restricted." has none
        if (number != null && number.length() > 0 && type != 0)
            dci.number = (type == 145 && number.charAt(0) != '+') ? "+" + number : number;
        return dci;
    }

    /** Self-test: logs each field that differs from the expected value. */
    void Verify(int index, boolean isMT, int state, String number)
    {
        if (this.index != index)
            DEBUG.p("FAIL: index " + this.index + " != " + index);
        if (this.isMT != isMT)
            DEBUG.p("FAIL: isMT " + this.isMT + " != " + isMT);
        if (this.state != state)
            DEBUG.p("FAIL: state " + this.state + " != " + state);
        if (number == null ? this.number != null : !number.equals(this.number))
            DEBUG.p("FAIL: number " + this.number + " != " + number);
    }
}
