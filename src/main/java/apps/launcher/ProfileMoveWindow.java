/*
 * Shows a dialog listing all profiles in which the user reorders ProfileGallery in place.
 * Selecting an entry toggles mMoveMode; while it is on, ProfilesListView swaps the highlighted
 * profile along with the highlight and calls initListView to rebuild the list. The dialog sizes
 * itself to the longest name and the profile count, and on hiding tells the parent
 * ProfileEditWindow to reload and reselect its profile.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.internal.BitmapIDs;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Rect;

class ProfileMoveWindow extends DialogWindow implements LauncherResources, BitmapIDs {
    final static int ROUND_RECT_CORNER	= 5;
    final static int EVENT_SELECT_PROFILE = 1100;

    ProfileEditWindow   mParent;

    ProfilesListView    mListView;
    /**
     * True while moving the highlight drags the profile with it; read by ProfilesListView for
     * drawing and for reordering.
     */
    boolean             mMoveMode;

    /**
     * Icons drawn by ProfilesListView; the five speaker bitmaps are indexed by volume level there,
     * lowest level at 0.
     */
    Bitmap[]			mSpeakerIcons;
    Bitmap              mIconMute;
    Bitmap              mIconBuzz;
    Bitmap              mIconFlash;

    protected void autoHide() {
        hide();
    }

    public void show() {
        // Each showing starts in browse mode.
        mMoveMode = false;
        super.show();
    }

    public void hide() {
        super.hide();
        // The parent is told after hiding so it can reselect its profile by name after any
        // reordering.
        mParent.doneMovingProfiles();
    }

    /**
     * Widest name in the bold system font, the font the list draws with; 0 for an empty gallery.
     */
    private static final int getMaxProfileNameWidth() {
        int w = 0;
        int count = ProfileGallery.getSize();

        for (int i = 0; i < count; i++) {
            Profile p = ProfileGallery.get(i);
            Font    f = Font.findBoldSystemFont();
            int    t = f.getWidth(p.getName());

            if (t > w)
            	w = t;
        }
        return w;
    }

    final void layout() {
        int    lineHeight = 12;
        int    count = ProfileGallery.getSize();
        // Width leaves 98 pixels beyond the widest name for icons and arrows unless the title is
        // wider; height is 12 pixels per profile plus 33, so 4 profiles give 81.
        int    r = Math.max(getMaxProfileNameWidth() + 98,
                            getWidthToFitTitle());

        setSize(r,
                count * lineHeight + 33);

        centerHorizontal();
        centerVertical();

        Rect r2 = getContentRect();

        mListView =
        	new ProfilesListView(this);
        addChild(mListView);
        mListView.setHasBorder(false);
        mListView.setPosition(r2.left+1,r2.top+1);
        mListView.setWidth(r2.right-r2.left-2);
        mListView.setHeight(r2.bottom-r2.top);
        mListView.snapHeight();
        mListView.show();
        setFocusedChild(mListView);
        initListView();
    }

    /**
     * Rebuilds the items in the gallery's current order but keeps the highlighted row index, so
     * after a swap the highlight sits on the moved profile at its new position.
     */
    void initListView() {
        int         selection = mListView.getValue();
        mListView.removeAllItems();
        int         count = ProfileGallery.getSize();

        for (int i = 0; i < count; i++) {
            Profile p = ProfileGallery.get(i);

            if (p != null) {
                // Each item carries its Profile as event argument, which drawListItem reads back.
                mListView.addItem(p.getName(), this, EVENT_SELECT_PROFILE, 0, p);
            }
        }
        if (selection >= 0) {
        	mListView.setSelection(selection);
        }
        invalidate();
    }

    public boolean receiveEvent(Event ev) {
        switch (ev.type) {
        case -7:
            if (!super.receiveEvent(ev)) {
                // When the superclass does not take an event of type -7, one whose what is -3
                // closes the dialog.
                if (ev.what == -3) {
                    hide();
                    return true;
                }
                return false;
            }
            return true;
        case EVENT_SELECT_PROFILE:
            // Selecting a profile toggles between browsing and moving it
            mMoveMode = !mMoveMode;
            invalidate();
            return true;
        }
        return super.receiveEvent(ev);
    }

    public ProfileMoveWindow(ProfileEditWindow w) {
        super(Launcher.sMe.getString(249),
								0, false);
        setAutoSize(false);
        mParent = w;

		// Icons are loaded before layout, which creates the list view that draws them.
		mSpeakerIcons = new Bitmap[5];
		mSpeakerIcons[0] =
			ResourceDatabase.getSysBitmap(-1804);
		mSpeakerIcons[1] =
			ResourceDatabase.getSysBitmap(-1803);
		mSpeakerIcons[2] =
			ResourceDatabase.getSysBitmap(-1802);
		mSpeakerIcons[3] =
			ResourceDatabase.getSysBitmap(-1801);
		mSpeakerIcons[4] =
			ResourceDatabase.getSysBitmap(-1800);

        mIconMute =
            ResourceDatabase.getSysBitmap(-1805);
        mIconBuzz =
            ResourceDatabase.getSysBitmap(-1806);
        mIconFlash =
            ResourceDatabase.getSysBitmap(-1807);

		autoHideIfIdle(true);
        layout();
        mMoveMode = false;
    }
}
