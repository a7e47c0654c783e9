/*
 * Writes the time picked in a TimePickerDialog into the schedule form's second time field as
 * zero-padded "HH:MM", so hour 7 and minute 5 become "07:05".
 */
package modbus.tesla.scada.settings.scripts;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

 final class Input2TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	    final SwitchOnScheduleScriptSettings settings;
	    Input2TimeSetListener(SwitchOnScheduleScriptSettings settings) {
	        this.settings=settings;
	    }
	    @Override
	     public final void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
	    	settings.input2Tag.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute));
	     }    	
}
