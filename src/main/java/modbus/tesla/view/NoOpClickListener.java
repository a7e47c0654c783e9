/*
 * Dialog button handler whose onClick does nothing, so the button performs only the dialog's own
 * default handling.
 */
package modbus.tesla.view;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener 
{
	final MultiTrendView owner;
	
    NoOpClickListener(MultiTrendView owner) 
    {
    	this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {
    	//Do nothing
    }
}
