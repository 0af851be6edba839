package apps.telephone;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.StaticText;
import danger.util.TextInputFilter;

/*package*/class LookupView extends Container implements Resources {
	
	StaticText mLabel;
	LookupMatchField mTextField = new LookupMatchField();
	
	static final int kLookUpMaxChars = 50;
	static final int kHMargin = 5;
	static final int kVMargin = 3;

	/*
	 * constructor: create the static text
	 */
	LookupView(MiniPhoneBook template)
	{
		// create text field
		mTextField.setInputFilter(TextInputFilter.newLengthFilter(kLookUpMaxChars));
		addChild(mTextField);
		mTextField.setListener(template);
		mTextField.show();

		// create label
		mLabel = new StaticText(Telephone.sMe.getString(252),
				Font.findSystemFont());
		addChild(mLabel);
		mLabel.setFont(Font.findBoldOutlineSystemFont());
		mLabel.swapStyleColors(6,
				7);
		// Transparent, so the rounded background drawn in clear shows through.
		mLabel.setTransparent(true);
		mLabel.setLeft(kHMargin);
		mLabel.setTop(kVMargin);
		mLabel.show();
		
		// move textfield to right of label
		Layout.positionToRight(mTextField, mLabel, 1, 1);
		setFocusedChild(mTextField);
	}
	
	/*
	 * setSize: adjust text view size
	 */
	public void setSize(int width, int height) {
		// The field gets what remains after the label, a 1-pixel gap and both margins. Example:
		// width 200, label 60 gives 200 - 60 - 1 - 10 = 129.
		mTextField.setWidth(width - mLabel.getWidth() - 1 - kHMargin*2);
		super.setSize(width, height);
	}

	/*
	 * clear: paint the rounded lookup background
	 */
	public void clear(Pen pen) {
		pen.setColor(mStyle.getFrameColor(true));

		pen.fillRoundRect(getBounds(), 7, 9);
	}	
}
