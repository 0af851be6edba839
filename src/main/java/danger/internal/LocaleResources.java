package danger.internal;

/** Names the locale resources; the ids are used as numbers. */
public interface
LocaleResources
{
}
