/*
 * Alert window that passes its two message strings straight to AlertWindow.
 */
package apps.telephone;

import danger.ui.AlertWindow;

class MessageDialog extends AlertWindow
{

    MessageDialog(String msg1, String msg2)
    {
        super(msg1, msg2);
    }
    

}
