package danger.system;

/** The simulator has no infrared port. */
public class
SimObexPortImpl
{
}
