package danger.ui;

/** A TextField that shows a star for each character it holds. */
public class
PasswordTextField
extends TextField
{
    public PasswordTextField() {}

    public PasswordTextField(String text) { setText(text); }

    String
    lineText(int i)
    {
        return "*".repeat(super.lineText(i).length());
    }
}
