/*
 * Lays out a bold label, a popup menu and a disabled text box, used inside a ForwardingWindow.
 * setSize pins the menu RIGHT_MARGIN from the right edge, puts the label to its left and lines the
 * text box up under the label. Each show rebuilds the menu through the parent's mUnconditional.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

class ForwardAllView extends Container implements Resources, SystemStrings
{
	static final int	TOP_MARGIN		= 4;
	static final int	RIGHT_MARGIN	= 25;
	static final int	kTextInset		= 4;

	// our var's
	StaticText		mST;
	ForwardingWindow 	mParent;
	PopupMenu 		mMenu;
	StaticTextBox		mTextBox;

	public void setSize(int width, int height)
	{
		// resize ourself
		super.setSize(width, height);

		// resize the elements inside
		mTextBox.setHeight(height - mTextBox.getTop());

		// position the menu
		mMenu.setRight(width - RIGHT_MARGIN);
		
		// Order matters, since the label follows the menu's new right edge and the text box
		// follows the label. At width 240 the menu's right edge is 215.
		Layout.positionToLeft(mST, mMenu, 2);

		// align the textbox
		mTextBox.setLeft(mST.getLeft() + kTextInset);
	}

	public void show()
	{
		// The menu is rebuilt after every show, so its items reflect the parent's current state.
		super.show();

		// start ourselves up
		mParent.mUnconditional.BuildMenu(mMenu);
	}

	ForwardAllView(ForwardingWindow parent)
	{
		mParent = parent;

		mST = new StaticText(Telephone.sMe.getString(236), Font.findBoldSystemFont());
		addChild(mST);
		mST.show();

		mMenu = new PopupMenu("+1-555-555-5555");
		mMenu.setTop(TOP_MARGIN);
		addChild(mMenu);
		mMenu.show();

		Layout.alignVertical(mST, mMenu);

		mTextBox = new StaticTextBox(null);
		mTextBox.disable();
		Layout.positionBelow(mTextBox, mMenu, 2);
		// The width is fixed here from the sizes the label and menu have right after creation.
		mTextBox.setWidth(mMenu.getWidth() + mST.getWidth() + 2);
		mTextBox.setHasBorder(false);
		mTextBox.setStyleColor(14,
				mStyle.getTextColor(false));
		mTextBox.setText(Telephone.sMe.getString(237));
		addChild(mTextBox);
		mTextBox.show();
	}


}
