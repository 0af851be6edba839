package apps.todo;

import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

class TodoView extends Container implements Resources, BitmapIDs
{
    TodoRecord			mTodo;			// TodoRecord we represent
    String				mTitle, mDateString;
    int		 			mDateWidth;
	boolean				mIsOverdue;
	int					mPriority;
	boolean				mIsDueToday;
	boolean				mHasNotes;

    static final int 	DEFAULT_HEIGHT = 14;
	static final int	LEFT_MARGIN = 17;
	static final int	RIGHT_MARGIN = 2;
	static final int	kPriorityIndicatorBox = 11;		//** find out how big this really is

    public final void SetTodo (TodoRecord inTodo)
    {
		mTodo = inTodo;
		UpdateDisplay ();
    }

    public void UpdateDisplay ()
    {
	    // Determine if the todo is "overdue"
	    // "Overdue" means it has a date, the date is prior to today,
	    // and it hasn't been flagged as done yet.
		Font	font;		// Use bold or plain based on overdue
		
	    Date	dueDate = mTodo.GetDueDate ();
	
	    if (dueDate != null)
	    {
			int	daysTillDue = dueDate.getDaysBetween (new Date ());
			
			// A past due date counts as overdue only while the task is not done. Due today ignores
			// the done state.
			mIsOverdue = (!mTodo.IsDone () && daysTillDue < 0);
			mIsDueToday = (daysTillDue == 0);
			
			// The date is measured here in the same font paint uses for it, bold only when
			// overdue. If the two differ, the date and icons drift out of place.
			font = (mIsOverdue) ? Todo.mBoldFont : Todo.mFont;
	    }
	    else
	    {
			mIsDueToday = false;
			mIsOverdue = false;
			font = Todo.mFont;
	    }
	
		mDateString = mTodo.GetDueDateString ();
		mDateWidth = font.getWidth (mDateString);
	
	    // Determine the priority
		mPriority = mTodo.GetPriority ();

		// Determine if there are notes
		mHasNotes = (mTodo.Notes ().length () > 0);
	
	    // Set the title according to the current width
        UpdateTitle ();
		// Clears the record's flag so that paint stops forcing a recompute.
		mTodo.NeedsUpdate (false);
    }

    final void UpdateTitle ()
    {
        Font	font = getTitleFont ();
		// Space left for the title is the width minus these parts. For example, a 200 wide row
		// with a 40 wide date and no notes gives 200 - (17 + 40 + 11) = 132.
		int		boxesW = LEFT_MARGIN + mDateWidth + kPriorityIndicatorBox;
		
		if (mHasNotes)
			boxesW += Todo.kBitmap_NoteIcon.getWidth () + 4;		//** Move to resources, get size directly
		
		// This uses getWidth, so the size has to be set before this runs.
		mTitle = StringUtils.makeDisplayString (mTodo.Title (), getWidth () - boxesW, font);
    }

    private final Font getTitleFont ()
    {
        return mTodo.IsDone () ? Todo.mFont : Todo.mBoldFont;
    }
	
	public void paint (Pen inPen)
    {
        Todo        me = Todo.mMe;
        Date		dueDate = mTodo.GetDueDate ();
	
	    if ((dueDate != null && dueDate.getDaysBetween (Todo.mToday) != 0) || mTodo.NeedsUpdate ())
			UpdateDisplay ();
	
		if (mTitle != null)
	    {
			Rect     	bounds = getBounds ();
			boolean		fDone = mTodo.IsDone ();
	
			// Erase our background
			int		textColor;
	
			if (isFocused ())
			{
		    	inPen.setColor (mStyle.getBackgroundColor (true, true));
		    	inPen.fillRoundRect (bounds.left, bounds.top,
			    					     bounds.right, bounds.bottom, 2, 2);
		    	textColor = mStyle.getLabelColor (true, true);
			}
			else
			{
		   		inPen.setColor (mStyle.getBackgroundColor (true, false));
		   		inPen.fillRect (bounds.left, bounds.top, bounds.right, bounds.bottom);
		    	textColor = mStyle.getLabelColor (true, false);
			}
	
	        // Draw the "done" bitmap if it's done
	        
	   		if (fDone)
	       		inPen.drawBitmap (3, 1, Bitmaps.get (-7080));
	    	else
			{
				// Overdue takes precedence over due today. Done tasks show neither.
				if (mIsOverdue)
						inPen.drawBitmap (3, 2, Todo.kBitmap_OverdueIndicator);
				else if (mIsDueToday)
						inPen.drawBitmap (2, 1, Todo.kBitmap_TodayIndicator);
		   		else
		   		{
					inPen.drawBitmap (3, 1, Bitmaps.get (-7060));
				}
			}
	
	        // Add a divider between this and the next item
	        
	        if (this.getSibling () != null)
		    	inPen.drawBitmap (16, 12, Bitmaps.get (-7210));
	
			// Draw the text
			
			inPen.setColor (textColor);
			inPen.setFont (getTitleFont ());		//** icky, better to store as member
			inPen.drawText (LEFT_MARGIN, 11, mTitle);
	
			// Draw the date from right to left.
			// Draw the priority bitmap and friends.
			// Draw notes icon if any.
			
			if (mHasNotes)
				inPen.drawBitmap (getWidth () - mDateWidth - RIGHT_MARGIN - kPriorityIndicatorBox - Todo.kBitmap_NoteIcon.getWidth () - 1, 1, Todo.kBitmap_NoteIcon);
	
			inPen.setFont (mIsOverdue ? Todo.mBoldFont : Todo.mFont);
			inPen.setColor (textColor);
			// The date ends just left of the priority box. For width 200 and date 40 it starts at
			// 200 - 40 - 2 - 11 = 147.
			inPen.drawText (getWidth () - mDateWidth - RIGHT_MARGIN - kPriorityIndicatorBox, 11, mDateString);

			Bitmap	bitmap = Todo.GetPriorityBitmap (mPriority);
			inPen.drawBitmap (getWidth () - RIGHT_MARGIN - kPriorityIndicatorBox + 1, 3, bitmap);
		}
    }
    
   	private final void initState ()
    {
    	mIsOverdue = mIsDueToday = mHasNotes = false;
    }

	TodoView (TodoRecord inTodo, int inWidth)
    {
		initState ();
		// The size is set before UpdateDisplay because the title is fitted to getWidth.
		setSize (inWidth, DEFAULT_HEIGHT);
		mTodo = inTodo;
		UpdateDisplay ();
    }

}
