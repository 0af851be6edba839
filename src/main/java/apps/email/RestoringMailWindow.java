/*
 * Shows progress while mail is restored, as a description line over a bar for the current stage
 * and a bar for all stages. The caller moves through stages with NextStage, which advances the
 * total bar, replaces the text and resets the stage bar to a new maximum, and reports work within
 * a stage with SetCurrentProgress. A repeating timer made in the constructor makes the window
 * repaint on each tick. The back widget leaves for the launcher instead of closing the window.
 */
package apps.email;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

// **************************************************************************************
// Class RestoringMailWindow
// **************************************************************************************
class RestoringMailWindow extends ScreenWindow implements
	EmailResources
{
	StaticText mDescription;
	ProgressBar mCurrentProgress;
	ProgressBar mTotalProgress;
	Timer mRepaintTimer;
	
    // **************************************************************************************
    public final void NextStage(String msg, int maxCount)
    // **************************************************************************************
    {
    	// The total bar counts stages started: with totalStages 3, the first call moves it from 0
    	// to 1 and the third to 3.
    	int i = mTotalProgress.getValue();
    	i += 1;

    	mTotalProgress.setValue(i);

    	mDescription.setText(msg);

    	// The stage bar is zeroed before its maximum changes, so an old value is never shown
    	// against the new range.
    	mCurrentProgress.setValue(0);
    	mCurrentProgress.setMaxValue(maxCount);
    }
    
    // **************************************************************************************
    public final void SetCurrentProgress(int progress)
    // **************************************************************************************
    {
       mCurrentProgress.setValue(progress);
    }
    
	// **************************************************************************************
	public final boolean receiveEvent(Event e)
	// **************************************************************************************
	{
		// repaint timer tick
		if (e.type == -26)
		{
			// Invalidating forces a repaint on each tick, so bar changes appear without other
			// input.
			this.invalidate();
			return true;
		}
		
		return super.receiveEvent(e);
	}

    // **************************************************************************************
    public boolean eventWidgetUp(int type, Event event)
    // **************************************************************************************
    {
        // back widget
        if (-3 == type)
        {
            // Back returns to the launcher rather than hiding this window.
            getApplication().returnToLauncher();
            return true;
        }
        
        return super.eventWidgetUp(type, event);
    }
	
	// **************************************************************************************
	public RestoringMailWindow(int totalStages)
	// **************************************************************************************
	{
		this.setTitle(Email.GetInstance().getString(56));
		mDescription = new StaticText(Email.GetInstance().getString(56));
		// Controls stack top to bottom with a 5-pixel left inset and a width 10 less than the
		// window: description, stage bar, label from string 57, total bar.
		mDescription.setPosition(5, 0);
		mDescription.setWidth(this.getWidth() - 10);
		this.addChild(mDescription); mDescription.show();

		// The stage bar's maximum is 0 until the first NextStage supplies one.
		mCurrentProgress = new ProgressBar(0, -1, 0);
		Layout.positionBelow(mCurrentProgress, mDescription, 2);
		mCurrentProgress.setLeft(5);
		mCurrentProgress.setWidth(this.getWidth() - 10);
		Layout.centerHorizontal(mCurrentProgress);
		this.addChild(mCurrentProgress); mCurrentProgress.show();
		
		StaticText st = new StaticText(Email.GetInstance().getString(57));
		Layout.positionBelow(st, mCurrentProgress, 5);
		st.setLeft(5);
		st.setWidth(this.getWidth() - 10);
		this.addChild(st); st.show();

		// The total bar's maximum is the stage count given by the caller.
		mTotalProgress = new ProgressBar(0, -1, totalStages);
		Layout.positionBelow(mTotalProgress, st, 2);
		mTotalProgress.setLeft(5);
		mTotalProgress.setWidth(this.getWidth() - 10);
		Layout.centerHorizontal(mTotalProgress);
		this.addChild(mTotalProgress); mTotalProgress.show();
		
		// The timer is made with 250 and true, targets this window and starts at once; its ticks
		// are the events receiveEvent turns into repaints.
		mRepaintTimer = new Timer(250, true, this);
		mRepaintTimer.start();
	}
}
