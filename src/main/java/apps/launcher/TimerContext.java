package apps.launcher;

/**
 * The argument of a danger.app.Timer, read back from the -26 event: mType names the deferred job
 * (SecurityView: 1 SIM-unlock poll, 2 toggle the lock, 3 unlock with the PUK, 4 change the PIN;
 * PasscodeWindow: 5) and mArg1/mArg2 carry its arguments.
 */
class TimerContext
{
	int mType;
	Object mArg1;
	Object mArg2;

	TimerContext(int type)
	{
		mType = type;
	}
}
