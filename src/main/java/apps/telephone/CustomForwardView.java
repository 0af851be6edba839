/*
 * Builds a panel of three popup menus stacked top to bottom, each with a bold label placed to its
 * left, for the parent ForwardingWindow's busy, no-answer and out-of-range handlers. The
 * constructor creates and stacks the menus and labels. setSize moves only the menus, keeping them
 * right-aligned 20 pixels from the edge. show() refills each menu from its handler and then
 * re-places every label against its menu's current position.
 */
package apps.telephone;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;

class CustomForwardView 
    extends Container
    implements Resources
{
	/**
	 * Owner window; show() reads its mBusy, mNoAnswer and mOutOfRange handlers to fill the
	 * matching menus.
	 */
	ForwardingWindow mParent;
    
	PopupMenu mBusyMenu;
	PopupMenu mUnansweredMenu;
	PopupMenu mOutOfRangeMenu;

	/**
	 * Labels are paired by index with the busy, unanswered and out-of-range menus, in that order.
	 */
	StaticText mST0;
	StaticText mST1;
	StaticText mST2;

	static final int RIGHT_MARGIN = 20;
	static final int TOP_MARGIN = 4;
	
	public void setSize(int width, int height)
	{
		super.setSize(width, height);

		//
		// We just call setRight(widget_width - 20) on the child right now.
		//
		mBusyMenu.setRight(width - RIGHT_MARGIN);
		// Labels are not moved here; they follow the menus only when show() positions them again.
		mUnansweredMenu.setRight(width - RIGHT_MARGIN);
		mOutOfRangeMenu.setRight(width - RIGHT_MARGIN);
	}

	public void show()
	{
		super.show();

		//
		// These call BuildMenu to make sure that the menu codes and menu
		// text is up-to-date with the Handler's state.
		//
		mParent.mBusy.BuildMenu(mBusyMenu);
		mParent.mNoAnswer.BuildMenu(mUnansweredMenu);
		mParent.mOutOfRange.BuildMenu(mOutOfRangeMenu);

		// Each label goes 2 pixels left of its menu and is aligned vertically with it.
		Layout.positionToLeft(mST0, mBusyMenu, 2);
		Layout.alignVertical(mST0, mBusyMenu);

		Layout.positionToLeft(mST1, mUnansweredMenu, 2);
		Layout.alignVertical(mST1, mUnansweredMenu);

		Layout.positionToLeft(mST2, mOutOfRangeMenu, 2);
		Layout.alignVertical(mST2, mOutOfRangeMenu);
	}

	CustomForwardView(ForwardingWindow parent)
	{
		mParent = parent;

		mBusyMenu = new PopupMenu("+1-555-555-5555");
		addChild(mBusyMenu);
		mBusyMenu.show();
		

		// Only the first menu gets an explicit top; each later menu is placed 2 pixels below the
		// one before, so the menus must be created top to bottom.
		mBusyMenu.setTop(TOP_MARGIN);

        mST0 = new StaticText(Telephone.sMe.getString(239), Font.findBoldSystemFont());
        addChild(mST0);
        mST0.show();
        
        Layout.positionToLeft(mST0, mBusyMenu, 2);
        Layout.alignVertical(mST0, mBusyMenu);

        mUnansweredMenu = new PopupMenu("+1-555-555-5555");
		addChild(mUnansweredMenu);
		mUnansweredMenu.show();
		
        Layout.positionBelow(mUnansweredMenu, mBusyMenu, 2);

        mST1 = new StaticText(Telephone.sMe.getString(240), Font.findBoldSystemFont());
        addChild(mST1);
        mST1.show();
        
        Layout.positionToLeft(mST1, mUnansweredMenu, 2);
        Layout.alignVertical(mST1, mUnansweredMenu);

        mOutOfRangeMenu = new PopupMenu("+1-555-555-5555");
		addChild(mOutOfRangeMenu);
		mOutOfRangeMenu.show();
		
        Layout.positionBelow(mOutOfRangeMenu, mUnansweredMenu, 2);

        mST2 = new StaticText(Telephone.sMe.getString(241), Font.findBoldSystemFont());
        addChild(mST2);
        mST2.show();
        
        Layout.positionToLeft(mST2, mOutOfRangeMenu, 2);
        Layout.alignVertical(mST2, mOutOfRangeMenu);
	}
	
}
