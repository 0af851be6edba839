package apps.email;

import danger.SystemStrings;
import danger.internal.Date;
import danger.system.Settings;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Static helpers for the mail app: subject prefixes, digit and text drawing, header parsing, quota
 * usage, debug output and folder-name localization.
 */
public class EmailUtils implements EmailResources, EmailStrings, SystemStrings
{
    
    /* Mail folder localization: each entry holds the magic name and,
    ** once InitFolderNames() has run, its localized name
    */
    static String sFolderNames[][] = { {"Inbox", null}, {"Saved", null}, {"Sent", null}, 
                                      {"Drafts", null}, {"Trash", null} };
    /**
     * Resource ids parallel to sFolderNames: entry ii localizes sFolderNames[ii], so both arrays
     * must keep the same length and order.
     */
    static int sFolderRsrc[] = { 124, 126, 
                                 127, 128, 
                                 129};
      
    // debug level for mail code, 0 (off) through 3
    static int mDebugLevel = Settings.getIntValue("mail_debug_level", 0);
    
    /**
     * build a reply subject, unless the subject already has the reply prefix
     */
    public static final String MakeReplySubject(String oldSubject)
    {
        // The match ignores case, so a subject that already carries the prefix in any case is
        // returned unchanged rather than getting a second one.
        if (StringUtils.startsWithIgnoreCase(oldSubject, 
                    Email.GetInstance().getString(146) )) {
            return oldSubject;
        }
        return StringFormat.fromRsrc(149, oldSubject); 
    }
    
    /**
     * build a forward subject, unless the subject already has a forward prefix
     */
    public static final String MakeForwardSubject(String oldSubject)
    {
        // Either of two prefixes counts as already forwarded; only when neither matches is the
        // format from resource 150 applied.
        if (StringUtils.startsWithIgnoreCase(oldSubject, 
                    Email.GetInstance().getString(147) )) {
            return oldSubject;
        } else if (StringUtils.startsWithIgnoreCase(oldSubject,
                    Email.GetInstance().getString(148) ))  {
            return oldSubject;
        } else {
            return StringFormat.fromRsrc(150, oldSubject);
        }
    }
    
    /********************* helper functions for drawing stuff *****************/
    
    // draws the number right-aligned at 'right', padded to minDigits with zeros
    static int DrawJustifiedInt(Pen p, int right, int baseline, int num, int minDigits)
    {
        int width = 0;
        boolean negative = false;
        Font f = p.getFont();
        if (num < 0) {
            negative = true;
            num = -num;
        }
        // Digits are drawn right to left, each one left of the previous. With num 7 and minDigits
        // 3 this draws "007". With num 0 and minDigits 0 nothing is drawn and 0 is returned.
        while (num != 0 ||  (minDigits > 0) )  {
            char ch = (char)('0' + num % 10);
            width += f.charWidth( ch );
            p.drawChar(right - width, baseline, ch);
            num /= 10;
            minDigits--;
        }
        if (negative)  {
            width += f.charWidth('-');
            p.drawChar(right - width, baseline, '-');
        }
        return width;
    }
    
    // draws the number left-aligned at xpos, padded to field_width with zeros
    static int DrawInt(Pen p, int xpos, int baseline, int num, int field_width)
    {
        int savex = xpos;
        if (num < 0)  {
            // The sign is drawn before any padding and does not count toward field_width, so -5
            // with width 3 draws "-005".
            xpos += p.drawChar(xpos, baseline, '-');
            num = -num;
        }
        
        // Recursion draws the higher digits first, using one unit of field_width per level. At
        // least one digit is always drawn, so 0 with width 0 draws "0".
        if (num > 9 || field_width > 1)  {
            xpos += DrawInt(p, xpos, baseline, num / 10, field_width - 1);
        }

        char ch = (char)('0' + num % 10);
        xpos += p.drawChar(xpos, baseline, ch);
        return xpos - savex;
    }
    
    public static final String MakeRecipientString(Recipient[] to)
    {   
        
        // 25 characters per recipient only presizes the buffer. An empty array gives "".
        StringBuffer buf = new StringBuffer(to.length * 25);
        for (int ii = 0; ii < to.length; ii++)  {
            if (ii != 0)
                buf.append(", ");
            buf.append(to[ii].ToString());
        }
        
        return buf.toString();
    }    
    
    // draws the string, truncated with an ellipsis if wider than maxWidth
    public static int DrawDisplayString(Pen pen, 
            int x, int y, String s, int maxWidth, Font font) 
    {
        if ( font.getWidth( s ) <= maxWidth ) {
            return pen.drawText( x, y, s );
        } else {
            // Room for the ellipsis is taken off maxWidth before fitting, so the kept characters
            // plus the ellipsis stay within maxWidth.
            int fit_ltor = font.getFitLtoR( s, 0,
                       maxWidth -
                       font.charWidth( '\u2026' ) );
            // Trailing spaces and tabs at the cut are dropped so the ellipsis follows the last
            // visible character. All-blank text leaves only the ellipsis.
            while ( fit_ltor > 0 ) {
                char ch = s.charAt( fit_ltor - 1 );
                if ( ch == '\t' || ch == ' ' )
                    fit_ltor--;
                else
                    break;
            }
            int width;
            width  = pen.drawText( x, y, s, 0, fit_ltor );
            width += pen.drawChar( x + width, y, '\u2026' );
            
            return width;
        }
    } 
    
    // returns the trimmed value of the named header field, or "" if absent
    public static final String ParseHeader(String header, String msgHeader)
    {
        if (msgHeader == null)
            return "";
            
        char[] headBuf = msgHeader.toCharArray();
        final int headerLen = msgHeader.length();
        // The colon is part of the match, so searching for "To" does not match a field named
        // "Top". The name match ignores case.
        final String searchString = header + ":";
        final int searchLen = searchString.length();
            
        int ii = 0;
        int start;

        /* The characters from start up to (not including) ii are 
        ** the current header field.
        */
        while (ii < headerLen) {
            start = ii;

            /* Each field has a fixed format:
            **  Header-Name:[[<spaces|tabs>]Field-Value[CRLF]]CRLF
            ** Values can span multiple lines using a CRLF line terminator,
            ** so this just collects characters until it finds a CR
            ** followed by non-space.
            */
            for (ii = start; ii < headerLen; ii++){
                char ch = headBuf[ii];
                if (ch == '\r') {
                    if (ii + 1 >= headerLen)
                        break;
                    
                    int next = ii + 1;
                    if (headBuf[next] == '\n' && next + 1 < headerLen)
                        next++;
                    char ch2 = headBuf[next];
                    if (ch2 != ' ' && ch2 != '\t')
                        break;
                }
            }

            // The first matching field wins. Later fields with the same name are never looked at.
            if (StringUtils.startsWithIgnoreCase(
                        msgHeader, start, searchString)) {
                // The value runs from just after the colon up to the terminating CR. Folded
                // continuation lines stay inside it, and trimming removes the blanks after the
                // colon.
                return StringUtils.trimWhitespace(
                                msgHeader.substring(start+searchLen, ii));
            }
            // Steps past the CR, and any LF after it, that ended this field. A field with no CR
            // runs to the end of the string.
            ii++;
            if (ii < headerLen && headBuf[ii] == '\n')
                ii++;
        }
        return ""; 
    }
    
    /**
     * @return the usage percentage for the current profile
     */
    public final static int GetUsagePercentage()
    {
        return GetUsagePercentage(0);
    }
    
    public final static int GetUsagePercentage(int numDays)
    {   
        int storage = 0;
        int userQuota = Email.GetInstance().mUserQuota;
        
        if (numDays == 0) {
            storage = Email.GetInstance().GetFolderView().Size();
        } else {
            storage = Email.GetInstance().GetFolderView().SizeForRecentDays(numDays);
        }
        
        if ( userQuota > 0 ) {
            // The long arithmetic keeps storage * 100 from overflowing int once storage passes
            // about 21 million.
            int usage = (int)( ((long)storage) * 100 / ((long)userQuota) );
            // Any nonzero storage shows at least 1%, e.g. 500 of 100000 is 0.5%, truncated to 0
            // and raised to 1. A quota of 0 or less returns 0 without dividing.
            if (storage > 0 && usage == 0)
                usage = 1;
            return usage;
        }
        return 0;
    }
    
    /**
     * The tenths and .95 values are 1024-based and rounded. 1024/10 = 102.4 gives 102, and
     * 0.95*1024 = 972.8 gives 973. 1048576/10 gives 104858, 0.95*1048576 gives 996147,
     * 1073741824/10 gives 107374182, and 0.95*1073741824 gives 1020054733.
     */
    static final int KILOBYTE            = 1024;
    static final int KILOBYTE_OVER_TEN     = 102;
    static final int POINT_NINE_FIVE_KILOBYTES = 973;  /* .95kb */
    static final int MEGABYTE         = 1024*1024;
    static final int MEGABYTE_OVER_TEN     = 104858;
    static final int POINT_NINE_FIVE_MEGABYTES = 996147;  /* .95mb */
    static final int GIGABYTE         = 1024*1024*1024;
    static final int GIGABYTE_OVER_TEN     = 107374182;
    static final int POINT_NINE_FIVE_GIGABYTES = 1020054733;  /* .95gb */
    
    /**
     * @return true if the specified email address belongs to one of the
     * mail profiles
     */
    public final static boolean IsOwnerAddress(String address)
    {
        // Every profile slot up to MaxProfiles is checked and empty slots are skipped. The address
        // must be non-null, and it is compared, ignoring case, with the from address, the reply-to
        // address and login@server.
        int count = MailPrefs.MaxProfiles();
        for ( int ii = 0; ii < count; ii++ )  {
            MailProfile prof = MailPrefs.GetProfile(ii);
            
            // the following check may be overly conservative, but will ensure that
            // the address really came from a user setup profile
            if ((prof != null) && 
                    (address.equalsIgnoreCase(prof.GetFromAddress()) ||
                    address.equalsIgnoreCase(prof.GetReplyToAddress()) ||
                    address.equalsIgnoreCase(prof.GetLogin()+'@'+prof.GetServer()) )){
                return true;
            }
        }
        return false;   
    }
    
    // debugging functions that control output based on a debug level
    public static final void Print(int level, String text) {   
        // A message prints when its level is at or below the current debug level. At level 0 only
        // messages of level 0 or lower appear.
        if (level <= mDebugLevel) {
            System.err.print(text);
        }
    }
    
    public static final void Println(int level, String text) {   
        if (level <= mDebugLevel) {
            System.err.println(text);
        }
    }
    
    /**
     * sets the debug level for Email, clamped to 0..3, and stores it in the settings
     */
    public final static void SetDebugLevel(int newLevel)
    {
        // The level is clamped before it is stored, so the persisted setting and the in-memory
        // level always agree.
        if (newLevel < 0)
            newLevel = 0;
            
        if (newLevel > 3)
            newLevel = 3;
        
        DEBUG.p("EmailUtils - SetDebugLevel("+newLevel+")");
        Settings.setIntValue("mail_debug_level", newLevel);
        
        mDebugLevel = newLevel;
    }
    
    /**
     * @return the current debug level
     */
    public final static int GetDebugLevel() {
        return mDebugLevel;
    }
    
    
    /* Return Unix time -- seconds since 00:00:00 GMT, Jan 1, 1970.
    */
    public static int GetUnixTime()
    {
        Date now = new Date();
        now.setToday();
        
        return now.getUnixTimeGMT();
    }
    
    
    /**
     *   simple heuristic check for bogus email address
     *   return true if iffy address, otherwise false.
     */  
    public static boolean BogusAddress(String address, int[] flagPt)
    {
        // An empty address is not flagged and leaves flagPt untouched. Otherwise flagPt needs at
        // least one slot.
        int length = address.length();
        
        if (length == 0)
            return false;
        
        int atCount = 0;
        flagPt[0] = 0;
        
        // count '@' characters, so we know whether address format is "name@address"
        for (int ii = 0; ii < length; ii++) {
                
            // Bits combine: 1 no '@', 2 several, 4 leading, 8 trailing. "@" alone gives only 4,
            // since one character is never also counted as trailing. "@a@" gives 14.
            char ch = address.charAt(ii);
            if (ch == '@')  {
                atCount++;
                if (ii == 0)
                    flagPt[0] |= 4;    // starts with '@'
                else if (ii == length-1)
                    flagPt[0] |= 8;    // ends with '@'
            }
        }
        
        if (atCount == 0) {
            flagPt[0] |= 1;    // no '@'
        } else if (atCount > 1) {
            flagPt[0] |= 2;    // more than one '@'
        }
        
        if (flagPt[0] == 0)
            return false;
        
        return true;
    }
    
    /**
     *  convert the magic mail folder names into localized names,
     *  if the folder name is not a magic name, then return it unchanged
     */
    public static String GetFolderDisplayName(String folder)
    {
        // Names load on first use. The lookup ignores case, and names that are not magic come back
        // unchanged.
        InitFolderNames();
        for ( int ii = 0, max = sFolderNames.length; ii < max; ii++ ) {
            if ( folder.equalsIgnoreCase( sFolderNames[ii][0] ) ) {
                return sFolderNames[ii][1];
            }
        }
        return folder;
    }
    
    /**
     *  checks a string to see if it is one of the magic mail folder names
     */
    public static boolean IsMagicFolderName(String folder)
    {
        InitFolderNames();
        for ( int ii = 0, max = sFolderNames.length; ii < max; ii++ ) {
            if ( folder.equalsIgnoreCase( sFolderNames[ii][0] ) ) {
                return true;
            }
        }
        return false;     
    }
    

    /**
     *  checks a string to see if it is one of the *localized* magic
     *  mail folder names
     */
    public static boolean IsLocalizedMagicFolderName(String folder)
    {
        InitFolderNames();
        for ( int ii = 0, max = sFolderNames.length; ii < max; ii++ ) {
            // Compares against the localized column, which InitFolderNames fills first.
            if ( folder.equalsIgnoreCase( sFolderNames[ii][1] ) ) {
                return true;
            }
        }
        return false;               
    }
    
    // initialize the folder names from our resource file
    static void InitFolderNames()
    {
        // Entry 0 serves as the loaded marker because the loop below fills every entry in one
        // pass.
        if (sFolderNames[0][1] != null)
            return;
        
        for (int ii = 0, max = sFolderNames.length; ii < max; ii++) {
            sFolderNames[ii][1] = Email.GetInstance().getString( sFolderRsrc[ii] );
        }
    }
}
