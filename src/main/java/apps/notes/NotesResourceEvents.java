/*
 * Shared integer IDs for the notes app's commands and sort events. Classes that implement this
 * interface use them directly. The values run 32768–32771 and 32779–32790, and a new ID must not
 * reuse any of them.
 */
package apps.notes;

public interface NotesResourceEvents
{
	// commands
	public final static int kCmd_EmptyTrashAndCreateNew	= 32768;
	public final static int kCmd_EmptyTrashConfirmed	= 32769;
	public final static int kCmd_ShowCategory			= 32770;
	public final static int kCmd_ShowTrash				= 32771;
	
	public final static int kCmd_NewNote				= 32779;
	public final static int kCmd_Retrieve				= 32780;
	public final static int kCmd_Discard				= 32781;
	public final static int kCmd_CloseAll				= 32782;
	public final static int kCmd_OpenAll				= 32783;
	public final static int kCmd_EmptyTrash				= 32784;

	// sort events
	public final static int kEvent_SortAlphaAZ			= 32785;
	/**
	 * Sort events come in pairs, one for each direction, covering title, modification date and
	 * creation date.
	 */
	public final static int kEvent_SortAlphaZA			= 32786;
	public final static int kEvent_SortModificationNewerTop		= 32787;
	public final static int kEvent_SortModificationNewerBottom	= 32788;
	public final static int kEvent_SortCreationNewerTop			= 32789;
	public final static int kEvent_SortCreationNewerBottom		= 32790;	
	
}
