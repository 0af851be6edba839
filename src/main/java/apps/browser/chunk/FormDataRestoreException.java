/*
 * Unchecked exception that form elements throw when restored form data has the wrong type.
 */
package apps.browser.chunk;

public class FormDataRestoreException extends RuntimeException
{
	public FormDataRestoreException() {}    	
	public FormDataRestoreException( String message ) { super( message); }    	

};
