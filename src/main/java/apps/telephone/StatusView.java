/*
 * Draws the status of a call. The top line in a large font shows voice mail, the contact name or
 * the number. The middle line in a medium font shows number and label or echoed touch tones, and a
 * call timer child sits on the bottom line. The three baselines come from font metrics in the
 * constructor, which also sets the view's height to fit them. SetContents swaps the call and tone
 * text and repaints, and each periodic pulse refreshes the timer from the current call.
 */
package apps.telephone;

import danger.internal.PhoneNumberFormatter;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.StringUtils;

class StatusView extends Container implements Resources
{
	/**
	 * Null when no call is shown, in which case paint draws only the children.
	 */
	CallInfo mCallInfo;
	/**
	 * When set, takes the middle line in place of the number and label.
	 */
	String mEchoedDTMF;

	CallTimerView mTimerText;
	Font mFontLarge;
	Font mFontMedium;
	Font mFontSmall;
	
	int mBaseTop;
	int mBaseMiddle;
	int mBaseBottom;
	
	int mBlinkCounter;

	void SetContents(CallInfo info, String echoedDTMF)
	{
		mCallInfo = info;
		mEchoedDTMF = echoedDTMF;
		
		invalidate();
	}
	
	public void show()
	{
		super.show();
		
		if(mCallInfo != null)
			mTimerText.UpdateTimerText(mCallInfo);
	}
	
	public void setSize(int width, int height)
	{
		super.setSize(width,height);
		
		// Keeps the timer child as wide as the view.
		mTimerText.setWidth(width);
	}

	public boolean eventPeriodicPulse(int timestamp)
	{
		mTimerText.eventPeriodicPulse(timestamp);
		
		if(mCallInfo != null)
			mTimerText.UpdateTimerText(mCallInfo);

		return super.eventPeriodicPulse(timestamp);
	}
	
	public void paint(Pen pen)
	{
		paintChildren(pen);
		
		int width = getWidth();
		
		pen.setColor(mStyle.getTextColor(true, false));
		
		if(mCallInfo != null)
		{
			if(mCallInfo.mIsVoiceMail)
			{
				// Voice mail
				pen.setFont(mFontLarge);
				pen.drawText(0,
							 mBaseTop,
							 Telephone.sMe.GetVMAlphaTag());
			}
			else if(mCallInfo.mEntryName != null && mCallInfo.mPhoneNumber != null)
			{
				// entry name on top, phone number and label below it
				pen.setFont(mFontLarge);
				pen.drawText(0, mBaseTop, StringUtils.truncate(mCallInfo.mEntryName, width, mFontLarge, 2));
				
				if(mEchoedDTMF == null)
				{
					int spaceWidth = 2 * mFontMedium.getGap();
					String phoneNumber = PhoneNumberFormatter.formatPhoneNumber(mCallInfo.mPhoneNumber);
					String label = (mCallInfo.mEntryLabel == null ? Telephone.sMe.getString(95/*NULL_PHONE_LABEL*/) : mCallInfo.mEntryLabel);
				
					// Handle case where number plus label don't fit.
					int numberWidth = mFontMedium.getWidth(phoneNumber);
					// When the entry has no label the fallback text is still drawn but counts as
					// zero width in the fit check.
					int labelWidth = 0;
					
					if(mCallInfo.mEntryLabel != null)
						labelWidth = mFontMedium.getWidth(label);
					
					// Example: width 100 and spaceWidth 6 give a half share of 47; a 60-pixel
					// number and 50-pixel label both exceed it and are cut to 47 each, while an
					// 80-pixel number and 20-pixel label cut only the number, to 100 - 6 - 20 =
					// 74.
					if(numberWidth + spaceWidth + labelWidth > width)
					{
						// If both are big we truncate both of them:
						if(numberWidth > (width - spaceWidth)/2 && labelWidth > (width - spaceWidth)/2)
						{
							phoneNumber = StringUtils.truncate(phoneNumber, (width - spaceWidth)/2, mFontMedium, 2);
							label = StringUtils.truncate(label, (width - spaceWidth)/2, mFontMedium, 2);
						}
						else
						{
							if(numberWidth > labelWidth)
							{
								phoneNumber = StringUtils.truncate(phoneNumber, width - spaceWidth - labelWidth, mFontMedium, 2);
							}
							else
							{
								label = StringUtils.truncate(label, width - spaceWidth - numberWidth, mFontMedium, 2);
							}
						}
					}
					
					pen.setFont(mFontMedium);
					pen.drawText(0, mBaseMiddle, phoneNumber);

					pen.setColor(mStyle.getColor(14));
					
					// The label starts after the number's drawn width, measured after any
					// truncation, in style colour 14.
					pen.drawText(mFontMedium.getWidth(phoneNumber) + spaceWidth, mBaseMiddle, label);	
				}
			}
			else if(mCallInfo.mPhoneNumber != null)
			{
				// With a number but no name, the formatted number takes the top line.
				pen.setFont(mFontLarge);
				pen.drawText(0,
							 mBaseTop,
							 StringUtils.truncate(PhoneNumberFormatter.formatPhoneNumber(mCallInfo.mPhoneNumber), width, mFontLarge, 2));
			}
			else
			{
				pen.setFont(mFontLarge);
				pen.drawText(0,
							 mBaseTop,
							 Telephone.sMe.getString(97));
			}
			
			// Echoed tones are truncated to the view width and drawn in the normal text colour.
			if(mEchoedDTMF != null)
			{
				// Draw it on the second line:
				String numberText = StringUtils.truncate(mEchoedDTMF, width, mFontMedium, 4);

				pen.setFont(mFontMedium);
				pen.setColor(mStyle.getTextColor(true,false));
				pen.drawText(0, mBaseMiddle, numberText);
			}
		}
	}

	private final void reset()
	{
		mCallInfo = null;
		mEchoedDTMF = null;

		mBlinkCounter = 0;
	}
	

	StatusView()
	{		
		reset();
		
		setAcceptFocus(false);

		mFontLarge = Font.findFont("BortBold12");
		mFontMedium = Font.findBoldSystemFont();
		mFontSmall = Font.findSystemFont();

		// Each baseline is the previous line's descent plus the next font's ascent, so lines stack
		// without overlap; the timer's top sits at the middle line's descent.
		mBaseTop = mFontLarge.getAscent();
		mBaseMiddle = mBaseTop + mFontLarge.getDescent() + mFontMedium.getAscent();
		mBaseBottom = mBaseMiddle + mFontMedium.getDescent() + mFontSmall.getAscent();
		
		mTimerText = new CallTimerView(mFontSmall);
		addChild(mTimerText);
		mTimerText.setTransparent(true);
		mTimerText.setTop(mBaseMiddle + mFontMedium.getDescent());
		mTimerText.show();

		// Height ends at the small font's descent below the bottom baseline.
		setHeight(mBaseBottom + mFontSmall.getDescent());
	}
}
