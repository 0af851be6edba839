/*
 * Suggests completions for a menu by asking the Contacts app over IPC for entries whose given
 * field starts with the typed text. search sends the query and remembers the menu and the token
 * returned for it. receiveEvent acts only on the reply carrying that latest token, so a reply to
 * an earlier, superseded query is ignored. It fills the menu from the search field of each result.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.TextFinder;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * find
 */
class ContactsFinder extends Listener implements TextFinder
{
    private static final int CMD_QUERY_COMPLETE = 1;
    private ListSelectMenu mMenu;
    private String mSearchField;
    private int mLastToken;

    public final void search(ListSelectMenu mnu, String q)
    {
        // An empty query sends nothing. It clears the menu and resets the token, so a reply still
        // in flight no longer matches.
        if (q.length() > 0)
        {
            IPCMessage msg = new IPCMessage();
            msg.addItem("type", "startswith");
            msg.addItem("queryfield", mSearchField);
            msg.addItem("query", q);
            mMenu = mnu;
            mLastToken = Registrar.sendMessage("Contacts", msg, new Event(this, CMD_QUERY_COMPLETE));
        }
        else
        {
            mLastToken = 0;
            mnu.updateMenuContents(new MenuItem[]{});
        }
    }
    
    public final boolean receiveEvent(Event e)
    {
        // Only the reply to the most recent query is handled. Any other event goes to the
        // superclass.
        if (e.type == CMD_QUERY_COMPLETE && e.data == mLastToken)
        {
            IPCMessage msg = (IPCMessage)e.argument;
            IPCMessage results[] = msg.findMessageArray("results");
            // A reply without a results array leaves the menu as it was, but the pending query is
            // still cleared below.
            if (results != null)
            {
                Vector vec = new Vector(results.length);
                for (int i = 0; i < results.length; i++)
                {
                    MenuItem m = new MenuItem(results[i].findString(mSearchField));
                    VectorUtils.insertUniqueSorted(vec, m);
                }
                mMenu.updateMenuContents(vec);            
            }
            // Dropping the menu and token makes a repeated delivery of the same reply fall through
            // to the superclass.
            mMenu = null;
            mLastToken = 0;
            return true;
        }
        return super.receiveEvent(e);
    }
    
    Listener mListener;

    private final void initFields()
    {
        mLastToken = 0;
    }

    /**
     * The field given here is both the field queried and the value shown for each result.
     */
    public ContactsFinder(String searchField)
    {
        initFields();
        mSearchField = searchField;
    }
}
