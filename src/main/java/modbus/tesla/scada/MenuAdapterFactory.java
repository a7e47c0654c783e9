/*
 * Builds a two-level SimpleExpandableListAdapter from static string arrays. Each entry of
 * groupNames becomes a group row, and elementNames1 through elementNames7 become the child rows of
 * groups 0 to 6 in that order. Callers must assign context and all eight arrays before
 * createAdapter, since a null array throws NullPointerException in its loop. Each call replaces
 * every static list, map and the adapter.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MenuAdapterFactory
{
	/**
	 * Context handed to the adapter; it must be set before createAdapter runs.
	 */
	static Context context;

	/**
	 * Group i takes its children from the child array at position i, counting elementNames1 as 0,
	 * so groupNames is matched to the seven child arrays by index.
	 */
	static String[] groupNames,
			elementNames1,
			elementNames2,
			elementNames3,
			elementNames4,
			elementNames5,
			elementNames6,
			elementNames7;

	/**
	 * childLists holds one childList per group in group order, and each childList holds one
	 * single-key map per row.
	 */
	static ArrayList childLists, groupList, childList;

	static Map currentMap;

	static SimpleExpandableListAdapter expandableAdapter;

	public static SimpleExpandableListAdapter createAdapter()
	{
		groupList = new ArrayList();
		for(String groupName : groupNames)
		{
			currentMap = new HashMap();
			currentMap.put("groupName", groupName);
			groupList.add(currentMap);
		}
		// Each group map's "groupName" value is shown in text1 of simple_expandable_list_item_2.
		String groupFrom[] = { "groupName" };
		int groupTo[] = { android.R.id.text1 };

		childLists = new ArrayList();
		childList = new ArrayList();
		for(String elementList1 : elementNames1)
		{
			currentMap = new HashMap();
			currentMap.put("elementName", elementList1);
			childList.add(currentMap);
		}
		childLists.add(childList);

		childList = new ArrayList();
		for(String elementList2 : elementNames2)
		{
			currentMap = new HashMap();
			currentMap.put("elementName", elementList2);
			childList.add(currentMap);
		}
		childLists.add(childList);

		childList = new ArrayList();
		for(String elementList3 : elementNames3)
		{
			currentMap = new HashMap();
			currentMap.put("elementName", elementList3);
			childList.add(currentMap);
		}
		childLists.add(childList);

		childList = new ArrayList();
		for(String elementList4 : elementNames4)
		{
			currentMap = new HashMap();
			currentMap.put("elementName", elementList4);
			childList.add(currentMap);
		}
		childLists.add(childList);

		childList = new ArrayList();
		for(String elementList5 : elementNames5)
		{
			currentMap = new HashMap();
			currentMap.put("elementName", elementList5);
			childList.add(currentMap);
		}
		childLists.add(childList);

		childList = new ArrayList();
		for(String elementList6 : elementNames6)
		{
			currentMap = new HashMap();
			currentMap.put("elementName", elementList6);
			childList.add(currentMap);
		}
		childLists.add(childList);

		childList = new ArrayList();
		for(String elementList7 : elementNames7)
		{
			currentMap = new HashMap();
			currentMap.put("elementName", elementList7);
			childList.add(currentMap);
		}
		childLists.add(childList);

		String childFrom[] = {"elementName"};
		int childTo[] = { android.R.id.text1 };

		// Child rows use simple_list_item_1, reading each map's "elementName" value into its
		// text1.
		expandableAdapter = new SimpleExpandableListAdapter(
			context,
			groupList,
			android.R.layout.simple_expandable_list_item_2,
			groupFrom,
			groupTo,
			childLists,
			android.R.layout.simple_list_item_1,
			childFrom,
			childTo);
		return expandableAdapter;
	}
}
