package danger.util;

/** A list of objects. */
public class
LinkedList
extends java.util.LinkedList
{
}
