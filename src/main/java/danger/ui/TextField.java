package danger.ui;

/** An EditText of one line, scrolled sideways; Enter is left to its window. */
public class
TextField
extends EditText
{
    public TextField() {}

    public TextField(boolean autoText, boolean autoCap) { super("", autoText, autoCap); }

    public TextField(String text, boolean autoText, boolean autoCap) { super(text, autoText, autoCap); }

    boolean isSingleLine() { return true; }
}
