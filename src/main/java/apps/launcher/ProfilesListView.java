/*
 * Draws each profile in the reorder dialog as its name, a speaker or mute icon, a buzz or flash
 * icon and, on the selected row in move mode, popup arrows. While ProfileMoveWindow is in move
 * mode, moving the highlight up or down swaps the profile along with it in ProfileGallery and
 * rebuilds the list, so the profile travels with the cursor.
 */
package apps.launcher;

import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;

class ProfilesListView extends ListView
{
    ProfileMoveWindow mParent;

  public void drawListItem(Pen pen, MenuItem item, Rect rect, boolean selected) 
  {
      pen.setColor(mStyle.getLabelColor(isEnabled(), selected));
      
      // The Profile is the event argument each item was given in initListView.
      Profile profile = (Profile) item.getEvent().argument;

      pen.drawText(rect.left + 4, rect.top + mFont.getAscent(), 
                     	profile.getName());
        
    	int volume;
    	// Icons start 50 pixels before the row width: the volume icon, then 30 pixels on the buzz
    	// or flash icon, then 20 more for the arrows.
    	int x = rect.right-rect.left-50;
    	
    	// The icon reflects the loudest of the profile's volumes
    	volume = Math.max(profile.getForegroundVolume(),
    					  profile.getBackgroundVolume());
    	volume = Math.max(volume, profile.getSystemVolume());
    	
    	Bitmap volumeIcon;
    	
    	if (volume == 0)
			volumeIcon = mParent.mIconMute;
		else
		{		
			// Scales the loudest volume onto the five icons; with a maximum of 100, volume 100
			// gives 500/101 = 4 and volume 10 gives 50/101 = 0.
			int speakerIndex = volume*mParent.mSpeakerIcons.length/
			    ( profile.getMaxVolume() + 1);
			volumeIcon = mParent.mSpeakerIcons[speakerIndex];
		}
	
    	pen.drawBitmap(x, rect.top + 1, volumeIcon, selected); 	
	
    	x += 30;

        // Buzz takes precedence; the flash icon is drawn only when buzz is off.
        if (profile.allowBuzz()) {
        	pen.drawBitmap(x, rect.top, mParent.mIconBuzz, selected);
        }
        else
        if (profile.allowFlash()) {
        	pen.drawBitmap(x, rect.top, mParent.mIconFlash, selected);
        }

        x += 20;

        if (selected && mParent.mMoveMode) {
            int midY = rect.top + 2;
            int dY = 3;
            int dX	= 5;

            Style.drawPopupArrows(pen, mStyle, x, midY, dX, dY, selected);
        }
  }

    /**
     * Lets the superclass move the highlight, then swaps neighbouring profiles from the old index
     * up to the new one, carrying the profile there; moving from 1 to 2 swaps entries 1 and 2.
     */
    protected boolean advanceHilite(int key) {
        if (mParent.mMoveMode) {
            int oldValue = mValue;

            boolean retval = super.advanceHilite(key);

            // Carry the selected profile along to its new position
            for (int i = oldValue; i < mValue; i++) {
                ProfileGallery.swap(i, i + 1);
            }
            mParent.initListView();
            return retval;
        }
        return super.advanceHilite(key);
    }

    /**
     * Mirror of advanceHilite for upward moves, swapping downward from the old index to the new
     * one.
     */
    protected boolean reverseHilite(int key) {
        if (mParent.mMoveMode) {
            int oldValue = mValue;

            boolean retval = super.reverseHilite(key);

            for (int i = oldValue; i > mValue; i--) {
                ProfileGallery.swap(i, i - 1);
            }
            mParent.initListView();
            return retval;
        }
        return super.reverseHilite(key);
    }

    ProfilesListView(ProfileMoveWindow parent) {
        mParent = parent;

        Font f = Font.findBoldSystemFont();

        setFont(f);
        // Rows are the bold font's height plus 2 pixels.
        setLineHeight(f.getAscent() + f.getDescent() + 2);
    }
}
