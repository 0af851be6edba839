/*
 * Builds a header row coloured with style colour 28. The left caption is placed at x 27, the right
 * caption is right-aligned at x 222, and the height is one bold text line plus 2 pixels.
 */
package apps.contacts;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.StaticText;

// Header row with an optional bold caption on the left and on the right
class CategoryEditorHeader extends Container implements Resources {
	CategoryEditorHeader(String left, String right) {
		Font			boldFont = Contacts.mBoldFont;
		StaticText		stat;

		setBackgroundColor(mStyle.getColor(28));
		if (left != null) {
			stat = new StaticText(left);
			stat.setTransparent(true);
			stat.setFont(boldFont);
			stat.setPosition(27, 1);
			addChild(stat);
			stat.show();
		}
		if (right != null) {
			stat = new StaticText(right);
			stat.setTransparent(true);
			stat.setFont(boldFont);
			stat.setTop(1);
			stat.setRight(222);
			addChild(stat);
			stat.show();
		}
		setHeight((boldFont.getAscent() + boldFont.getDescent()) + 2);
	} 
}
