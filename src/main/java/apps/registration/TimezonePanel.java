/*
 * Lets the user pick the account's time zone from a popup menu that lists the regular zones and
 * the GMT offsets with a divider between them; the locale's country decides which group comes
 * first. onDecoded and restore load the stored zone id from sAccountInfo, fall back to the default
 * zone, and rebuild the menu with that zone selected. Picking an item sends a command event
 * carrying the zone id, and receiveEvent passes it to handleSetTimeZone. The choice is held in
 * mTimeZone and reaches sAccountInfo only when save runs.
 */
package apps.registration;

import danger.app.Event;
import danger.internal.TimeZone;
import danger.system.Settings;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;

public class TimezonePanel extends RegistrationPanel
{
    /* ============================== constants ================================ */
    private static final int kCmd_SetTimeZone = 1012;
    
    /* =============================== members ================================= */
    private PopupMenu    mTimeZoneMenu;
    private StaticTextBox mTextBox;
    /**
     * Current choice. Every menu rebuild selects the item whose id matches this zone, and save
     * copies its id out.
     */
    private TimeZone     mTimeZone;
    
    /**
     * Cleared on the first pick of a GMT-offset zone, so alert 121 appears at most once per panel
     * instance.
     */
    private boolean      mFirstGMTSelection = true;
    
    /* =============================== methods ================================= */
    
    public TimezonePanel()
    {
    }
    
    public void onDecoded()
    {
        mTimeZoneMenu   = (PopupMenu) getChildWithID(59);
        
        int timeZoneID = sAccountInfo.getTimeZoneID();
        
        mTimeZone  = TimeZone.getTimeZone(timeZoneID);
        
        // fall back to the default time zone if none is stored
        if (mTimeZone == null) {
            mTimeZone = TimeZone.getDefault();
        }
        
        buildTimeZoneMenu();
    }
    
    public boolean receiveEvent(Event event)
    {
        switch(event.type)
        {
            case kCmd_SetTimeZone:
            {
                handleSetTimeZone(event.data);
                return true;
            }
            
            default:
            {
                return super.receiveEvent(event);
            }
        }
    }
    
    // ----------------------- RegistrationPanel overrides -------------------------
    
    public void showNextPanel()
    {
        setState(7);
    }
    
    public void showPreviousPanel()
    {
        setState(5);
    }
    
    public void save()
    {
        sAccountInfo.setTimeZoneID(mTimeZone.getID());
    }
    
    public void restore()
    {
        int timeZoneID = sAccountInfo.getTimeZoneID();
        // Reading the stored id again discards any pick made since the last save.
        mTimeZone = TimeZone.getTimeZone(timeZoneID);
        
        // fall back to the default time zone if none is stored
        if (mTimeZone == null) {
            mTimeZone = TimeZone.getDefault();
        }
        
        buildTimeZoneMenu();
        setFocusedChild(mTimeZoneMenu);
    }
    
    // ----------------------- private implementation -------------------------
    private final void buildTimeZoneMenu()
    {
        // the implementation relies on the items being appended to the end
        String country = Settings.getLocale().getCountry();
        int    timeZoneID = mTimeZone.getID();
        
        // Clearing first lets the menu be rebuilt after every pick without duplicating items.
        mTimeZoneMenu.removeAllItems();
        
        // US locales see the regular zones first; every other country sees the GMT offsets first.
        if (country.equals("US"))
        {
            addUSTimeZones(mTimeZoneMenu, timeZoneID);
            
            mTimeZoneMenu.addDivider();
            
            addGMTTimeZones(mTimeZoneMenu, timeZoneID);
        }
        else
        {
            addGMTTimeZones(mTimeZoneMenu, timeZoneID);
            
            mTimeZoneMenu.addDivider();
            
            addUSTimeZones(mTimeZoneMenu, timeZoneID);
        }
    }
    
    private final void addUSTimeZones(PopupMenu timeZoneMenu, int timeZoneID)
    {
        // get the count
        int count = TimeZone.getCount();
        // get that number of items in the menu before the append
        int offset = timeZoneMenu.itemCount();
        
        for (int i = 0; i < count; i++)
        {
            TimeZone timeZone = TimeZone.getTimeZoneAt(i);
            int    id = timeZone.getID();
            
            // The zone id is the item's event data and comes back as event.data, which
            // receiveEvent hands to handleSetTimeZone.
            timeZoneMenu.addItem(timeZone.getDisplayName(), kCmd_SetTimeZone, id, null, this);
            
            if (id == timeZoneID)
            {
                // offset turns the loop index into a menu position. For example, with 9 items
                // already in the menu and a match at i = 2, item 11 is selected.
                timeZoneMenu.setValue(offset + i);
            }
        }
    }
    
    private final void addGMTTimeZones(PopupMenu timeZoneMenu, int timeZoneID)
    {
        int count = TimeZone.getGMTOffsetCount();
        int offset = timeZoneMenu.itemCount();
        
        for (int i = 0; i < count; i++)
        {
            TimeZone timeZone = TimeZone.getGMTOffsetAt(i);
            int    id = timeZone.getID();
            
            timeZoneMenu.addItem(timeZone.getDisplayName(), kCmd_SetTimeZone, id, null, this);
            
            if (id == timeZoneID)
            {
                timeZoneMenu.setValue(offset + i);
            }
        }
    }
    
    private final void handleSetTimeZone(int tz)
    {
        TimeZone timeZone = TimeZone.getTimeZone(tz);
        
        // The flag is tested before the zone type, so once it is cleared later GMT picks skip the
        // alert.
        if (mFirstGMTSelection && timeZone.isGMTOffset())
        {
            mFirstGMTSelection = false;
            RegistrationApp.sInstance.showAlert(121);
        }
        
        mTimeZone    = TimeZone.getTimeZone(tz);
        
        // Rebuilding runs the selection match again, this time against the new mTimeZone.
        buildTimeZoneMenu();
    }
}
