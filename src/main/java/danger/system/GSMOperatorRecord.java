package danger.system;

/** One network from an operator scan; mMode as AT+COPS=? reports it: 1 available, 2 current, 3 forbidden. */
public class
GSMOperatorRecord
{
    public String mAlphaLong;
    public String mAlphaShort;
    public String mNumeric;
    public int mMode;

    public
    GSMOperatorRecord(String alphaLong, String alphaShort, String numeric, int mode)
    {
        mAlphaLong = alphaLong;
        mAlphaShort = alphaShort;
        mNumeric = numeric;
        mMode = mode;
    }
}
