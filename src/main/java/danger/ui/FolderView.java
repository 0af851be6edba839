package danger.ui;

import danger.app.Event;
import danger.util.Folder;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Folders one line each, the items of an open folder on the lines below it. The selection is a
 * folder (mCurrentItem -1) or one of its items; the wheel moves it line by line, a click on a
 * folder opens or closes it, a click on an item hands it to selectItem. Subclasses draw the lines.
 */
public class
FolderView
extends Control
{
    public
    FolderView()
    {
        mFontPlain = Font.findSystemFont();
        mFontBold = Font.findBoldSystemFont();
        mAscent = mFontPlain.getAscent();
        mLineHeight = mAscent + mFontPlain.getDescent() + 2;
        mHasBorder = true;
    }

    // ---- folders

    /** Adds f as the last folder and shows its items here; the first folder added is selected. */
    public Folder
    addFolder(Folder f)
    {
        mFolders.addElement(f);
        f.setView(this);
        if (mCurrentFolder < 0)
        {
            mCurrentFolder = 0;
            mCurrentItem = -1;
        }
        invalidate();
        return f;
    }

    public void
    removeFolder(String title)
    {
        Folder f = getFolder(title);
        if (f == null)
            return;
        recordSelection();
        mFolders.removeElement(f);
        restoreSelection();
    }

    public int folderCount() { return mFolders.size(); }

    /** Gives the folder titled from the title to. */
    public void
    renameFolder(String from, String to)
    {
        Folder f = getFolder(from);
        if (f != null)
            f.setTitle(to);
        invalidate();
    }

    /** Empties the folder of that title. */
    public void
    removeAllFolderItems(String title)
    {
        Folder f = getFolder(title);
        if (f != null)
            f.removeAllItems();
    }

    /** Adds a closed folder of that title. */
    public Folder createFolder(String title) { return addFolder(new Folder(title)); }

    /** Removes every folder. */
    public void
    removeAll()
    {
        mFolders.removeAllElements();
        mCurrentFolder = -1;
        mCurrentItem = -1;
        mFirst = 0;
        invalidate();
    }

    /** Removes item j of folder i. */
    public void
    removeFolderItem(int i, int j)
    {
        Folder f = getFolder(i);
        f.removeItem(f.getItem(j));
    }

    /** Removes item from the folder of that title. */
    public void
    removeFolderItem(String title, Object item)
    {
        Folder f = getFolder(title);
        if (f != null)
            f.removeItem(item);
    }

    public int getFolderIndex(Folder f) { return mFolders.indexOf(f); }


    public Folder getFolder(int i) { return (Folder)mFolders.elementAt(i); }

    public Folder
    getFolder(String title)
    {
        int i = getFolderIndex(title);
        return i < 0 ? null : getFolder(i);
    }

    public int
    getFolderIndex(String title)
    {
        for (int i = 0; i < mFolders.size(); i++)
            if (getFolder(i).getTitle().equals(title))
                return i;
        return -1;
    }

    public void
    sortFolders(Comparator c)
    {
        recordSelection();
        Collections.sort(mFolders, c);
        restoreSelection();
    }

    public void
    sortAllFolderItems(Comparator c)
    {
        recordSelection();
        for (int i = 0; i < mFolders.size(); i++)
            getFolder(i).sort(c);
        restoreSelection();
    }

    /** Opens or closes f; a selected item inside a closing folder gives way to the folder line. */
    protected void
    toggleFolder(Folder f)
    {
        f.setOpen(!f.isOpen());
        if (!f.isOpen() && mCurrentFolder == mFolders.indexOf(f))
            mCurrentItem = -1;
        invalidate();
    }

    /** A folder's items changed: keep the selection within them. */
    public void
    folderChanged(Folder f)
    {
        clampSelection();
        invalidate();
    }

    // ---- selection

    /** The selected item, or the selected folder, or null. */
    public Object
    getSelection()
    {
        clampSelection();
        if (mCurrentFolder < 0)
            return null;
        Folder f = getFolder(mCurrentFolder);
        return mCurrentItem < 0 ? (Object)f : f.getItem(mCurrentItem);
    }

    public void
    setSelection(int folder, int item)
    {
        mCurrentFolder = folder;
        mCurrentItem = item;
        clampSelection();
        invalidate();
    }

    public int getCurrentFolderIndex() { return mCurrentFolder; }

    public int getCurrentItemIndex() { return mCurrentItem; }

    /** Keeps the selected object in mind across changes of order. */
    protected void
    recordSelection()
    {
        mRecorded = getSelection();
    }

    /** Finds the object recordSelection kept and selects it where it is now; else clamps. */
    protected void
    restoreSelection()
    {
        Object o = mRecorded;
        mRecorded = null;
        for (int i = 0; o != null && i < mFolders.size(); i++)
        {
            Folder f = getFolder(i);
            int j = f == o ? -1 : f.eqIndexOf(o);
            if (f == o || j >= 0)
            {
                mCurrentFolder = i;
                mCurrentItem = j;
                break;
            }
        }
        clampSelection();
        invalidate();
    }

    private void
    clampSelection()
    {
        if (mCurrentFolder >= mFolders.size())
        {
            mCurrentFolder = mFolders.size() - 1;
            mCurrentItem = -1;
        }
        if (mCurrentFolder < 0)
        {
            mCurrentFolder = mFolders.isEmpty() ? -1 : 0;
            mCurrentItem = -1;
            return;
        }
        Folder f = getFolder(mCurrentFolder);
        if (!f.isOpen())
            mCurrentItem = -1;
        else if (mCurrentItem >= f.size())
            mCurrentItem = f.size() - 1;
    }

    /** Folder lines plus the item lines of the open folders. */
    public int
    getVisibleItemCount()
    {
        return lines().size();
    }

    /** Each visible line as {folder, item} (item -1 for the folder line). */
    private Vector
    lines()
    {
        Vector v = new Vector();
        for (int i = 0; i < mFolders.size(); i++)
        {
            Folder f = getFolder(i);
            v.addElement(new int[] { i, -1 });
            if (f.isOpen())
                for (int j = 0; j < f.size(); j++)
                    v.addElement(new int[] { i, j });
        }
        return v;
    }

    private int
    selectedLine(Vector lines)
    {
        for (int i = 0; i < lines.size(); i++)
        {
            int[] l = (int[])lines.elementAt(i);
            if (l[0] == mCurrentFolder && l[1] == mCurrentItem)
                return i;
        }
        return -1;
    }

    private boolean
    moveSelection(int delta)
    {
        clampSelection();
        Vector lines = lines();
        int i = selectedLine(lines) + delta;
        if (i < 0 || i >= lines.size())
            return false;
        int[] l = (int[])lines.elementAt(i);
        setSelection(l[0], l[1]);
        return true;
    }

    /** An item was clicked. */
    public void selectItem(Object item) {}

    void
    activate()
    {
        Object o = getSelection();
        if (o instanceof Folder)
            toggleFolder((Folder)o);
        else if (o != null)
            selectItem(o);
    }

    // ---- input

    public boolean
    eventWidgetDown(int what, Event e)
    {
        if ((what == -1 || what == -8) && moveSelection(1))
            return true;
        if (what == -6 && moveSelection(-1))
            return true;
        return super.eventWidgetDown(what, e);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -1 && moveSelection(-1))
            return true;
        if (what == -2)
        {
            activate();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public boolean
    eventKeyDown(char c, Event e)
    {
        if (c == '\r' || c == '\n')
        {
            activate();
            return true;
        }
        return super.eventKeyDown(c, e);
    }

    // ---- painting

    public void
    setHasScrollbar(boolean b)
    {
        mHasScrollbar = b;
        invalidate();
    }

    /** Frames the lines; moreAbove and moreBelow tell whether lines are scrolled out. */
    public void
    drawBackground(Pen p, Rect bounds, boolean moreAbove, boolean moreBelow)
    {
        if (!mHasBorder)
            return;
        p.setColor(mStyle.getFrameColor(isEnabled()));
        p.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void
    drawFolderLine(Pen p, Object folder, Rect r, boolean selected)
    {
        p.drawText(r.left + 4, r.top + mAscent, ((Folder)folder).getTitle());
    }

    public void
    drawItemLine(Pen p, Object item, Rect r, boolean selected)
    {
        p.drawText(r.left + 12, r.top + mAscent, String.valueOf(item));
    }

    public void
    paint(Pen p)
    {
        clear(p);
        int inset = mHasBorder ? 2 : 0;
        mNumDisplayLines = Math.max(1, (mHeight - 2 * inset) / mLineHeight);
        clampSelection();
        Vector lines = lines();
        int sel = selectedLine(lines);
        // keep the selected line in sight
        if (sel >= 0 && sel < mFirst)
            mFirst = sel;
        else if (sel >= mFirst + mNumDisplayLines)
            mFirst = sel - mNumDisplayLines + 1;
        mFirst = Math.max(0, Math.min(mFirst, lines.size() - mNumDisplayLines));
        boolean below = mFirst + mNumDisplayLines < lines.size();
        drawBackground(p, new Rect(0, 0, mWidth, mHeight), mFirst > 0, below);
        boolean bar = mHasScrollbar && lines.size() > mNumDisplayLines;
        int right = mWidth - inset - (bar ? 5 : 0);
        boolean focused = isFocused();
        for (int i = mFirst; i < lines.size() && i < mFirst + mNumDisplayLines; i++)
        {
            int[] l = (int[])lines.elementAt(i);
            Rect r = new Rect(inset, inset + (i - mFirst) * mLineHeight, right,
                              inset + (i - mFirst + 1) * mLineHeight);
            boolean selected = i == sel && focused;
            if (i == sel)
            {
                p.setColor(focused ? mStyle.getColor(1) : mStyle.getColor(14));
                if (focused)
                    p.fillRect(r.left, r.top, r.right, r.bottom);
                else
                    p.drawRect(r.left, r.top, r.right, r.bottom);
            }
            p.setColor(mStyle.getLabelColor(isEnabled(), selected));
            p.setFont(mFontPlain);
            Folder f = getFolder(l[0]);
            if (l[1] < 0)
                drawFolderLine(p, f, r, selected);
            else
                drawItemLine(p, f.getItem(l[1]), r, selected);
        }
        if (bar)
        {
            int h = mHeight - 2 * inset;
            p.setColor(mStyle.getFrameColor(isEnabled()));
            p.drawRect(right + 1, inset, right + 5, inset + h);
            p.fillRect(right + 1, inset + h * mFirst / lines.size(), right + 5,
                       inset + h * (mFirst + mNumDisplayLines) / lines.size());
        }
    }

    protected Font mFontPlain;
    protected Font mFontBold;
    protected int mAscent;
    protected int mLineHeight;
    protected int mNumDisplayLines;
    protected int mCurrentFolder = -1;
    protected int mCurrentItem = -1;
    final Vector mFolders = new Vector();
    boolean mHasScrollbar;
    int mFirst;
    private Object mRecorded;
}
