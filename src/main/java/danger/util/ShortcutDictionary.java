package danger.util;

import danger.system.Settings;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The auto-text replacements: typed word to its replacement. Built-in rules are the ones whose
 * word is among the defaults; the others are the user's. Changes count once saved.
 */
public class
ShortcutDictionary
{
    /** The defaults, word then replacement. */
    static final String[] kDefaults = {
        "adn", "and", "becuase", "because", "cant", "can't", "didnt", "didn't", "dont", "don't",
        "im", "I'm", "ive", "I've", "recieve", "receive", "teh", "the", "thier", "their",
        "wont", "won't",
    };

    public static synchronized ShortcutDictionary
    getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ShortcutDictionary();
            String saved = Settings.getStringValue("autotext_rules");
            if (saved == null)
                sInstance.restoreDefaults();
            else if (saved.length() > 0)
            {
                String[] items = saved.split(kSeparator, -1);
                for (int i = 0; i + 1 < items.length; i += 2)
                    sInstance.put(items[i], items[i + 1]);
            }
        }
        return sInstance;
    }

    public synchronized Object
    get(String word)
    {
        int i = mWords.indexOf(word);
        return i < 0 ? null : mReplacements.elementAt(i);
    }

    /** Adds the rule, or changes the replacement of the word. */
    public synchronized void
    put(String word, String replacement)
    {
        int i = mWords.indexOf(word);
        if (i < 0)
        {
            mWords.addElement(word);
            mReplacements.addElement(replacement);
        }
        else
            mReplacements.setElementAt(replacement, i);
    }

    public synchronized void
    remove(String word)
    {
        int i = mWords.indexOf(word);
        if (i >= 0)
        {
            mWords.removeElementAt(i);
            mReplacements.removeElementAt(i);
        }
    }

    /** Renames the word of a rule, keeping its replacement. */
    public synchronized void
    updateKey(String oldWord, String newWord)
    {
        Object replacement = get(oldWord);
        if (replacement == null)
            return;
        remove(oldWord);
        put(newWord, (String)replacement);
    }

    public synchronized void
    removeAll()
    {
        mWords.removeAllElements();
        mReplacements.removeAllElements();
    }

    public synchronized int size() { return mWords.size(); }

    /** Only the default rules, as shipped. */
    public synchronized void
    restoreDefaults()
    {
        removeAll();
        for (int i = 0; i < kDefaults.length; i += 2)
            put(kDefaults[i], kDefaults[i + 1]);
    }

    public Enumeration builtInKeys() { return pick(true, mWords); }

    public Enumeration builtInElements() { return pick(true, mReplacements); }

    public Enumeration userKeys() { return pick(false, mWords); }

    public Enumeration userElements() { return pick(false, mReplacements); }

    public synchronized void
    save()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mWords.size(); i++)
        {
            if (i > 0)
                sb.append(kSeparator);
            sb.append(mWords.elementAt(i)).append(kSeparator).append(mReplacements.elementAt(i));
        }
        Settings.setStringValue("autotext_rules", sb.toString());
    }

    /** From the list, the items of the built-in rules or of the user's, in rule order. */
    private synchronized Enumeration
    pick(boolean builtIn, Vector from)
    {
        Vector v = new Vector();
        for (int i = 0; i < mWords.size(); i++)
            if (isDefaultWord((String)mWords.elementAt(i)) == builtIn)
                v.addElement(from.elementAt(i));
        return v.elements();
    }

    private static boolean
    isDefaultWord(String word)
    {
        for (int i = 0; i < kDefaults.length; i += 2)
            if (kDefaults[i].equals(word))
                return true;
        return false;
    }

    /** Between the words and replacements in the saved setting. */
    private static final String kSeparator = "\u001f";

    private Vector mWords = new Vector();
    private Vector mReplacements = new Vector();

    private static ShortcutDictionary sInstance;
}
