/*
 * Dialog button handler that cancels its dialog, running any cancel listener; onClick does not use
 * the stored SaveReportClickListener.
 */
package modbus.tesla.view;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener 
{
	final SaveReportClickListener owner;

    CancelClickListener(SaveReportClickListener owner) 
    {
    	this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {
    	dialog.cancel();
    }
}
