package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.LinkedList;

import java.io.IOException;

    /**
     * A list of username Strings in insertion order, with an optional cap on its length.
     */
    public class IMUsernameList implements Storable
    {
                static int PROTOCOL_VERSION = 1;
            
                LinkedList  mEntries;
                int         mMaxLength;
        
        /*
         *  IMUsernameList is used to deal with lists of usernames.
         *  The entries are kept in insertion order.
         */    
        

        /*
         *  IMUsernameList public methods...
         */

        public void writeToStream(ObjectOutputStream OOS) throws IOException
        {
                String      entryName;
                int         i, count;
                
                if( PROTOCOL_VERSION == 1 )
                {
                        if( mEntries != null )
                        {
                                count = mEntries.size();
                                OOS.writeInt(count);

                                for(i=0; i<count; i++)
                                {
                                    entryName = (String) mEntries.get(i);
                                    OOS.writeString(entryName);
                                }
                        }
                }
        }
        
        /**
         * Reading replaces all entries. It applies no cap and no duplicate check, and a count of
         * zero or less leaves the list empty.
         */
        public void readFromStream(ObjectInputStream OIS, int classVersion) throws IOException
        {
                if( PROTOCOL_VERSION == 1 )
                {
                        int             count, i;
                        String      name;

                        mEntries = new LinkedList();

                        count = OIS.readInt();
                        
                        for(i=0; i<count; i++)
                        {
                                name = OIS.readString();
                                mEntries.add(name);
                        }
                }
        }
        
        public int getClassVersion() { return PROTOCOL_VERSION; }
        public int getClassID() { return IM.mClassID;   }

        public int GetSize()
        {
                return mEntries.size();
        }
        
        /*
         *  FindUser()  searches for the specified user. Note that FindUser()
         *  does a case insensitive search but returns the user as it is listed.
         */

        public String FindUser( String username )
        {
                // Note that usernames, like email names, are case insensitive
                // so that SomeUser and someuser are really the same user
                
                String  onList;
                int             i, count;

                count = mEntries.size();

                // The search returns the first stored spelling that matches. A null username never
                // matches, so the result is null.
                for(i=0; i< count; i++)
                {
                        onList = (String) mEntries.get(i);
                        if( onList.equalsIgnoreCase(username) )
                                return onList;
                }

                return null;
        }

        /*
         *  AddUser()   Add a user to the list.  You won't be allowed to add the same
         *  user twice.  Note that usernames, like email names, are case insensitive
         *  so that SomeUser and someuser are really the same user.
         *  When a maximum length is set, the oldest entry is dropped on overflow.
         */
        
        public void AddUser(String username)
        {
                // don't add the same user twice
                
                if( FindUser(username) == null )
                {
                        mEntries.add(username);
                
                        // A cap of zero or less means no cap. With a cap of 3 holding A, B and C,
                        // adding D drops A.
                        if( mMaxLength > 0 && mEntries.size() > mMaxLength )
                                mEntries.removeFirst();
                }
        }
        
        public String GetUser(int index)
        {
                // An out-of-range index returns null instead of throwing.
                if( index < 0 || index >= mEntries.size() )  return null;
                
                return (String) mEntries.get(index);
        }
        
        public void RemoveUser(String username)
        {
                String        foundUser = FindUser(username);
                
                // The stored spelling is passed to remove, so RemoveUser("someuser") removes
                // "SomeUser".
                if( foundUser != null )
                        mEntries.remove(foundUser);
        }
        
        public void RemoveAll()
        {
                mEntries.clear();
        }
        
        /*
         *  isEqualTo() Compares two IMUsernameLists entry by entry, in order
         *  and case sensitively, and returns true if they are equal else
         *  returns false.
         */

        public boolean isEqualTo(IMUsernameList otherList)
        {
                int             i, localCount, otherCount;
                LinkedList  otherEntries;
                
                localCount = mEntries.size();
                otherEntries = otherList.mEntries;
                otherCount = otherEntries.size();
                
                if( localCount != otherCount )
                        return false;
                
                if( localCount == 0 )
                        return true;
                
                for(i=0; i<localCount; i++)
                {
                        // This comparison is case sensitive, unlike FindUser, so lists holding
                        // "Bob" and "bob" are not equal.
                        if( ((String) mEntries.get(i)).compareTo((String) otherEntries.get(i)) != 0 )
                                return false;
                }
                
                return true;
        }
        
        void PrintList()
        {
	        int localCount, i;
	        
	        localCount = mEntries.size();
	        for(i=0;i<localCount;i++)
		        System.err.println(i + ": " + mEntries.get(i));
	        
        }


        private final void initFields()
        {
            mEntries = null;
        }

        public IMUsernameList()
        {
            initFields();
            // A cap of -1 means the list has no length limit.
            mMaxLength = -1;
            mEntries = new LinkedList();
        }

        public IMUsernameList(int maxLength)
        {
            initFields();
            mMaxLength = maxLength;
            mEntries = new LinkedList();
        }
    }
