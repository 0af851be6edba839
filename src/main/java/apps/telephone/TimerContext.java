package apps.telephone;

/** The argument of a danger.app.Timer, read back from the -26 event: mType names the job, mArg1/mArg2 its arguments. */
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
