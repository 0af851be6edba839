package apps.telephone;

import danger.ui.ListView;

/** The emergency screen's list of numbers. */
class TheListView extends ListView
{
    TheListView()
    {
    }
}
