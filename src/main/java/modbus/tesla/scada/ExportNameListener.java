/*
 * Handles OK in the export name dialog. An empty name does nothing. Otherwise ".tsp" is appended,
 * the path is built under projectsDir, and an existing file triggers an overwrite confirmation. A
 * new path starts an ExportTask kept in the parent's backgroundTask field.
 */
package modbus.tesla.scada;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

final class ExportNameListener implements DialogInterface.OnClickListener {
	final MainActivity parent;
	private final EditText nameInput;

	ExportNameListener(MainActivity parent, EditText text) {
		this.parent = parent;
		this.nameInput = text;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String value = nameInput.getText().toString();
		if (!value.equals("")) {
			value += ".tsp";
			String fileName = StoragePaths.projectsDir+"/"+value;
			File bkpFile = new File(fileName);
			if (bkpFile.exists()) {
				AlertDialog.Builder ad = new AlertDialog.Builder(parent);
				ad.setTitle(R.string.export_warning_title);
				ad.setMessage(R.string.export_warning_message);
				ad.setPositiveButton(R.string.okbtn, new OverwriteConfirmListener(this, fileName));
				ad.setNegativeButton(R.string.cancelbtn, new OverwriteCancelListener(this));
				ad.show();
			} else {
				parent.backgroundTask = new ExportTask(parent, parent, fileName);
				parent.backgroundTask.execute();
			}
		}
	}
}
