/*
 * Base for widgets bound to several tags at once. registerTags reads every tag row of the object,
 * found by the view id that applyLayout sets, looks each up in TagManager, subscribes to it and
 * records the row's value and name strings keyed by the Tag. Tag changes arrive through update2,
 * which only marks the widget dirty; deregisterTags unsubscribes and empties all three
 * collections.
 */
package modbus.tesla.view;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.client.Tag;
import modbus.tesla.client.TagListener;
import modbus.tesla.client.TagManager;

public class MultiTagsObjectView extends ObjectView implements TagListener
{
	private String logTag = "ObjectMultiTagsView:";
	
	/**
	 * One entry per decoded cursor row in row order, including null when TagManager has no such
	 * tag; rows that throw add nothing.
	 */
	List tags = new ArrayList();
	Map valuesByTag = new HashMap();
	Map namesByTag = new HashMap();
	
	public MultiTagsObjectView()
	{
		super();
	}
	
	@Override
	public final void update2() 
	{
		dirty = true;
	}
	
    @Override
    public void applyLayout(Cursor objCur, float xRatio, float yRatio)
    {
    	Log.v("TeslaModbusSCADA", logTag+"CreateView");
		super.applyLayout(objCur, xRatio, yRatio);
    }
    
    @Override
    public void release()
    {
    }
	
    @Override
	public final void registerTags()
	{
		Log.v("TeslaModbusSCADA", logTag+"registerTags");
        // The object's id comes from the view, so applyLayout must have run first.
        Cursor cur = TagHelper.getCursorByObjectId(appContext, view.getId());
        cur.moveToFirst();
        while(cur.isAfterLast() == false)
        {        	
        	String nodeId = null;
        	try 
            {        		
                // An IllegalArgumentException here skips only this row: it is logged and the loop
                // still moves on.
                nodeId = cur.getString(cur.getColumnIndex("nodeid"));
                Long serverId = cur.getLong(cur.getColumnIndex("serverid"));

                new Tag();
                Tag tag = TagManager.getTag(serverId, nodeId);
                if (tag != null)
                {
                	String value = cur.getString(cur.getColumnIndex("value"));
                	String name = cur.getString(cur.getColumnIndex("name"));
                	valuesByTag.put(tag, value);
                	namesByTag.put(tag, name);
                    tag.addListener(this);
                }
                tags.add(tag);
            }
            catch (IllegalArgumentException e) 
            {
                Log.e("TeslaModbusSCADA", logTag+"Couldn't decode "+nodeId);
            }
            cur.moveToNext();
        }
        cur.close();
	}
	
	@Override
	public final void deregisterTags()
	{
		Log.v("TeslaModbusSCADA", logTag+"deregisterTags");
		// Null entries from failed lookups are skipped; the clears below matter because
		// registerTags appends without clearing, so a second registration would otherwise repeat
		// every entry.
		for (Tag t : (List<Tag>)tags)
		{
			if (t != null)
				t.removeListener(this);
		}
		tags.clear();
		valuesByTag.clear();
		namesByTag.clear();
	}
	
	@Override
	public void updateView()
	{
		Log.v("TeslaModbusSCADA", logTag+"UpdateView");
		super.updateView();
	}

}
