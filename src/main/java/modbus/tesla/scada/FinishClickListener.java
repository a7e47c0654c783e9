/*
 * View click handler that finishes MainActivity when the view it is attached to is tapped.
 */
package modbus.tesla.scada;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final MainActivity activity;

	FinishClickListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public final void onClick(View view) {
    	activity.finish();
    }
}
