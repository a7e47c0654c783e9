/*
 * Adds two operands and writes the sum as text to the output tag each time update runs. Each
 * operand is read from its linked tag if there is one, else from the constant text in its node id,
 * else it is "0". createView assigns a fresh image view before calling the superclass, then draws
 * the block's icon labelled ADD.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class AdditionScript extends QuadScriptView {

	private final String scriptName = "AdditionScript";
	
	public AdditionScript(Context context, Cursor cursor) {
		super(context, cursor);
	}
	
	@Override
	public void createView(Context context, Cursor cursor, float scaleX, float scaleY) {
		// The image view is assigned first so that the superclass call and the bitmap cast below
		// have a view to work on.
		view = new ImageView(context);
		super.createView(context, cursor, scaleX, scaleY);
		((ImageView)view).setImageBitmap(drawQuadIcon(inputNodeId, nodeId, outputNodeId, "ADD"));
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
				// Example: input tag "2.5" and constant "4" write "6.5". Text that does not parse
				// is logged, and nothing is written on this pass.
				double firstNum = Double.parseDouble(firstNumb);
				double secondNum = Double.parseDouble(secondNumb);
				
				double result = firstNum + secondNum;
				TagManager.writeValue(outputTag, Double.toString(result));
	        } catch (NumberFormatException e) {
	            Log.e("TeslaModbusSCADA", e.toString());
	        }
	        
			super.update();
		}
	}
}
