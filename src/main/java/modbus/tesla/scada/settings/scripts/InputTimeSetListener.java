/*
 * Fills the schedule form's first time field with the picked time, both parts padded to two
 * digits, so hour 13 and minute 0 give "13:00".
 */
package modbus.tesla.scada.settings.scripts;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class InputTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final SwitchOnScheduleScriptSettings settings;
    InputTimeSetListener(SwitchOnScheduleScriptSettings settings) {
        this.settings=settings;
    }
	@Override
	 public final void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
    	settings.inputTag.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute));   	    	
 	 }    
}
