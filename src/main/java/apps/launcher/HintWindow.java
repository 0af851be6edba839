package apps.launcher;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.format.StringFormat;

public class HintWindow extends
	DialogWindow 
	implements LauncherResources, SystemStrings, BitmapIDs

{
	static HintWindow mInstance;

	static final int kEvent_Previous = 100;
	static final int kEvent_Next = 101;
	static final int kEvent_Done = 102;

	static final int ROUND_RECT_CORNER = 9;
	static final int LEFT_MARGIN = 5;
	static final int RIGHT_MARGIN = 4;

	static void newInstance()
	{
		if (mInstance == null)
			mInstance = new HintWindow();
		mInstance.show();
	}

	public void hide()
	{
		super.hide();
		mInstance = null;
	}

	int mHintIndex;
	int mHintCount;
	String[] mHintTitles;
	String mTitleFormat;

	ImageView mHintImageView;
	Button mPrevButton;
	Button mNextButton;
	Button mDoneButton;

	void layout()
	{
		setTitle(
			StringFormat.withFormat(
				mTitleFormat,
				mHintTitles[mHintIndex],
				String.valueOf(mHintIndex + 1),
				String.valueOf(mHintCount)));
		Bitmap hintBitmap =
			Bitmaps.get(kHintBitmapIDs[mHintIndex]);
		if (mHintImageView == null)
		{
			mHintImageView = new ImageView(hintBitmap);
			mHintImageView.setMargin(RIGHT_MARGIN);
			addChild(mHintImageView);
			mHintImageView.show();

			setFocusedChild(mNextButton);

			snapToChildren(
				-2,
				0,
				-2,
				-2);
		} else
			mHintImageView.setImage(hintBitmap);

		if (mHintIndex > 0)
			mPrevButton.show();
		else
		{
			if (getFocusedChild() == mPrevButton)
			{
				mNextButton.show();
				setFocusedChild(mNextButton);
			}
			mPrevButton.hide();
		}
		if (mHintIndex < mHintCount - 1)
			mNextButton.show();
		else
		{
			if (getFocusedChild() == mNextButton)
			{
				mPrevButton.show();
				setFocusedChild(mDoneButton);
			}
			mNextButton.hide();
		}

		invalidate();
	}

	public boolean eventWidgetDown(int key, Event e)
	{
		switch (key)
		{
		case -7 : //  shortcut for Next
			handleNext();
			return (true);
		case -5 : //  shortcut for Previous
			handlePrevious();
			return (true);
		default :
			return (
				super.eventWidgetDown(key, e));
		}
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		case kEvent_Previous :
			handlePrevious();
			return (true);

		case kEvent_Next :
			handleNext();
			return (true);

		case kEvent_Done :
			hide();
			return (true);

		default :
			return (super.receiveEvent(e));
		}
	}

	public boolean eventWidgetUp(int key, Event e)
	{
		if (key == -9)
			hide();
		return (super.eventWidgetUp(key, e));
	}

	void handleNext()
	{
		if (mHintIndex < mHintCount - 1)
		{
			mHintIndex ++;
			if (getFocusedChild() == mPrevButton)
			{
				mNextButton.show();
				setFocusedChild(mNextButton);
			}
			layout();
		}
	}

	void handlePrevious()
	{
		if (mHintIndex > 0)
		{
			mHintIndex --;
			if (getFocusedChild() == mNextButton)
			{
				mPrevButton.show();
				setFocusedChild(mPrevButton);
			}
			layout();
		}
	}

	Rect mPaintRect;
	public void drawFrame(Pen p)
	{
		Rect bounds;
		int textY;
		String title;
		Font font;

		bounds = mPaintRect;
		if (mPaintRect != null)
			getBounds(mPaintRect);
		else
			mPaintRect = bounds = getBounds();

		p.setColor(mStyle.getBackgroundColor(false));
		p.fillRoundRect(bounds, ROUND_RECT_CORNER, ROUND_RECT_CORNER);

		p.setColor(mStyle.getColor(47));
		bounds.inset(3);
		p.setSize(3,3);
		p.drawRoundRect(bounds, ROUND_RECT_CORNER, ROUND_RECT_CORNER);
		p.setSize(1,1);

		bounds.left -= 2;
		bounds.top -= 2;

		p.setColor(mStyle.getColor(32));
		p.fillRoundRect(bounds, ROUND_RECT_CORNER, ROUND_RECT_CORNER);

		if ((title = getTitle()) != null)
		{
			textY = bounds.top + getTitleBarHeight() - 4;
			font = Font.findBoldOutlineSystemFont();
			p.setFont(font);
			p.setColor(mStyle.getColor(31));
			p.setTextOutlineColor(mStyle.getColor(33));
			p.drawText(
				bounds.left + LEFT_MARGIN + 2,
				textY - font.getDescent(),
				title);
		}

	}

	private final void initFields()
	{
		kHintBitmapIDs = 
			new int[]
			{
				-1191,
				-1192,
				-1193,
				-1194,
				-1195,
				-1196,
				-1197,
				-1198,
				-1199,
				-1200,
				-1201,
				-1202,
				-1203,

				-1204,
				-1205};
	}

	int[] kHintBitmapIDs;

	public HintWindow()
	{
		super("", 0, false);

		initFields();

		Application currentApp = Application.getCurrentApp();

		mInstance = this;

		mDoneButton = addTopFrameButton(Strings.get(-9071), kEvent_Done, 0, null, '\u0002');
		mNextButton = addBottomFrameButton(Strings.get(-9163), kEvent_Next, 0, null, '\0');
		mNextButton.setBitmap(Bitmaps.get(-1706));
		mNextButton.setBitmapAlignment(1);
		mPrevButton = addFrameButton(2, Strings.get(-9204), kEvent_Previous, 0, null, '\0');
		mPrevButton.setBitmap(Bitmaps.get(-1704));
		mPrevButton.setBitmapAlignment(0);

		mHintTitles = currentApp.getStringArray(1);
		mHintCount = mHintTitles.length;
		mTitleFormat = currentApp.getString(2);

		setHideOnButtonEvent(false);

		layout();
	}

}
