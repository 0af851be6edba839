package apps.launcher;

import danger.app.Bundle;

/**
 * The argument of a row in the jump shortcuts list: the app, and the hot key it had when the list
 * was built ('\0' for none), which revert puts back.
 */
class JumpInfo
{
	Bundle app;
	char origHotKey;
}
