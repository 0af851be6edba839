package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.util.format.StringFormat;

public class EditEventAlert extends DialogWindow implements CalendarEvents, Resources
{
	Listener mListener;
	int mEventType;
	int mEventTypeCancel;
	EventRecord mEvent; // the real record
	
	static final int kEvent_JustThisEvent = 10000;	
	static final int kEvent_SeriesOnward  = 10001;	
	static final int kEvent_EntireSeries  = 10002;	
	static final int kEvent_Cancel        = 10003;
	
	String mMessage;
	
	public final void Layout()
	{
		final int buttonMarginH = 4;		// horizontal
		final int buttonMarginV = 3;		// vertical
		int width = 0;
		
		ImageView dialogIcon = new ImageView(ResourceDatabase.getSysBitmap(-1428));
		addChild(dialogIcon);
		dialogIcon.show();
		
		Button event = new Button(StringFormat.fromRsrc(57, mMessage)); 
		addChild(event);
		event.setEvent(this, kEvent_EntireSeries);
		Layout.positionToRight(event, dialogIcon, buttonMarginH);
		event.show();
		width = event.getWidth();
		
		
		Button justThisEvent = new Button(StringFormat.fromRsrc(55, mMessage));
		justThisEvent.setEvent(this, kEvent_JustThisEvent);
		addChild(justThisEvent);
		justThisEvent.show();
		Layout.positionBelow(justThisEvent, event, dialogIcon.getLeft() + dialogIcon.getWidth() + buttonMarginH, buttonMarginV);
		
		Button seriesOnward = null;

		if (mEvent.mRootEvent == null)
		{
			setFocusedChild(justThisEvent);
		}
		else
		{
			seriesOnward = new Button(StringFormat.fromRsrc(56, mMessage));
			addChild(seriesOnward);
			seriesOnward.show();
			seriesOnward.setEvent(this, kEvent_SeriesOnward);
			Layout.positionBelow(seriesOnward, justThisEvent, dialogIcon.getLeft() + dialogIcon.getWidth() + buttonMarginH, buttonMarginV);
			if (seriesOnward.getWidth() > width)
				width = seriesOnward.getWidth();
			setFocusedChild(seriesOnward);
		}
		if (justThisEvent.getWidth() > width)
			width = justThisEvent.getWidth();
		event.setWidth(width);
		
		if (seriesOnward != null)
			seriesOnward.setWidth(width);
		justThisEvent.setWidth(width);
		
		// same shortcut for frame button 3 and the cancel button
		setFrameButtonShortcut(3, '\u0002');
		getCancelButton().setShortcut('\u0002');
		getCancelButton().setEvent(this, kEvent_Cancel);
		
		/**
		 *  resize the window to exactly enclose its contents.
		 */
		snapToChildren(4, 6, 2, 4);
	}
	
	public void SetCancelEvent(int pEvent)
	{
		mEventTypeCancel = pEvent;
	}

	public boolean receiveEvent(Event pEvent)
	{
		int type;
		switch(type = pEvent.type)
		{
		case kEvent_Cancel:
			if ((mListener != null) && (mEventTypeCancel != 0))
				sendEventToWindow(new Event(mListener, mEventTypeCancel, 0, 0, mEvent));
			this.hide();
			return true;
		case kEvent_JustThisEvent:
		case kEvent_EntireSeries:
		case kEvent_SeriesOnward:
			if((mListener != null))
			{
				pEvent.data = type - kEvent_JustThisEvent;
				sendEventToWindow(new Event(mListener, mEventType, 0, type - kEvent_JustThisEvent, mEvent));
				this.hide();
				return true;
			}
		}
		return super.receiveEvent(pEvent);
	}
	
	public final EventRecord GetEvent()
	{
		return mEvent;
	}

	public void setListener(Listener listener)
	{
		mListener = listener;
	}
	
	
	public EditEventAlert(EventRecord pEvent, String pMessage, int pEventType)
	{
		super(StringFormat.fromRsrc(54, pMessage), 0, true);
		mMessage = pMessage;
		mEventType = pEventType;
		mEvent = pEvent;
	}
}
