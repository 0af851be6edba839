// Stand-in for the service (see Gateway): the links it finds in the text of a mail or an IM.
package service;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Web addresses, mail addresses and phone numbers in a text, as the device opens them. */
public class Links {
    static final Pattern kLink = Pattern.compile(
        "(?i)\\b((?:https?://|www\\.)[^\\s<>\"]*[^\\s<>\".,;:!?)])"
        + "|\\b([A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,})\\b"
        + "|(\\+?\\d[\\d() .-]{5,}\\d)");

    /** {label, target} per link in the order found: target http(s)://, mailto: or phone:. */
    public static List<String[]> find(String text) {
        List<String[]> l = new ArrayList<>();
        Matcher m = kLink.matcher(text == null ? "" : text);
        while (m.find()) {
            String label = m.group();
            String target;
            if (m.group(1) != null)
                target = label.toLowerCase().startsWith("www.") ? "http://" + label : label;
            else if (m.group(2) != null)
                target = "mailto:" + label;
            else
                target = "phone:" + label.replaceAll("[^+\\d]", "");
            l.add(new String[] { label, target });
        }
        return l;
    }
}
