package danger.ui;

/** An EditText of one line, scrolled sideways; Enter is left to its window. */
public class
TextField
extends EditText
{
    public TextField() {}

    public TextField(boolean autoText, boolean autoCap) { super("", autoText, autoCap); }

    public TextField(String text, boolean autoText, boolean autoCap) { super(text, autoText, autoCap); }

    /** Clears the line, which is the whole text. */
    public void
    deleteLineAtPoint()
    {
        setInsertionPoint(length());
        while (length() > 0)
            deleteChar();
    }

    boolean isSingleLine() { return true; }
}
