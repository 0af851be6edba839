/*
 * Keeps settings as string key/value pairs in one static Hashtable and mirrors them to a text
 * file. Every setter, remove and clear store the change, mark the table dirty and call save, which
 * rewrites the whole file as key:=value;; lines followed by one bare ;; line; restore parses such
 * text back into the table. Ints are kept as decimal strings and byte arrays as uppercase hex. The
 * constructor publishes the instance as sMe, and initialize must run before any get, set or
 * restore, since they all use sHashtable directly.
 */
package danger.system;

import danger.app.SimLoader;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SimSettingsImpl extends SettingsImpl {

    /**
     * The file path comes from this system property, falling back to a file in the working
     * directory.
     */
    static String sSettingsFileName = System.getProperties().getProperty("com.danger.flash.settings_file", "FLASH.Settings.out");
    static Hashtable sHashtable;
    static SimSettingsImpl sMe;
    /**
     * Set by every change and cleared only after save finishes writing the file.
     */
    static boolean sDirty = false;

    final static int kDefaultHashTableSize  = 20;


    final static String kSeparator = ":=";
    final static String kLineSeparator = ";;\n"; 
    final static String kLineSeparator2 = ";;\r"; 


    public void initialize() {
	if (sHashtable == null) {
	    sHashtable = new Hashtable(kDefaultHashTableSize);
	}
    }


    int getIntValue(String key, int defaultValue) {
	// A missing key yields defaultValue; only a stored string is parsed.
	String marked = (String)sHashtable.get(key);
	int   res = defaultValue;

	if (marked != null) {
	    res = StringUtils.toInt(marked);
	}

	return res;
    }


    void setIntValue(String key, int value) {
	sHashtable.put(key, Integer.toString(value));
	sDirty = true;
	save();
    }


    byte[] getByteValue(String key) {
	byte[] res = null;
	String str = (String)sHashtable.get(key);

	if (str != null) {
	    res = hexStringToByteArray(str, 0, str.length());
	}

	return res;
    }


    void setByteValue(String key, byte[] value) {
	sHashtable.put(key, byteArrayToHexString(value));
	sDirty = true;
	save();
    }


    String getStringValue(String key) {
	String marked = (String)sHashtable.get(key);
	return marked;
    }


    void setStringValue(String key, String value) {
	sHashtable.put(key, value);
	sDirty = true;
	save();
    }


    // helpers
    static byte hexCharToByte(char ch) {
	if (ch >= '0' && ch <= '9') {
	    return (byte)(ch - '0');
	} else if (ch >= 'a' && ch <= 'f') {
	    return (byte)(10 + ch - 'a');
	} else if (ch >= 'A' && ch <= 'F') {
	    return (byte)(10 + ch - 'A');
	}

	// Any character that is not a hex digit counts as 0.
	return 0;
    }


    static char nibbleToHexChar(byte nibble) {
	// Only the low four bits are used, so 0x3C gives 'C'.
	if ((nibble & 0x0F) >= 10) {
	    return (char)('A' + ((nibble & 0x0F) - 10));
	} else {
	    return (char)('0' + (nibble & 0x0F));
	}
    }


    public static byte[] hexStringToByteArray(String string, int offset, int length) {
	byte[] array = new byte[length/2];
	for (int ii = offset; ii - offset < length; ) {
	    // Each pair of characters forms one byte, high nibble first: "1F" becomes 0x1F.
	    array[(ii-offset) / 2] = (byte)((hexCharToByte(string.charAt(ii)) << 4) | hexCharToByte(string.charAt(ii+1))); 
	    ii+=2;
	}

	return array;
    }


    public static String byteArrayToHexString(byte[] array) {
	StringBuffer sb = new StringBuffer(2*array.length);
	for (int ii = 0; ii < array.length; ++ii) {
	    // The shift sign-extends, but the nibble helper masks to four bits: 0xAB gives 0xFA,
	    // masked to 0xA, so 'A'.
	    sb.append(nibbleToHexChar((byte)(array[ii] >> 4)));
	    sb.append(nibbleToHexChar(array[ii]));
	}

	return sb.toString();
    }


    void save() {       
	if (sDirty) {
	    FileOutputStream fos = null;
	    try {
		fos = new FileOutputStream(sSettingsFileName); 
		Enumeration keys = sHashtable.keys(); 
		Enumeration elements = sHashtable.elements(); 
		while (keys.hasMoreElements()) {
		    String key = (String)keys.nextElement();
		    String value = (String)elements.nextElement();
		    String string = key + kSeparator + value + kLineSeparator; 
		    fos.write(string.getBytes("UTF8"));
		}
		// Closing line with no key, so the file ends ";;\n;;;\n".
		fos.write((kLineSeparator).getBytes());
		fos.close();
	    } catch (Exception ex) {
		ex.printStackTrace();
		// Returning here leaves sDirty set, so the next change writes the whole table again.
		return;
	    } finally {
		if (fos != null) {
		    try {
			fos.close();
		    } catch (Exception ignored) {
		    }
		}
	    }
		
	    sDirty = false;
	}
    }


    public static void RESTORE(InputStream is) {
	sMe.restore(is);
    }

    void restore() {
	try {
	    restore(new FileInputStream(sSettingsFileName));
	} catch(Exception ex) {
	    DEBUG.p(ex.toString());
	}
    }


    void restore(InputStream is) {
	try {
	    // get bytes
	    byte[] bytes = SimLoader.getStreamBytes(is);
	    is.close();

	    // convert to string
	    String string = new String(bytes, 0, bytes.length-1, "UTF8");

	    // parse into hashtable
	    boolean more = true;
	    int index = 0;
	    int nextIndex = 0;
	    while (more) {
		nextIndex = string.indexOf(kLineSeparator, index);
		if (nextIndex == -1) {
		    // Both separators are three characters long, so the advance below fits either one.
		    nextIndex = string.indexOf(kLineSeparator2, index);
		}
		if (nextIndex == -1) {
		    more = false;                            
		} else {
		    String line = string.substring(index, nextIndex);
		    int separatorIndex = line.indexOf(kSeparator);
		    // Lines without ":=", such as the closing empty line, are skipped.
		    if (separatorIndex != -1) {
			String key = line.substring(0, separatorIndex);
			String value = line.substring(separatorIndex + kSeparator.length());
			// Entries are added to what the table already holds; a repeated key keeps its last
			// value.
			sHashtable.put(key, value);
		    }
		    index = nextIndex + kLineSeparator.length();
		}
	    }
	} catch(Exception ex) {
	    DEBUG.p(ex.toString());
	}
    }


    void clear() {
	File toDelete = new File(sSettingsFileName);
	// save then recreates the file with only the closing separator line.
	toDelete.delete();
	sHashtable.clear();
	sDirty = true;
	save();
    }


    void remove(String key) {
	sHashtable.remove(key);
	sDirty = true;
	save();
    }


    public SimSettingsImpl() {
	sMe = this;
    }
}
