/*
 * Draws a luggage-tag bitmap with an editable text field laid over it and limits how many lines
 * the field can hold through an input filter. The control takes the bitmap's size, and callers
 * read and set the tag text through the two accessors.
 */
package apps.launcher;

import danger.app.ResourceDatabase;
import danger.internal.BitmapIDs;
import danger.ui.Bitmap;
import danger.ui.Control;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.util.TextInputFilter;

class LuggageTagControl extends Control implements BitmapIDs
{
	static final int kLuggageFieldWidth = 133;
	static final int kLuggageFieldHeight = 50;
	static final int kLuggageTagMaxLines = 4;
	
	EditText mLuggageTagField;

	public void setLuggageTagText(String text)
	{
		mLuggageTagField.setText(text);
	}

	public String getLuggageTagText()
	{
		return mLuggageTagField.toString();
	}

	LuggageTagControl(Font font)
	{
		Bitmap tagBitmap = ResourceDatabase.getSysBitmap(-1378);
		ImageView tagView = new ImageView(tagBitmap);

		this.setPosition(0, 0);
		// The control is sized to the bitmap so the image fills it; the field below is offset 39
		// pixels right and 1 down from the image's corner.
		this.setSize(tagBitmap.getWidth(), tagBitmap.getHeight());

		addChild(tagView);
		tagView.show();

		mLuggageTagField = new EditText("");
		addChild(mLuggageTagField);
		mLuggageTagField.setPosition(tagView.getLeft() + 39, tagView.getTop() + 1);
		mLuggageTagField.setSize(133, 53);
		mLuggageTagField.setInputFilter(new LuggageTagInputFilter(this));
		mLuggageTagField.setFont(font);
		mLuggageTagField.show();
	}

	// rejects input once the tag is full, including a new line on the last line
	static class LuggageTagInputFilter extends TextInputFilter
	{
		final LuggageTagControl mControl;

		/**
		 * Returning 0 drops the character. For example, with 4 lines a carriage return (13) is
		 * dropped but other characters still pass, and once the count exceeds 4 every character is
		 * dropped.
		 */
		public char processChar(char c)
		{
			int numLines = mEditText.numLines();

			if ((numLines > kLuggageTagMaxLines) || ((numLines == kLuggageTagMaxLines) && (c == 13)))
				return 0;
			else
				return c;
		}

		LuggageTagInputFilter(LuggageTagControl control)
		{
			mControl = control;
		}
	}
}
