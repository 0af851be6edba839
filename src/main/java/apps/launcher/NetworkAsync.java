package apps.launcher;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.Phone;
import danger.system.PhoneException;

/**
 * Runs the radio's blocking operator calls off the app's thread. Each request runs on its own
 * thread, one request at a time, and then posts the caller's event with the result as its
 * argument: the GSMOperatorRecord[] of a scan, null after a selection, or the PhoneException.
 */
class NetworkAsync
{
	private static final int kSetOperator = 1;
	private static final int kSetAutomatic = 2;
	private static final int kScan = 3;

	private static NetworkAsync sInstance;

	static synchronized NetworkAsync getNetworkAsync()
	{
		if (sInstance == null)
			sInstance = new NetworkAsync();
		return sInstance;
	}

	/**
	 * Manual selection of the operator with this numeric (MCC and MNC) code.
	 */
	void setOperator(String numeric, Event done)
	{
		new Request(kSetOperator, numeric, done).start();
	}

	/**
	 * done may be null when the caller does not wait for the outcome.
	 */
	void setAutomaticOperator(Event done)
	{
		new Request(kSetAutomatic, null, done).start();
	}

	/**
	 * Returns the context that cancel takes.
	 */
	Object scanForOperators(Event done)
	{
		Request request = new Request(kScan, null, done);
		request.start();
		return request;
	}

	/**
	 * The radio call itself runs on; only its event is dropped.
	 */
	void cancel(Object context)
	{
		((Request)context).mCancelled = true;
	}

	private final class Request extends Thread
	{
		final int mType;
		final String mNumeric;
		final Event mDone;
		volatile boolean mCancelled;

		Request(int type, String numeric, Event done)
		{
			mType = type;
			mNumeric = numeric;
			mDone = done;
		}

		public void run()
		{
			Object result = null;

			// One modem: requests wait for the one before them.
			synchronized (NetworkAsync.this)
			{
				try {
					Phone phone = Hardware.getPhoneInterface();
					if (mType == kScan)
						result = phone.scanForOperators();
					else if (mType == kSetOperator)
						phone.selectOperatorManual(mNumeric);
					else
						phone.selectOperatorAutomatic();
				} catch (PhoneException e) {
					result = e;
				}
			}

			if (mDone != null && !mCancelled)
			{
				mDone.argument = result;
				mDone.sendToTarget();
			}
		}
	}
}
