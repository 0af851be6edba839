package apps.browser;

import apps.browser.chunk.FormSubChunk;
import apps.browser.chunk.PageChunk;

import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.ui.Bitmap;
import danger.ui.Control;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.Scrollbar;

public class BrowserWindow extends ScreenWindow implements Resources, BitmapIDs
{
    private static Font mFont;
    
    static final int kRecentPageMenuBorder = 20;
    static final int kViewLeftMargin = 2;
    static final int kViewRightMargin = 2;

    BrowserView mView;
    StatusView mStatus;
    ImageView mHintImageView;
    int mOnePageHeight;
    Scrollbar mScrollbar;
    Menu mRecentPagesMenu;
    String mTitle;
    boolean mDisableRecentMenu;
    
    void Init()
    {
        InitMenu();
        mView = (BrowserView)getDescendantWithID(1);
        mView.Init();
        mScrollbar = (Scrollbar)getDescendantWithID(2);
        mHintImageView = (ImageView)getDescendantWithID(3);
        mStatus = new StatusView();
        addChild(mStatus);
        mStatus.Layout();
        setFocusedChild(mView);
    }
    
    void InitMenu()
    {
        Browser app = Browser.mMe;
        app.getResources();
        Menu m = getActionMenu();

        m.setListenerForAllItems(app);
        
        try {
            // Set up sub menu for "Goto"
            Menu gotoSubMenu = m.getItemWithID(4).getSubMenu();
            gotoSubMenu.setListenerForAllItems(app);
            // add event to the first item
            MenuItem mi = gotoSubMenu.getItemWithID(1);
            mi.setShortcut(mi.getShortcut(), true);
            mi.setEvent(app, 12, 1, null);

            // Set up sub menu for "Edit"
            Menu editSubMenu = m.getItemWithID(9).getSubMenu();
            editSubMenu.setListenerForAllItems(app);
        } catch (Exception ex) {
            // not fatal
        }
    }

    public BrowserView GetView()
    {
        return mView;
    }

    public String getTitle()
    {   
        return mTitle != null ? mTitle : Browser.mMe.getString(-1001);
    }
    
    protected Font getTitleFont()
    {
        return mFont;
    }

    void ToggleFullScreen()
    {
        setFullScreen(!isFullScreen());
        this.Layout();
        if (Browser.mMe.mOpenURLWindow.isVisible())
            Browser.mMe.mOpenURLWindow.hide();
        invalidate();
    }

    public void Layout()
    {
        // we reserve enough space for the scrollbar
        //
        final int windowWidth = getWidth();
        final int windowHeight = getHeight();
        int viewHeight = windowHeight;
    
        if (mStatus.isVisible())
            viewHeight -= mStatus.getHeight();
        mScrollbar.setHeight(viewHeight);
        mView.setSize(windowWidth - kViewLeftMargin - kViewRightMargin, 
                    viewHeight);
        mStatus.setPosition(0, windowHeight - mStatus.getHeight());
        mOnePageHeight = viewHeight;
    }

    StatusView GetStatus()
    {
        return mStatus;
    }

    // Show the status view.  The status view contains some text info
    // and a progress bar.
    void ShowStatus(int mode)
    {
        if (mStatus.GetMode() == mode && mStatus.isVisible())
            return; // do nothing
        mStatus.SetMode(mode);
        if (mStatus.isVisible() == false)
        {
            mStatus.Reset();
            mStatus.show();
        }
        this.Layout();
        this.setFocusedChild(mView);
    }

    void UpdateStatus(int mode)
    {
        if (!(mStatus.isVisible())    ||     
            (mStatus.GetMode() == mode))
            return; // hidden or already in correct mode

        mStatus.SetMode(mode);
        this.Layout();
        this.setFocusedChild(mView);
    }
    
    void HideStatus()
    {
        if (!mStatus.isVisible())
            return;  // already hidden
        mStatus.hide();
        this.Layout();
    }

    void SetPage(PageChunk page, String title, String url)
    {
        mView.SetPage(page, url);
        mTitle = title;
        setTitle(mTitle, mFont);
        if (mHintImageView.isVisible())
            mHintImageView.hide();
        UpdateScrollBar();
    }

    void SetPageIcon(Bitmap icon)
    {
        setIcon(icon);
    }

    void UpdateScrollBar()
    {
        int docHeight = mView.GetPageHeight();
        if (docHeight <= mOnePageHeight)
        {
            // All content is visible
            if (mScrollbar.isVisible())
                mScrollbar.hide();
        }
        else
        {
            if (!mScrollbar.isVisible())
                mScrollbar.show();
            mScrollbar.setData(mView.GetPageYOffset(), 
                               mOnePageHeight, 
                               docHeight);
        }
        mScrollbar.invalidate();
    }

    //
    // Event handling
    //
    public boolean receiveEvent(Event e)
    {
        boolean e_was_handled = false;

        switch (e.type)
        {
          case 16:
            ViewRecentPages(false);
            e_was_handled = true;
        }
        
        if (!e_was_handled)
        {
            e_was_handled = super.receiveEvent(e);
        }
        return e_was_handled;
    }

    //
    // eventWidgetUp: 
    // If the standard impl of this functon didn't handle the button, 
    // we look for the Back button and execute the back action
    //
    public boolean eventWidgetUp(int which, Event mostRecent)
    {
        boolean isDone = super.eventWidgetUp(which, mostRecent);

        if (!isDone)
        {
            switch (which)
            {
            case -3:
                handleBackAction(which);
                isDone = true;
                break;
            }
        }
        return isDone;
    }

    void handleBackAction(int which)
    {
        Browser app = Browser.mMe;
        if (app.mGotoURLType == 1 || 
            app.mNetwork.GetState() >= 10)
        {
            app.sendEvent(11, which, 1, null);
        }
        else
        {
            app.StopPendingDownLoad();
        }
    }

    public boolean eventKeyUp(char gchar, Event mostRecent)
    {
        if (gchar < 1)
            return false;
        return super.eventKeyUp(gchar, mostRecent);
    }

    public boolean eventShortcut(char gchar, Event mostRecent)
    {
        if (gchar < 1)
            return false;
        switch (gchar)
        {
        case 'B':
        case 'b':
            ViewRecentPages(false);
            return true;
        case 'T':
            ToggleFullScreen();
            return true;
        case '\u0003':  // ctrl C
            handleBackAction(0);
            return true;
        default:
            return super.eventShortcut(gchar, mostRecent);
        }
    }

    //
    // Menu stuff
    //
    public void adjustActionMenuState()
    {
        final Browser app = Browser.mMe;
        final PageChunk page;
        final Menu m;
        final int netState;

        page = GetView().GetPage();
        m = getActionMenu();

        // Disable / enable the gray out menu items in the main action menu
        netState = app.mNetwork.GetState();
        
        try {
            RebuildGotoSubMenu(m.getItemWithID(4).getSubMenu());
        } catch (Exception ex) {
            // not fatal
        }

        // adjust the Edit menu
        final MenuItem mi_edit = m.getItemWithID(9);
        mi_edit.getSubMenu();
        adjustTextEditMenu(mi_edit);

        do {
            try {
                MenuItem mi;
                
                mi = m.getItemWithID(5);
                mi.setEnabled(page != null);

                mi = m.getItemWithID(6);
                mi.setEnabled(page != null);
                
                mi = m.getItemWithID(7);
                mi.setEnabled(netState != 10);
                
                mi = m.getItemWithID(8);
                mi.setEnabled( page != null );
                
            } catch (Exception ex) {
                // not fatal
                break;
            }
        } while (false);
        
    }

    private final void adjustTextEditMenu(MenuItem menu)
    {
        // we first deal with the Edit Menu
        EditText enode = null;
        Control nativecontrol = mView.GetActiveNativeControl();
        if ((nativecontrol != null) && (nativecontrol instanceof EditText)) {
            enode = (EditText)nativecontrol;
        }
        if ( enode == null ) {
            // Disable all menu items nested under "Edit"
            menu.disable(); // implicitly disables all submenu items
            return;
        }
        menu.enable();
        enode.addTextEditMenuItems(menu.getSubMenu());
    }

    private final void RebuildGotoSubMenu(Menu sub)
    {
        final Browser app = Browser.mMe;
        final BackList backList = app.mBackList;
        final int visitedCount = sub.itemCount();

        {
            MenuItem mi_back = sub.getItemWithID(1);
            mi_back.setEnabled(backList.GetCurrentPageIndex() > 0);
        }

        if (visitedCount <= 4 && backList.IsEmpty()) return;
        
        // Remove all list/history items from the menu
        while (sub.itemCount() > 3) {
            sub.removeItem(3);
        }
        BuildBacklistSubMenu(sub);
        sub.addItem(app.getString(51), 
                    13, 
                    0, 
                    null, 
                    app);
    }

    private final void BuildBacklistSubMenu(Menu m)
    {
        BackList backList = Browser.mMe.mBackList;
        if (backList.IsEmpty())
        {
            return;
        }

        m.setEllipsizeTruncatedMenuText(true);
        backList.FillSubMenu(m,
                             7,
                             2);
        m.addDivider();
    }

    void ViewRecentPages(boolean select_first)
    {
        final Browser app = Browser.mMe;
        final BackList backList = app.mBackList;
        if (backList.mBackList == null) return; // empty list
        if (mRecentPagesMenu == null) {
            mRecentPagesMenu = new Menu(app.getString(4), true);
            mRecentPagesMenu.setDefaultSelectionToFirstMenuItem(false); // don't require cursor move
            mRecentPagesMenu.setEllipsizeTruncatedMenuText(true);
            mRecentPagesMenu.setWindow(this);
            mRecentPagesMenu.centerOnParentWindow(true);
        }
        mRecentPagesMenu.removeAllItems();
        backList.FillMenu(mRecentPagesMenu);
        mRecentPagesMenu.enterMenu(select_first);
    }


    public void SetPendingFormSubmission(FormSubChunk fsc)
    {
        mView.mPage.SetPendingFormSubmission(fsc);
        if (mStatus.isVisible())
        {
            mStatus.mDontUpdateStatusText = true;
            mStatus.SetStatusText(Browser.mMe.getString(30));
        }
    }
  
    public FormSubChunk GetPendingFormSubmission()
    {
        try
        {
            return mView.mPage.GetPendingFormSubmission();
        }
        catch (NullPointerException npe)
        {
            return null;
        }
    }

    public BrowserWindow()
    {
        if (mFont == null)
        {
            mFont = Font.findOutlineSystemFont();
        }
    }
}
