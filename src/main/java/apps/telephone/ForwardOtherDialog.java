package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.PhoneNumberTextField;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.StaticText;

class ForwardOtherDialog extends DialogWindow implements Resources, SystemStrings
{
	static final int kEventOK = 0;


	// our private vars
	Event mEvent;
	PhoneNumberTextField mField;
	
	public void show()
	{
		super.show();
		Telephone.sMe.OnSecondaryWindowShow();
	}


	public void hide()
	{
		super.hide();
		Telephone.sMe.OnSecondaryWindowHide();
	}

	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case kEventOK:
			{
				String numViewContents = mField.toString();
				mEvent.argument =
						numViewContents.length() == 0 ? null : numViewContents;
				mEvent.sendToTarget();
				hide();
				return true;
			}
		}
		return super.receiveEvent(event);
	}


	
	ForwardOtherDialog(int type, Event callbackEvent)
	{
		super(Telephone.sMe.getString(248), 0);

		String typeStr = "";
		mEvent = callbackEvent;

		// set the label based on the forwarding type
		switch (type)
		{
		case 0:
			typeStr = Telephone.sMe.getString(238);
			break;
		case 1:
			typeStr = Telephone.sMe.getString(239);
			break;
		case 2:
			typeStr = Telephone.sMe.getString(240);
			break;
		case 3:
			typeStr = Telephone.sMe.getString(241);
			break;
		}
		
		StaticText titleText = new StaticText(typeStr, Font.findBoldSystemFont());
		addChild(titleText);
		titleText.show();
		titleText.setLeft(10);
		
		mField = new PhoneNumberTextField();
		addChild(mField);
		mField.show();

		// set the width
		mField.setWidth(130);

		// set the focus to this field
		setFocusedChild(mField);
		
		Layout.positionToRight(mField, titleText, 2);
		mField.setTop(2);
		Layout.alignVertical(titleText, mField);
		
		addBottomFrameButton(Strings.get(-9071), 0, kEventOK, null, '\u0002');
		snapToChildren(5, 5, 5, 5);
	}
}
