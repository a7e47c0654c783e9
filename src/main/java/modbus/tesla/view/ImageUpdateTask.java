/*
 * Redraws a MultiTrendView chart off the UI thread and shows it when done. doInBackground hands
 * the owner's background bitmap, canvas, tags, values, time window and display mode to
 * MultiTrendView.updateHistory; onPostExecute clears owner.taskStarted and, on success, shows
 * chartBitmap and keeps a bitmap made from it in cacheBitmap, which ReportSaveTask exports.
 */
package modbus.tesla.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.util.FileTime;

final class ImageUpdateTask extends AsyncTask
{
	final MultiTrendView owner;

	public ImageUpdateTask(MultiTrendView owner) 
	{
		this.owner = owner;
	}

	private Boolean renderBitmap()
	{
		// Null-pointer and index errors from rendering are logged and give false, so the view
		// keeps its previous image.
		try
		{
			return MultiTrendView.updateHistory(owner.backgroundBitmap, owner.canvas, owner.tags, owner.valuesByTag, owner.intervalMonths,
					owner.backgroundColor, owner.width, owner.height, owner.displayMode, owner.startTime, owner.finishTime);
		}
		catch(NullPointerException e)
		{
			Log.e("TeslaModbusSCADA", "MultiTrend2ObjectView:"+e.toString());
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			Log.e("TeslaModbusSCADA", "MultiTrend2ObjectView:"+e.toString());
		}
		return false;
	}

	@Override
	protected final Object doInBackground(Object... params) 
	{
		return renderBitmap();
	}

	@Override
	protected final void onPostExecute(Object result) 
	{
		ImageView icon = ((ImageView)owner.view);
		owner.taskStarted = false;
		if ((Boolean)result == true)
		{
			icon.setImageBitmap(owner.chartBitmap);
			owner.cacheBitmap = Bitmap.createBitmap(owner.chartBitmap);
		}
		
		// In display mode 1, once now is past finishTime, taskStarted is set again right after
		// being cleared above.
		if (owner.displayMode==1 && FileTime.now().compareWith(owner.finishTime) > 0)
			owner.taskStarted = true;
	}
}
