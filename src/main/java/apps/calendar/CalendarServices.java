/*
 * Listens for IPC requests to create calendar events and forwards each one to the calendar app as
 * a new EventRecord. Register creates one listener and registers it as the "Calendar" provider for
 * the message code kCalendarQueryWhat. receiveEvent passes only IPC events with that code to
 * HandleMessage. HandleMessage reads the message fields, normalises the duration and sends
 * kEvent_AddEvent to the app.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.Date;

public class
CalendarServices extends Listener implements CalendarEvents {

    static private CalendarServices sRegistered;

    private	static final int	kCalendarQueryWhat = 1684108389;	// 'date'

    static void
    Register() {

	if (sRegistered == null) {
	    sRegistered = new CalendarServices();
	    // If registration fails the field is cleared, so a later call to Register tries again.
	    if (!Registrar.registerProvider("Calendar", sRegistered,
		    kCalendarQueryWhat)) {
		sRegistered = null;
	    }
	}
    }

    public final boolean
    receiveEvent(Event e) {
	boolean handled = true;

	switch (e.type) {
	default:
	    handled = false;
	    break;
	case -34:	// incoming IPC
	    if (e.what == kCalendarQueryWhat
		) {
		HandleMessage((IPCIncoming)e.argument);
		break;
	    }
	    // IPC events with any other code are reported as unhandled.
	    handled = false;
	    break;
	}

	return handled;
    }

    private final void
    HandleMessage(IPCIncoming in) {
	IPCMessage msg = in.getMessage();
	String cmd = msg.findString("action");
	if (cmd == null) {
	    return;
	}
	// Only the "new" action is supported, and any other action is ignored.
	if (!cmd.equals("new")) {
	    return;
	}
	String title = msg.findString("title");
	String note = msg.findString("notes");
	String loc = msg.findString("location");
	int sec = msg.findInt("start");		// unix time, GMT
	int end = msg.findInt("end");
	int dur = msg.findInt("duration");
	int isAllDay = msg.findInt("allday");

	// An end time takes precedence over a duration: start 1000 and end 1600 give 600 seconds,
	// which the next check raises to the 1800-second minimum.
	if (end > 0) {
	    dur = end - sec;
	}
	if (dur < (30*60)) {
	    dur = 30*60;
	}

	Date d = new Date();
	d.setUnixTimeGMT(sec);
	if (isAllDay != 0) {
	    d.setTime(0);
	    // The allday value is a day count and replaces any computed duration: 2 gives 172799
	    // seconds, ending one second before midnight of the last day, as the event editor keeps it.
	    dur = isAllDay * (60*60*24) - 1;
	}
	EventRecord ev = new EventRecord(d, dur, title);

	if (isAllDay != 0) {
	    ev.Type(2);	// all-day event
	}
	if (note != null) {
	    ev.Notes(note);
	}
	if (loc != null) {
	    ev.Location(loc);
	}

	Event ed = new Event(Calendar.GetInstance(), kEvent_AddEvent, 0, 0, ev);
	sendEvent(ed);
    }
}
