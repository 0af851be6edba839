package apps.telephone;

// Receives the digits entered on the dial pad
interface DialPadKeyHandler
{
	/**
	 * Called with the character of a pressed dial-pad button.
	 */
	public void DialPadKeyDown(char digit);
	/**
	 * Separate callback for a held button.
	 */
	public void DialPadKeyHeld(char digit);
}
