/*
 * Builds one editing row for a text replacement rule: a field for the text to be replaced on the
 * left, a bold label from launcher string 113 in the middle, and a field for the replacement on
 * the right. The two fields split the width left over after the label. The two getters read each
 * field back as a string.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Listener;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.TextField;

class EditRuleContainer extends Container implements LauncherResources, SystemStrings
{
	static final int kCommitRule			= 100;
	
	boolean mIsNewRule;
	
	TextField mReplacedTextBox;
	
	TextField mReplaceWithTextBox;
	
	public String GetReplacedText()
	{
		return mReplacedTextBox.toString();
	}
	
	public String GetReplaceWithText()
	{
		return mReplaceWithTextBox.toString();
	}
	
	public EditRuleContainer(Listener deliverTo, Rect rect, int flags)
	{
		Container theView = this;
		Font boldFont = Font.findBoldSystemFont();
		int labelWidth, leftFieldRight;
		int scrollPort = 0;
		Rect bounds;
        StaticText text;
		
		bounds = rect;
        
        // The label is measured in the same bold font it is later drawn in. The row is then split
        // into two equal field widths, with a 2-pixel gap on each side of the label. For a
        // 200-pixel rect and a 40-pixel label, each field is (200 - 40 - 4) / 2 = 78 wide, the
        // label starts at 80, and the second field starts at 122 and ends at 200.
        labelWidth =
            boldFont.getWidth(Launcher.sMe.getString(113));
                    
        /*
         * Create the replaced word text box.
         */
            
        leftFieldRight =
            ((bounds.right - bounds.left) - labelWidth - 4) / 2;
        
        mReplacedTextBox = new TextField();
        // Only the replaced-text field gets the AutoTextKeyFilter; no input filter is set on the
        // replacement field.
        mReplacedTextBox.setInputFilter(new AutoTextKeyFilter());
        
        mReplacedTextBox.setPosition(0,0);
        mReplacedTextBox.setWidth(leftFieldRight);
        mReplacedTextBox.setFont(boldFont);
        
        theView.addChild(mReplacedTextBox);
        
        mReplacedTextBox.show();
        
        text =
            new StaticText(Launcher.sMe.getString(113));
        
        // The label is aligned against the first field, so that field must already be at (0,0)
        // before this call.
        Layout.alignVertical(text, mReplacedTextBox);
        
        text.setLeft(leftFieldRight + 2);
        
        text.setFont(boldFont);
        
        theView.addChild(text);
        
        text.show();
        
        /*
         * Create the replacement text box. 
         */
            
        mReplaceWithTextBox = new TextField();
        
        // The second field aligns to the same first field as the label, which keeps all three
        // pieces on one line.
        Layout.alignVertical(mReplaceWithTextBox, mReplacedTextBox);
        
        mReplaceWithTextBox.setLeft(leftFieldRight + labelWidth + 4);
        
        mReplaceWithTextBox.setWidth(leftFieldRight);
        
        mReplaceWithTextBox.setFont(boldFont);
        
        theView.addChild(mReplaceWithTextBox);
        
        mReplaceWithTextBox.show();
		 
		// This runs after all three children are placed, so it sees their final positions.
		theView.snapToChildren(0,0,0,0);
        
        // Focus starts in the replaced-text field.
        theView.setFocusedChild(mReplacedTextBox);
	}

	
	
}
