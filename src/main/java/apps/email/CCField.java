package apps.email;

/** An address field of the compose view's CC list. */
public class CCField extends AddressField
{
	public CCField()
	{
		SetAddCommand(ComposeView.CMD_ADD_CC_FIELD);
		SetDeleteCommand(ComposeView.CMD_DELETE_CC_FIELD);
		SetSplitCommand(ComposeView.CMD_SPLIT_CC_FIELD);
	}
}
