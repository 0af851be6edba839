package apps.sms;

import danger.internal.Date;

import java.util.Comparator;

/**
 * This class is used to sort a list of SMS message containers based on date received.
 *
 */
public class SMSContainerComparator implements Comparator
{
    /** Stores the sort order. */
    private boolean mAscending;
    
    
    /** 
     * The constructor for the SMS container comparator.  Initializes instance data members.
     */
    public SMSContainerComparator()
    {
        mAscending = true;
    }
    
    /**
     * This method compares two objects for sort order.  It does this by comparing
     * the times of receipt (or transmittal) for the respective SMS messages and
     * taking into account the sort order.
     * @param ob1 The first object to compare.
     * @param ob2 The second object to compare.
     * @return A negative integer if ob1 < obj2.  Zero if they are equal.  A positive
     * integer if ob1 > obj2.
     */
    public int compare(Object ob1, Object ob2)
    {
        Date date1;
        Date date2;
        int i = 0;
        
        date1 = ((SMSMessageContainer) ob1).getDate();
        date2 = ((SMSMessageContainer) ob2).getDate();
        
        // A missing date counts as time 0, so undated messages sort as the oldest.
        if (date1 == null)
            date1 = new Date(0);
        if (date2 == null)
            date2 = new Date(0);

        // This alone gives newest first: with date1 at 100 and date2 at 200, i becomes 1 and ob1
        // sorts after ob2.
        if (date2.getUnixTimeGMT() > date1.getUnixTimeGMT())
            i = 1;
        else if (date2.getUnixTimeGMT() < date1.getUnixTimeGMT())
            i = -1;
        
        // Flipping the sign turns that into oldest first for the ascending order.
        if (mAscending)
            i = -i;
        return i;
    }
    
    /**
     *  This method sets the sort order to ascending (oldest to newest).
     */
    public void setAscending()
    {
        mAscending = true;
    }
    
    /**
     *  This method sets the sort order to descending (newest to oldest).
     */
    public void setDescending()
    {
        mAscending = false;
    }
}
