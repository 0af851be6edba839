/*
 * Declares integer constants shared by the notes classes. They cover six corner and fold
 * constants, string and menu resource numbers, and item IDs for the main, trash and sort menus.
 * Values are unique only within a group, because item IDs are looked up in one menu at a time.
 */
package apps.notes;

public interface Resources
{
  static final int kWhiteCornerOpen   = 1;
  static final int kWhiteCornerClosed = 2;
  static final int kGrayCornerOpen    = 3;
  static final int kGrayCornerClosed  = 4;
  static final int kFoldUnderGray     = 5;
  static final int kFoldUnderWhite    = 6;
  
  /**
   * String and menu resource numbers; no constant here uses 8 or 22.
   */
  static final int kRsrc_DefaultTitle                = 7;
  static final int kRsrc_TrashIsEmpty                = 9;
  static final int kRsrc_NoteMailSubject             = 10;
  static final int kRsrc_TrashTitle                  = 11;
  static final int kRsrc_NoteTotal                   = 12;
  static final int kRsrc_All                         = 13;
  static final int kRsrc_Trash                       = 14;
  static final int kRsrc_CategoryDialogTitle         = 15;
  static final int kRsrc_ExceededLimitMessage        = 16;
  static final int kRsrc_ReachedLimitMessage         = 17;
  static final int kRsrc_NoteLimitDiscardMessage     = 18;
  static final int kRsrc_NoteLimitEmptyTrashMessage  = 19;
  static final int kRsrc_NoteLimitAlert              = 20;
  static final int kRsrc_EmptyTrashAlert             = 21;
  static final int kRsrc_SortMenu                    = 23;
  static final int kRsrc_MainMenu                    = 24;
  static final int kRsrc_TrashMenu                   = 25;    
  
  /**
   * kID_EmptyTrashButton shares the value 1 with the first item of each menu group.
   */
  static final int kID_EmptyTrashButton              = 1;
  
  /**
   * Sort submenu items come in pairs for alphabetical, modification and creation order. They match
   * mSortBy 0, 1 and 2 in NotesWindow, with mSortOrder 0 selecting the first item of each pair.
   */
  static final int kID_SortAlphaAZItem               = 1;
  static final int kID_SortAlphaZAItem               = 2;
  static final int kID_SortModificationNewerTop      = 3;
  static final int kID_SortModificationNewerBottom   = 4;
  static final int kID_SortCreationNewerTop          = 5;
  static final int kID_SortCreationNewerBottom       = 6;
  
  /**
   * Items of the main menu resource, looked up by BuildActionMenu and adjustActionMenuState.
   */
  static final int kID_NewNoteItem                   = 1;
  static final int kID_DiscardItem                   = 2;
  static final int kID_DiscardDivider                = 3;
  static final int kID_MainCloseAllItem              = 4;
  static final int kID_MainOpenAllItem               = 5;
  static final int kID_MainSortSubMenu               = 6;
  static final int kID_ViewTrashItem                 = 7;
    
  /**
   * Items of the trash menu resource. They reuse the values 1 to 7 because only one action menu is
   * loaded at a time.
   */
  static final int kID_RetrieveNoteItem              = 1;
  static final int kID_TrashCloseAllItem             = 2;
  static final int kID_TrashOpenAllItem              = 3;
  static final int kID_TrashSortSubMenu              = 4;
  static final int kID_ViewAllItem                   = 5;
  static final int kID_EmptyTrashDivider             = 6;
  static final int kID_EmptyTrashItem                = 7;
}
