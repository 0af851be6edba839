/*
 * Builds a scrollable settings window for choosing the default ring tones for incoming calls and
 * for voicemail. A top group box holds instructions and a button whose event,
 * kEventOpenTheControls, comes back to receiveEvent, which opens the system sound controls. Below
 * it, two group boxes each hold a RingTonePicker loaded from Telephone.sMe's current defaults.
 * save stops both pickers' previews, writes their choices to ToneGallery and returns true.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.ToneGallery;
import danger.system.SysApp;
import danger.ui.Button;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

class RingtonesWindow
    extends SettingsWindow
    implements SystemStrings, Resources, TelephoneEvents
{
    static final int kPad = 2;
    static final int kHMargin = 4;
    /**
     * receiveEvent claims event type 0 before the superclass sees it, so any other event of type 0
     * sent to this window is also taken as the button press.
     */
    static final int kEventOpenTheControls = 0;

    protected int
    getSettingsSubMenuItemID()
    {
        return ID_RINGTONES_SETTINGS_ITEM;
    }

    public boolean
    receiveEvent(Event evt)
    {
        switch (evt.type) {
        case kEventOpenTheControls:
            SysApp.displaySoundControls();
            return true;
        }

        return super.receiveEvent(evt);
    }

    protected boolean
    save()
    {
        // Both previews are stopped before the choices are written, and true is returned in every
        // case.
        mCallPicker.stopPreview();
        mVMPicker.stopPreview();

        ToneGallery.setDefaultCallRingTone(mCallPicker.getRingTone());
        ToneGallery.setDefaultVoicemailRingTone(mVMPicker.getRingTone());
        return true;
    }

    RingtonesWindow()
    {
        super();

        setTitle(Telephone.sMe.getString(kRsrc_NotificationsTitle));
        setIcon(Telephone.sMe.mIcon_Small);

        ScrollView view = new ScrollView();
        addChild(view);
        view.setTop(0);
        view.setLeft(0);
        view.setWidth(getWidth());
        view.setActualSize(getWidth(), getHeight());

        GroupBox box = new GroupBox();
        box.setTop(kPad);
        box.setLeft(kPad);
        // Left kPad plus width getWidth() - kHMargin leaves kPad on each side; a 240-wide window
        // gives a box spanning 2 to 238.
        box.setWidth(getWidth() - kHMargin);

        {
            final int pad = 2;
            StaticTextBox controlsTextBox = new StaticTextBox("");
            controlsTextBox.setHasBorder(false);
            controlsTextBox.disableFocus();
            controlsTextBox.setTop(pad);
            controlsTextBox.setLeft(kHMargin);
            controlsTextBox.setWidth(box.getWidth() - 2 * kHMargin);
            // Auto-resize is on only while the text is set, so the box takes its height from this
            // text and then stays fixed.
            controlsTextBox.setAutoResize(true);
            controlsTextBox.setText(Telephone.sMe.getString(kRsrc_SetupRingtonesText0));
            controlsTextBox.setAutoResize(false);
            controlsTextBox.show();
            box.addChild(controlsTextBox);

            Button button = new Button(Telephone.sMe.getString(kRsrc_OpenTheControls));
            button.setLeft(kHMargin);
            Layout.positionBelow(button, controlsTextBox, kPad);
            button.setEvent(this, kEventOpenTheControls);
            box.addChild(button);
            button.show();

            // The box ends kPad below the button: a button at top 40 with height 20 gives a box
            // height of 62.
            box.setHeight(button.getTop() + button.getHeight() + kPad);
        }

        view.addChild(box);
        box.show();

        GroupBox box2 = new GroupBox(Telephone.sMe.getString(kRsrc_IncomingCallNotif));
        Layout.positionBelow(box2, box, kPad);
        box2.setLeft(kPad);
        box2.setWidth(view.getWidth() - kHMargin);
        box2.setAutoResize(true);
        view.addChild(box2);
        box2.show();

        StaticTextBox ringtoneTextBox;
        {
            final int vMargin = 12;
            mCallPicker = new RingTonePicker();
            mCallPicker.setPosition(kPad, vMargin);
            mCallPicker.setWidth(box2.getWidth() - kHMargin);
            // Only the incoming call picker is filtered, by kMultiPartySecondaryPane; the
            // voicemail picker gets no filter.
            mCallPicker.setGroupFilter(kMultiPartySecondaryPane);
            box2.addChild(mCallPicker);
            mCallPicker.show();

            ringtoneTextBox = new StaticTextBox("");
            ringtoneTextBox.setHasBorder(false);
            ringtoneTextBox.disableFocus();
            ringtoneTextBox.setLeft(6);
            ringtoneTextBox.setWidth(mCallPicker.getWidth() - 2 * 6);
            ringtoneTextBox.setAutoResize(true);
            ringtoneTextBox.setText(Telephone.sMe.getString(kRsrc_SetupRingtonesText1));
            ringtoneTextBox.setAutoResize(false);
            ringtoneTextBox.show();

            // This text box goes into the scroll view below box2, not inside it, and box4 is then
            // placed below it. Its width stays 6 in from each side of the call picker.
            Layout.positionBelow(ringtoneTextBox, box2, kPad);
            view.addChild(ringtoneTextBox);
        }

        GroupBox box4 = new GroupBox(Telephone.sMe.getString(kRsrc_VMNotif));
        Layout.positionBelow(box4, ringtoneTextBox, kPad);
        box4.setLeft(kPad);
        box4.setWidth(view.getWidth() - kHMargin);
        box4.setAutoResize(true);
        view.addChild(box4);
        box4.show();

        {
            final int vMargin = 12;
            mVMPicker = new RingTonePicker();
            mVMPicker.setPosition(kPad, vMargin);
            mVMPicker.setWidth(box4.getWidth() - kHMargin);
            box4.addChild(mVMPicker);
            mVMPicker.show();
        }

        view.show();

        setFocusedChild(view);

        // The pickers get their initial selections from Telephone.sMe's stored defaults only after
        // layout; save later writes the choices back through ToneGallery.
        mCallPicker.setRingTone(Telephone.sMe.GetDefaultCallRingtone());
        mVMPicker.setRingTone(Telephone.sMe.GetDefaultVMRingtone());

        buildActionMenu(ID_RINGTONES_SETTINGS_MENU, ID_RINGTONES_MORE_SETTINGS);
    }

    RingTonePicker mCallPicker;
    RingTonePicker mVMPicker;
}
