// Part of the modem stand-in: the few pieces of the GSM 03.40 PDU format its SMSC needs (read a
// SUBMIT, write a DELIVER, pack text into 7-bit septets or UCS-2).
package modem;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

class Pdu {
    /** The fields of an SMS-SUBMIT the SMSC passes on. */
    static class Submit {
        String mDestination;
        int mPID, mDCS, mUDL;
        boolean mUDHI;
        String mUD;
    }

    /** tpdu: the SUBMIT in hex, without its SMSC address. */
    static Submit parseSubmit(String tpdu) {
        Submit s = new Submit();
        int p = 0;
        int first = octet(tpdu, p);
        s.mUDHI = (first & 0x40) != 0;
        p += 4;                                 // first octet, message reference
        int digits = octet(tpdu, p);
        int type = octet(tpdu, p + 2);
        String swapped = tpdu.substring(p + 4, p + 4 + ((digits + 1) / 2) * 2);
        s.mDestination = (type == 0x91 ? "+" : "") + swap(swapped).substring(0, digits);
        p += 4 + swapped.length();
        s.mPID = octet(tpdu, p);
        s.mDCS = octet(tpdu, p + 2);
        p += 4;
        int vpf = (first >> 3) & 3;             // validity period: none, enhanced, relative, absolute
        p += vpf == 2 ? 2 : vpf == 0 ? 0 : 14;
        s.mUDL = octet(tpdu, p);
        s.mUD = tpdu.substring(p + 2);
        return s;
    }

    /** An SMS-DELIVER with no SMSC address, stamped now (GMT). */
    static String deliver(String from, int pid, int dcs, int udl, String ud, boolean udhi) {
        StringBuilder b = new StringBuilder("00");
        b.append(hex(0x04 | (udhi ? 0x40 : 0)));
        boolean intl = from.startsWith("+");
        String digits = intl ? from.substring(1) : from;
        b.append(hex(digits.length())).append(hex(intl ? 0x91 : 0x81));
        b.append(swap(digits.length() % 2 == 1 ? digits + "F" : digits));
        b.append(hex(pid)).append(hex(dcs));
        ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC);
        int[] stamp = { t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(),
                        t.getMinute(), t.getSecond(), 0 };
        for (int v : stamp)
            b.append(swap(String.format("%02d", v)));
        b.append(hex(udl)).append(ud);
        return b.toString().toUpperCase();
    }

    /** Text in the GSM default alphabet (characters it shares with ASCII; others become '?'). */
    static String pack7(String text) {
        StringBuilder b = new StringBuilder();
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= septet(c) << bits;
            bits += 7;
            while (bits >= 8) {
                b.append(hex(acc & 0xFF));
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0)
            b.append(hex(acc & 0xFF));
        return b.toString();
    }

    /** Text as UCS-2 (DCS 0x08), two octets a character. */
    static String ucs2(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray())
            b.append(hex(c >> 8)).append(hex(c));
        return b.toString();
    }

    static int septet(char c) {
        if (c == '@')
            return 0;
        if (c == '$')
            return 2;
        if (c == '_')
            return 0x11;
        if (c == '\n' || c == '\r' || (c >= ' ' && c <= 'Z' && c != '$') || (c >= 'a' && c <= 'z'))
            return c;
        return '?';
    }

    static int octet(String hex, int p) {
        return Integer.parseInt(hex.substring(p, p + 2), 16);
    }

    static String hex(int v) {
        return String.format("%02X", v & 0xFF);
    }

    /** Swaps the two digits of each octet (semi-octet order). */
    static String swap(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < s.length(); i += 2)
            b.append(s.charAt(i + 1)).append(s.charAt(i));
        return b.toString();
    }
}
