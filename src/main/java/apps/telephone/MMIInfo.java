/*
 * Parses MMI-style dial strings into MMIInfo records. A valid code has a '*', '#', '*#', '##' or
 * '**' prefix, a two- or three-digit service code, optional '*'-introduced supplementary info, and
 * a closing '#'. ProcessMMI reads one code from the front of a string into a caller-supplied
 * record and returns the unconsumed tail; on any mismatch it returns the input unchanged with mSC
 * null. SplitMMICodes repeats that on each tail, collecting successful records into a Vector until
 * parsing fails or the string is used up. ParseSI splits the supplementary info on '*' into up to
 * three parts, and SelfTest exercises both entry points.
 */
package apps.telephone;

import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

class MMIInfo
{
    /**
     * Service-code strings; each is two or three digits, the only lengths ProcessMMI accepts for
     * mSC.
     */
    public static String kSC_Password = "03";
    public static String kSC_PIN = "04";
    public static String kSC_PIN2 = "042";
    public static String kSC_PUK = "05";
    public static String kSC_PUK2 = "052";
    public static String kSC_CLIP = "30";
    public static String kSC_CLIR = "31";
    public static String kSC_CallWaiting = "43";
    public static String kSC_CFUnconditional = "21";
    public static String kSC_CFBusy = "67";
    public static String kSC_CFNoReply = "61";
    public static String kSC_CFNotReachable = "62";
    public static String kSC_CFAll = "002";
    public static String kSC_CFAllConditional = "004";
    
    /**
     * Values for mMode, set from the prefix: '*' activation, '#' deactivation, '*#' interrogation,
     * '##' erasure, '**' registration. clear() resets the mode to kMMIActivation, so a failed
     * parse also reads as activation; test mSC for success instead.
     */
    static final int kMMIActivation = 0;
    static final int kMMIDeactivation = 1;
    static final int kMMIInterrogation = 2;
    static final int kMMIRegistration = 3;
    static final int kMMIErasure = 4;
    
    /**
     * Service-code digits; null means the last parse failed or nothing has been parsed.
     */
    String mSC;
    /**
     * Raw text between the '*' after the service code and the closing '#'. It is never empty when
     * set, and it is null when the code closed with '#' directly.
     */
    String mSI;
    /**
     * Segments of mSI produced by ParseSI. A segment skipped as empty stays null, and mSIC keeps
     * everything after the second '*', further stars included.
     */
    String mSIA;
    String mSIB;
    String mSIC;
    int mMode;
    
    
    /**
     * Clears out, then parses codes off the front of mmi one at a time. Each successful record is
     * added, and the loop stops at the first failure or when nothing is left; the unparsed
     * remainder is returned. Example: "*31#*3212345" yields one record for 31 and returns
     * "*3212345".
     */
    static String SplitMMICodes(String mmi, Vector out)
    {
        out.removeAllElements();
        
        for(;;)
        {
            if (mmi.length() <= 0)
            {
                break;
            }
            // A fresh record is made on each pass so elements already stored in out are not
            // overwritten by the next parse.
            MMIInfo mmiInfo = new MMIInfo();
            // A successful parse consumes at least four characters, so mmi shrinks on every pass
            // until it empties or a parse fails.
            mmi = ProcessMMI(mmi, mmiInfo);
            // On failure ProcessMMI returns its input unchanged, so breaking here leaves that text
            // as the remainder.
            if (mmiInfo.mSC != null)
            {
                out.addElement(mmiInfo);
            }
            else
            {
                break;
            }
        }
        return mmi;
    }
    
    /**
     * Parses one code from the start of dialString into out and returns the text after its closing
     * '#'. Every rejection clears out, leaving mSC null, and returns dialString unchanged. Strings
     * shorter than four characters are rejected up front, since the shortest valid form, such as
     * "*31#", has four.
     */
    static String ProcessMMI(String dialString, MMIInfo out)
    {
        int ch = 0;
        int pos = 0;
        int len = 0;
        
        // Clearing first ensures ParseSI starts from null segments and that no stale fields
        // survive from an earlier use of out.
        out.clear();
        
        len = dialString.length();
        if (len < 4)
        {
            out.clear();
            return dialString;
        }
        
        if (dialString.charAt(0) == '*')
        {
            // "*n(n)(n)#..." or "*#n(n)(n)#..."
            out.mMode = kMMIActivation;
        }
        else if (dialString.charAt(0) == '#')
        {
            // "#n(n)(n)#" or "##n(n)(n)#"
            out.mMode = kMMIDeactivation;
        }
        else
        {
            // Not MMI;
            out.clear();
            return dialString;
        }
        
        // Now we're at the 2nd char in dialString
        pos = 1;
        
        // A second '#' or '*' refines the mode and is skipped. Any other character is left in
        // place as the first service-code digit.
        ch = dialString.charAt(pos);
        if (ch == '#')
        {
            // Move past this char
            pos++;
            
            // "*#..." or "##..."
            if (out.mMode == kMMIActivation)
            {
                out.mMode = kMMIInterrogation;
            }
            else
            {
                out.mMode = kMMIErasure;
            }
        }
        else if (ch == '*')
        {
            // "#*" is not an accepted prefix; only "**" selects registration.
            if (out.mMode != kMMIActivation)
            {
                out.clear();
                return dialString;
            }
            
            // Move past this char
            pos++;
            
            // "**..."
            out.mMode = kMMIRegistration;
        }
        
        // Counts consecutive digits; only two or three form a service code, so "*3#" and
        // "*3212345" are both rejected.
        int posSC = pos;
        while (pos < len)
        {
            ch = dialString.charAt(pos);
            if (Character.isDigit((char)ch))
            {
                pos++;
            }
            else
            {
                break;
            }
        }
        if (pos - posSC == 2 || pos - posSC == 3)
        {
            // Valid Service Code
            out.mSC = dialString.substring(posSC, pos);
            // A service code that reaches the end of the string, as in "*#31", has no '*' or '#'
            // after it and is rejected.
            if (pos >= len)
            {
                out.clear();
                return dialString;
            }
            
        }
        else
        {
            // Bad Service Code
            out.clear();
            return dialString;
        }

        ch = dialString.charAt(pos);
        
        // Only '*' (start of supplementary info) or '#' (end of code) may follow the service code.
        if (ch != '*' && ch != '#')
        {
            // Not MMI after all
            out.clear();
            return dialString;
        }
        if (ch == '*')
        {
            // Move past this char
            pos++;
            
            // TODO: Support UTF-8 SI codes ??
            // We're in SI codes
            int posSI = pos; 
            // Everything up to the next '#' is taken as supplementary info, including further '*'
            // separators, which ParseSI splits later.
            while (pos < len)
            {
                ch = dialString.charAt(pos);
                if (ch != '#')
                {
                    pos++;
                }
                else
                {
                    break;
                }
            }
            // Accepts only a non-empty SI closed by '#'. For "*33*#" the scan stops at once, and
            // for "*33*12" it runs off the end, so both are rejected.
            if (posSI - pos != 0
                && pos < len
                && dialString.charAt(pos) == '#')
            {
                // Valid MMI
                out.mSI = dialString.substring(posSI, pos);
                out.ParseSI();
                // Steps past the '#' so the returned tail starts after this code; for
                // "*33*1234*10#" the tail is empty.
                pos++;
                return dialString.substring(pos);
            }
            else
            {
                // SI error
                out.clear();
                return dialString;
            }
        }
        
        // Move past this char yielding the end of the string
        pos++;
        // Here ch was '#', so stepping past it yields the tail, e.g. "12345" from "*31#12345",
        // with mSI still null.
        return dialString.substring(pos);
    }
    
    /**
     * Splits mSI at its first two '*' into mSIA, mSIB and mSIC. Empty segments are skipped rather
     * than assigned, so all three must start null, which ProcessMMI's clear() ensures. Example:
     * "*1234*4321*4321" gives mSIA null, mSIB "1234" and mSIC "4321*4321".
     */
    private final void ParseSI()
    {
        int starPos = mSI.indexOf('*');
        if (starPos < 0)
        {
            // With no separator, the whole SI is the first segment.
            mSIA = mSI;
            return;
        }
        
        // Skip empty strings rather than copying them.
        if (starPos - 0 > 0)
        {
            mSIA = mSI.substring(0, starPos);
        }
        
        int siIdx = starPos + 1;
        starPos = mSI.indexOf('*', siIdx);
        if (starPos < 0)
        {
            // With only one '*', the rest becomes mSIB; it is an empty string rather than null
            // when mSI ends with that '*'.
            mSIB = mSI.substring(siIdx);
            return;
        }
        
        // Skip empty strings rather than copying them.
        if (starPos - siIdx > 0)
        {
            mSIB = mSI.substring(siIdx, starPos);
        }
        
        // Everything after the second '*' goes to mSIC, further stars included; it is empty if mSI
        // ends there.
        mSIC = mSI.substring(starPos + 1);
    }
    
    /**
     * Restores the empty state that callers read as failure: all strings null and the mode back to
     * kMMIActivation.
     */
    private final void clear()
    {
        mSC = null;
        mSI = null;
        mSIA = null;
        mSIB = null;
        mSIC = null;
        mMode = kMMIActivation;
    }
    
    /**
     * Test helper. It is true only when each string field matches its expected value under
     * StringUtils.equalsHandleNulls and the mode is equal.
     */
    boolean DebugVerify(String sc, String si, String sia, String sib, String sic, int mode)
    {
        return (StringUtils.equalsHandleNulls(sc, mSC) &&
                StringUtils.equalsHandleNulls(si, mSI) &&
                StringUtils.equalsHandleNulls(sia, mSIA) &&
                StringUtils.equalsHandleNulls(sib, mSIB) &&
                StringUtils.equalsHandleNulls(sic, mSIC) &&
                mode == mMode);
    }
    
    /**
     * Colon-separated dump of all fields in declaration order. StringBuffer writes null fields as
     * "null", so "#31#" prints "31:null:null:null:null:1".
     */
    public String toString()
    {
        return (new StringBuffer().append(mSC).append(':')
                .append(mSI).append(':')
                .append(mSIA).append(':') 
                .append(mSIB).append(':')
                .append(mSIC).append(':')
                .append(mMode)).toString();
    }
    
    /**
     * Runs fixed inputs through ProcessMMI and SplitMMICodes and prints each mismatch with
     * DEBUG.p. It neither throws nor returns a result, so failures show up only in debug output.
     */
    static void SelfTest()
    {
        MMIInfo out = new MMIInfo();
        String remain = ProcessMMI("*31#12345", out);
        if (out == null ||
            (!out.DebugVerify("31", null, null, null, null, MMIInfo.kMMIActivation)) ||
            !remain.equals("12345"))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail *31#12345");
            danger.util.DEBUG.p(("got: " + out).toString());
        }
        
        out.clear();
        remain = ProcessMMI("#31#12345", out);
        if (out == null ||
            (!out.DebugVerify("31", null, null, null, null, MMIInfo.kMMIDeactivation)) ||
            !remain.equals("12345"))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail #31#12345");
            danger.util.DEBUG.p(("got: " + out).toString());
        }
        
        out.clear();
        remain = ProcessMMI("#31#", out);
        if (out == null ||
            (!out.DebugVerify("31", null, null, null, null, MMIInfo.kMMIDeactivation)) ||
            !remain.equals(""))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail #31#");
            danger.util.DEBUG.p(("got: " + out).toString());
        }

        // No clear() is done first; ProcessMMI clears out itself, so the result is the same.
        remain = ProcessMMI("*33*1234*10#", out);
        if (out == null ||
            (!out.DebugVerify("33", "1234*10", "1234", "10", null, MMIInfo.kMMIActivation)) ||
            !remain.equals(""))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail *33*1234*10#");
            danger.util.DEBUG.p(("got: " + out).toString());
        }
        
        out.clear();
        remain = ProcessMMI("#33*1234*10#", out);
        if (out == null ||
            (!out.DebugVerify("33", "1234*10", "1234", "10", null, MMIInfo.kMMIDeactivation)) ||
            !remain.equals(""))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail #33*1234*10#");
            danger.util.DEBUG.p(("got: " + out).toString());
        }
        
        out.clear();
        remain = ProcessMMI("*#33*1234*10#", out);
        if (out == null ||
            (!out.DebugVerify("33", "1234*10", "1234", "10", null, MMIInfo.kMMIInterrogation)) ||
            !remain.equals(""))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail #*33*1234*10#");
            danger.util.DEBUG.p(("got: " + out).toString());
        }
        
        out.clear();
        // Registration with an empty first SI segment: the leading '*' leaves mSIA null.
        remain = ProcessMMI("**03**1234*4321*4321#", out);
        if (out == null ||
            (!out.DebugVerify("03", "*1234*4321*4321", null, "1234", "4321*4321", MMIInfo.kMMIRegistration)) ||
            !remain.equals(""))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail **03**1234*4321*4321#");
            danger.util.DEBUG.p(("got: " + out).toString());
        }
        
        out.clear();
        remain = ProcessMMI("**03*33*1234*4321*4321#", out);
        if (out == null ||
            (!out.DebugVerify("03", "33*1234*4321*4321", "33", "1234", "4321*4321", MMIInfo.kMMIRegistration)) ||
            !remain.equals(""))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail **03*33*1234*4321*4321#");
            danger.util.DEBUG.p(("got: " + out).toString());
        }
        
        Vector outMMIs = new Vector();
        if (!SplitMMICodes("*31#", outMMIs).equals("") ||
            outMMIs.size() != 1 ||
            !((MMIInfo)outMMIs.elementAt(0)).DebugVerify("31", null, null, null, null, MMIInfo.kMMIActivation))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail");
            
        }
        // outMMIs still holds the previous result here, but SplitMMICodes empties it before
        // parsing.
        if (!SplitMMICodes("*31#12345", outMMIs).equals("12345") ||
            outMMIs.size() != 1 ||
            !((MMIInfo)outMMIs.elementAt(0)).DebugVerify("31", null, null, null, null, MMIInfo.kMMIActivation))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail");
            
        }
        
        outMMIs.removeAllElements();
        if (!SplitMMICodes("*31#*32#", outMMIs).equals("") ||
            outMMIs.size() != 2 ||
            !((MMIInfo)outMMIs.elementAt(0)).DebugVerify("31", null, null, null, null, MMIInfo.kMMIActivation) ||
            !((MMIInfo)outMMIs.elementAt(1)).DebugVerify("32", null, null, null, null, MMIInfo.kMMIActivation))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail");
            
        }
        

        outMMIs.removeAllElements();
        if (!SplitMMICodes("*31#*32#12345", outMMIs).equals("12345") ||
            outMMIs.size() != 2 ||
            !((MMIInfo)outMMIs.elementAt(0)).DebugVerify("31", null, null, null, null, MMIInfo.kMMIActivation) ||
            !((MMIInfo)outMMIs.elementAt(1)).DebugVerify("32", null, null, null, null, MMIInfo.kMMIActivation))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail");
            
        }
        
        outMMIs.removeAllElements();
        // The second code's seven digits fail the length check, so only the first record is kept
        // and the rest is returned as-is.
        if (!SplitMMICodes("*31#*3212345", outMMIs).equals("*3212345") ||
            outMMIs.size() != 1 ||
            !((MMIInfo)outMMIs.elementAt(0)).DebugVerify("31", null, null, null, null, MMIInfo.kMMIActivation))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail");
            
        }
        
        outMMIs.removeAllElements();
        if (!SplitMMICodes("**05*13243546*1234*4321#", outMMIs).equals("") ||
            outMMIs.size() != 1 ||
            !((MMIInfo)outMMIs.elementAt(0)).DebugVerify("05", "13243546*1234*4321", "13243546", "1234", "4321", MMIInfo.kMMIRegistration))
        {
            danger.util.DEBUG.p("MMIInfo.SelfTest: fail");
            
        }
    }

}
