/*
 * Exports a trend report off the UI thread and reports the outcome by toast. doInBackground builds
 * a millisecond window from the owner's display mode and hands it, with reportName, period, the
 * owner's tags and names and the cached chart bitmap, to FileUtils.exportTrendReport.
 */
package modbus.tesla.view;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Date;

import modbus.tesla.scada.R;
import modbus.tesla.util.FileTime;
import modbus.tesla.util.FileUtils;

final class ReportSaveTask extends AsyncTask
{
	final MultiTrendView owner;
	
	String reportName;
	int period;

	public ReportSaveTask(MultiTrendView owner, String reportName, int period) 
	{
		this.owner = owner;
		this.reportName = reportName;
		this.period = period;
	}

	@Override
	protected final Object doInBackground(Object... params) 
	{
		long start = 0;
		long end = 0;
		if (owner.displayMode == 0)
		{
			end = (new Date()).getTime();
			// Rolling window ending now: intervalMonths 30 starts it 1,800,000 ms (30 minutes)
			// earlier.
			start = end - (long)owner.intervalMonths * 60 * 1000;
		}
		if (owner.displayMode == 1)
		{
			end = owner.finishTime.toUnixMillis();
			start = owner.startTime.toUnixMillis();
			FileTime nowDate = FileTime.now();
			// While now is still before startTime, start moves back one day (86,400,000 ms);
			// display modes other than 0 and 1 leave both bounds at 0.
			if (nowDate.compareWith(owner.startTime) < 0)
				start -= 24 * 3600 * 1000L;
		}
        
        return FileUtils.exportTrendReport(reportName, period, owner.tags, owner.namesByTag, start, end, owner.cacheBitmap);
	}
	
	@Override
	protected final void onPostExecute(Object result) 
	{
		if ((Boolean)result == true)
			Toast.makeText(owner.context, R.string.report_saved_string, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(owner.context, R.string.report_not_saved_string, Toast.LENGTH_LONG).show();
	}
}
