/*
 * Sets the key repeat delay and repeat rate with two sliders, and gives a text field for trying
 * the result. Each slider move is pushed to Hardware at once. save writes the slider values to the
 * KDLY and KRAT preferences, and revert reloads those preferences into the sliders and the
 * hardware. The rate slider moves in steps of 5, converted by sliderToActual and actualToSlider,
 * while the delay slider value is used as is.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.Slider;
import danger.ui.TextField;
import danger.util.TextInputFilter;

class KeyboardWindow extends ModuleWindow implements LauncherResources, PreferenceConstants, ResourceIDs
{
	boolean mRevertable;
	
	ScrollView mView;
	
	Slider mRepeatDelaySlider;
	
	Slider mRepeatRateSlider;
	
	static final int kSliderPortion = 115;
	
	static final int kRepeatRateSliderStops = 6;	

	static final int kEvent_RepeatDelay = 1000;
	
	static final int kEvent_RepeatRate = 1100;	
	
	public static ModuleWindow createAndShow()
	{
		KeyboardWindow win;
		
		win = new KeyboardWindow(); 
		
		// layout must run before revert, because revert sets values on sliders that layout
		// creates. The constructor builds no controls.
		win.layout();
		win.revert();		
		
		win.show();
		
		return win;
	}
	
	int getPrefsSubMenuItemID()
	{
		return 7;
	}
	
	final void layout()
	{
		int width;
		TextField textField;
		GroupBox slidersBox;
		Slider slider;
			
		width = getWidth() - 5 - 5;
		Font.findBoldSystemFont();
			
		// Setup the scroll view so that when the box grows too
		// big we'll be ok...
		
		mView = new ScrollView();
		// The scroll view takes the window's full size and holds the group box, so contents taller
		// than the window can scroll.
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);
		
		slidersBox =
			new GroupBox(Launcher.sMe.getString(98));
		
		slidersBox.setLeft(5);
		slidersBox.setWidth(getWidth() - 5 - 5);
		slidersBox.setAutoResize(true);
		
		mView.addChild(slidersBox);
		
		// Create the delay slider.
		
		slider =
			new Slider(
				Launcher.sMe.getString(99), 
				1, 
				1, 
				4);
				
		mRepeatDelaySlider = slider;
			
		slider.setSliderPortionWidth(kSliderPortion);
		slider.setEvent(
			this,
			kEvent_RepeatDelay,
			0,
			null);
		
		slider.setPosition(5,14);		
		// Sliders and the text field are the window width less 20 wide, placed 5 pixels in from
		// the left edge of the box.
		slider.setWidth(width-5-5);
		
		slidersBox.addChild(slider);
		
		slider.show();
		
		// Create the repeat rate slider.
		
		slider = 
			new Slider(
				Launcher.sMe.getString(100), 
				0, 
				0, 
				kRepeatRateSliderStops);

		mRepeatRateSlider = slider;
		
		slider.setSliderPortionWidth(kSliderPortion);
		slider.setEvent(this, kEvent_RepeatRate, 0, null);
		slider.setWidth(width-5-5);
		Layout.positionBelow(slider, mRepeatDelaySlider, 5, 14);
		
		slidersBox.addChild(slider);
		
		slider.show();
		
		// Create the text field for trying the settings.
		
		textField = new TextField();
		// The trial text accepts at most 100 characters.
		textField.setInputFilter(TextInputFilter.newLengthFilter(100));
		Layout.positionBelow(textField, slider, 5, 16);
		textField.setWidth(width-5-5);
		textField.setText(Launcher.sMe.getString(101));
		slidersBox.addChild(textField);
		textField.show();
		
		// Show the sliderBox.
		
		slidersBox.show();
		
		mView.show();
		setFocusedChild(mView);
		
	}	
	
	public boolean receiveEvent(Event e)
	{
		int sliderValue;
		
		switch (e.type)
		{
			case kEvent_RepeatDelay:
			{
				// The delay slider value is the hardware value itself. The window only becomes
				// revertable when the new value differs from what the hardware already has.
				if (e.data != Hardware.getKeyRepeatDelay())
				{
					Hardware.setKeyRepeatDelay(e.data);
					mRevertable = true;
				}
				
				return true;
			}
			
			case kEvent_RepeatRate:
			{
				// The rate position is scaled before the comparison, so position 3 means a
				// hardware rate of 15.
				sliderValue = sliderToActual(e.data);
				
				if (sliderValue != Hardware.getKeyRepeatRate())
				{	
					Hardware.setKeyRepeatRate(sliderValue);
					mRevertable = true;
				}
				return true;
			}
			
			default:
			{
				return super.receiveEvent(e);
			}
		}
	}
	
	boolean revert()
	{
		// Missing preferences fall back to a delay of 2 and a rate of 10, the same values
		// restoreDefaults uses.
		mRepeatDelaySlider.
			setValue(
				Preferences.
					getIntValue("KDLY", 2));
		// actualToSlider truncates, so a stored rate that is not a multiple of 5 comes back
		// rounded down. A stored 7 shows as position 1 and is reapplied as 5, while 10 maps to
		// position 2 and back to 10.
		mRepeatRateSlider.
			setValue(
				actualToSlider(
					Preferences.
						getIntValue("KRAT",10)));
		// A slider move was applied to the hardware at once, so the hardware goes back too.
		applySliders();
		mRevertable = false;
		
		return true;
	}

	final void restoreDefaults()
	{
		mRepeatDelaySlider.setValue(2);
		mRepeatRateSlider.setValue(actualToSlider(10));
		// The defaults reach the hardware now, but they reach the preferences only when save runs.
		applySliders();
	}

	private final void applySliders()
	{
		Hardware.setKeyRepeatDelay(mRepeatDelaySlider.getValue());
		Hardware.setKeyRepeatRate(sliderToActual(mRepeatRateSlider.getValue()));
	}
	
	final boolean save()
	{
		Preferences.setIntValue("KDLY", mRepeatDelaySlider.getValue());
		// The rate is stored in hardware units, which matches the conversion revert applies when
		// it reads the value back.
		Preferences.setIntValue("KRAT", sliderToActual(mRepeatRateSlider.getValue()));
		
		return true;
	}
	
	private final int actualToSlider(int actual)
	{
		return actual / 5;
	}
	
	private final int sliderToActual(int slider)
	{
		// Each slider step is worth 5, with 2 as the floor. Position 0 gives 2 rather than 0,
		// position 1 gives 5, and the last stop, 6, gives 30.
		int value = slider * 5;
		if (value < 2)
			value = 2;
		return value;
	}
	
	/**
	 * Only the title, icon and restore menu are set here; the controls are built later by layout.
	 */
	public  KeyboardWindow()
	{
		setTitle(Launcher.sMe.getString(97));
		
		setIcon(Launcher.sMe.getBitmap(25));
		
		setupRestoreMenu();
	}
}
