/*
 * Writes "true" to the output tag when the first operand is numerically less than the second, and
 * "false" otherwise, on each update. Operands come from linked tags, else from node id constants,
 * else "0". createView draws an icon labelled LES on a fresh image view.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class LessScript extends QuadScriptView {
	
	private final String scriptName = "LessScript";

	public LessScript(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public void createView(Context context, Cursor cursor, float scaleX, float scaleY) {
		view = new ImageView(context);
		super.createView(context, cursor, scaleX, scaleY);
		((ImageView)view).setImageBitmap(drawQuadIcon(inputNodeId, nodeId, outputNodeId, "LES"));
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
				// Text that does not parse is logged, and nothing is written on this pass.
				double firstNum = Double.parseDouble(firstNumb);
				double secondNum = Double.parseDouble(secondNumb);
				
				// The test is strict: "3" against "5" writes "true", while "5" against "5" writes
				// "false". A NaN on either side gives false.
				Boolean result = firstNum < secondNum;
				TagManager.writeValue(outputTag, Boolean.toString(result));
	        } catch (NumberFormatException e) {
	            Log.e("TeslaModbusSCADA", e.toString());
	        }
	        
			super.update();
		}
	}
}
