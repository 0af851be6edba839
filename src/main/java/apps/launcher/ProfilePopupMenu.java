/*
 * Provides a popup menu with one item per profile in gallery order, optionally followed by a
 * divider and one extra item. When built with events, profile items fire mEvent to mListener.
 * reloadProfiles rebuilds the items and restores the previous selection by its title, and the
 * helpers select, disable or query items by profile or name.
 */
package apps.launcher;

import danger.app.Listener;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;

public class ProfilePopupMenu extends PopupMenu {
    int mEvent;
    Listener mListener;
    /**
     * When false, profile items are added as plain titles with no event.
     */
    boolean mWithEvents;
    String mExtraEventName;
    int mExtraEvent;

    public void reloadProfiles(int event, Listener handler) {
        mWithEvents = true;
        mEvent = event;
        mListener = handler;
        reloadProfiles();
    }

    public void onDecoded() {
        // start out with no selection
        setValue(-1);
    }

    /**
     * Remembers the selected title, rebuilds all items, then reselects by that title; with no
     * selection (-1) the menu stays unselected.
     */
    public void reloadProfiles() {
		int selection   = getValue();
		String  oldName = null;

		if (selection != -1) {
    		oldName = getItem(selection).getTitle();
		}

		removeAllItems();
        int count = ProfileGallery.getSize();

        for (int i = 0; i < count; i++) {
            Profile p = ProfileGallery.get(i);

			if (mWithEvents) {
				addItem(p.getName(), mEvent, i, p, mListener);
			} else {
    	        addItem(p.getName());
			}
        }
		if (mExtraEventName != null) {
			addDivider();
			addItem(mExtraEventName, mExtraEvent, 0, null, mListener);
        }
		if (oldName != null)
    		setProfileByName(oldName);
    }

    /**
     * Selects the item at p's gallery index, matched by identity; if p is absent the selection is
     * left unchanged.
     */
    void setProfile(Profile p) {
        int count = ProfileGallery.getSize();

        for (int i = 0; i < count; i++) {
            if (ProfileGallery.get(i) == p)
                setValue(i);
        }
    }

    /**
     * A null name selects the first profile.
     */
    void setProfileByName(String name) {
    	if (name != null)
	    	setProfile(ProfileGallery.get(name));
		else
    		setProfile(ProfileGallery.get(0));
    }


    Profile getProfile() {
		return ProfileGallery.get(getValue());
    }

    /**
     * Reads the title of the selected item, so a selection must exist.
     */
    String getProfileName() {
		return getItem(getValue()).getTitle();
    }

	void setExtraEvent(String eventName, int event) {
		mExtraEventName = eventName;
		mExtraEvent = event;
	}

	/**
	 * Points the profile items at a new event and listener, stopping at the divider so the extra
	 * item keeps its own event; later reloads reuse these settings.
	 */
	void setItemEvent(int event, Listener listener) {
		int count = itemCount();
		for (int i = 0; i < count; i++) {
			MenuItem item = getItem(i);

			if (item.isDivider())
				break;

			item.setEvent(listener, event, 0, null);
		}

		mEvent = event;
		mListener = listener;
		mWithEvents = true;
	}

	/**
	 * Disables the item titled name and enables every other item.
	 */
	void disableProfile(String name) {
		int count = itemCount();
		for (int i = 0; i < count; i++) {
			MenuItem item = getItem(i);

			item.setEnabled(!name.equals(item.getTitle()));
		}
	}

	String getFirstEnabledProfileName() {
		int count = itemCount();
		for (int i = 0; i < count; i++) {
			MenuItem item = getItem(i);

			if (!item.isDisabled())
				return item.getTitle();
		}
		return null;
	}

    public ProfilePopupMenu() {
		this(0, null, false);
    }

	ProfilePopupMenu(int event, Listener listener) {
		this(event, listener, true);
	}

	/**
	 * Items are loaded at construction from the gallery's current contents.
	 */
	private ProfilePopupMenu(int event, Listener listener, boolean withEvents) {
        super("Profile");
		mWithEvents = withEvents;
		mListener = listener;
		mEvent = event;
		reloadProfiles();
    }
}
