package danger.util;

/** The simulator's utility factory: the plain Java ones serve. */
public class
SimUtilFactory
extends UtilFactory
{
}
