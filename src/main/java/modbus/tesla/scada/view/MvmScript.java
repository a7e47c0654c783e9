/*
 * Combines two whole-number operands with a bitwise AND and writes the result as a decimal string
 * to the output tag on each update. Operands come from linked tags, else from node id constants,
 * else "0". createView draws an icon labelled MVM on a fresh image view.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class MvmScript extends QuadScriptView {
	
	private final String scriptName = "MvmScript";

	public MvmScript(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public void createView(Context context, Cursor cursor, float scaleX, float scaleY) {
		view = new ImageView(context);
		super.createView(context, cursor, scaleX, scaleY);
		((ImageView)view).setImageBitmap(drawQuadIcon(inputNodeId, nodeId, outputNodeId, "MVM"));
	}
	
	@Override
	public void update() {
		Log.v("TeslaModbusSCADA", scriptName + "Update");
		
		if (outputTag != null) {
			String firstNumb = "0";
			String secondNumb = "0";
			if (inputTag != null)
				firstNumb = inputTag.getValue();
			else if (inputNodeId != null && inputNodeId.length() > 0)
				firstNumb = inputNodeId;
			if (tag != null)
				secondNumb = tag.getValue();
			else if (nodeId != null && nodeId.length() > 0)
				secondNumb = nodeId;
			
			try {
				// Long.parseLong accepts only integer text, so "3.0" or "12.5" throws; the error
				// is logged and nothing is written on this pass.
				long firstNum = Long.parseLong(firstNumb);
				long secondNum = Long.parseLong(secondNumb);
				
				// Example: 12 (binary 1100) AND 10 (binary 1010) gives 8 (binary 1000), which is
				// written as "8".
				long result = firstNum & secondNum;
				TagManager.writeValue(outputTag, Long.toString(result));
	        } catch (NumberFormatException e) {
	            Log.e("TeslaModbusSCADA", e.toString());
	        }
	        
			super.update();
		}
	}
}
