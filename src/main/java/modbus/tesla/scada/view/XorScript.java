/*
 * Exclusive-OR logic block: update reads two boolean operands and writes their XOR to the output
 * tag, and createView draws the shared quad icon labelled XOR with the three node ids.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class XorScript extends QuadScriptView {
	private final String scriptName = "AndScript";

	public XorScript(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public void createView(Context context, Cursor cursor, float scaleDensityWidth, float scaleDensityHeight) {
		view = new ImageView(context);
		super.createView(context, cursor, scaleDensityWidth, scaleDensityHeight);
		((ImageView)view).setImageBitmap(drawQuadIcon(inputNodeId, nodeId, outputNodeId, "XOR"));
	}

	@Override
	public void update() {
		Log.v("TeslaModbusSCADA", "AndScriptUpdate");
		// Without an output tag, nothing is computed and super.update is not called.
		if (outputTag != null) {
			// Each operand defaults to "false"; a bound tag's value takes priority, otherwise the
			// configured node id string is used as a literal operand.
			String left = "false";
			String right = "false";
			if (inputTag != null) {
				left = inputTag.getValue();
			} else {
				if (inputNodeId != "") {
					left = inputNodeId;
				}
			}
			if (tag != null) {
				right = tag.getValue();
			} else {
				if (nodeId != "") {
					right = nodeId;
				}
			}
			try {
				// parseBoolean gives true only for "true" in any letter case, so other text,
				// including null, counts as false; e.g. "TRUE" and "0" give true ^ false = true.
				Boolean temp1 = Boolean.parseBoolean(left);
				Boolean temp2 = Boolean.parseBoolean(right);
				boolean output = temp1 ^ temp2;
				TagManager.writeValue(outputTag, Boolean.toString(output));
			} catch (NumberFormatException nfe) {
				Log.e("TeslaModbusSCADA", nfe.toString());
			}
			super.update();
		}
	}
}
