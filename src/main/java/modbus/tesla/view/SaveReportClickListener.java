/*
 * Handles OK on the report-name dialog; an empty name does nothing. Otherwise ".xls" is appended
 * and the path is built under StoragePaths.reportsDir. If that file exists, a warning dialog sends
 * OK to DeleteFileClickListener and Cancel to CancelClickListener. If it doesn't exist, the
 * row-count dialog opens directly with the path.
 */
package modbus.tesla.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;

final class SaveReportClickListener
    implements DialogInterface.OnClickListener
{

    final MultiTrendView trend;
    private final EditText nameInput;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        String s = nameInput.getText().toString();
        if(!s.isEmpty())
        {
            String s1 = s + ".xls";
            // The name is used exactly as typed, so input "daily" gives reportsDir + "/daily.xls".
            String s2 = StoragePaths.reportsDir + "/" + s1;
            File file = new File(s2);
            if(file.exists())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(trend.context);
                builder.setTitle(R.string.export_warning_title);
                builder.setMessage(R.string.export_warning_message);
                builder.setPositiveButton(R.string.okbtn, new DeleteFileClickListener(this, file, s2));
                builder.setNegativeButton(R.string.cancelbtn, new CancelClickListener(this));
                builder.show();
            } else
            {
                MultiTrendView.showRowCountDialog(trend, s2);
            }
        }
    }

    SaveReportClickListener(MultiTrendView aspmultitrendobjectview, EditText edittext)
    {
        trend = aspmultitrendobjectview;
        nameInput = edittext;
    }
}
