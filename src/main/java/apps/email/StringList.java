/*
 * Keeps up to 20 strings tied to mail bodies in most-recently-used order, in two parallel arrays
 * where slot i of each belongs together. Add puts a new pair at the front and drops the oldest,
 * and Find matches by reference and moves a hit to the front.
 */
package apps.email;

// **************************************************************************************
// Class StringList
// Small most-recently-used cache of strings keyed by mail body
// **************************************************************************************
class StringList 
{
	/**
	 * Capacity of both arrays, 20 slots.
	 */
	static final int NUM_MESSAGES = 0x14;

	MailBody[] mMailBodies;
	String[] mStrings;
	
    // **************************************************************************************
    public void Clear()
    // **************************************************************************************
    {
    	for (int i = 0; i < NUM_MESSAGES; i++)
    	{
    		mMailBodies[i] = null;
    		mStrings[i] = null;
    	}
    }

    // **************************************************************************************
    public String Find(MailBody body)
    // **************************************************************************************
    {
    	// a hit is moved to the front of the list
    	
    	for (int i = 0; i < NUM_MESSAGES; i ++)
    	{
    		// A match is by reference, not equals; Find(null) matches the first empty slot and
    		// returns null.
    		if (mMailBodies[i] == body)
    		{
    			String result = mStrings[i];

    			// shift the array
    			System.arraycopy(mMailBodies, 0, mMailBodies, 1, i);
    			// Slots 0 to i-1 move down one, over the hit's slot: a hit at 3 shifts slots 0-2
    			// into 1-3, and the hit then goes to 0.
    			System.arraycopy(mStrings, 0, mStrings, 1, i);

    			// insert at top
    			mMailBodies[0] = body;
    			mStrings[0] = result;
    			return result;
    		}
    	}

    	// A miss returns null, the same value a stored null string gives.
    	return null;
    }
    
    // **************************************************************************************
    public void Add(MailBody body, String string)
    // **************************************************************************************
    {
    	// shift the array
    	System.arraycopy(mMailBodies, 0, mMailBodies, 1, NUM_MESSAGES-1);
    	// Every slot moves down one and slot 19 is lost; there is no duplicate check, so an older
    	// entry for the same body stays and Find returns the newer one first.
    	System.arraycopy(mStrings, 0, mStrings, 1, NUM_MESSAGES-1);

    	// insert at top
    	mMailBodies[0] = body;
    	mStrings[0] = string;
    }

    // **************************************************************************************
	private final void initialize()
	// **************************************************************************************
	{
		mMailBodies = new MailBody[NUM_MESSAGES];
		mStrings = new String[NUM_MESSAGES];	
	}

    // **************************************************************************************
    StringList()
    // **************************************************************************************
    {
    	initialize();
    }
}
