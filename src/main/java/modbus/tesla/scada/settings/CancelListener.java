/*
 * Dialog button handler that cancels the dialog whose button was pressed, ignoring the button
 * index; it holds the Settings screen it serves.
 */
package modbus.tesla.scada.settings;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final Settings settings;

    CancelListener(Settings settings1) {
        settings = settings1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
