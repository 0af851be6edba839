/*
 * Rebuilds a scrolling list with one HistoryNodeView per node of the History's linked list. Each
 * row sits directly below the last at the full view width, the first row takes focus, and the
 * focused row gives the selected URL.
 */
package apps.browser;

import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.View;

public class HistoryView extends ScrollView
{
	static final int	kLeft = 0;
	static final int	kVGap = 0;

	void	Init(History inHistory)
	{
		View lastView;
		HistoryNodeView nv;
		HistoryNode n;

		// Old rows are dropped first so repeated Init calls do not pile rows up.
		removeAllChildren();

		lastView = null;

		for (n = inHistory.GetList(); n != null; n = n.mNext)
		{
			nv = new HistoryNodeView(n);

			if (lastView == null)
				nv.setPosition(kLeft, 0);
			else
			{
				Layout.positionBelow(nv, lastView, kVGap);
				nv.setLeft(kLeft);
			}

			nv.setWidth(getWidth());

			addChild(nv);
			nv.show();

			if (lastView == null)
				setFocusedChild(nv);

			lastView = nv;
		}

		setOrigin(0, 0);
	}

	String	GetSelectedURL()
	{
		View v = getFocusedChild();

		if (v == null)
			return null;
		else
			return ((HistoryNodeView)v).GetURL();
	}
}
