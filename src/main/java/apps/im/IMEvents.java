/*
 * More command codes, starting at 32768 so they sit above every value in IMCommands; each value
 * here is distinct.
 */
package apps.im;

public interface IMEvents
{
  public static int    kCmd_NewScreenName          = 32768;
	public static int    kCmd_DeleteBuddy            = 32769;
	public static int    kCmd_RemoveTitleBarIcon     = 32770;
	public static int    kCmd_MessageBouncedOK       = 32771;
	public static int    kCmd_JoinChat               = 32772;

	public static int	 kCmd_SetIdle				 = 32773;

	public static int	 kCmd_SetConfig			     = 32774;
}
