package apps.im;

import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Pen;

/** A push button drawn as a bitmap alone: one for normal, one for focused, one for disabled. */
public class IconButton extends Button
{
	public IconButton(Bitmap normal, Bitmap focused, Bitmap disabled)
	{
		super(normal);
		mNormal = normal;
		mFocused = focused;
		mDisabled = disabled;
		setSize(normal.getWidth(), normal.getHeight());
	}

	public void paint(Pen pen)
	{
		Bitmap b = !isEnabled() ? mDisabled : (isFocused() ? mFocused : mNormal);
		pen.drawBitmap(0, 0, b);
	}

	private Bitmap mNormal;
	private Bitmap mFocused;
	private Bitmap mDisabled;
}
