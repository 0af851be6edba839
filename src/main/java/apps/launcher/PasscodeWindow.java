/*
 * A dialog that collects a numeric passcode on a rotary dial, either to unlock the device or to
 * set a new code that must be entered twice. The user turns the highlight with widget events or
 * types a digit, and each digit goes to a Security object. When Security.keyEntry returns true, a
 * 200 ms timer posts a TimerContext of type 5, and that event runs the validation. mMode picks the
 * title, what paint draws and what validation does, and setting a code moves from new to verify to
 * none. The first constructor loads the fonts into static fields, and each constructor rebuilds
 * the dial positions.
 */
package apps.launcher;

import danger.PartnerStrings;
import danger.SystemStrings;
import danger.app.Event;
import danger.app.Timer;
import danger.audio.Meta;
import danger.sleep.WrongPasscodeWindow;
import danger.system.Security;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Point;
import danger.util.DEBUG;

class PasscodeWindow extends DialogWindow implements LauncherResources, SystemStrings, PartnerStrings, LauncherCommands
{
	SecurityView mView;
	Security mSecurity;
	/**
	 * Font fields are shared by all instances and filled only when mFont is still null.
	 */
	static Font mFont;
	static int mFontAscent;
	static int mFontHeight;
	static Font mBoldFont;
	static int mBoldFontAscent;
	static int mBoldFontHeight;
	/**
	 * Centres for the ten dial digits: index 0 holds the current selection, and 1 to 9 hold the
	 * digits that follow it.
	 */
	static Point []sDigitPositions;
	
	WrongPasscodeWindow mWrongPasscodeWindow;
	int mMode;
	/**
	 * The digit under the highlight, always 0 to 9.
	 */
	int mCurrentSelection;
	/**
	 * The first entry from new-passcode mode, compared against the second entry in verify mode.
	 */
	String mNewCode;

	static final int kContentWidth = 162;
	static final int kContentHeight = 63;

	static final int kComboWidget_x = 23;
	static final int kComboWidget_y = 23;
	static final int kSmallRingSize = 16;
	static final int kBigRingSize = 48;
	static final int kEvent_HideWindow = 100;

	static final int kMode_None = 0;
	static final int kMode_UnlockPasscode = 1;
	static final int kMode_NewPasscode = 2;
	static final int kMode_VerifyPasscode = 3;

	static final boolean USE_TIMER_DELAY = false;
	
	protected void positionDialog()
	{
		centerOnScreen();
	}

	void reset()
	{
		mCurrentSelection = 0;
	}

	void setMode(int mode)
	{
		// Setting the mode it already has does nothing. kMode_None leaves the title as it was.
		if (mMode == mode) {
			return;
		}

		mMode = mode;
		
		switch (mMode) {
			case kMode_UnlockPasscode:
				setTitle(Launcher.sMe.getString(139));
				break;
			case kMode_NewPasscode:
				setTitle(Launcher.sMe.getString(137));
				break;
			case kMode_VerifyPasscode:
				setTitle(Launcher.sMe.getString(138));
				break;
		}
	}
		
	public boolean receiveEvent(Event event)
	{
		switch (event.type) {

				case kEvent_HideWindow:
				setMode(kMode_None);
				hide();
				return true;

			case -26: // timer
				// A tick carrying no TimerContext shows the dialog. Type 5 comes from
				// validateCode.
				if (event.argument == null || !(event.argument instanceof TimerContext)) {
					show();
				} else {
					if (((TimerContext)event.argument).mType == 5) {
						doValidateCode();
					}
				}
				return true;

			// Starts setting a passcode by entering new-passcode mode and showing the dialog.
			case 10007:
				setMode(kMode_NewPasscode);
				show();
				return true;

			// Clears the mode without hiding, so paint stops drawing the dial.
			case 10008:
				setMode(kMode_None);
				return true;

		}

		return super.receiveEvent(event);
	}

	public boolean eventWidgetUp(int id, Event event)
	{
		switch (id) {
			case -9:
				Meta.play(1879048193);
				return true;
			case -2:
				invalidate();
				// Commits the highlighted digit.
				validateCode();
				return true;

			case -1:
				advanceHilite();
				return true;

		}

		return super.eventWidgetUp(id, event);
	}

	public boolean eventWidgetDown(int id, Event event)
	{
		switch (id) {
			case -8:
			case -1:
				reverseHilite();				
				return true;
			case -6:
				advanceHilite();
				return true;
		}

		return super.eventWidgetDown(id, event);
	}

	public boolean eventKeyUp(char key, Event event)
	{
		if (key < 0) {
			return false;
		}

		switch (mMode) {
			case kMode_UnlockPasscode:
			case kMode_NewPasscode:
			case kMode_VerifyPasscode:
				// Backspace removes the last entered character. It is not a digit, so it also
				// plays the second sound.
				if (key == '\b') {
					mSecurity.removeLastChar();
				}
				invalidate();
				if (Character.isDigit(key)) {
					Meta.play(1879048193);
					// A typed digit moves the highlight to itself and is entered at once; for
					// example, '7' sets mCurrentSelection to 7.
					mCurrentSelection = key - '0';
					validateCode();
				} else {
					Meta.play(1879048194);
				}
				return true;
		}

		return super.eventKeyUp(key, event);
	}

	void advanceHilite()
	{
		mCurrentSelection++;
		// Wraps 9 round to 0 so the dial turns endlessly.
		if (mCurrentSelection > 9) {
			mCurrentSelection = 0;
		}
		invalidate();
	}

	void reverseHilite()
	{
		mCurrentSelection--;
		// Wraps 0 round to 9.
		if (mCurrentSelection < 0) {
			mCurrentSelection = 9;
		}
		invalidate();
	}

	void doValidateCode()
	{
		String entered;
		switch (mMode) {
			case kMode_UnlockPasscode:
				// On failure the wrong-passcode window is shown before clearPasscode, because it
				// reads the code that was just entered.
				if (mSecurity.verifyCode()) {
					hide();
					setMode(kMode_None);
					mSecurity.reset();
					mView.deviceUnlockSucceeded();
					mView.invalidate();
				} else {
					// Show wrong passcode bubble...
					showWrongPasscodeWindow();

					mSecurity.clearPasscode();
				}
				break;
			case kMode_NewPasscode:
				DEBUG.p("Verify new passcode...");
				// The first entry is kept, then the dialog reopens in verify mode. show() clears
				// the entry and puts the highlight back to 0.
				mNewCode = mSecurity.getLastPassCodeEntered();
				hide();
				mSecurity.reset();
				setMode(kMode_VerifyPasscode);
				show();
				break;
			case kMode_VerifyPasscode:
				// The second entry is read before reset, then compared with mNewCode. On a match,
				// alert 206 follows the view's unlock notice; a mismatch gives alert 207. Either
				// way the mode ends as kMode_None.
				entered = mSecurity.getLastPassCodeEntered();
				mSecurity.reset();
				hide();
				if (entered.equals(mNewCode)) {
					// Update device state to indicate that the device is unlocked...
					mView.deviceUnlockSucceeded();
					Launcher.sMe.showAlert(206,this);
				} else {
					Launcher.sMe.showAlert(207);
				}
				setMode(kMode_None);
				break;
		}

	}

	void validateCode()
	{
		// Validation is deferred by 200 ms, so the last digit is painted before the result is
		// acted on.
		if (mSecurity.keyEntry(mCurrentSelection)) {
			new Timer(200, false, this, new TimerContext(5)).start();
		}
	}

	public void show()
	{
		// Each showing starts with an empty entry and the highlight on 0.
		mSecurity.clearPasscode();
		reset();
		super.show();
	}

	public void paint(Pen pen)
	{
		super.paint(pen);
		// the widget's places count the title strip in, from the window's top
		pen.offset(0, -getTitleBarHeight());

		switch (mMode) {
			case kMode_UnlockPasscode:
			case kMode_NewPasscode:
			case kMode_VerifyPasscode:
				// The widget is drawn first because it leaves the bold font on the pen, and
				// drawDialerDigits measures the centre digit with that font.
				drawPasscodeWidget(pen);
				drawDialerDigits(pen);
				break;
		}
	}

	void drawPasscodeWidget(Pen pen)
	{
		int titleBarHeight = getTitleBarHeight();

		pen.setColor(mStyle.getFrameColor(true, false));

		// Three outlined small rings sit at x 26, 42 and 58. Next, l becomes 83 and t moves up by
		// 16, so the 48 px filled disc spans x 83 to 131 and is centred vertically on the rings. A
		// background-coloured ring is then outlined at x 83 and filled at x 99.
		int l = 3 + kComboWidget_x;
		int t = titleBarHeight + kComboWidget_y;

		int r = l + kSmallRingSize;
		int b = t + kSmallRingSize;

		for (int i = 0; i < 3; ++i) {
			pen.drawOval(l, t, r, b);
			l += kSmallRingSize;
			r += kSmallRingSize;
		}

		l += 9;
		t += 8-kBigRingSize/2;
		r = l + kBigRingSize;
		b = t + kBigRingSize;
		pen.fillOval(l, t, r, b);
		pen.setColor(mStyle.getBackgroundColor(true, false));
		t = kComboWidget_y + titleBarHeight;
		r = l + kSmallRingSize;
		b = t + kSmallRingSize;
		pen.drawOval(l, t, r, b);
		l += kSmallRingSize;
		r += kSmallRingSize;
		pen.fillOval(l, t, r, b);
		
		pen.setFont(mBoldFont);

		pen.setColor(mStyle.getLabelColor(true, false));
		
		String lbl = mSecurity.getLastPassCodeEntered();
		int inset = 3;
		int len = lbl.length();
		l = kComboWidget_x + inset;
		t = kComboWidget_y + titleBarHeight + ((kSmallRingSize-mBoldFontHeight)/2) + mBoldFontAscent + 2;
		
		// one mask character per entered digit, right-aligned in the small rings
		for (int i = 0; i < 3; ++i) {
			// The mask is right-aligned: with 1 digit entered only the third ring gets it, with 3
			// or more all three do, and with none the rings stay empty.
			if (i >= 3-len) {
				pen.drawText(l + kSmallRingSize/2 - 4, t, Launcher.sMe.getString(140));
			}
			
			l += kSmallRingSize;
		}
		
	}

	void drawDialerDigits(Pen pen)
	{
		int cursPos = mCurrentSelection;

		pen.setColor(mStyle.getLabelColor(true, false));

		// This draws the digits

		// First, draw the current selection inside the ring...
		String glyph = new StringBuffer().append(cursPos).toString();
		int width = mBoldFont.getWidth(glyph);
		pen.drawText(sDigitPositions[0].h - width/2, sDigitPositions[0].v - mBoldFontHeight/2 + mBoldFontAscent -1, glyph);

		// Now advance to the first outer digit
		cursPos++;
		if (cursPos > 9) {
			cursPos = 0;
		}

		pen.setFont(mFont);

		// Now draw the outer digits.
		for (int i = 1; i < 10; ++i) {
			glyph = new StringBuffer().append(cursPos).toString();
			width = mFont.getWidth(glyph);
			pen.drawText(sDigitPositions[i].h - width/2, sDigitPositions[i].v - mFontHeight/2+mFontAscent, glyph);
			cursPos++;
			if (cursPos > 9) {
				cursPos = 0;
			}
		}
	}

	void layoutDialer()
	{
		int titleBarHeight = getTitleBarHeight();
		// cx is 23+3+48+9+8 = 91, the centre of the small ring on the disc, where the current
		// digit goes. ringX is 107, the disc's centre, and the other nine digits are placed in an
		// arc around it. cy is the title height plus 31.
		int cx = kComboWidget_x + 3 + kBigRingSize + 9 + 8;
		int ringX = cx + kSmallRingSize;
		int cy = kComboWidget_y+titleBarHeight + 8;

		sDigitPositions = new Point[10];

		sDigitPositions[0] = new Point(cx, cy);
		sDigitPositions[1] = new Point(ringX - 12, cy - 13);
		sDigitPositions[2] = new Point(ringX - 3, cy - 16);
		sDigitPositions[3] = new Point(ringX + 6, cy - 15);
		sDigitPositions[4] = new Point(ringX + 14, cy - 10);
		sDigitPositions[5] = new Point(ringX + 17, cy);
		sDigitPositions[6] = new Point(ringX + 14, cy + 10);
		sDigitPositions[7] = new Point(ringX + 6, cy + 15);
		sDigitPositions[8] = new Point(ringX - 3, cy + 16);
		sDigitPositions[9] = new Point(ringX - 12, cy + 13);
	}

	void showWrongPasscodeWindow()
	{
		// One wrong-passcode window is created on first use and reused. Each time it gets the
		// entered code and the delay that Security computes.
		if (mWrongPasscodeWindow == null) {
			mWrongPasscodeWindow = new WrongPasscodeWindow();
		}

		mWrongPasscodeWindow.setPasscode(mSecurity.getLastPassCodeEntered());
		mWrongPasscodeWindow.reset();
		mWrongPasscodeWindow.setDelay(mSecurity.computeDelay());
		mWrongPasscodeWindow.show();
	}

	public PasscodeWindow(SecurityView _view)
	{
		super("", 0, false);
		// Back posts kEvent_HideWindow, which clears the mode and hides.
		setBackEvent(new Event(this,kEvent_HideWindow));
		mView = _view;
		mSecurity = new Security();
		if (mFont == null) {
			mFont = Font.findFont("HamiltonCond6");
			mFontAscent = mFont.getAscent();
			mFontHeight = mFontAscent + mFont.getDescent();
			mBoldFont = Font.findBoldSystemFont();
			mBoldFontAscent = mBoldFont.getAscent();
			mBoldFontHeight = mBoldFontAscent + mBoldFont.getDescent();
		}
		
		// The content size is fixed at 162 by 63, because the dial is drawn at fixed offsets.
		setAutoSize(false);
		setContentSize(kContentWidth, kContentHeight);
		layoutDialer();
	}
}
