package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.ui.CheckBox;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.BooleanObject;

import java.io.IOException;

/**
 *    The {@code FormCheckBoxChunk} object represents the &#60;INPUT&#62; HTML tag with type being "checkbox".</p>
 */
public class FormCheckBoxChunk extends FormGenericDimensionChunk
{
	private static CheckBox sCheckBox;
	String formName;
	String formValue;
	String formCaption;
	boolean mIsChecked = isDefaultChecked();

		public FormCheckBoxChunk(CacheEntry in) throws IOException
	{
		super(in);
	}

	public int getTypeID()
	{
		return 148;
	}

	private CheckBox getCheckBox() {
		if ( sCheckBox == null ) {
			sCheckBox = new CheckBox();
		}
		return sCheckBox;
	}

	public void paint( Pen pen, Rect rect,int x,int y)
	{
		if (!isVisible(x,y,rect)) {
			return;
		}
		int xoffset = x+left;
		int yoffset = y+top;

		CheckBox checkbox = getCheckBox();
		checkbox.setSize( right-left, bottom-top );
		checkbox.setValue( mIsChecked ? 1 : 0 );
		if (browserView.GetFocusObject() == this) {
			checkbox.takeFocus ( true );
		}
		else {
			checkbox.loseFocus();
		}

		pen.offset( xoffset, yoffset );
		checkbox.paint(pen);
		pen.offset( -xoffset, -yoffset );

	}

	/**
	  *   Executes an event initiated by the user.</p>
	  *
	  *   @param   event   The event that was initiated.</p>
	  */
	public boolean handleEvent(BrowserEvent event)
	{

		boolean handled = false;
		switch (event.mEventType)
		{
      		case 2: // allow keyboard nav
				if (event.mChar == '\r' ||
				    event.mChar == '\n') {
					handledChecked();
					handled = true;
				}
				break;
			case 3:
				handledChecked();
				handled = true;
				break;
			case 10:
				handled = true;
				break;

			case 11:
				handled = true;
				break;

    		default:
				handled = false;
			break;

		}

		return handled;
	}

	private void handledChecked() {
		setChecked (! mIsChecked);
		// Refresh this element
		getPageCoordBoundingBox(Chunk.sWorkingRect);
		browserView.InvalidateRect(Chunk.sWorkingRect);
		if (! formDataModifiedByUser() ) {
			formDataModifiedByUser(true);
		}
	}

	/**
	  *   Sets the checked state of the &#60;INPUT&#62; HTML element.</p>
	  *
	  *   @param   checked   True if the checkbox is to be checked, false if it is to be unchecked.</p>
	  */
	 public void setChecked (boolean checked)
	 {
		mIsChecked = checked;
	 }

	 /**
	  *   Gets the checked state of the &#60;INPUT&#62; HTML element.</p>
	  *
	  *   @return   True if the form element is checked.</p>
	  */
	 public boolean isChecked ()
	 {
		 return mIsChecked;
	 }

	 boolean isDefaultChecked() {
		return (mFlags & 0x0010) != 0;
	 }

	 public FormSubmitNameValuePair getSubmitNameValuePair() {
		 if (mIsChecked) {
    			return new FormSubmitNameValuePair (formName,formValue);
		 }
		 return null;
	 }

  	 void reset() {
		mIsChecked = isDefaultChecked();
	 }

     public String getName() {
        return formName;
     }

     public void setName( String name) {
        formName = name;
     }

     public String getValue() {
        return formValue;
     }

     public void setValue( String value) {
        formValue = value;
     }

    public String getCaption() {
      return formCaption;
     }

     public void setCaption(String caption) {
        formCaption = caption;
     }

	 /* Allow restoration of the state of the form. */
	 public int getRestorableControlCount() {
		 return 1;
	 }

	 public void saveFormData( FormData formData) {
		 BooleanObject tmp = new BooleanObject(mIsChecked);
		 formData.addElementData(tmp);
	 }


	 public void restoreFormData( FormData formData) throws FormDataRestoreException {
		 Object data = formData.nextFormData();
		 if (formDataModifiedByUser()) {
			// User has edited this data so don't touch it.
			return;
		 }
		 if (data == null) {
			throw new NoFormDataException();
		 }
		 if (!(data instanceof BooleanObject) ) {
				throw new FormDataRestoreException();
		 }
		 // We have the desired data type. So let's set it.
		 mIsChecked = ((BooleanObject)data).getValue();
	 }

}
