/*
 * Lays out and paints the rounded, focusable box that shows one email attachment. The constructors
 * store the attachment and then build the header once. That header is an icon or preview column,
 * the file name, and a "type : size" label, and the view snaps its size around them. Callers such
 * as Attachment.MakeDisplayView may then add content below the header and grow the height. paint
 * draws a focus frame only while mFocusVisible is set and the view accepts focus. Backspace and
 * the add-ringtone event are handled here.
 */
package apps.email;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.audio.ToneGallery;
import danger.internal.BitmapIDs;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;

public class AttachmentView extends Container
    implements EmailCommands, EmailResources, BitmapIDs
{

    /**
     * Nameless text/plain parts are treated as the message body and get no header, just a 5-pixel
     * strip.
     */
    void AddChildren(View preview)
    {
        Attachment a = mAttachment;
        if (!(StringUtils.isEmpty(a.mName) && a.mOriginalMIMEType.equalsIgnoreCase("text/plain")))
        {
            String desc = a.mOriginalMIMEType + " : " + StringUtils.makeSizeString(a.mOriginalSize);

            // The icons are loaded once and shared by all views.
            if (sAttachmentIcon == null) {
                sAttachmentIcon = Email.GetInstance().getBitmap(22);
            }
            if (sSpeakerIcon == null) {
                sSpeakerIcon = ResourceDatabase.getSysBitmap(-7604);
            }
            int iconWidth;
            // Selectable views use a fixed 34-pixel icon column, matching the thumbnail width.
            // Display views use the width of the attachment icon.
            if (mSelectable)
                iconWidth = 34;
            else
                iconWidth = sAttachmentIcon.getWidth();
            int x = 0;
            ImageView iv = null;
            boolean shouldOffsetPreviewBitmap = false;
            // Audio shows the speaker icon and moves its preview, the play button, to the right
            // edge. vCards get their own icon. The generic icon appears only when there is no
            // preview, because an image preview fills the icon column instead.
            if (StringUtils.startsWithIgnoreCase(a.mOriginalMIMEType, "audio/")) {
                iv = new ImageView(sSpeakerIcon);
                shouldOffsetPreviewBitmap = true;
            } else if (a.isVCard()) {
                iv = new ImageView(Email.GetInstance().getBitmap(285));
            } else if (preview == null) {
                iv = new ImageView(sAttachmentIcon);
            }
            if (iv != null) {
                iv.setPosition((iconWidth - iv.getWidth()) / 2, 0);
                addChild(iv);
                iv.show();
            }
            x = iconWidth + 2;

            View containerView = new View();
            addChild(containerView);
            containerView.setPosition(0, 0);
            containerView.show();

            StaticTextBox nameBox = null;
            if (!StringUtils.isEmpty(a.mName)) {
                // For example, on a 240-pixel screen with a 34-pixel column this gives 240 - 5 -
                // 34 - 4 = 197. A right-hand audio preview takes its width minus 2 from that.
                int nameBoxWidth = Screen.getWidth() - 5;
                nameBoxWidth -= iconWidth;
                nameBoxWidth -= 2;
                nameBoxWidth -= 2;

                if ((preview != null) && (shouldOffsetPreviewBitmap)) {
                    nameBoxWidth -= preview.getWidth() - 2;
                }

                nameBox = new StaticTextBox();
                nameBox.setHasBorder(false);
                nameBox.setAutoResize(true);
                nameBox.setWidth(nameBoxWidth);
                nameBox.setText(a.mName);
                nameBox.setPosition(x, 0);
                addChild(nameBox);
                nameBox.show();
            }

            StaticText size = new StaticText(desc);
            if (nameBox != null)
                Layout.positionBelow(size, nameBox, iconWidth + 2, 2);
            else {
                size.setPosition(x, 0);
            }
            addChild(size);
            size.show();
            int sizeLabelBottom = size.getBottom();
            // The preview is centred vertically against the bottom of the size label. A
            // right-aligned preview uses getWidth(), so the width must be set before this runs.
            if (preview != null) {
                if (shouldOffsetPreviewBitmap)
                    preview.setPosition(getWidth() - preview.getWidth() - 6,
                                        (sizeLabelBottom - preview
                                         .getHeight())
                                        / 2);
                else {
                    preview.setPosition(
                                        (iconWidth - preview
                                         .getWidth())
                                        / 2,
                                        (sizeLabelBottom - preview
                                         .getHeight())
                                        / 2);
                }

                addChild(preview);
                preview.show();
            }

            snapToChildren(3, 3, 3, 3);
        } else {
            setHeight(5);
        }
    }

    /**
     * The frame is redrawn in the parent's background colour when no focus frame is shown. The
     * outline is then pulled in by one pixel on the right and bottom edges.
     */
    public final void paint(Pen p) {
        Rect r = getBounds();
        p.setColor(getBackgroundColor());
        p.fillRoundRect(r, 3, 3);
        paintChildren(p);

        if ((mFocusVisible) && (getAcceptFocus())) {
            if (!(isFocused()))
                p.setColor(mStyle.getFrameColor(true,
                                                false));
            else
                p.setColor(mStyle.getFrameColor(true,
                                                true));
        }
        else {
            p.setColor(getParent().getBackgroundColor());
        }

        p.setSize(2, 2);
        r.right -= 1;
        r.bottom -= 1;
        p.drawRoundRect(r, 3, 3);
    }

    public final boolean eventKeyUp(char c, Event e)
    {
        // Backspace sends event 35 to the window, aimed at the parent with this view as the
        // argument, and consumes the key.
        if (c == '\b') {
            sendEventToWindow(new Event(
                                        getParent(), 35, 0, 0, this));
            return true;
        }

        return super.eventKeyUp(c, e);
    }

    public void SetFocusVisible(boolean fv)
    {
        mFocusVisible = fv;
        invalidate();
    }

    public boolean receiveEvent(Event event) {
        switch (event.type) {
        // Type 55 is posted by the add-ringtone button that MakeDisplayView creates, with the
        // Attachment as the argument.
        case 55:
            return AddRingtone(event.argument);
        }
        return super.receiveEvent(event);
    }

    /**
     * Fetches the bytes through DataManager rather than mData, because display views are built
     * without loaded data. The tone is named after the attachment.
     */
    private final boolean AddRingtone(Object arg)
    {
        Attachment a = (Attachment)arg;
        ToneGallery.add(0,  DataManager.GetAttachmentData(a), a.mName, null, null, null, 1, 0, true);
        return true;
    }

    private final void initFields()
    {
        mFocusVisible = true;
    }

    /**
     * initFields must run before anything paints, since paint reads mFocusVisible. No width is set
     * before AddChildren, so the caller sizes the view afterwards.
     */
    public AttachmentView(Attachment a, boolean forSelection)
    {
        initFields();
        mAttachment = a;
        mSelectable = forSelection;
        setAcceptFocus(false);
        AddChildren(null);
    }

    /**
     * The width is set before AddChildren so the right-aligned audio preview is placed against the
     * final width.
     */
    public AttachmentView(Attachment a, boolean forSelection, int width, View preview)
    {
        initFields();
        mAttachment = a;
        mSelectable = forSelection;
        setAcceptFocus(false);
        setWidth(width);
        AddChildren(preview);
    }

    public Attachment mAttachment;
    boolean mSelectable;
    boolean mFocusVisible;
    private static Bitmap sAttachmentIcon;
    private static Bitmap sSpeakerIcon;
}
