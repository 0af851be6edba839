/*
 * Lists apps for shortcut editing; each row's menu item carries a JumpInfo as its event argument.
 * Drawing shows the app's hot key as a glyph plus the character, or a placeholder string, then the
 * title. Backspace removes the selected app's mapping through the parent window.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.audio.Meta;
import danger.ui.Bitmap;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

class ShortcutListView extends ListView implements LauncherResources
{
    public void drawListItem(Pen pen, MenuItem item, Rect rect, boolean selected)
    {
        pen.setColor(mStyle.getLabelColor(isEnabled(), selected));
        char key = HotKeyManager.hotKeyForApp(((JumpInfo)item.getEvent().argument).app);
        if (key != 0) {
            pen.drawBitmap(rect.left + 3, rect.top + 2, mHotKeyGlyph, selected);
            // The character follows the glyph with a 2-pixel gap; for example, left 0 and a
            // 10-wide glyph put it at x 15.
            pen.drawChar(rect.left + 3 + mHotKeyGlyph.getWidth() + 2, rect.top + mFont.getAscent(), key);
        } else {
            pen.drawText(rect.left + 4, rect.top + mFont.getAscent(),
                    Launcher.sMe.getString(58));
        }
        // The title always starts 35 pixels in, whether or not a key is shown.
        pen.drawText(rect.left + 35, rect.top + mFont.getAscent(), item.getTitle());
    }

    public boolean eventKeyUp(char c, Event e)
    {
        if (c == ' ')
        {
            Meta.play(1879048194);
            return true;
        }
        if ((char)8 == c)
        {
            MenuItem mi = getSelectedItem();
            // With no selection, backspace is consumed and nothing is removed.
            if (mi == null) {
                return true;
            }
            Bundle app = ((JumpInfo)mi.getEvent().argument).app;
            mParentWindow.removeMapping(app);
            return true;
        }
        return super.eventKeyUp(c,e);
    }

    ShortcutListView(JumpShortcutsWindow parent)
    {
        mParentWindow = parent;
        mHotKeyGlyph = Launcher.sMe.getBitmap(44);
    }

    JumpShortcutsWindow mParentWindow;
    private Bitmap mHotKeyGlyph;
}
