/*
 * Dialog button handler that cancels its dialog on any button press, whichever button it was, and
 * keeps a reference to the owning Settings screen.
 */
package modbus.tesla.scada.settings;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final Settings settings;

    CancelDialogListener(Settings settings1) {
        settings = settings1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
