/*
 * Bookmark record (title, URL, folder ID) and its byte encoding. ToBytes writes the folder as 4
 * big-endian bytes, then the title and then the URL, each as a 2-byte big-endian length followed
 * by its bytes. SetData reads that layout back. ConvertBookmarkFormat parses records of major
 * version 0, in either a layout led by a two-character signature or an older layout with a
 * one-byte folder, and re-encodes them with ToBytes.
 */
package apps.browser;

public class Bookmark {
    /**
     * Signature that ConvertBookmarkFormat checks at the start of a record to tell the two
     * version-0 layouts apart.
     */
    static final char[] kVersionSigniture = { 'v', 's' };
    static final int    kMajorVersion1 = 0x0001;
    static final int    kMinorVersion1 = 0x0001;
    static final int    CURRENT_MAJOR_VERSION = kMajorVersion1;
    static final int    CURRENT_MINOR_VERSION = kMinorVersion1;
    
    // Instance variables
    String  mTitle;
    String  mURL;
    int     mFolder;

    // Setters & getters
    void SetTitle(String  s) {
    	mTitle = s;
    }
    
    String GetTitle() {
    	return mTitle;
    }
    
    void SetURL(String s) {
    	mURL = s;
    }
    
    String GetURL() {
    	return mURL;
    }
    
    void SetFolder(int f) {
    	mFolder = f;
    }

    int GetFolder() {
    	return mFolder;
    }
    
    /**
     * The catch turns a null mURL into a result of false.
     */
    boolean UrlEquals(String noramalizedPageURL) {
    	
    	try {
    		return mURL.equals(noramalizedPageURL);
    	} catch (Exception e) {
    		return false;
    	}
    }

    boolean UrlEquals(Bookmark b) {
    	
    	try {
    		return mURL.equals(b.mURL);
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Plain String ordering, so it is case-sensitive, and a null title throws.
     */
    int CompareTitleTo(Bookmark b) {
    	return mTitle.compareTo(b.mTitle);
    }
    
    byte[] ToBytes() {
    	int offset = 0;
    	int size = 0;
    	int urlSize = 0;
    	byte[] str = null;
    	byte[] bytes = null;
    	byte[] data = null;
    	
    	if (mTitle != null) {
    		// getBytes uses the default charset, so the stored length is in bytes, which can
    		// exceed the character count.
    		str = mTitle.getBytes();
    		size = str.length;
    	} else { 
    		size = 0;
    	}
    	
    	if (mURL != null) {
    		bytes = mURL.getBytes();  
	    	urlSize = bytes.length;
    	} else {
    		urlSize = 0;
    	}
    	
    	// folder (4), title length (2), title, url length (2), url
    	data = new byte[4 + 2 + size + 2 + urlSize];
    	
    	int folderID = mFolder;
    	offset = 0; 
		// High byte first, so a folder ID of -1 is written as four 0xFF bytes.
		data[offset++] = (byte)((folderID >> 24) & 0xff);
		data[offset++] = (byte)((folderID >> 16) & 0xff);
		data[offset++] = (byte)((folderID >> 8) & 0xff);
		data[offset++] = (byte)(folderID & 0xff);
    	
    	if (size > 0) {
			// Lengths occupy two bytes, so each field holds at most 65535 bytes.
			data[offset++] = (byte)((size >> 8) & 0xff); 
			data[offset++] = (byte)(size & 0xff);	
			System.arraycopy(str, 0, data, offset, size);
			offset+=size;
		} else {
			// A null or empty title writes length zero, which SetData reads back as "" rather than
			// null.
			data[offset++] = 0; 
			data[offset++] = 0;
		}

		data[offset++] = (byte)((urlSize >> 8) & 0xff); 
		data[offset++] = (byte)(urlSize & 0xff);
		if (bytes != null) {
			System.arraycopy(bytes, 0, data, offset, urlSize);
		}
		
		return data;
    }
    
    void SetData(byte[] data) {
    	
    	try {
    		int offset = 0;
    		int urlSize = 0;
    	
    		// Masking with 0xFF before shifting stops sign extension; byte 0x80 contributes 128,
    		// not -128.
    		mFolder = (data[offset++] & 0x000000FF) << 24;
	        mFolder |= (data[offset++] & 0x000000FF) << 16;
	        mFolder |= (data[offset++] & 0x000000FF) << 8;
	        mFolder |= (data[offset++] & 0x000000FF);
    	
    		int size = ((data[offset++] & 0x000000FF) << 8) | (data[offset++] & 0x000000FF);
    		if (size > 0) {
				mTitle = new String(data, offset, size);
				offset += size;
			} else {
				mTitle = "";
			}
    	
			urlSize = ((data[offset++] & 0x000000FF) << 8) | (data[offset++] & 0x000000FF); 
			if (urlSize > 0) {
				mURL = new String(data, offset, urlSize);
				offset += urlSize;
			} else {
				mURL = "";
			}
    	} catch (Exception e) {
    	}
    }

	byte[]	ConvertBookmarkFormat(byte[] rec, int majorVersion) {
	
		// Only major version 0 is converted; any other version returns null.
		if (majorVersion == 0) {
			int   offset = 0;
			
			// Old bookmarks version
			
			try {
				char signiture0 = (char)rec[offset++];
				char signiture1 = (char)rec[offset++];
				
				if ((signiture0 == kVersionSigniture[0]) && (signiture1 == kVersionSigniture[1])) {
					// Two version bytes follow the signature; from the folder onward the layout
					// matches ToBytes.
					byte major = rec[offset++];
					byte minor = rec[offset++];
					
					mFolder = (rec[offset++] & 0x000000FF) << 24;
			        mFolder |= (rec[offset++] & 0x000000FF) << 16;
			        mFolder |= (rec[offset++] & 0x000000FF) << 8;
			        mFolder |= (rec[offset++] & 0x000000FF);
			        
					try {
						int size = ((rec[offset++] & 0x000000FF) << 8) | (rec[offset++] & 0x000000FF);
						if (size > 0) {
							mTitle = new String(rec, offset, size);
							offset += size;
						} else {
							mTitle = "";	
						}
						size = ((rec[offset++] & 0x000000FF) << 8) | (rec[offset++] & 0x000000FF);
						if (size > 0) {
							mURL = new String(rec, offset, size);
						} else {
							mURL = "";	
						}
					} catch (Exception x) {
						mTitle = "";	
						mURL = "";
					}
				} else {
					// Original bookmarks version
					offset = 0;
					// Oldest layout: the folder is a single byte, sign-extended, so 0xFF reads as
					// -1.
					mFolder = rec[offset++];					
					int size = ((rec[offset++] & 0x000000FF) << 8) | (rec[offset++] & 0x000000FF);
					if (size > 0) {
						mTitle = new String(rec, offset, size);
						offset += size;
					} else {
						mTitle = "";
					}
					size = ((rec[offset++] & 0x000000FF) << 8) | (rec[offset++] & 0x000000FF);
					if (size > 0) {
						mURL = new String(rec, offset, size);
					} else {
						mURL = "";
					}
				}
				
				return ToBytes();
			
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return null;
	}


    // constructors
	Bookmark(String t, String u, int f) {
		mTitle = t;
		mURL = u;
		mFolder = f;
	}
	
	Bookmark(byte[] data) {
		SetData(data);
	}
	
	Bookmark() {
	}
}
