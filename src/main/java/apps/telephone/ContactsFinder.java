/*
 * Looks up contacts whose name starts with the typed text and fills a selection menu with one
 * entry per phone number. search sends the query as an IPC message to the Contacts registrar,
 * remembering the target menu and the returned token. receiveEvent accepts only the reply carrying
 * the latest token, builds the entries and then forgets the menu and token. An empty query clears
 * the token and empties the menu at once.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.TextFinder;

import java.util.Vector;

class ContactsFinder extends Listener implements TextFinder, SystemStrings
{
    Listener mListener;

    private ListSelectMenu mMenu;
    /**
     * Token of the newest outstanding query; replies with any other event data are passed on to
     * the superclass.
     */
    private int mLastToken;

    static final private int CMD_QUERY_COMPLETE = 10;

    public final void search(ListSelectMenu result, String query)
    {
        if (query.length() > 0) {
            // launch query
            String[] queryFields = {"name"};
            String[] addFields = {"phone", "phone-label"};
            IPCMessage msg = new IPCMessage();
            msg.addItem("type", "startswith");
            msg.addItem("queryfields", queryFields);
            msg.addItem("query", query);
            msg.addItem("addfields", addFields);
            msg.addItem("nameformat", "first");
            mMenu = result;
            // Overwriting the token means a reply to an earlier, slower query no longer matches
            // and is dropped.
            mLastToken = Registrar.sendMessage(
                    "Contacts", msg,
                    new Event(this, CMD_QUERY_COMPLETE)
            );
        }
        else {
            // empty query
            clearLastToken();
            result.updateMenuContents(new MenuItem[0]);
        }
           
    }

    public final boolean receiveEvent(Event event)
    {
        if (event.type == CMD_QUERY_COMPLETE &&
            event.data == mLastToken)
        {
            IPCMessage msg = (IPCMessage)event.argument;

            IPCMessage[] results = msg.findMessageArray("results");
            if (results != null) {
                Vector items = new Vector(results.length);
                
                for (int i=0; i<results.length; i++) {
                    String name = results[i].findString("name");
                    String[] phones = results[i].findStringArray("phones");
                    String[] phoneLabels = results[i].findStringArray("phone-labels");
                    // Each phone becomes one entry holding the whole result message and index j;
                    // e.g. labels "cell" and "" give "Ann: cell" and "Ann".
                    for (int j=0; phones != null && j<phones.length; j++)
                    {
                        if (phoneLabels[j].length() > 0)
                            items.addElement(new MenuItem(name+": "+phoneLabels[j], 0, j, results[i], mListener));
                        else
                            items.addElement(new MenuItem(name, 0, j, results[i], mListener));
                    }
                }
                mMenu.updateMenuContents(items);
            }
            // Resetting here makes a repeated delivery of the same reply get ignored.
            mMenu = null;
            mLastToken = 0;
            return true;
        }
        return super.receiveEvent(event);
    }

    private final void clearLastToken()
    {
        mLastToken = 0;
    }

    ContactsFinder()
    {
        clearLastToken();
    }
    
}
