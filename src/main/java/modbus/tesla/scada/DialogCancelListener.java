/*
 * When its view is clicked, records through AppPreferences that the first start is done, then
 * cancels the dialog passed to the constructor; the activity reference is stored alongside.
 */
package modbus.tesla.scada;

import android.app.Dialog;
import android.view.View;

final class DialogCancelListener
    implements android.view.View.OnClickListener
{

    private final Dialog dialog;
    final MainActivity owner;

    DialogCancelListener(MainActivity mainactivity, Dialog dialog1)
    {
        super();
        owner = mainactivity;
        dialog = dialog1;
    }

    @Override
    public final void onClick(View view)
    {
        AppPreferences.markFirstStartDone();
        dialog.cancel();
    }
}
