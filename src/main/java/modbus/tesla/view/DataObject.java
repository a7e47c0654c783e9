/*
 * Binds one tag row from the content provider to a live Tag from TagManager and relays changes to
 * listeners. loadFromCursor must run first: it fills name and id, reads optional latitude and
 * longitude values, and resolves node. saveValue then writes the node's current value back into
 * the same row. publish notifies every listener and then Notifier, using the text, unit and
 * precision stored by setFormat.
 */
package modbus.tesla.view;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import modbus.tesla.client.Tag;
import modbus.tesla.client.TagManager;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.util.Notifier;

public class DataObject
{
	/**
	 * Row _id of the tag, set by loadFromCursor and used by saveValue to address the same row.
	 */
	long id;
	private String	logTag = "EventObject";
	Tag node;
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * True only when both coordinates were non-empty and parsed; if latitude parses but longitude
	 * does not, latitude keeps the parsed number while this stays false.
	 */
	boolean hasLocation;
	String name;
	int precision = 0;
	int unit = 0;
	String text = "";
	
	private List listeners = new ArrayList();
	
	public final void saveValue(Context appContext)
	{
		// A node is only set when loadFromCursor resolved the tag, so without it there is no value
		// to save.
		if (null == node)
			return;

		Cursor objectCursor = TagHelper.getCursorById(appContext, id);
		if(objectCursor.moveToFirst())
		{
			// Starts from every column of the existing row so the update rewrites them unchanged
			// except value; a null node value leaves the stored value as it was.
			ContentValues values = TagHelper.valuesFromCursor(objectCursor);
			if (null != node.getValue())
				values.put("value", node.getValue());
			long id = this.id;
			Log.v("TeslaModbusSCADA", "ContentProviderHelper:update2");
			Uri uri = ContentUris.withAppendedId(TagColumns.CONTENT_URI, id);
			appContext.getContentResolver().update(uri, values, null, null);
		}
		objectCursor.close();
	}
	
	public void loadFromCursor(Context appContext, Cursor objectCursor) 
	{
		name = objectCursor.getString(objectCursor.getColumnIndex("name"));
		this.id = objectCursor.getLong(objectCursor.getColumnIndex("_id"));
			
		Cursor latitudeCursor = TagValueHelper.getCursorByTagIdAndValue(appContext, id, "latitude");
		String latString = (latitudeCursor.moveToFirst()) ? latitudeCursor.getString(latitudeCursor.getColumnIndex("valuetext")) : null;
		latitudeCursor.close();
		Cursor longitudeCursor = TagValueHelper.getCursorByTagIdAndValue(appContext, id, "longitude");
		String longString = (longitudeCursor.moveToFirst()) ? longitudeCursor.getString(longitudeCursor.getColumnIndex("valuetext")) : null;
		longitudeCursor.close();
		try
		{
			if(null != latString && null != longString && !latString.equals("") && !longString.equals(""))
			{	latitude = Double.parseDouble(latString);		
				longitude = Double.parseDouble(longString);
				hasLocation = true;
			}
		}
		catch (NumberFormatException ex){Log.e("TeslaModbusSCADA",logTag + ex.toString());}
		
		String nodeId = null;
		try
		{
			nodeId = objectCursor.getString(objectCursor.getColumnIndex("nodeid"));
			long serverId = objectCursor.getLong(objectCursor.getColumnIndex("serverid"));
			// On IllegalArgumentException node keeps its earlier value, which is null on a fresh
			// object, so saveValue then does nothing.
			node = TagManager.getTag(serverId, nodeId); //could throw exception
		}
		catch (IllegalArgumentException ex) {Log.e("TeslaModbusSCADA",logTag + "Couldn't decode " + nodeId);}
	}
	
	public final void publish(String status)
	{
		// Listeners run synchronously on the calling thread in the order they were added, before
		// Notifier; status reaches only Notifier.
		for (Iterator i = listeners.iterator(); i.hasNext();)
		{
			ValueListener listener = (ValueListener) i.next();
			listener.onValueChanged();
		}
    	Notifier.notifyEvent(name, status, text, unit, precision);

	}
	
	/**
	 * Stores the display text, unit and precision that publish passes to Notifier; until called
	 * they are empty, 0 and 0.
	 */
	public final void setFormat(String text, int unit, int precision)
	{
		this.text = text;
		this.unit = unit;
		this.precision = precision;
	}

	
	public final void addListener(ValueListener listener)
	{
		listeners.add(listener);
	}
	
	public final double getLatitude() 
	{
		return latitude;
	}

	public final void removeListener(ValueListener listener)
	{
		listeners.remove(listener);
	}

	
	public final double getLongitude() 
	{
		return longitude;
	}

	public final int getPrecision() 
	{
		return precision;
	}

	public final int getUnit() 
	{
		return unit;
	}

	public final String getText()
	{
		return text;
	}

	public final String getName() 
	{
		return name;
	}

	public final boolean hasLocation() 
	{
		return hasLocation;
	}
}
