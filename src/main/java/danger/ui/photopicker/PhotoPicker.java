package danger.ui.photopicker;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.ui.DialogWindow;
import danger.ui.ListView;

/**
 * Lets the user pick a photo of the device's gallery for an app: choosing one hides the picker
 * and sends the app's event with the picked uids (an int[]) as argument.
 */
public class
PhotoPicker
extends DialogWindow
{
    public
    PhotoPicker(String appName)
    {
        super(appName, 0, true);
        mList = new ListView();
        mList.setPosition(4, getContentRect().top + 2);
        mList.setSize(180, 60);
        addChild(mList);
        mList.show();
        setFocusedChild(mList);
        setAutoSize(true);
    }

    /** Picks go to listener as event type. */
    public void
    setEvent(Listener listener, int type)
    {
        mListener = listener;
        mType = type;
    }

    /** Lists the gallery as it is now. */
    public void
    show()
    {
        PhotoGallery g = PhotoGallery.instance();
        mList.removeAllItems();
        for (int i = 0; i < g.getRecordCount(); i++)
            mList.addItem(g.getRecord(i).getName(), this, kPicked, g.getRecord(i).getUID(), null);
        super.show();
    }

    public boolean
    receiveEvent(Event e)
    {
        if (e.type == kPicked)
        {
            hide();
            if (mListener != null)
                mListener.sendEvent(new Event(mListener, mType, 0, 0, new int[] { e.data }));
            return true;
        }
        return super.receiveEvent(e);
    }

    /** The app went to the background, or came back; the picker keeps no state that depends on it. */
    public void applicationSuspended() {}

    public void applicationResumed() {}

    private static final int kPicked = 0x5050;
    private final ListView mList;
    private Listener mListener;
    private int mType;
}
