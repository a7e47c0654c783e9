package modbus.tesla.client;

import java.util.List;
import java.util.TimerTask;

/**
 * Each tick records every sampling tag's current value and refreshes only trend views.
 */
final class PollTask2 extends TimerTask {
	
	@Override
	public final void run() {
		
		// record a sample for each polled tag and notify periodic listeners
		for (DbTag nextTag : (List<DbTag>) TagManager.pollingTags) {
			
			nextTag.recordSample(nextTag.getValue());
			
			nextTag.notifyPeriodicListeners();
		}
	}
}
