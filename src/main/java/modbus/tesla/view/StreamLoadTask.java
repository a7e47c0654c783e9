/*
 * Opens an HTTP MJPEG stream off the UI thread for an IPCameraObjectView. doInBackground runs
 * fetchStream with the URL passed to execute; fetchStream stores the response on the owner and
 * returns a stream or null. onPostExecute then attaches that result to the owner's MjpegView and
 * switches the view to frame mode.
 */
package modbus.tesla.view;

import android.os.AsyncTask;
import android.util.Log;

import com.camera.simplemjpeg.MjpegInputStream;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class StreamLoadTask extends AsyncTask
{
	final IPCameraObjectView owner;

	public StreamLoadTask(IPCameraObjectView view)
	{
		owner = view;
	}

	private MjpegInputStream fetchStream(String... objects)
	{
		MjpegInputStream mji = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParams = httpclient.getParams();
		// Both connect and read time out after 5000 ms, so an unreachable camera ends in an
		// IOException and a null stream.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		Log.d("TeslaModbusSCADA", "IPCameraObjectView:" + "1. Sending http request");
		try
		{
			// Stored on the owner so deregisterTags can consume it later.
			owner.response = httpclient.execute(new HttpGet(URI.create(objects[0])));
			Log.d("TeslaModbusSCADA", "IPCameraObjectView:" + "2. Request finished, status = " + owner.response.getStatusLine().getStatusCode()); 
			// A 401 answer yields no stream; any other status, including errors, is wrapped as a
			// stream.
			if (owner.response.getStatusLine().getStatusCode() == 401)
				Log.d("TeslaModbusSCADA", "IPCameraObjectView:You must turn off camera User Access Control before this will work");
			else
				mji = new MjpegInputStream(owner.response.getEntity().getContent());
		}
		catch (ClientProtocolException e)
		{ Log.e("TeslaModbusSCADA", "Request failed-ClientProtocolException " + e.toString()); }
		catch (IOException e)
		{ Log.d("TeslaModbusSCADA", "Request failed-IOException"+ e.toString()); }
		return mji;
	}	
	
	@Override
	protected final Object doInBackground(Object... objects)
	{
		// The cast holds because registerTags passes a String[] to execute, so the varargs array
		// is that String[].
		return fetchStream((String[]) objects);
	}

	@Override
	protected final void onPostExecute(Object object)
	{
		// Runs on the UI thread. A null stream is still passed to the view, but setSkip is called
		// only on a non-null stream.
		MjpegInputStream mjpegInputStream = (MjpegInputStream) object;
		((com.camera.simplemjpeg.MjpegView) owner.view).setSource(mjpegInputStream);
		if(mjpegInputStream!=null)
			mjpegInputStream.setSkip(1);
		((com.camera.simplemjpeg.MjpegView) owner.view).setFrameMode();
	}

}
