package apps.email;

/** An address field of the compose view's To list. */
public class ToField extends AddressField
{
	public ToField()
	{
		SetAddCommand(ComposeView.CMD_ADD_TO_FIELD);
		SetDeleteCommand(ComposeView.CMD_DELETE_TO_FIELD);
		SetSplitCommand(ComposeView.CMD_SPLIT_TO_FIELD);
	}
}
