/*
 * Embeds an MJPEG camera stream in the screen. applyLayout reads the stream size, URL and view
 * size from the object's row. registerTags starts a StreamLoadTask that opens the URL and hands
 * the stream to the view. deregisterTags stops playback and consumes the HTTP response that the
 * task stored in response.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.IOException;

import org.apache.http.HttpResponse;

public final class IPCameraObjectView extends ObjectView
{
	private final String logPrefix = "IPCameraObjectView:";

	private String url;
	/**
	 * Written by StreamLoadTask on its worker thread and read in deregisterTags.
	 */
	HttpResponse response = null;

	int size, width;
	
	public IPCameraObjectView(Context appContext)
	{
		view = new com.camera.simplemjpeg.MjpegView(appContext);
	}
	
	@Override
	public final void applyLayout(Cursor objectCursor, float xScale, float yScale) 
	{
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(objectCursor, xScale, yScale);

		size = objectCursor.getInt(objectCursor.getColumnIndex("size"));
		
		// The color column holds the stream width here; 640 is used when it is not a number.
		try
		{ width = Integer.parseInt(objectCursor.getString(objectCursor.getColumnIndex("color"))); }
		catch(NumberFormatException ex)
		{ Log.e("TeslaModbusSCADA", logPrefix + ex.toString()); width = 640; }
			
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Height and width are applied as stored, without xScale or yScale.
		layoutParams.height = objectCursor.getInt(objectCursor.getColumnIndex("height"));
		layoutParams.width = objectCursor.getInt(objectCursor.getColumnIndex("width"));
		url = objectCursor.getString(objectCursor.getColumnIndex("display"));
	}

	@Override
	public final void registerTags()
	{
    	((com.camera.simplemjpeg.MjpegView) view).setDisplaySize(width, size);
    	new StreamLoadTask(this).execute(new String[] { url });
    }


	@Override
	public final void deregisterTags()
	{
    	((com.camera.simplemjpeg.MjpegView) view).stopThread();
    	((com.camera.simplemjpeg.MjpegView) view).freeMemory();
    	
		// Consuming the entity releases the underlying connection; it is skipped when no response
		// was received.
		if (response != null && response.getEntity() != null) {
			try {
				response.getEntity().consumeContent();
			} catch (IOException e) {
				Log.d("TeslaModbusSCADA", e.toString());
			}
		}

	}

}
