package modbus.tesla.view;

import android.content.DialogInterface;

import java.io.File;

/**
 * Confirm action of a dialog: deletes the file, then asks for the row count of the report at path tag.
 */
final class DeleteFileClickListener implements DialogInterface.OnClickListener 
{
	final SaveReportClickListener owner;
	
	private final File file;
	private final String tag;

    DeleteFileClickListener(SaveReportClickListener owner, File file, String tag) 
    {
    	this.owner = owner;
        this.file = file;
        this.tag = tag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {
    	file.delete();
    	MultiTrendView.showRowCountDialog(owner.trend, tag);
    }
}
