/*
 * Copies one value to the output tag on each update: the linked input tag's value if there is one,
 * else the node id constant, otherwise nothing is written. createView draws a one-input,
 * one-output icon labelled EQUAL.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class EqualScript extends BinaryScriptView {

	private final String scriptName = "EqualScript";
	
	public EqualScript(Context context, Cursor cursor) {
		super(context, cursor);
	}
	
	@Override
	public void createView(Context context, Cursor cursor, float scaleX, float scaleY) {
		view = new ImageView(context);
		super.createView(context, cursor, scaleX, scaleY);
		((ImageView)view).setImageBitmap(drawTripleIcon(inputNodeId, outputNodeId, "EQUAL"));
	}
	
	@Override
	public void update() {
		Log.v("TeslaModbusSCADA", scriptName + "Update");
		
		if (outputTag != null) {
			// The value passes through as text without parsing, so non-numeric values are copied
			// unchanged.
			if (inputTag != null)
				TagManager.writeValue(outputTag, inputTag.getValue());
			else if (inputNodeId != null && inputNodeId.length() > 0)
				TagManager.writeValue(outputTag, inputNodeId);
			
			super.update();
		}
	}
}
