/*
 * Presents notes as a vertical stack of NoteView children inside a scrolling container, showing
 * the trash, all notes or one category according to mCategory. Layout rebuilds the stack from a
 * vector of NoteRecord objects: it filters them by trash state and category, places each view
 * below the previous one and restores focus. The discard, open, close and empty-trash operations
 * then edit that stack in place. The action menu is rebuilt from a resource whenever the category
 * changes. adjustActionMenuState enables, disables and marks its items from the focused view and
 * the sort settings held on Notes.mMe.
 */
package apps.notes;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.View;

import java.util.Vector;

/**
 * Implements the resource and string constant interfaces so that their IDs can be used here
 * without qualification.
 */
public class NotesWindow
  extends ScreenWindow
  implements ResourceIDs,Resources,SystemStrings
{
  /**
   * Replaces every item of the action menu with either the trash menu resource or the main menu
   * resource, then caches the items that adjustActionMenuState toggles. Only the fields for the
   * loaded menu are reassigned; the others keep the items from an earlier build, so
   * adjustActionMenuState touches only the fields that match mCategory.
   */
  final void BuildActionMenu()
  {
    Menu menu = getActionMenu();
    
    menu.removeAllItems();
    
    // The open-all, close-all and sort IDs differ between the two menu resources, so each branch
    // picks its own set and the lookups below run once.
    int openAllID;
    int closeAllID;
    int sortSubmenuID;
    if (mCategory == -1)
    {
      menu.addFromResource(getApplication().getResources(),kRsrc_TrashMenu,Notes.mMe,this);
      
      mItemRetrieve   = menu.getItemWithID(kID_RetrieveNoteItem);
      mItemEmptyTrash = menu.getItemWithID(kID_EmptyTrashItem);
    
      openAllID    = kID_TrashOpenAllItem;
      closeAllID   = kID_TrashCloseAllItem;
      sortSubmenuID = kID_TrashSortSubMenu;
    }
    else
    {
      menu.addFromResource(getApplication().getResources(),kRsrc_MainMenu,Notes.mMe,this);
  
      mItemDiscard = menu.getItemWithID(kID_DiscardItem);

      openAllID    = kID_MainOpenAllItem;
      closeAllID   = kID_MainCloseAllItem;
      sortSubmenuID = kID_MainSortSubMenu;
    }
    
    mItemOpenAll = menu.getItemWithID(openAllID);

    mItemCloseAll = menu.getItemWithID(closeAllID);
    
    MenuItem item = menu.getItemWithID(sortSubmenuID);
      
    // The sort item is expected to carry a submenu, whose items adjustActionMenuState later marks
    // and disables.
    mSortSubmenu = item.getSubMenu();
  }
  
  /**
   * Refreshes the menu state from three inputs: whether a note view has focus, the open state
   * reported by Notes.mMe, and the size of the list shown in this view.
   */
  public void adjustActionMenuState()
  {
    Menu menu = getActionMenu();

    NoteView noteView = GetSelectedNoteView();
    
    int sortMenuID;
    
    if (mCategory != -1)
    {
      sortMenuID = kID_MainSortSubMenu;
      
      if (noteView != null)
      {
        mItemDiscard.enable();
        // Backspace becomes the Discard shortcut, and the second argument comes from whether the
        // focused note is open.
        char char1 = '\b';
        mItemDiscard.setShortcut(char1,noteView.IsOpen());
      }
      else
      {
        mItemDiscard.disable();
        mItemCloseAll.disable();
        mItemOpenAll.disable();
      }
    }
    else
    {
      sortMenuID = kID_TrashSortSubMenu;
      
      if (noteView != null)
      {
        mItemRetrieve.enable();
        mItemEmptyTrash.enable();
      }
      else
      {
        mItemRetrieve.disable();
        mItemEmptyTrash.disable();
        mItemCloseAll.disable();
        mItemOpenAll.disable();
      }
    }
    
    // Open All and Close All start out enabled, then one is disabled: state 1 disables Close All
    // and state 2 disables Open All. Any other value leaves both enabled.
    if (noteView != null)
    {
      int openState = Notes.mMe.getOpenState();
      
      mItemCloseAll.enable();
      mItemOpenAll.enable();
      
      if (openState == 1)
      {
        mItemCloseAll.disable();
      }
      else if (openState == 2)
      {
        mItemOpenAll.disable();
      }
    }

    menu.updateTextEditItems(this);

    // Sorting is offered only when the shown list holds two or more notes. With zero or one entry
    // the submenu item is disabled and its marks are left as they were.
    if (((mCategory == -1) && (Notes.mMe.mTrash.size() <= 1)) || 
       ((mCategory != -1) && (Notes.mMe.mNotes.size() <= 1)))
    {
      menu.getItemWithID(sortMenuID).disable();
    }
    else
    {
      menu.getItemWithID(sortMenuID).enable();

      // Marks are cleared and every sort item enabled so only the active sort is marked. The
      // active item is also disabled, so it cannot be chosen again.
      mSortSubmenu.unmarkAll();
      mSortSubmenu.getItemWithID(kID_SortAlphaAZItem).enable();
      mSortSubmenu.getItemWithID(kID_SortAlphaZAItem).enable();
      mSortSubmenu.getItemWithID(kID_SortModificationNewerTop).enable();
      mSortSubmenu.getItemWithID(kID_SortModificationNewerBottom).enable();
      mSortSubmenu.getItemWithID(kID_SortCreationNewerTop).enable();
      mSortSubmenu.getItemWithID(kID_SortCreationNewerBottom).enable();
    
      // sort by: 0 = alphabetical, 1 = modification date, 2 = creation date
      switch (Notes.mMe.mSortBy)
      {
        // mSortOrder 0 picks the first item of each pair and any other value picks the second. For
        // example, mSortBy 1 with mSortOrder 1 marks and disables kID_SortModificationNewerBottom.
        // An mSortBy outside 0 to 2 leaves every item enabled and none marked.
        case 0:
          if (Notes.mMe.mSortOrder == 0)
          {
            mSortSubmenu.getItemWithID(kID_SortAlphaAZItem).mark();
            mSortSubmenu.getItemWithID(kID_SortAlphaAZItem).disable();
          }
          else
          {
            mSortSubmenu.getItemWithID(kID_SortAlphaZAItem).mark();
            mSortSubmenu.getItemWithID(kID_SortAlphaZAItem).disable();
          }
          break;
        case 1:
          if (Notes.mMe.mSortOrder == 0)
          {
            mSortSubmenu.getItemWithID(kID_SortModificationNewerTop).mark();
            mSortSubmenu.getItemWithID(kID_SortModificationNewerTop).disable();
          }
          else
          {
            mSortSubmenu.getItemWithID(kID_SortModificationNewerBottom).mark();
            mSortSubmenu.getItemWithID(kID_SortModificationNewerBottom).disable();
          }
          break;
        case 2:
          if (Notes.mMe.mSortOrder == 0)
          {
            mSortSubmenu.getItemWithID(kID_SortCreationNewerTop).mark();
            mSortSubmenu.getItemWithID(kID_SortCreationNewerTop).disable();
          }
          else
          {
            mSortSubmenu.getItemWithID(kID_SortCreationNewerBottom).mark();
            mSortSubmenu.getItemWithID(kID_SortCreationNewerBottom).disable();
          }
          break;
      }
    }
  }
  
  /**
   * Lays the list out again and focuses the new note's view only when the record belongs in this
   * view, meaning all notes or a matching category. Otherwise it only repaints. GetNoteView
   * returns null if Layout filtered the record out, and in that case focus is left as Layout set
   * it.
   */
  final void AddNote(NoteRecord noteRecord,Vector notes) 
  { 
    if ((mCategory == 0) || (mCategory == noteRecord.Category()))
    {
      Layout(notes);
      NoteView noteToShow = GetNoteView(noteRecord);
      if (noteToShow != null)
      {
        mNotesContainer.setFocusedChild(noteToShow);
      }
    }
    else
    {
      invalidate();
    }
  }

  /**
   * Follows sibling links from the first child and returns the view whose mNote is this same
   * object (compared by identity), or null when the walk runs off the end.
   */
  final NoteView GetNoteView(NoteRecord record)
  { 
    NoteView noteView = (NoteView)(mNotesContainer.getFirstChild());
    
    while (noteView != null)
    {
      if (noteView.mNote == record)
      {
        break;
      }
      
      noteView = (NoteView)(noteView.getSibling());
    }
    
    return noteView;
  }
  
  /**
   * Opens only the first view holding this exact record. The window is repainted even when no view
   * matches.
   */
  final void Open(NoteRecord note)
  { 
    NoteView noteView = (NoteView)(mNotesContainer.getFirstChild());        
    
    while (noteView != null)
    {
      if (noteView.mNote == note)
      {
        noteView.Open();
        break;
      }
      
      noteView = (NoteView)(noteView.getSibling());
    }
    
    invalidate();
  }

  /**
   * Opens every view in the container, then repaints once at the end.
   */
  final void OpenAll() 
  { 
    NoteView noteView = (NoteView)(mNotesContainer.getFirstChild());
    
    while (noteView != null)
    {
      noteView.Open();
      
      noteView = (NoteView)(noteView.getSibling());
    }

    invalidate();
  }
  
  final void CloseAll() 
  { 
    NoteView noteView = (NoteView)(mNotesContainer.getFirstChild());
    
    View focusedChild = mNotesContainer.getFocusedChild(); 

    while (noteView != null)
    {
      noteView.Close();
        
      noteView = (NoteView)(noteView.getSibling());
    }
    
    // Focus is cleared and set again on the same view, so that the container applies focus again
    // after every view has closed.
    if (focusedChild != null)
    {
      mNotesContainer.setFocusedChild(null);
      mNotesContainer.setFocusedChild(focusedChild);
    }
                    
    invalidate();
  }

  /**
   * Saves only the focused note, passing true to NoteView.Save. Does nothing when no note view has
   * focus.
   */
  final void Save()
  {
    NoteView noteView = GetSelectedNoteView();
    
    if (noteView != null)
      noteView.Save(true);
  } 

  /**
   * Rebuilds the container from notes. The focused record and its index are captured first,
   * because removeAllChildren drops the current views. Records are filtered by trash state and
   * category and stacked with a gap of 1. Focus then goes to the previous record if it is still
   * shown; otherwise to the child at the old index, clamped to the last child; otherwise to the
   * first child.
   */
  public final void Layout(Vector notes)
  { 
    int yOrigin = 0;
    int category = mCategory;
    NoteRecord noteToShow = GetSelectedNote();
    NoteView noteViewToShow = null;   
    NoteView alias = null;
    
    // Taken before focus is cleared; -1 means no note view had focus.
    int oldOriginIndex = mNotesContainer.getChildIndex(GetSelectedNoteView());
    mNotesContainer.setFocusedChild(null,true);

    mNotesContainer.removeAllChildren();

    int size = notes.size();
    // An empty list in the trash shows the placeholder and returns early, leaving mEmptyTrashView
    // in place. An empty list in any other view carries on and removes the placeholder.
    if (size == 0)
    {
      if (category == -1)
      {
        ShowEmptyTrashMessage();
        return;
      }
    }
    
    if (mEmptyTrashView != null)
    {
      removeChild(mEmptyTrashView);
      
      mEmptyTrashView = null;
    }
    
    for (int x = 0; x < size; x++)
    {
      NoteRecord record = (NoteRecord)notes.elementAt(x);

      // The trash view keeps only trashed records. Other views drop trashed records, and a
      // non-zero category also drops records of other categories.
      if (category == -1)
      {
        if (!record.InTrash())
        { 
          continue;
        }
      }
      else if (record.InTrash() || ((category != 0) && (category != record.Category())))
      { 
        continue;
      }
            
      // A view already stored on the record is reused; otherwise a new one is made from the
      // record.
      NoteView noteView = record.mNoteView;
      
      if (noteView == null)
      {
        noteView = new NoteView(record);
      }
      
      if (record == noteToShow)
      {
        noteViewToShow = noteView;
      }
        
      if (alias != null)
      {
        Layout.positionBelow(noteView, alias, 1);
      }
      else
      {
        noteView.setPosition(0,0);
      }
        
      mNotesContainer.addChild(noteView);
        
      // Records marked open are opened again after being re-added.
      if (record.IsOpen())
      {
        noteView.Open();
      }
    
      noteView.show();
      
      alias = noteView;
    }
    
    if (noteViewToShow != null)
    {
      mNotesContainer.setFocusedChild(noteViewToShow,true);
    }
    else
    {
      // The previous record is no longer shown, so the scroll origin goes back to the top before a
      // nearby child is chosen.
      mNotesContainer.setOrigin(0);
    
      if (oldOriginIndex != -1)
      {
        int index = oldOriginIndex;
        
        /* Clamp the old index to the last remaining child */
        while (true)
        {
          // For example, an old index of 5 with three children left counts down to 2.
          if (index < mNotesContainer.childCount())
          {
            break;
          }
          else
          {
            if (index == 0)
            {
              break;
            }
            index--;
          }
        }
        mNotesContainer.setFocusedChild(mNotesContainer.getChildAt(index),true);
      }
      else
      {
        // No view had focus before the rebuild, so the first child takes it.
        mNotesContainer.setFocusedChild(mNotesContainer.getChildAt(0));
      }
    }

    invalidate();
  }    
  
  
  /**
   * Adds the bold, centred placeholder only once. Later calls do nothing while mEmptyTrashView is
   * set, until Layout removes it.
   */
  void ShowEmptyTrashMessage()
  { 
    if (mEmptyTrashView == null)
    {
      mEmptyTrashView = new StaticText(Notes.mMe.getString(kRsrc_TrashIsEmpty));
      addChild(mEmptyTrashView);
      mEmptyTrashView.setFont(Font.findBoldSystemFont());
      mEmptyTrashView.show();
      Layout.center(mEmptyTrashView);
      invalidate();
    }
  }
    
    
  final void RemoveAllNotes() 
  { 
    mNotesContainer.removeAllChildren();
  }

  /**
   * Acts only while the trash is shown. It clears the views directly instead of going through
   * Layout, and resets the scroll origin before showing the placeholder.
   */
  final void EmptyTrash()
  {
    if (mCategory == -1)
    {
      mNotesContainer.removeAllChildren();
      mNotesContainer.setOrigin(0);   
      ShowEmptyTrashMessage();   
    }
  }
  
  /**
   * Removes one view and moves the views below it up by its height plus the gap of 1 that Layout
   * uses. The preceding view is found by walking siblings before the removal, and it is null when
   * noteView comes first. Focus then goes to noteView's sibling if one is still reported,
   * otherwise to the bottom child, otherwise to nothing.
   */
  final void DiscardNoteView(NoteView noteView)
  { 
    noteView.mNote = null;    

    View prevNoteView = mNotesContainer.getFirstChild();
    while (prevNoteView != null)
    {
      if (prevNoteView.getSibling() == noteView)
      {
        break;
      }
      
      prevNoteView = prevNoteView.getSibling();
    }

    mNotesContainer.removeChild(noteView);

    mNotesContainer.reflowChildren(prevNoteView,-(noteView.getHeight() + 1));

    NoteView newSelectedNoteView;
    if (noteView.getSibling() != null)
    {
      newSelectedNoteView = (NoteView)noteView.getSibling();
    }
    else
    {
      View lastNoteView = mNotesContainer.getBottomChild();
      if (lastNoteView != null)
      {
        newSelectedNoteView = (NoteView)lastNoteView;
      }
      else
      {
        newSelectedNoteView = null;
      }
    }
    
    mNotesContainer.setFocusedChild(newSelectedNoteView);

    invalidate();

  }

  /**
   * For each ID, discards the first view whose record's mUID matches. IDs with no matching view
   * are skipped.
   */
  final void DiscardNotesByID(int[] IDs) 
  {
    for (int id : IDs)
    {            
      NoteView noteView = (NoteView)(mNotesContainer.getFirstChild());

      while (noteView != null)
      {
        if (noteView.mNote.mUID == id)
        {
          DiscardNoteView(noteView);
          break;
        }
        
        noteView = (NoteView)(noteView.getSibling());
      }            
    }
  }

  /**
   * Returns the focused child only when it is a NoteView, so callers get null both when nothing
   * has focus and when another kind of view has it.
   */
  final NoteView GetSelectedNoteView()
  { 
    View selectedChildView = mNotesContainer.getFocusedChild();    
    if ((selectedChildView != null) && (selectedChildView instanceof NoteView))
    {
      return (NoteView)selectedChildView;
    }
    else
    {
      return null;
    }
  }
  
  public final NoteRecord GetSelectedNote() 
  {
    NoteView selectedNoteView = GetSelectedNoteView();
    if (selectedNoteView != null)
    {
      return selectedNoteView.mNote;
    }
    return null;
  }


  /**
   * Widget -3 in a normal view saves the focused note and returns to the launcher. In the trash it
   * posts event 32770 to the window. Widget -2 toggles the focused note, then clears and resets
   * focus on that same view so the container applies focus again.
   */
  public boolean eventWidgetUp(int widgetID,Event event)
  { 
    switch (widgetID) 
    {
      case -3:
      {
        if (mCategory == -1)
        {
          sendEventToWindow(new Event(32770,0,0,null));
        }
        else
        {
          Save();

          Notes.mMe.returnToLauncher();
          
          return true;
        }
        // in the trash, continues with the toggle below
      }
      case -2:
      {
        NoteView selectedNoteView = GetSelectedNoteView();
        if (selectedNoteView != null)
        {
          selectedNoteView.Toggle();
          View selectedChildView = selectedNoteView;
          mNotesContainer.setFocusedChild(null);
          mNotesContainer.setFocusedChild(selectedChildView);
          invalidate();
        }
        return true;
      }
    }

    return super.eventWidgetUp(widgetID,event);
  }

  /**
   * Return (13) opens the focused note when it is closed. Other keys, and Return on an open note,
   * go to the superclass. Key codes below 1 are reported as not handled.
   */
  public boolean eventKeyUp(char keyCode,Event event)
  { 
    if (keyCode < 1)
    {
      return(false);
    }

    NoteView selectedNoteView = GetSelectedNoteView();
    
    if ((keyCode == 13) && (selectedNoteView != null) && (!selectedNoteView.IsOpen()))
    {
      selectedNoteView.Open();
      return true;
    }

    return super.eventKeyUp(keyCode,event);
  }
  

  
  
  /**
   * The action menu is rebuilt at once because its resource depends on mCategory. The note list
   * itself is not laid out again here.
   */
  final void SetCategory(int category)
  { 
    mCategory = category;
    BuildActionMenu();
  }
  
  /**
   * The trash has its own title string; every other category shares the default title.
   */
  public String getTitle()
  {
    if (mCategory == -1)
    {
      return Notes.mMe.getString(kRsrc_TrashTitle);
    }
    else
    {
      return Notes.mMe.getString(kRsrc_DefaultTitle);
    }
  }
  
  /**
   * Maps single-letter shortcuts to actions on Notes.mMe and reports each of them as handled. Key
   * codes below 1 return false, and unmatched keys go to the superclass.
   */
  public boolean eventShortcut(char key,Event event)
  { 
    if (key < 1)
    {
      return false;
    }

    switch(key)
    {
      case 'd':
      {
        Notes.mMe.Dump();
        return true;
      }
      case 'q':
      {
        Notes.mMe.ValidateNotes();
        return true;
      }
      case 'l':
      {
        // Prints the focused note's text length to standard error. Any exception, including the
        // one raised when no note has focus, is swallowed.
        NoteView noteView = GetSelectedNoteView();
        try
        {
          System.err.println("Note length = " + noteView.mTextView.length());
        }
        catch (Exception e)
        {
        }
        return true;
      }
      case 'm':
      {
        Notes.mMe.HandleMail();
        return true;
      }
      case 'w':
      {
        Notes.mMe.mObjectStore.start(1);
        
        return true;
      }
    }
    return super.eventShortcut(key,event);
  }

  private final void init()
  {
    mNoteViewCount = 0;
    mCategory = 0;
  }

  /**
   * init runs first so that getTitle and BuildActionMenu see category 0 and pick the default title
   * and the main menu. The scroll container is sized to the window and given focus, and note views
   * are added to it rather than to the window.
   */
  public NotesWindow()
  {
    init();

    setTitle(getTitle());
    setIcon(Notes.mIcon_Small);

    mNotesContainer = new ScrollView();
    
    mNotesContainer.setPosition(0,0);
    mNotesContainer.setActualSize(getWidth(),getHeight());    
    mNotesContainer.setSize(mNotesContainer.getWidth(),mNotesContainer.getHeight());

    addChild(mNotesContainer);
    mNotesContainer.show();
    
    setFocusedChild(mNotesContainer);
    
    BuildActionMenu();
  }


  /**
   * Holds the NoteViews as children in display order; its focused child is the selected note.
   */
  ScrollView mNotesContainer;
  
  NoteView[] mNoteViews;
  int mNoteViewCount;
  
  // -1 shows the trash, 0 all notes, otherwise a single category
  int mCategory;

  Menu mSortSubmenu;
  
  MenuItem mItemOpenAll;
  MenuItem mItemCloseAll;
  MenuItem mItemDiscard;
  MenuItem mItemRetrieve;
  MenuItem mItemEmptyTrash;
  
  /**
   * Placeholder text for an empty trash; null whenever it is not a child of the window.
   */
  StaticText mEmptyTrashView;  
}
