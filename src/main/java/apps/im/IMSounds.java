package apps.im;

/**
 * The IM sound constants. Their uses are written as numbers in the code (IMResources holds the
 * sound resource IDs), so nothing is declared here.
 */
public interface IMSounds
{
}
