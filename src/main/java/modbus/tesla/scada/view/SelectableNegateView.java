/*
 * Script element that copies the second input to the output tag, but only while the first input
 * does not parse as true. When an input has no tag, its node id text is used as a constant, and
 * the icon is labelled SNEG.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import modbus.tesla.client.TagManager;

public final class SelectableNegateView extends QuadScriptView
{
	private final String scriptName = "SelectableNegateScript";

	public SelectableNegateView(Context context, Cursor cursor)
	{
		super(context, cursor);

	}

	@Override
	public final void createView(Context context, Cursor cursor,
			float mMaxScaleX, float mMaxScaleY) {
		// Created before super.createView, which sets this view's id and layout.
		view = new ImageView(context);

		super.createView(context, cursor, mMaxScaleX, mMaxScaleY);

		Bitmap bitmap = drawQuadIcon(inputNodeId, nodeId, outputNodeId, "SNEG");
		((ImageView)view).setImageBitmap(bitmap);
		
	}

	
	
	@Override
	public final void update()
	{
		Log.v("TeslaModbusSCADA", scriptName + "Update");
		
		if (outputTag == null)
			return;
		
		
		// Without a tag the configured node id is used as a constant value
		String input = "true";
		String outputValue = "0";
		
		if ( inputTag != null)
		{
			input = inputTag.getValue();
		}
		else
		{
			if (!"".equals(inputNodeId))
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
			if (!"".equals(nodeId))
			{
				outputValue = nodeId;
			}
		}
		
		
		try
		{
			
				boolean inputBool = Boolean.parseBoolean(input);
				// Any value other than "true", including null from a null node id, causes the
				// write.
				if (  !inputBool)
				{
					TagManager.writeValue(outputTag, outputValue);
				}

			
		}

		catch (NumberFormatException e)
		{
			Log.e("TeslaModbusSCADA", e.toString());
		}

		super.update();
	}

}
