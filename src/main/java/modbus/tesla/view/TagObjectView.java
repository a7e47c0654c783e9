/*
 * Base for widgets bound to a single tag. registerTags looks up the object's tag named "value" by
 * the view id, fetches it from TagManager and subscribes; tag changes call update2, which only
 * marks the widget dirty, and deregisterTags unsubscribes.
 */
package modbus.tesla.view;

import android.database.Cursor;
import android.util.Log;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.client.Tag;
import modbus.tesla.client.TagListener;
import modbus.tesla.client.TagManager;

public class TagObjectView extends ObjectView implements TagListener
{
	private String logTag = "ObjectTagView:";
	
	/**
	 * Starts as a fresh placeholder Tag, so it is non-null before registration or when the object
	 * has no "value" row; a failed TagManager lookup sets it to null.
	 */
	Tag tag = new Tag();
	
	public TagObjectView()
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
        Cursor cur = TagHelper.getCursorByObjectIdAndTagName(appContext, view.getId(), "value");
        // Only the first matching row is used.
        if (cur.moveToFirst()) 
        {
        	String nodeId = null;
        	try {
                nodeId = cur.getString(cur.getColumnIndex("nodeid"));
                Long serverId = cur.getLong(cur.getColumnIndex("serverid"));

                tag = TagManager.getTag(serverId, nodeId);
                if (tag != null)
                	tag.addListener(this);
            }
            catch (IllegalArgumentException e) 
            {
                Log.e("TeslaModbusSCADA", logTag+"Couldn't decode "+nodeId);
            }
        }
        cur.close();
	}
	
	@Override
	public final void deregisterTags()
	{
		Log.v("TeslaModbusSCADA", logTag+"deregisterTags");
		if (tag != null)
			tag.removeListener(this);
	}
	
	@Override
	public void updateView()
	{
		Log.v("TeslaModbusSCADA", logTag+"UpdateView");
		super.updateView();
	}

}
