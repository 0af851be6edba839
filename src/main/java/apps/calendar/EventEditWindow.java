package apps.calendar;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.EditText;
import danger.ui.GroupBox;
import danger.ui.IconGallery;
import danger.ui.IconPicker;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.util.TextInputFilter;

public class EventEditWindow extends ScreenWindow
                             implements CalendarEvents, Resources, SystemStrings
{

    // ---------------------------------------------------
    //  Layout/Decode
    // ---------------------------------------------------

    public void onDecoded(){

        // View Lookups
        mBaseView = (ScrollView)getDescendantWithID(1);
        mIconPicker = (IconPicker)getDescendantWithID(2);

        // Icons
        int iconCount;
        iconCount = IconGallery.getIconCount(1, 1);
        for (int i = 0; i < iconCount; i++){
            mIconPicker.addIcon(IconGallery.getIcon(1, 1, i));
        }

        mTitleEditText = (EditText)getDescendantWithID(4);
        mLocationEditText = (EditText)getDescendantWithID(6);

        mDateAndDurationEditorPopup = (PopupMenu)getDescendantWithID(8);
        // Menu item IDs are editor index plus one. Each item sends event type 120 with the index
        // as data, which receiveEvent passes to SetActiveDateAndDurationEditor.
        mDateAndDurationEditorPopup.getItemWithID(kStartEndEditorIndex + 1).setEvent(this, 120, kStartEndEditorIndex, null);
        mDateAndDurationEditorPopup.getItemWithID(kStartDurationEditorIndex + 1).setEvent(this, 120, kStartDurationEditorIndex, null);
        mDateAndDurationEditorPopup.getItemWithID(kAllDayEditorIndex + 1).setEvent(this, 120, kAllDayEditorIndex, null);

        // There is one slot per editor index constant, 0 to 2.
        mDateAndDurationEditors = new DateAndDurationEditor[3];
        mDateAndDurationEditors[kStartEndEditorIndex] = (StartAndEndDateEditor)getDescendantWithID(9);
        mDateAndDurationEditors[kStartDurationEditorIndex] = (StartDateAndDurationEditor)getDescendantWithID(18);
        mDateAndDurationEditors[kAllDayEditorIndex] = (AllDayDateAndDurationEditor)getDescendantWithID(28);
        // The start/end editor starts as active. Any other index chosen later is switched to by
        // copying values from it.
        mActiveDateAndDurationEditorIndex = kStartEndEditorIndex;
        mActiveDateAndDurationEditor = mDateAndDurationEditors[mActiveDateAndDurationEditorIndex];

        mRepeatGroup = (GroupBox)getDescendantWithID(36);
        mRepeatView = (RepeatView)getDescendantWithID(38);

        mReminderGroup = (GroupBox)getDescendantWithID(46);
        mReminderView = (ReminderView)getDescendantWithID(47);

        mNoteEditText = (EditText)getDescendantWithID(54);
        // Notes are limited to 500 characters while typing.
        mNoteEditText.setInputFilter(TextInputFilter.newLengthFilter(500));
        mNoteEditText.setAutoResize(true);
    }

    // ---------------------------------------------------
    //  Display
    // ---------------------------------------------------

    public final void UpdateDisplay()
    {
        // Update values
        mIconPicker.setValue(mEvent.Icon());
        mTitleEditText.setText(mEvent.Title());
        mLocationEditText.setText(mEvent.Location());

        // Update date and event duration editor
        mActiveDateAndDurationEditor.SetDateAndDuration(mEvent.StartDate(), mEvent.Duration());
        UpdateDateAndDurationEditor();

        // Update Repeater
        UpdateRepeatDisplay();

        // Update reminder icon
        UpdateReminderDisplay();

        // Update the note field
        mNoteEditText.setText(mEvent.Notes());
    }

    final void UpdateDateAndDurationEditor()
    {
        int index = 0;
        if (mOriginalEvent != null){

            // For an existing event the editor follows its type. A type 0 event that crosses
            // midnight gets the duration editor. Any other type leaves index 0.
            switch (mOriginalEvent.Type()){
                    case 0:
                        // Event within a single day is start/end editor
                        // Event spanning days is start/duration editor
                        if (mOriginalEvent.EndDate().getDaysBetween(mOriginalEvent.StartDate()) == 0){
                            index = kStartEndEditorIndex;
                        }else{
                            index = kStartDurationEditorIndex;
                        }
                        break;

                    case 1:
                        index = kStartDurationEditorIndex;
                        break;

                    case 2:
                        index = kAllDayEditorIndex;
                        break;
            }
        }else{
            // New events take the editor from the user's length setting.
            if (Settings.GetEventLengthSpecifier() == 0)
            {
                index = kStartEndEditorIndex;
            }else{
                index = kStartDurationEditorIndex;
            }
        }

        mDateAndDurationEditorPopup.setValue(index);
        SetActiveDateAndDurationEditor(index);
    }

    public final void UpdateRepeatDisplay()
    {
        DateRepeater r = mEvent.GetDateRepeater();
        mRepeatGroup.setValue(r.IsRepeating() ? 1 : 0);
        // The repeat view is seeded with the editor's date, so this must run after the editor is
        // filled.
        mRepeatView.SetRepeater(r, mActiveDateAndDurationEditor.GetDate());
    }

    public final void updateRepeatDate(){
        mRepeatView.SetRepeater(mEvent.GetDateRepeater(),
            mActiveDateAndDurationEditor.GetDate());
    }

    final void ClearRepeatDisplay()
    {
        mRepeatGroup.setValue(0);
    }

    public final void UpdateReminderDisplay()
    {
         int cnt = mEvent.ReminderCount();
         if (cnt > 0){
            mReminderGroup.setValue(1);
            // Only the first reminder is shown and edited.
            mReminderView.SetReminder(mEvent.ReminderAt(0));
        }else{
            mReminderGroup.setValue(0);
            mReminderView.SetReminder(null);
        }
    }

    // ---------------------------------------------------
    //  Update
    // ---------------------------------------------------

    public final void UpdateEvent()
    {
        // Update the event
        mEvent.Icon(mIconPicker.getValue());
        String title = mTitleEditText.toString();
        // An empty title is replaced with a default app string, so the event is never stored
        // untitled.
        if (title.length() == 0){
            title = Calendar.GetAppString(6);
        }
        mEvent.Title(title);
        mEvent.Location(mLocationEditText.toString());

        // Update time and duration
        Date date = mActiveDateAndDurationEditor.GetDate();
        mEvent.StartTimeGMT(date.getUnixTimeGMT());
        UpdateEventDuration();

        // Update repeat and reminder
        UpdateEventRepeater();
        UpdateEventReminder();

        // Update Note
        mEvent.Notes(mNoteEditText.toString());

        if (mOriginalEvent != null){
            // Carry over the original's service modification time
            mEvent.ServiceLastMod(mOriginalEvent.mServiceLastMod);

            // Update the original
            mOriginalEvent.Copy(mEvent);
            // Type 60 reports a changed event and type 6 a newly added one.
            sendEventToWindow(new Event(60, 0, 0, mOriginalEvent));
        }else{

            // After the first add, mOriginalEvent points at the stored record. A second save then
            // updates it instead of adding a copy.
            mInitialEditorIndex = mActiveDateAndDurationEditorIndex;

            // Add it
            mOriginalEvent = new EventRecord(mEvent);
            sendEventToWindow(new Event(6, 0, 0, mOriginalEvent));
        }
    }

    public final void UpdateEventSeries(int choice)
    {
        // A non-repeating event is updated on its own
        if (!mOriginalEvent.IsRepeating()){
            UpdateEvent();
            return;
        }

        // Get a handle to the root event (if available)
        EventRecord rootEvent = mEvent.mRootEvent;

        // Determine the date at which the modification is to take place
        Date date = mActiveDateAndDurationEditor.GetDate();
        // The time of day is dropped so the series logic works with whole days. Line 338 puts the
        // editor's time back, except for all-day events.
        date.setTime(0);

        // Update Repeater
        UpdateEventRepeater();

        // Determine if we need to update this event or the series
        EventRecord newEntry = null;
        // The choice comes from the dialog opened in Save. Case 0 splits off only this occurrence,
        // case 1 ends the root before this date, and case 2 rewrites the root itself.
        switch (choice){
            case 0:

                if (rootEvent != null){
                    // Save an exception date at the original time of this event
                    rootEvent.AddRepeatException(mEvent.StartTimeGMT());
                    Calendar.mMe.SaveEvent(rootEvent);

                    // Signal to add this event to the data tree
                    newEntry = mOriginalEvent;
                }else{
                    // Advance the original event to the next recurrence and add
                    // that as a new event

                    // Seed the new event
                    EventRecord nextEvent = new EventRecord(mOriginalEvent);

                    // Determine the next date the event should be at
                    Date nextDate = nextEvent.StartDate();
                    boolean more = nextEvent.GetDateRepeater().GetRepeatDateAfter(nextEvent.StartDate(), nextDate);
                    nextEvent.StartTimeGMT(nextDate.getUnixTimeGMT());

                    // Add the event, unless the series ends with this one
                    if (more)
                        Calendar.mMe.AddEvent(nextEvent);
                }
                // Unhook the repeater from the modified event
                mEvent.ClearRepeat();
                mEvent.mRootEvent = null;
                break;

            case 1:

                if (rootEvent != null){
                    // Set the last occurrence of the root event
                    int time = date.getUnixTimeGMT();
                    // Subtracting the remainder truncates to midnight GMT, and the minus one gives
                    // the last second of the previous day. For example, 1728 00 plus 3600 becomes
                    // 172800 - 1 = 172799. The repeat therefore ends before the edited
                    // occurrence's day.
                    rootEvent.RepeatEndTimeGMT(time - (time % 86400) - 1); // Set it to seconds before the end of the previous day
                    Calendar.mMe.SaveEvent(rootEvent);

                    // Unhook this event from the root event
                    mEvent.mRootEvent = null;

                    // Signal adding the modified event to the data tree
                    newEntry = mOriginalEvent;
                }
                break;

            case 2:

                if (rootEvent != null){
                    // Get new and old data repeater
                    DateRepeater newRepeat = mEvent.GetDateRepeater();
                    DateRepeater oldRepeat = mOriginalEvent.GetDateRepeater();

                    // Make sure dates are normalized
                    Date rootDate = rootEvent.StartDate();
                    Date oldDate = mOriginalEvent.StartDate();
                    rootDate.setTime(0);

                    // Only update date if repeat info remained the same but the
                    // dates changed
                    if (newRepeat.EqualsRepeat(oldRepeat) && oldDate.getDaysBetween(date) != 0){

                        switch (newRepeat.mRepeatType){
                            case 1:
                                // Reuse root date
                                date = rootDate;
                                break;

                            case 2:
                            case 4:
                                // Clear out old days and add new ones
                                newRepeat.mWeekDays &= ~(1 << oldDate.getDayOfWeekFromSunday());
                                newRepeat.mWeekDays |= 1 << date.getDayOfWeekFromSunday();
                                // Reuse root date
                                date = rootDate;
                                break;

                            case 3:
                                // Use new day
                                newRepeat.mPrimary = date.getDay();

                                // Reuse root date
                                date = rootDate;
                                break;

                            case 5:
                                // Reuse year of root date
                                date.setYear(rootDate.getYear());
                                break;
                        }

                        // Add the repeater
                        mEvent.SetDateRepeater(newRepeat);

                    }else{
                        // Reuse root date
                        date = rootDate;
                    }

                    // Signal updating the root event
                    mOriginalEvent = rootEvent;
                }
                break;
        }

        // Update Icon
        mEvent.Icon(mIconPicker.getValue());

        // Update Title
        mEvent.Title(mTitleEditText.toString());

        // Update Location
        mEvent.Location(mLocationEditText.toString());

        // Update time unless this is an all-day event
        if (mEvent.Type() != 2){
            date.setTime(mActiveDateAndDurationEditor.GetDate().getTime());
        }
        mEvent.StartTimeGMT(date.getUnixTimeGMT());

        // Update duration
        UpdateEventDuration();

        // Update reminder
        UpdateEventReminder();

        // Update Note
        mEvent.Notes(mNoteEditText.toString());

        // Copy changes to original copy of the event
        mOriginalEvent.Copy(mEvent);

        // Send the updated event to the main window to save it
        if (newEntry != null && Calendar.mMe.FindEvent(newEntry) == -1){
            Calendar.mMe.AddEvent(newEntry);
            sendEventToWindow(new Event(60, 0, 0, null));
        }else{
            sendEventToWindow(new Event(60, 0, 0, mOriginalEvent));
        }
    }

    final void UpdateEventType()
    {
        // A failing type update is ignored, so the editor switch still completes.
        try{
            switch (mActiveDateAndDurationEditorIndex){
                case kStartEndEditorIndex:
                    mEvent.Type(0);
                    break;

                case kStartDurationEditorIndex:
                    mEvent.Type(1);
                    break;

                case kAllDayEditorIndex:
                    mEvent.Type(2);
                    break;
             }
        }catch (Exception e){
            // Exceptions are ignored
        }
    }

    final void UpdateEventDuration()
    {
        // Update duration
        int duration = mActiveDateAndDurationEditor.GetDuration();
        // Durations below five minutes are raised to 300 seconds, so 120 is saved as 300.
        if (duration < 300){ // Five minutes
            duration = 300;
        }
        mEvent.Duration(duration);
    }

    void UpdateEventRepeater()
    {
        if (mRepeatView.isEnabled()){
            mEvent.SetDateRepeater(mRepeatView.GetRepeater());
        }else{
            mEvent.ClearRepeat();
        }
    }

    void UpdateEventReminder()
    {
        // Update reminder
        if (mReminderView.isEnabled()){
            ReminderRecord reminder = mReminderView.GetReminder();
            // Only reminder slot 0 is replaced, added or removed. Any others are left alone.
            if (mEvent.ReminderCount() > 0){
                mEvent.SetReminderAt(reminder, 0);
            }else{
                mEvent.AddReminder(reminder.mType, reminder.mSecondsPrior);
            }
        }else{
            if (mEvent.ReminderCount() > 0){
                mEvent.RemoveReminder(0);
            }
        }
    }

    final void Close()
    {
        hide();
        sendEventToWindow(new Event(57, 0, 0, null));
    }

    final void CloseAndSendPending()
    {
        // The pending event is forwarded once and cleared before the close notice, type 57, goes
        // out.
        if (mPendingEvent != null){
            sendEventToWindow(new Event(mPendingEvent.type, mPendingEvent.what, mPendingEvent.data, mPendingEvent.argument));
            mPendingEvent = null;
        }
        Close();
    }

    public boolean receiveEvent(Event event)
    {
        switch (event.type){
            case -7:
                if (!super.receiveEvent(event)){
                    // Code -3 is turned into a save only when the superclass did not handle the
                    // event.
                    if (event.what == -3)
                        Save();
                    else
                        return false;
                }
                break;

            case 11:
                Save();
                break;

            case 12:
                UpdateEvent();
                CloseAndSendPending();
                break;

            case 13:
                UpdateEventSeries(event.data);
                CloseAndSendPending();
                break;

            case 14:
                CloseAndSendPending();
                break;

            case 15:
                // When the limit check passes, the link to the stored record and its root is
                // cleared. The next save then adds this as a new event.
                if (Calendar.mMe.CheckEventLimit(this, 15))
                {
                    mOriginalEvent = null;
                    mEvent.mRootEvent = null;
                }

                break;

            case 20:
                // Repeating events ask through an alert how much of the series to discard. The
                // answer comes back as event 21.
                if (mOriginalEvent != null && mOriginalEvent.IsRepeating()){
                    Calendar.DisplayDiscardAlert(this, mOriginalEvent);
                }else{
                    DiscardEvent();
                    Close();
                }
                break;

            case 21:
                DiscardEventSeries(event.data);
                Close();
                break;

            case 115:
                Close();
                break;

            case 120:
                SetActiveDateAndDurationEditor(event.data);
                break;

            default:
                return super.receiveEvent(event);
        }
        return true;
    }

    final void SetActiveDateAndDurationEditor(int index)
    {
        // Bail if this is already active
        if (index == mActiveDateAndDurationEditorIndex){
            return;
        }

        DateAndDurationEditor sourceEditor = mActiveDateAndDurationEditor;
        DateAndDurationEditor destEditor = mDateAndDurationEditors[index];
        // Date and duration move from the old editor to the new one, so switching views keeps what
        // the user entered.
        destEditor.SetDateAndDuration(sourceEditor.GetDate(), sourceEditor.GetDuration());

        mActiveDateAndDurationEditorIndex = index;
        mActiveDateAndDurationEditor = destEditor;
        sourceEditor.setAcceptFocus(false);
        sourceEditor.hide();
        destEditor.setAcceptFocus(true);
        destEditor.show();
        // The event type follows the active editor: 0 start/end, 1 start/duration, 2 all-day.
        UpdateEventType();
    }

    // ---------------------------------------------------
    //  Discard
    // ---------------------------------------------------

    final void DiscardEvent()
    {
        if (mOriginalEvent != null){
            // Play the discard sound
            Meta.play(1879048283);

            // Remove the event
            Calendar.mMe.MoveToTrash(mOriginalEvent);
            sendEventToWindow(new Event(61, 0, 0, mOriginalEvent));
        }
    }

    final void DiscardEventSeries(int choice)
    {
        Calendar.mMe.DiscardEventSeries(mOriginalEvent, choice);
        sendEventToWindow(new Event(61, 0, 0, mOriginalEvent));
    }

    // Override to customize action menu appearance
    public void adjustActionMenuState()
    {
        // Remove every item
        Menu m = getActionMenu();
        // The menu is rebuilt on every adjustment. Resource 208 is used for an existing event and
        // 207 for a new one.
        m.removeAllItems();

        if (mOriginalEvent != null){
            m.addFromResource(Calendar.mMe.getResources(),
                208, this);
        }else{
            m.addFromResource(Calendar.mMe.getResources(),
                207, this);
        }

        m.updateTextEditItems(this);
    }

    /**
     * Despite its name, this check changes mEvent. It rewrites the duration, and for an existing
     * event also the repeater and reminder, from the views before comparing.
     */
    final boolean HasEventChanged()
    {
         if (mEvent.Title().compareTo(mTitleEditText.toString()) != 0){
            return true;
        }
        if (mEvent.Location().compareTo(mLocationEditText.toString()) != 0){
            return true;
        }
        // Update time and duration
        if (mEvent.mStartTimeLocal != mActiveDateAndDurationEditor.GetDate().getUnixTimeLocal()){
            return true;
        }
        UpdateEventDuration();

        // Compare notes
        if (mEvent.Notes().compareTo(mNoteEditText.toString()) != 0){
            return true;
        }

        // Compare Rest of values based on whether this will be a modification of
        // an existing event or a new event
        if (mOriginalEvent != null){
            // Compare to original event's duration
            if (mOriginalEvent.mDuration != mEvent.mDuration){
                return true;
            }

            // Compare icon
            if (mOriginalEvent.Icon() != mIconPicker.getValue()){
                return true;
            }

            // Compare category
            if (mOriginalEvent.Category() != mEvent.Category()){
                return true;
            }

            // Compare Repeats
            UpdateEventRepeater();
            if (!mOriginalEvent.EqualsRepeat(mEvent)){
                return true;
            }

            // Compare reminders
            UpdateEventReminder();
            if (!mOriginalEvent.EqualsReminders(mEvent)){
                return true;
            }

        }else{
            // Compare to default duration
            if (mEvent.mDuration != Settings.GetDefaultDuration()){
                return true;
            }

            // Compare to a zero icon
            if (mIconPicker.getValue() != 0){
                return true;
            }

            // Compare to zero category
            if (mEvent.Category() != 0){
                return true;
            }

            // Compare repeat (zero repeat)
            if (mEvent.RepeatType() != 0){
                return true;
            }

            // Compare with reminder
            if (mEvent.ReminderCount() > 0){
                return true;
            }
        }

        return false;
    }

    final void Revert()
    {
        // Revert changes
        if (mOriginalEvent != null){
            mEvent.Copy(mOriginalEvent);
        }
        UpdateDisplay();

        // Forcing things to update properly
        mBaseView.setFocusedChild(mTitleEditText);
        mBaseView.invalidate();
    }

    final void Save()
    {
        // Alert user if the event is repeating
        if (!HasEventChanged() || mOriginalEvent == null || !mOriginalEvent.IsRepeating()){

            // Save data
            if (HasEventChanged()){
                UpdateEvent();
            }

            // Close it
            CloseAndSendPending();

        }else{

            // Add dialog to prompt for what to update
            EditEventAlert dialog = new EditEventAlert(mOriginalEvent, Calendar.GetAppString(41), 13);
            dialog.Layout();
            dialog.setListener(this);

            // Display the dialog
            dialog.show();
        }
    }

    public final void SetEvent(EventRecord event, Date defaultStartTime)
    {
        if (event != null){
            // Create a local copy of the event
            mEvent = new EventRecord(event);
        }else{
            // Create a new event
            Date date;

            if (defaultStartTime == null){
                // Set start date to current time rounded up to the next hour
                date = new Date();
                // Adding an hour and zeroing minutes rounds the current time up. For example,
                // 14:25 becomes 15:00. A passed-in time is instead rounded down, so 9:40 becomes
                // 9:00.
                date.addHours(1);
            }else{
                // Use date passed in
                date = new Date(defaultStartTime);
            }

            // Now set the minutes and seconds to zero
            date.setMinutes(0);
            date.setSeconds(0);

            // Initialize event
            mEvent = new EventRecord(date, Settings.GetDefaultDuration(), "");
            // A new event takes its type from whichever editor is active at this moment.
            UpdateEventType();
        }

        // A null original marks a new event. Save, the menu and HasEventChanged all branch on it.
        mOriginalEvent = event;
        UpdateDisplay();
    }

    public final EventRecord GetEvent()
    {
        return mEvent;
    }

    final void AddReminder(ReminderRecord newReminder)
    {
    }

    // --------------------------------------------------
    // Constructor
    // --------------------------------------------------
    public EventEditWindow()
    {
        // Set window attributes
        setTitle(Calendar.GetAppString(149));
        setIcon(Calendar.mIcon_Small);
    }

    // --------------------------------------------------
    // Resources (static and constants)
    // --------------------------------------------------

    // static
    static int mReminderHeight;

    /**
     * This is static, so it is shared by all edit windows. It holds the editor index of the last
     * newly added event.
     */
    static int mInitialEditorIndex = 0;
    
    static Bitmap mIcon_Small;
    static Bitmap mIcon_Large;

    static final int kStartEndEditorIndex = 0;
    static final int kStartDurationEditorIndex = 1;
    static final int kAllDayEditorIndex = 2;

    static final int kLabelLeftMargin = 16;
    static final int kIconLabel_Height = 16;
    static final int LEFT_MARGIN = 40;
    static final int kIconLeftMargin = 21;

    static final int kMaxTitleLength = 100;
    static final int kMaxNoteLength = 1024;

    // Working copy of the event being edited
    EventRecord mEvent;

    // original event when editing
    EventRecord mOriginalEvent;

    int mEditSeriesChoice;

    // View Lookups
    ScrollView mBaseView;
    IconPicker mIconPicker;
    EditText mTitleEditText;
    EditText mLocationEditText;

    PopupMenu mDateAndDurationEditorPopup;
    DateAndDurationEditor mDateAndDurationEditors[];
    DateAndDurationEditor mActiveDateAndDurationEditor;
    int mActiveDateAndDurationEditorIndex;
 
    GroupBox mRepeatGroup;
    RepeatView mRepeatView;

    GroupBox mReminderGroup;
    ReminderView mReminderView;

    EditText mNoteEditText;

    MenuItem mEditItemMenuItem;
    MenuItem mDupEventMenuItem;

    // Pending event which is forwarded when the window closes
    Event mPendingEvent;
};
