/*
 * Dialog button handler that cancels its dialog for any button that is clicked, and keeps the
 * Settings activity that created it.
 */
package modbus.tesla.scada.settings;

import android.content.DialogInterface;

final class CancelPromptListener implements DialogInterface.OnClickListener {
    final Settings settings;

    CancelPromptListener(Settings settings1) {
        settings = settings1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
