package danger.util;

import danger.ui.ListSelectMenu;

/** Looks up what matches the text typed so far and fills the menu with it (now or later). */
public interface
TextFinder
{
    public void search(ListSelectMenu menu, String text);
}
