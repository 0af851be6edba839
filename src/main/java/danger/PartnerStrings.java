package danger;

/** Names the partner's string resources; the ids are used as numbers. */
public interface
PartnerStrings
{
}
