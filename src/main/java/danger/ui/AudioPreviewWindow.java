package danger.ui;

/**
 * Shows a sound (a mail attachment) by its name and size, for the user to listen to. The
 * simulator has no player for such sounds, so the window shows them without playing.
 */
public class
AudioPreviewWindow
extends AlertWindow
{
    AudioPreviewWindow(String name, byte[] data)
    {
        super(name, "");
        mData = data;
        addBottomFrameButton("Done", 0, 0, null, (char)0);
    }

    /** Opens the window for the sound in data, named name. */
    public static AudioPreviewWindow
    play(String name, byte[] data)
    {
        AudioPreviewWindow w = new AudioPreviewWindow(name, data);
        w.setDisplayedSize(data == null ? 0 : data.length);
        w.show();
        return w;
    }

    /** The size the window tells, in bytes. */
    public void
    setDisplayedSize(int bytes)
    {
        setMessage(danger.util.StringUtils.makeSizeString(bytes));
    }

    private final byte[] mData;
}
