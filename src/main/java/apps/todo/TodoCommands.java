package apps.todo;

/** The app's command events; the code writes them as literals. */
public interface TodoCommands
{
}
