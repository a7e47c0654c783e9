/*
 * Background job that writes the report's tags for the last intervalMillis to a timestamped .xls
 * file in the reports directory. Any existing file with that name is deleted first. It returns
 * whatever FileUtils.exportTrendReport returns.
 */
package modbus.tesla.scada.view;

import android.os.AsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import modbus.tesla.scada.StoragePaths;
import modbus.tesla.util.FileUtils;

final class ReportExportTask extends AsyncTask
{
	final ReportView report;

	public ReportExportTask(ReportView report)
	{
		super();
		this.report = report;
	}

	@Override
	protected final Object doInBackground(Object... arg0)
	{

		final long end = new Date().getTime();
		// Example: the 3h interval puts start 10 800 000 ms before now.
		final long start = end - report.intervalMillis;
		// The timestamp has one-second resolution, so two exports in the same second produce the
		// same name, and the delete below replaces the first file.
		String filename = report.displayName + new SimpleDateFormat("_yyyyMMdd_HHmmss").format((new GregorianCalendar()).getTime());
        filename += ".xls";
        filename = StoragePaths.reportsDir + "/" + filename; 

        if (new File(filename).exists())
        {
        	new File(filename).delete(); 
        }
		return FileUtils.exportTrendReport(filename, 1, report.tags, report.tagNames, start, end, null);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		((Boolean) result).booleanValue();
	}

}
