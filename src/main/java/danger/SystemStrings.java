package danger;

/** Names the system's string resources; callers use the ids as numbers. */
public interface
SystemStrings
{
}
