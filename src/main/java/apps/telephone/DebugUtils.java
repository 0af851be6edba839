package apps.telephone;

import danger.util.DEBUG;

/** Debug checks of the phone app. */
class DebugUtils
{
    /** Logs message when condition is false. */
    static void Assert(boolean condition, String message)
    {
        if (!condition)
            DEBUG.p("ASSERT: " + message);
    }
}
