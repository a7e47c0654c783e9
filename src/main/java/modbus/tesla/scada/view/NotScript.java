/*
 * Inverts a single boolean operand and writes the result to the output tag on each update. The
 * operand is the linked input tag's value, else the node id text, else "false". createView draws a
 * one-input, one-output icon labelled BNOT.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class NotScript extends BinaryScriptView {
	
	private final String scriptName = "NotScript";

	public NotScript(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public void createView(Context context, Cursor cursor, float scaleX, float scaleY) {
		view = new ImageView(context);
		super.createView(context, cursor, scaleX, scaleY);
		((ImageView)view).setImageBitmap(drawTripleIcon(inputNodeId, outputNodeId, "BNOT"));
	}
	
	@Override
	public void update() {
		Log.v("TeslaModbusSCADA", scriptName + "Update");
		
		if (outputTag != null) {
			String numb = "false";
			if (inputTag != null)
				numb = inputTag.getValue();
			else if (inputNodeId != "")
				numb = inputNodeId;
			
			try {
				// Only "true", in any letter case, parses as true. Any other text, such as "1" or
				// "yes", counts as false, so the block writes "true" for it.
				boolean num = Boolean.parseBoolean(numb);
				
				boolean result = !num;
				TagManager.writeValue(outputTag, Boolean.toString(result));
	        } catch (NumberFormatException e) {
	            Log.e("TeslaModbusSCADA", e.toString());
	        }
	        
			super.update();
		}
	}
}
