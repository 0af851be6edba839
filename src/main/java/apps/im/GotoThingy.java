package apps.im;

/** A link that came with a message: the title shown in the menu and the URL, address or number. */
public class GotoThingy
{
	String name;
	String data;

	GotoThingy(String name, String data)
	{
		this.name = name;
		this.data = data;
	}
}
