package apps.telephone;

/** One entry of a +CCFC forwarding query. */
class CallForwardingControlResponse
{
    public boolean active;
    public int service_class;   // class bit
    public String number;       // null when empty
    public int toa;             // 145 international, 129 other
    public int time_seconds;    // no-reply delay

    CallForwardingControlResponse()
    {
    }
}
