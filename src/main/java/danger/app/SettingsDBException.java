package danger.app;

/** A setting that is not in its SettingsDB, or not of the kind asked for. */
public class
SettingsDBException
    extends Exception
{
    public
    SettingsDBException(String message)
    {
        super(message);
    }
}
