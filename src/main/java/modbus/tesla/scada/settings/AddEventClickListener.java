/*
 * Forwards an event-type dialog choice to AddEvent as a type number counted from 1, so the first
 * item (which 0) becomes type 1.
 */
package modbus.tesla.scada.settings;

import android.content.DialogInterface;

final class AddEventClickListener implements DialogInterface.OnClickListener
{
	final AddEvent addEvent;

	AddEventClickListener(AddEvent addEvent)
	{
		this.addEvent = addEvent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AddEvent.onEventTypeChosen(addEvent, which + 1);
	}
}
