/*
 * Divides the first operand by the second and writes the quotient to the output tag on each
 * update. Operands come from linked tags, else from node id constants, else they default to "1",
 * so a block with nothing wired writes 1.0. createView draws an icon labelled DIV.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class DividerScript extends QuadScriptView {
	
	private final String scriptName = "DividerScript";

	public DividerScript(Context context, Cursor cursor) {
		super(context, cursor);
	}
	
	@Override
	public void createView(Context context, Cursor cursor, float scaleX, float scaleY) {
		view = new ImageView(context);
		super.createView(context, cursor, scaleX, scaleY);
		((ImageView)view).setImageBitmap(drawQuadIcon(inputNodeId, nodeId, outputNodeId, "DIV"));
	}
	
	@Override
	public void update() {
		Log.v("TeslaModbusSCADA", scriptName + "Update");
		
		if (outputTag != null) {
			String firstNumb = "1";
			String secondNumb = "1";
			if (inputTag != null)
				firstNumb = inputTag.getValue();
			else if (inputNodeId != null && inputNodeId.length() > 0)
				firstNumb = inputNodeId;
			if (tag != null)
				secondNumb = tag.getValue();
			else if (nodeId != null && nodeId.length() > 0)
				secondNumb = nodeId;
			
			try {
				double firstNum = Double.parseDouble(firstNumb);
				double secondNum = Double.parseDouble(secondNumb);
				
				// A zero divisor skips the write, so the output tag keeps its previous value
				// rather than getting Infinity or NaN; super.update still runs. Example: "7" and
				// "2" write "3.5".
				if (secondNum != 0) {
					double result = firstNum / secondNum;
					TagManager.writeValue(outputTag, Double.toString(result));
				}
	        } catch (NumberFormatException e) {
	            Log.e("TeslaModbusSCADA", e.toString());
	        }
	        
			super.update();
		}
	}
}
