/*
 * Holds one control's name and value, as returned by getSubmitNameValuePair.
 */
package apps.browser.chunk;

public class FormSubmitNameValuePair
{
    public String mName;
    public String mValue;

    public FormSubmitNameValuePair(String inName, String inValue)
    {
        mName = inName;
        mValue = inValue;
    }
}
