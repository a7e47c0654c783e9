package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

/**
 * Computes the logical OR of two operands and writes "true" or "false" to the output tag on each
 * update. Each operand is read from its linked tag, else from its node id text, else it is
 * "false". createView draws an icon labelled OR on a fresh image view.
 */
public final class OrScript extends QuadScriptView {

	private final String scriptName = "OrScript";
	
	public OrScript(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public void createView(Context context, Cursor cursor, float scaleX, float scaleY) {
		view = new ImageView(context);
		super.createView(context, cursor, scaleX, scaleY);
		((ImageView)view).setImageBitmap(drawQuadIcon(inputNodeId, nodeId, outputNodeId, "OR"));
	}
	
	@Override
	public void update() {
		Log.v("TeslaModbusSCADA", scriptName + "Update");
		
		if (outputTag != null) {
			String firstNumb = "false";
			String secondNumb = "false";
			if (inputTag != null)
				firstNumb = inputTag.getValue();
			else if (inputNodeId != "")
				firstNumb = inputNodeId;
			if (tag != null)
				secondNumb = tag.getValue();
			else if (nodeId != "")
				secondNumb = nodeId;
			
			try {
				// Only "true", in any letter case, parses as true. So "true" with "1" writes
				// "true", while "1" with "yes" writes "false".
				Boolean firstNum = Boolean.parseBoolean(firstNumb);
				Boolean secondNum = Boolean.parseBoolean(secondNumb);
				
				Boolean result = firstNum | secondNum;
				TagManager.writeValue(outputTag, Boolean.toString(result));
	        } catch (NumberFormatException e) {
	            Log.e("TeslaModbusSCADA", e.toString());
	        }
	        
			super.update();
		}
	}
}
