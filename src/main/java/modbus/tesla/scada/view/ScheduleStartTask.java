/*
 * Timer task that sets the schedule view's dirty flag when the scheduled start time arrives.
 */
package modbus.tesla.scada.view;

import java.util.TimerTask;

final class ScheduleStartTask extends TimerTask {
	final ScheduleSwitchView o;

	ScheduleStartTask(ScheduleSwitchView obj) {
		o = obj;
	}

	@Override
	public void run() {
		o.dirty = true;
	}
}
