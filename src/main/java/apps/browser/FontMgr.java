/*
 * Loads fonts by index from a fixed name table and caches each Font in a static array shared by
 * every FontMgr instance. The constructor sizes the array once, and GetFont looks a font up only
 * on its first request.
 */
package apps.browser;

import danger.ui.Font;

public class FontMgr
{
	private static Font[]	mFontArray;

	static final String[]	mFontNames =
	{
		"Bort7",
		"BortBold7",
		"BortItalic7",

		"Bort9",
		"BortBold9",
		"BortItalic9",

		"Bort12",
		"BortBold12",
		"BortItalic12",
		"BortBoldItalic12"
	};

	/**
	 * Index 3 in mFontNames, the first entry of the size 9 group.
	 */
	static final int	DEFAULT_FONT_ID = 3;

	private	final void Init()
	{
		if (mFontArray == null)
			mFontArray = new Font[mFontNames.length];
	}

	public Font[] GetFontArray()
	{
		return mFontArray;
	}

	public Font GetFont(int fontID)
	{
		if (mFontArray[fontID] == null)
			mFontArray[fontID] = Font.findFont(mFontNames[fontID]);
		return mFontArray[fontID];
	}

	public Font getDefaultFont()
	{
		return GetFont(DEFAULT_FONT_ID);
	}

	public FontMgr()
	{
		Init();
	}
}
