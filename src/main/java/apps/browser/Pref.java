/*
 * Static accessors over one SettingsDB named browser_settings; Init must run before any getter or
 * setter, because each goes through sSettings. Integer reads fall back to a caller-given default
 * whenever getIntValue throws SettingsDBException, so DownloadImage reads true and GetRingToneID
 * reads 0 until they are set.
 */
package apps.browser;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;

/**
 * The browser's preferences, kept in its SettingsDB.
 */
class Pref {
	static SettingsDB sSettings;

	static final String kHomeURL = "HomeURL";
	static final String kSearchEngine = "SearchEngine";
	static final String kDownloadImage = "DownloadImage";
	static final String kRingToneID = "RingToneID";
	static final String kRingToneFilter = "RingToneFilter";

	static void Init() {
		sSettings = new SettingsDB("browser_settings", true);
	}

	static String GetHomeURL() { return sSettings.getStringValue(kHomeURL); }
	static void SetHomeURL(String url) { sSettings.setStringValue(kHomeURL, url); }

	static String GetSearchEngine() {
		// A null from the store becomes an empty string, so callers never need their own null
		// check.
		String engine = sSettings.getStringValue(kSearchEngine);
		return engine == null ? "" : engine;
	}
	static void SetSearchEngine(String engine) { sSettings.setStringValue(kSearchEngine, engine); }

	// images are downloaded unless turned off
	static boolean DownloadImage() { return GetInt(kDownloadImage, 1) != 0; }
	static void DownloadImage(boolean b) { sSettings.setIntValue(kDownloadImage, b ? 1 : 0); }

	// 0 = no page-loaded tone
	static int GetRingToneID() { return GetInt(kRingToneID, 0); }
	static void SetRingToneID(int id) { sSettings.setIntValue(kRingToneID, id); }

	static int GetRingToneFilter() { return GetInt(kRingToneFilter, 0); }
	static void SetRingToneFilter(int flags) { sSettings.setIntValue(kRingToneFilter, flags); }

	/**
	 * Only SettingsDBException yields def; any other exception still propagates to the caller.
	 */
	private static int GetInt(String key, int def) {
		try {
			return sSettings.getIntValue(key);
		}
		catch (SettingsDBException e) {
			return def;
		}
	}
}
