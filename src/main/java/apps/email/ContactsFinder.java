/*
 * Looks up contacts for a ListSelectMenu asynchronously. search sends a startswith query to
 * Contacts over IPC and keeps the returned token and the menu; receiveEvent accepts only the reply
 * carrying the latest token, so an earlier reply is passed to the superclass. Each address in the
 * reply becomes a MenuItem holding a Recipient, with mListener as the item's listener, and the
 * list, plus an optional disabled hint, replaces the menu contents.
 */
package apps.email;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.StringUtils;
import danger.util.TextFinder;

import java.util.Vector;

class ContactsFinder extends Listener implements TextFinder, EmailResources 
{

	private final static int CMD_QUERY_COMPLETE = 1;

	/**
	 * Listener set on every produced MenuItem, so it receives the chosen Recipient.
	 */
	Listener mListener;
	/**
	 * When true, non-empty results get a divider and a disabled hint line appended.
	 */
	boolean mShowCommaHint;
	private ListSelectMenu mMenu;
	/**
	 * Token of the pending Contacts query; 0 means none is pending, so any reply is dropped.
	 */
	private int mLastToken;

	/**
	 * Empty text clears the menu and forgets any pending query, so its late reply will not match.
	 */
	public final void search(ListSelectMenu menu, String text)
	{
		if (text.length() > 0)
		{
			String[] queryFields = new String[] { "name", "email", "company" } ;
			String[] addFields = new String[] { "name" } ;

			IPCMessage query = new IPCMessage();
			query.addItem( "type", "startswith" );
			query.addItem( "queryfields", queryFields );
			query.addItem( "query", text );
			query.addItem( "addfields", addFields );
			query.addItem( "nameformat", "first" );
			query.addItem( "usenickname", "false" );
				
			mMenu = menu;
			mLastToken = Registrar.sendMessage("Contacts", query, new Event(this, CMD_QUERY_COMPLETE));
		}
		else
		{
			mLastToken = 0;
			menu.updateMenuContents( new MenuItem[0] );
		}
	}

    public final boolean receiveEvent(Event ev)
    {
    	switch (ev.type)
   	 	{
	        case CMD_QUERY_COMPLETE:
			{
	        	// Replies whose token is not the latest fall through to the superclass untouched.
	        	if( ev.data == mLastToken )
	        	{
	        		IPCMessage msg = (IPCMessage)ev.argument;
	                IPCMessage[] results =  msg.findMessageArray( "results" );
					if (results != null)
					{
				        StringBuffer match = new StringBuffer();
				        Vector items = new Vector( results.length );
	                	for (int i=0; i<results.length; i++) 
	                	{
	                		String matchField = results[i].findString( "matched-field" );
	                		// Results matched on email list every address without filtering; other
	                		// matches skip a null emails array and empty addresses.
	                		if (matchField.equals( "email" ))
	                		{
		    	            	String name = results[i].findString( "name" );
		    	                String[] emails = results[i].findStringArray( "emails" );
		    	                for (int j=0; j<emails.length; j++) 
	                    		{	// stuff all this in a recipient
							        Recipient rec = new Recipient();
							        match.setLength(0);
									// The label is "Name <address>" when a name exists, e.g. "Ann
									// <a@x>", otherwise the bare address.
									if (StringUtils.isEmpty(name) == false) 
									{
										match.append(name);
										match.append(" <");
										match.append(emails[j]);
										match.append('>');
									}
									else
									{
										match.append(emails[j]);
									}
									
									rec.SetName(name);
									rec.SetAddress(emails[j]);
									    	                                
									MenuItem item = new MenuItem( match.toString(), 1, 0, rec, mListener );
									items.addElement( item );
								}
							}
							else
							{// stuff all this in a recipient
		    	            	String name = results[i].findString( "name" );
		    	                String[] emails = results[i].findStringArray( "emails" );
		    	                if (emails != null)
		    	                {
			    	                for (int j=0; j<emails.length; j++) 
		                    		{	
		    	                		if (emails[j].length() > 0)
		    	                		{
			    	                		// stuff all this in a recipient
								        	Recipient rec = new Recipient();
							    	        rec.SetName(name);
							    	        rec.SetAddress(emails[j]);
											// and match display
							    	        match.setLength(0);
											if (StringUtils.isEmpty(name) == false) 
											{
												match.append(name);
												match.append(" <");
												match.append(emails[j]);
												match.append('>');
											}
											else
											{
												match.append(emails[j]);
											}
									    	 	
							    	        MenuItem item = new MenuItem( match.toString(), 1, 0, rec, mListener );
											items.addElement( item );
				    	                }	// if legit
			                    	}	// email 
			                    }	// if NOT null
		                    }	// if matched field email
				        }	// loop on results
				        		                	  
						// add remind message?
						if ((results.length > 0) && mShowCommaHint)
						{
							MenuItem item = new MenuItem();
							item.makeDivider();
							items.addElement(item);
						
							item = new MenuItem(Email.GetInstance().getString(77));
							item.disable();
							items.addElement(item);
						}
						
					   	// add to the menu
						mMenu.updateMenuContents( items );

					}	// if results not null
					
					// Token and menu are cleared even when the reply had no results array, in
					// which case the menu is left unchanged.
					mMenu = null;
					mLastToken = 0;
					
					return true;
				} // if proper token
			}	
			break;
		} 
		return super.receiveEvent(ev);
    }

	////////////////////////////////////////////
	//
	// CTOR
	//
	////////////////////////////////////////////
    private final void initFields()
    {
    	// Starts with no pending query and the hint off.
    	mLastToken = 0;
    	mShowCommaHint = false;
    }
    
	ContactsFinder()
	{
		initFields();
	}
	
}
