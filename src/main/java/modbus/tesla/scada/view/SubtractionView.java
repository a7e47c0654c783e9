/*
 * Script element that on each update writes the first input minus the second input to the output
 * tag as a decimal string. When an input has no tag, its node id text is used as a constant
 * number.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class SubtractionView extends QuadScriptView
{
	private final String scriptName = "SubtractionScript";

	public SubtractionView(Context context, Cursor cursor)
	{
		super(context, cursor);

	}

	
	
	@Override
	public final void createView(Context context, Cursor cursor,
			float mMaxScaleX, float mMaxScaleY) {
		// Created before super.createView, which sets this view's id and layout.
		view = new ImageView(context);

		super.createView(context, cursor, mMaxScaleX, mMaxScaleY);

		Bitmap bitmap = drawQuadIcon(inputNodeId, nodeId, outputNodeId, "SUB");
		((ImageView)view).setImageBitmap(bitmap);
		
	}



	@Override
	public final void update()
	{
		Log.v("TeslaModbusSCADA", scriptName + "Update");
		
		if (outputTag == null)
			return;
		
		
		// Without a tag the configured node id is used as a constant value
		String input = "0";
		String outputValue = "0";
		
		if ( inputTag != null)
		{
			input = inputTag.getValue();
		}
		else
		{
			// A null or empty node id keeps the default "0".
			if (inputNodeId != null && inputNodeId.length() > 0)
			{
				input = inputNodeId;
			}
		}
		if ( tag != null)
		{
			outputValue = tag.getValue();
		}
		else
		{
			if (nodeId != null && nodeId.length() > 0)
			{
				outputValue = nodeId;
			}
		}
		
		
		try
		{
			
				// If either value does not parse, nothing is written and the error is logged.
				// Example: inputs "5" and "2" write "3.0", since Double.toString always adds a
				// decimal part.
				double inputDbl = Double.parseDouble(input);
				double input2Dbl = Double.parseDouble(outputValue);
				TagManager.writeValue(outputTag, Double.toString(inputDbl - input2Dbl));

			
		}

		catch (NumberFormatException e)
		{
			Log.e("TeslaModbusSCADA", e.toString());
		}

		// Clears the dirty flag even when parsing failed.
		super.update();
	}

}
