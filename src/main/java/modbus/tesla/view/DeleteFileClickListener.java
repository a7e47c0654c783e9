package modbus.tesla.view;

import android.content.DialogInterface;

import java.io.File;

/**
 * Confirm action of a dialog: deletes the file, then reloads the trend values for tag.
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
    	owner.trend.GetTrendValues(tag);
    }
}
