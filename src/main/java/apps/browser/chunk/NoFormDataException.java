/*
 * A distinct FormDataRestoreException subtype with no state of its own; both constructors pass
 * straight to the superclass.
 */
package apps.browser.chunk;

public class NoFormDataException extends FormDataRestoreException {
	public NoFormDataException() {
		super();
	}
	public NoFormDataException(String s) {
		super(s);
	}
}
