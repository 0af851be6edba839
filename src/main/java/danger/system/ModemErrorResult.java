package danger.system;

/** The modem's final error line for a command: ERROR, +CME ERROR: ... or +CMS ERROR: ... */
public class
ModemErrorResult
extends ATDriverError
{
    public String response;

    public
    ModemErrorResult(String response)
    {
        super(kModemError, response);
        this.response = response;
    }
}
