/*
 * Timer task that sets the schedule view's dirty flag when the midnight timer fires.
 */
package modbus.tesla.scada.view;

import java.util.TimerTask;

final class ScheduleMidnightTask extends TimerTask {
	final ScheduleSwitchView o;
	
	ScheduleMidnightTask(ScheduleSwitchView obj) {
		o = obj;
	}
	
	@Override
	public void run() {
		o.dirty = true;
	}
}
