package apps.email;

/** An address field of the compose view's BCC list. */
public class BCCField extends AddressField
{
	public BCCField()
	{
		SetAddCommand(ComposeView.CMD_ADD_BCC_FIELD);
		SetDeleteCommand(ComposeView.CMD_DELETE_BCC_FIELD);
		SetSplitCommand(ComposeView.CMD_SPLIT_BCC_FIELD);
	}
}
