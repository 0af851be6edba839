package apps.launcher;

import danger.app.Bundle;

import java.util.Comparator;

/**
 * Orders bundles by display name, ignoring case, for the version list in SystemInfoView.
 */
class AppNameComparator implements Comparator
{
	public int compare(Object a, Object b)
	{
		return ((Bundle)a).getDisplayName().compareToIgnoreCase(((Bundle)b).getDisplayName());
	}
}
