/*
 * Adds linear scaling to single-tag widgets. applyLayout reads the tag's hihi/lolo input range,
 * tagmin/tagmax output range, the res1 switch and the decimal count; scaleValue and formatScaled
 * map input values onto the output range, and formatUnscaled maps an output value back onto the
 * input range.
 */
package modbus.tesla.view;

import android.database.Cursor;
import android.util.Log;

import modbus.tesla.provider.TagHelper;

public class TagScaledObjectView extends TagObjectView
{
	private String logTag3 = "ObjectTagScaledView:";
	protected long maxValue = 0;
	protected long minValue = 0;
	protected long highHighLimit = 0;
	protected long lowLowLimit = 0;
	protected boolean scaled = false;
	protected long decimals = 0;
	
	/**
	 * Clamps to the hihi/lolo range in either order, maps onto minValue..maxValue and rounds to
	 * two places: lolo 0, hihi 1000, min 0, max 100 turn "500" into 50.0. Null text counts as 0;
	 * unparsable text returns 0.0.
	 */
	protected final double scaleValue(String text)
	{
		double value = 0.0;
		try
		{
			if (text != null)
				value = Double.parseDouble(text);
			
			if (scaled)
			{
				if (highHighLimit > lowLowLimit)
				{
					if (value > highHighLimit)
						value = highHighLimit;
					if (value < lowLowLimit)
						value = lowLowLimit;
				}
				else
				{
					if (value > lowLowLimit)
						value = lowLowLimit;
					if (value < highHighLimit)
						value = highHighLimit;
				}
				
				double units = highHighLimit - lowLowLimit;
				// Equal limits clamp the value to that limit and return it unscaled and unrounded.
				if (units == 0)
					return value;
				value = (value - lowLowLimit) * (maxValue - minValue) / units + minValue;
				value = Math.rint(value*100)/100;
			}
		} 
		catch(NumberFormatException e)
		{
			Log.e("TeslaModbusSCADA", logTag3+e.toString());
		}
		return value;	
	}

	@Override
    public void applyLayout(Cursor objCur, float xRatio, float yRatio)
    {
		super.applyLayout(objCur, xRatio, yRatio);
		
        Cursor tagCur = TagHelper.getCursorByObjectIdAndTagName(appContext, view.getId(), "value");
        if (tagCur.moveToFirst())
        {
    		maxValue = tagCur.getLong(tagCur.getColumnIndex("tagmax"));
    		minValue = tagCur.getLong(tagCur.getColumnIndex("tagmin"));
    		highHighLimit = tagCur.getLong(tagCur.getColumnIndex("hihi"));
    		lowLowLimit = tagCur.getLong(tagCur.getColumnIndex("lolo"));
    		if (tagCur.getLong(tagCur.getColumnIndex("res1")) > 0)
    			scaled = true;
        	else
        		scaled = false;
    		// handle holds the decimal count plus one, and 0 means the default of 2: handle 1
    		// gives 0 decimals, handle 3 gives 2.
    		decimals = tagCur.getLong(tagCur.getColumnIndex("handle"))-1;
    		if (decimals == -1)
    			decimals = 2;
    	}	
        tagCur.close();
    }
	
	protected final String formatScaled(String value)
	{
		String newValue = value;
		try 
		{
			// An unparsable string is logged and returned as given.
			double val = Double.parseDouble(value);
			if (scaled == true)
			{
				if (highHighLimit > lowLowLimit)
				{
					if (val > highHighLimit)
						val = highHighLimit;
					if (val < lowLowLimit)
						val = lowLowLimit;
				}
				else
				{
					if (val > lowLowLimit)
						val = lowLowLimit;
					if (val < highHighLimit)
						val = highHighLimit;
				}
				
				double units = highHighLimit - lowLowLimit;
				if (units != 0)
					val = (val - lowLowLimit) * (maxValue - minValue) / units + minValue;
			}
        	// Math.rint rounds halves to even: with 1 decimal, 12.25 becomes rint(122.5) = 122, so
        	// 12.2; whole results print without ".0", so 50.0 becomes "50".
        	double value3 = Math.rint(val * Math.pow(10,decimals)) / Math.pow(10,decimals);
	        if (value3 == (int)value3)
	        	newValue = Integer.toString((int)value3);
	        else
	        	newValue = Double.toString(value3);
		} 
		catch (NumberFormatException e) 
		{
			Log.e("TeslaModbusSCADA", logTag3+e.toString());
		}
		return newValue;
	}
	
	@Override
    public void release()
    {
    }
	
	protected final String formatUnscaled(String value)
	{
		String newValue = value;
		try
		{
			double val = Double.parseDouble(value);
			if (scaled == true)
			{
				// Inverse of formatScaled: a value outside minValue..maxValue gives null; with min
				// 0, max 100, lolo 0, hihi 1000, "50" becomes "500".
				if (val > maxValue || val < minValue)
					return null;
				double units = maxValue - minValue;
				// A zero or negative output span leaves the value unconverted.
				if (units > 0)
					val = (val - minValue) * (highHighLimit - lowLowLimit) / units + lowLowLimit;
			}
        	double value3 = Math.rint(val * Math.pow(10,decimals)) / Math.pow(10,decimals);
	        if (value3 == (int)value3)
	        	newValue = Integer.toString((int)value3);
	        else
	        	newValue = Double.toString(value3);
		} 
		catch (NumberFormatException e) 
		{
			Log.e("TeslaModbusSCADA", logTag3+e.toString());
		}
		return newValue;
	}
	
	@Override
	public void updateView()
	{
		super.updateView();
	}
}
