package danger.io.obex;

import java.util.Vector;

/**
 * A vCard (or other "BEGIN:...END:" entity) parsed into its fields. Folded lines (a line break
 * then a space or tab) are joined; names are compared ignoring case.
 */
public class
VEntityParser
{
    public
    VEntityParser(String text)
    {
        String unfolded = text.replace("\r\n", "\n").replace("\r", "\n").replace("\n ", "").replace("\n\t", "");
        String[] lines = unfolded.split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            int colon = line.indexOf(':');
            if (colon <= 0)
                continue;
            String[] head = line.substring(0, colon).split(";");
            Vector properties = new Vector();
            for (int p = 1; p < head.length; p++)
                properties.addElement(head[p].toUpperCase());
            // a group prefix ("item1.EMAIL") is not part of the name
            String name = head[0].substring(head[0].lastIndexOf('.') + 1);
            mFields.addElement(new VEntityField(name, properties, line.substring(colon + 1)));
        }
    }

    /** The fields of that name, in order; empty when there are none. */
    public Vector
    getFields(String name)
    {
        Vector found = new Vector();
        for (int i = 0; i < mFields.size(); i++)
            if (((VEntityField)mFields.elementAt(i)).mName.equalsIgnoreCase(name))
                found.addElement(mFields.elementAt(i));
        return found;
    }

    /** s with its backslash escapes undone: "\," "\;" "\\" and "\n" for a line break. */
    public static String
    unquoteString(String s)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length())
            {
                c = s.charAt(++i);
                if (c == 'n' || c == 'N')
                    c = '\n';
            }
            b.append(c);
        }
        return b.toString();
    }

    private Vector mFields = new Vector();
}
