package danger.internal;

import danger.ui.TextField;
import danger.util.TextInputFilter;

/** A one-line field for a phone number: it takes the characters a dialable number may hold. */
public class
PhoneNumberTextField
extends TextField
{
    public
    PhoneNumberTextField()
    {
        setInputFilter(new TextInputFilter()
        {
            public char
            processChar(char c)
            {
                return (c >= '0' && c <= '9') || "+*#pPwW-() .".indexOf(c) >= 0 ? c : 0;
            }
        });
    }

    public void setPhoneNumber(String number) { setText(number); }
}
