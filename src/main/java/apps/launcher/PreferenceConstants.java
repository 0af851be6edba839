/*
 * Shared pixel margins for preference layouts: 5 on every side, but 14 above titled groupboxes.
 */
package apps.launcher;

public interface PreferenceConstants
{
	int LEFT_MARGIN = 5;
	int TOP_MARGIN = 5;
	int RIGHT_MARGIN = 5;
	int BOTTOM_MARGIN = 5;
	int kGroupboxLeftMargin = 5;
	int kGroupboxTopMargin = 14;
	int kGroupboxRightMargin = 5;
	int kGroupboxBottomMargin = 5;
	int kGroupboxNoTitleTopMargin = 5;

}
