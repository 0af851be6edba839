/*
 * Shows one fixed message in a disabled, borderless text box inset 18 pixels left and right and 11
 * from the top, resized along with the view, which itself refuses focus.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.ui.Container;
import danger.ui.Pen;
import danger.ui.StaticTextBox;

class DefaultView 
    extends Container
    implements Resources, SystemStrings
{
	ForwardingWindow mParent;

	static final int LEFT_MARGIN = 18;
	static final int RIGHT_MARGIN = 18;
	static final int TOP_MARGIN = 11;
    
	StaticTextBox mTextBox;
	
	public void paint(Pen pen)
	{
		super.paint(pen);
	}

	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		
		// With a width of 176, the box is 176 - 18 - 18 = 140 wide; only the top margin is
		// subtracted from the height, so the box reaches the bottom edge.
		mTextBox.setWidth(width - LEFT_MARGIN - RIGHT_MARGIN);
		mTextBox.setHeight(height - TOP_MARGIN);
	}
	
	DefaultView(ForwardingWindow parent)
	{
		mParent = parent;

		mTextBox = new StaticTextBox(null);
		mTextBox.disable();

		mTextBox.setLeft(LEFT_MARGIN);
		mTextBox.setTop(TOP_MARGIN);

		mTextBox.setStyleColor(14, mStyle.getTextColor(false));
		mTextBox.setText(Telephone.sMe.getString(235));
		mTextBox.setHasBorder(false);
		
		addChild(mTextBox);
		mTextBox.show();

		setAcceptFocus(false);
	}
	
}
