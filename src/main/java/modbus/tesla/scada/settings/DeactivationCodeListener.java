/*
 * Dialog button handler that shows a non-cancellable alert with the device id and a generated
 * deactivation code. It makes any link-like text in the message clickable, then stores an install
 * date that lies in the past.
 */
package modbus.tesla.scada.settings;

import android.content.DialogInterface;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import java.util.Date;

import modbus.tesla.scada.AppPreferences;
import modbus.tesla.scada.R;

final class DeactivationCodeListener implements DialogInterface.OnClickListener {
    final Settings settings;

    DeactivationCodeListener(Settings settings1) {
        settings = settings1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        Log.v("TeslaModbusSCADA", "SettingsShowDeactivationCode");
        {
            // The title comes from the deactivate_string resource, and the body has two lines that
            // pair labels with the device id and with generateKey's result.
            String msg = String.format("%s", settings.getString(R.string.deactivate_string));
            String msgid = String.format("%s %s", settings.getString(R.string.msg_id), AppPreferences.getDeviceId(settings));
            String code = String.format("%s %s", settings.getString(R.string.deactivate_code), AppPreferences.generateKey(settings));
            TextView view = new TextView(settings);
            view.setPadding(5, 5, 5, 5);
            view.setText(msgid + "\n" + code);
            // 15 is the combined Linkify mask of web URLs, email addresses, phone numbers and map
            // addresses.
            Linkify.addLinks(view, 15);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(settings);
            // Because the dialog is not cancellable, only the OK button closes it; that button's
            // null listener just dismisses the dialog.
            builder.setTitle(msg).setCancelable(false).setPositiveButton(settings.getString(android.R.string.ok), null).setView(view).create().show();
            // 5184000000 ms is 60 days, so the saved install date is set to 60 days before the
            // current time.
            AppPreferences.saveInstallDate(new Date().getTime() - 5184000000L);
        }

    }
}
