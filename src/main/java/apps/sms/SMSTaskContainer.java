package apps.sms;

import danger.app.Event;

/**
 *	Used to contain information about a task yet to be completed
 */
public class SMSTaskContainer implements SMSCommands {
	private static final int MAX_RETRY_COUNT = 5;
	
	private int mTask;
	private Object mPayload;
	
	private boolean mShouldRetry;
	private int mRetryDelay;
	private int mRetryCount;
	
	// this is the event that gets sent when the task finishes; its data is 1 on success, 0 otherwise
	private Event mCallbackEvent;
	
	
	public void taskStarted() {
	}
	
	
	public void taskFinished(boolean success) {
		// Without a callback event, finishing a task sends nothing.
		if (mCallbackEvent != null) {
			mCallbackEvent.data = (success)?(1):(0);
			// The data value is written to the stored event before the outgoing Event is built
			// from it, so the sent event carries 1 or 0.
			Event outgoingEvent = new Event(mCallbackEvent);
			outgoingEvent.sendToTarget();
		}
	}
	
	
	public void setTask(int task) {
		mTask = task;
	}
	
	
	public int getTask() {
		return mTask;
	}
	
	
	public void setPayload(Object payload) {
		mPayload = payload;
	}
	
	
	public Object getPayload() {
		return mPayload;
	}
	
	
	public void setShouldRetry(boolean doRetry) {
		mShouldRetry = doRetry;
	}
	
	
	public boolean shouldRetry() {
		// task 506 is always retried, regardless of the retry flag or count
		if (mTask == 506) {
			return true;
		}
		else if (mShouldRetry && mRetryCount < MAX_RETRY_COUNT) {
			return true;
		}
		return false;
	}
	
	
	public void setRetryDelay(int delay) {
		mRetryDelay = delay;
	}
	
	
	public int getRetryDelay() {
		return mRetryDelay;
	}
	
	
	public void increaseRetryCount() {
		mRetryCount++;
	}
	
	
	public SMSTaskContainer() {
		this(0, null, false, null);
	}
	
	
	public SMSTaskContainer(int task) {
		this(task, null, false, null);
	}
	
	
	public SMSTaskContainer(int task, Object payload, boolean shouldRetry,
		Event callbackEvent) {
		mTask = task;
		mPayload = payload;
		mShouldRetry = shouldRetry;
		// Every constructor starts with a delay of 5000 and a count of zero.
		mRetryDelay = 5000;
		mRetryCount = 0;
		mCallbackEvent = callbackEvent;
	}
}
