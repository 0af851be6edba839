/*
 * Base dialog that shows one call: a 64-pixel icon on the left and up to three text lines in a
 * right-hand column. Init must run before anything else, because it sizes the dialog, loads the
 * three fonts and adds the buttons and icon, and UpdateFromCallInfo measures with those fonts and
 * that width. UpdateFromCallInfo turns a CallInfo into truncated display strings and sets the
 * icon. It then invalidates, so paint redraws from the strings, and getSleepScreenMessage builds
 * the same text as a string.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.internal.PhoneNumberFormatter;
import danger.system.Strings;
import danger.system.SystemTimer;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

/**
 *	This is the base of the dialogs specific to call info.  It should show
 *	entry name, icon, etc.  and should probably not be instantiated directly,
 *	but used by derived classes.
 *	<P>
 *	It is up to the classes using this call, such as incoming call dialog, 
 *	to set which buttons get used, their callees, and their tags.
 */
/* package */ class CallDialog extends DialogWindow implements Resources, SystemStrings
{
	/**
	 * Width of the right-hand text column, which the name and number are truncated to fit.
	 */
	static final int	kWidthTextArea	= 150;
	static final int	kPad			= 2;
	
	protected static final int	TOP_MARGIN		= 4;
	protected static final int	LEFT_MARGIN		= 10;
	protected static final int	RIGHT_MARGIN	= 8;
	protected static final int	BOTTOM_MARGIN	= 3;
	
	// command tags
	static final int	kCmd_Button1	= 0;
	static final int	kCmd_Button2	= 1;
	static final int	kCmd_CallDialog_Last = kCmd_Button2;	// subclasses start here
	
	Font				mFont1;
	Font				mFont2;
	Font				mFont3;
	SystemTimer			mMuteRingerTimer;
	
	// Display data filled in by UpdateFromCallInfo() below
	String				mDisplayName;
	String				mDisplayNumber;
	String				mDisplayLabel;
	String				mDisplayLine3;
	ImageView			mIconView;

	int					mTextTop;
	int					mTextLeft;

	int					mTextMiddleLine;
	int					mTextWidth;						// truncateWidth for entry name
	
	Button	mButton1;
	Button	mButton2;	
	
	CallDialog (String title)
	{
		// title into super
		super (title, 1);
	}
	/**
	 */
	void Init(String button1, String button2, boolean alta, boolean default1)
	{
		final int kWidth = 238;
		final int kHeight = 114;
		
		// Auto-sizing is turned off so the fixed 238 by 114 size set next is kept.
		setAutoSize (false);
 		
 		setSize(kWidth, kHeight);

		Rect content = getContentRect();

		mFont1 = Font.findFont("BortBold12");
		mFont2 = Font.findBoldSystemFont ();
		mFont3 = Font.findSystemFont ();
		
		// button 2 gets a different frame button type when it is the system string -9026
		int buttonType = 0;
		if (button2.equals(Strings.get (-9026)))
        	buttonType = 3;
        mButton2 = addFrameButton(buttonType, button2, kCmd_Button2, 0, null, '\002');
 
		// button1 is optional. When it is null, only button2 exists and becomes the default
		// whatever default1 says.
		if (button1 != null)
       		mButton1 = addBottomFrameButton(button1, kCmd_Button1, kCmd_Button1, null, '\000');

    	mIconView = new ImageView();
		mIconView.setSize(64, 64);
		mIconView.setTop(content.top + 2);
		mIconView.setLeft(content.left + 8);
		addChild(mIconView);
   		mIconView.show();

		if (default1 && mButton1 != null)
			setDefaultFrameButton(mButton1);
		else
			setDefaultFrameButton(mButton2);

		mTextTop = mIconView.getTop();
		// The column is right-aligned: it ends kPad pixels inside the content's right edge and is
		// kWidthTextArea wide. For example, a right edge of 230 gives mTextLeft = 230 - 2 - 150 =
		// 78.
		mTextLeft = (content.right - kPad) - kWidthTextArea;
		mTextWidth = kWidthTextArea;
	}

	/* 
	 */
	void UpdateFromCallInfo (CallInfo info)
	{
		if (info.mEntryName != null)
		{
			// entry will be truncated by entry font
			mDisplayName = StringUtils.truncate (info.mEntryName, mTextWidth,
				mFont1, 2);
    		mDisplayNumber = PhoneNumberFormatter.formatPhoneNumber(info.mPhoneNumber, true);
            		
            mDisplayNumber = StringUtils.truncate (mDisplayNumber, mTextWidth,
            	mFont2, 2);
            	
        	// The label is kept only if truncation left the number whole, and it gets the leftover
        	// width. For example, a 100-pixel number leaves 150 - 100 - 2 = 48 pixels. Otherwise
        	// it is an empty string rather than null, since paint and getSleepScreenMessage call
        	// length() on it whenever a name exists.
        	if (mDisplayNumber.equals(PhoneNumberFormatter.formatPhoneNumber(info.mPhoneNumber, true)))
        	{
        		// set label if number fits completely
        		int	displayNumberWidth = mFont2.getWidth(mDisplayNumber);
            	mDisplayLabel = StringUtils.truncate (info.mEntryLabel,
                	mTextWidth - displayNumberWidth - kPad, mFont2, 2);
            }
            else
            	mDisplayLabel = "";
		}
		else
		{
			// paint and getSleepScreenMessage test mDisplayName first and read mDisplayLabel only
			// when a name exists, so null is fine here.
			mDisplayName = null;
			mDisplayLabel = null;
			if (info.mPhoneNumber != null)
			{
        		mDisplayNumber = PhoneNumberFormatter.formatPhoneNumber(info.mPhoneNumber, true);
				mDisplayNumber = StringUtils.truncate (mDisplayNumber, mTextWidth,
					mFont1, 2);	
			}
			else
			{
				mDisplayNumber = Telephone.sMe.getString (164);
			}
		}
		
        // Falls back to a stock bitmap when the call has no large icon.
        if (info.mIconLarge != null)
			mIconView.setImage(info.mIconLarge);
        else
			mIconView.setImage(PhoneBitmaps.Get(12));
        
        invalidate ();
	}

	public void paint(Pen pen)
	{
		super.paint (pen);

		if (mDisplayName != null)
		{
			// Each baseline is the previous one plus that font's descent and the next font's
			// ascent, so the lines stack without overlapping.
			int line1Bottom = mTextTop + mFont1.getAscent();
			int line2Bottom = line1Bottom + mFont1.getDescent() + mFont2.getAscent();
			int line3Bottom = line2Bottom + mFont2.getDescent() + mFont3.getAscent();

			pen.setFont(mFont1);
			pen.setColor(0);
			pen.drawText(mTextLeft, line1Bottom, mDisplayName);

			pen.setFont(mFont2);
			pen.setColor(0);
			pen.drawText(mTextLeft, line2Bottom, mDisplayNumber);

			if (mDisplayLabel.length() > 0)
			{
				// The label sits just right of the number, kPad pixels past its measured width, in
				// the style's frame colour rather than black.
				int numLength = mFont2.getWidth(mDisplayNumber);

				pen.setFont(mFont2);
				pen.setColor(mStyle.getFrameColor(true));
				pen.drawText(mTextLeft + numLength + kPad, line2Bottom, mDisplayLabel);
			}
			
			if (mDisplayLine3 != null)
			{
				pen.setFont(mFont3);
				pen.setColor(mStyle.getFrameColor(true));
				pen.drawText(mTextLeft, line3Bottom, mDisplayLine3);
			}
		}
		else
		{
			int line1Bottom = mTextTop + mFont1.getAscent();
			int line2Bottom = line1Bottom + mFont1.getDescent() + mFont3.getAscent();

    		pen.setFont(mFont1);
			pen.setColor(0);
            pen.drawText(mTextLeft, line1Bottom, mDisplayNumber);

			if (mDisplayLine3 != null)
			{
					pen.setFont(mFont3);
					pen.setColor(mStyle.getFrameColor(true));
					pen.drawText(mTextLeft, line2Bottom, mDisplayLine3);
			}
		}
	}
    
    public String getSleepScreenMessage()
    {
    	StringBuffer buff = new StringBuffer();
    	
    	// Same lines as paint draws, separated by carriage returns.
    	if (mDisplayName != null)
    	{
    		buff.append(mDisplayName);
    		buff.append('\r');
    		
    		buff.append(mDisplayNumber);
    		
    		if (mDisplayLabel.length() > 0)
    		{
    			buff.append(' ');
    			buff.append(mDisplayLabel);
    		}
    	}
    	else
    	{
    		buff.append(mDisplayNumber);
    	}
    	
    	if (mDisplayLine3 != null)
    	{
    		buff.append('\r');
    		buff.append(mDisplayLine3);
    	}
    	
    	return buff.toString();
    }
};
