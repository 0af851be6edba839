/*
 * Builds the search strip shown above the phone-book list. It places a bold label at the top-left
 * margins and, to its right, a text field that holds at most 50 characters, takes focus and
 * reports to the MiniPhoneBook passed in.
 */
package apps.contacts;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.StaticText;
import danger.util.TextInputFilter;

class LookupView extends Container implements Resources {
    static final int kLookUpMaxChars = 50;
    static final int kHMargin = 5;
    static final int kVMargin = 3;

    StaticText mLabel;
    LookupMatchField mTextField;

    public void setSize(int width, int height) {
        // The field gets what is left after the label, both horizontal margins and one pixel; e.g.
        // width 160 with a 40-pixel label gives 160 - 40 - 1 - 10 = 109.
        mTextField.setWidth(width - mLabel.getWidth() - 1 - kHMargin * 2);
        super.setSize(width, height);
    }

    public void clear(Pen pen) {
        pen.setColor(mStyle.getFrameColor(true));
        pen.fillRoundRect(getBounds(), 7, 9);
    }

    LookupView(MiniPhoneBook phoneBook) {
        mTextField = new LookupMatchField();
        mTextField.setInputFilter(TextInputFilter.newLengthFilter(kLookUpMaxChars));
        addChild(mTextField);
        mTextField.setListener(phoneBook);
        mTextField.show();

        mLabel = new StaticText(Contacts.mMe.getString(119), Font.findSystemFont());
        addChild(mLabel);
        mLabel.setFont(Font.findBoldOutlineSystemFont());
        mLabel.swapStyleColors(6, 7);
        mLabel.setTransparent(true);
        mLabel.setLeft(kHMargin);
        mLabel.setTop(kVMargin);
        mLabel.show();

        Layout.positionToRight(mTextField, mLabel, 0x1, 0x1);
        setFocusedChild(mTextField);
    }
}
