package apps.im;

/**
 * The IM network command codes (-500 to -538, see IMTransaction). Their uses are written as
 * numbers in the code, so nothing is declared here.
 */
public interface IMNetworkEvents
{
}
