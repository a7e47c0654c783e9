/*
 * Static registry that links Modbus clients, display event objects and database-backed tags. init
 * must run first to create the collections. connectAll tears down through disconnectAll, connects
 * one ModbusClient per display row and loads that server's event objects, then loads the server-0
 * DbTags into tagsByName. It also starts a timer for subscribed tags and finally loads the
 * server-0 event objects. getTag resolves names against these collections, and writeValue and
 * writeString route writes either to a DbTag or to the owning client's addWriteValue.
 */
package modbus.tesla.client;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import modbus.tesla.client.protocol.DataArea;
import modbus.tesla.client.protocol.DataPointer;
import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.scada.ProjectSettings;
import modbus.tesla.view.AnalogEventObject;
import modbus.tesla.view.BoolEventObject;
import modbus.tesla.view.DataObject;
import modbus.tesla.view.ValueEventObject;

public final class TagManager {
	
	public static boolean initialized = false;
	
	private static HashMap clientsById;
	private static List clientItems;
	private static HashMap tagsByName;
	static List pollingTags;
	private static Timer pollTimer;
	
	/**
	 * Server id 0 looks up local DbTags by name; any other id searches that client's tag map. Null
	 * is returned before init, for an unconnected server, a client without tags, or an unknown
	 * name.
	 */
	public static Tag getTag(Long serverId, String tagName) {

		if (serverId.longValue() == 0) {
			
			if (tagsByName == null)
				return null;

			return (Tag) tagsByName.get(tagName);
		}
		
		if (clientsById == null)
			return null;

		if (clientsById.get(serverId) == null)
			return null;

		if (((ModbusClient) (clientsById.get(serverId))).getTags() == null)
			return null;

		if (((ModbusClient) (clientsById.get(serverId))).getTags().containsKey(tagName) == true)
			return (Tag) ((ModbusClient) (clientsById.get(serverId))).getTags().get(tagName);
		
		return null;
	}
	
	public static void init() {
		
		Log.v("TeslaModbusSCADA", "Processor:Init");

		clientsById = new HashMap();
		clientItems = new ArrayList();
		tagsByName = new HashMap();
		pollingTags = new ArrayList();
	}
	
	/**
	 * Builds event objects from rows with the given server id and event 1. Types 1, 2 and 3 select
	 * the bool, value and analog objects, and other types are skipped. Each object reads its own
	 * settings from the cursor before it is appended to clientItems.
	 */
	private static void loadClientItems(Context Ctx, long serverId) {

		DataObject clientItem = null;

		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByServeIdAndEvent "
				+ Long.toString(serverId) + " " + Long.toString(1L));
		String[] selectionArgs = { Long.toString(serverId), Long.toString(1L) };
		Cursor itemCursor = Ctx.getContentResolver().query(TagColumns.CONTENT_URI, null,
				"serverid=? AND event=?", selectionArgs, null);

		itemCursor.moveToFirst();

		while (itemCursor.isAfterLast() == false) {

			int itemType = itemCursor.getInt(itemCursor.getColumnIndex("type"));
			
			switch (itemType) {
			
				case 1 :
				
					clientItem = new BoolEventObject();
					break;
				
				case 2 :
				
					clientItem = new ValueEventObject();
					break;
				
				case 3 :
				
					clientItem = new AnalogEventObject();
					break;

				default :

					clientItem = null;
					break;
			}
			
			if (clientItem != null) {
				
				clientItem.loadFromCursor(Ctx, itemCursor);
				
				clientItems.add(clientItem);
			}

			itemCursor.moveToNext();
		}

		itemCursor.close();

		return;
	}
	
	/**
	 * Returns true only when every display row yielded a connected client, so zero displays count
	 * as success. Local tags load whether or not any connection succeeded.
	 */
	public static boolean connectAll(Context Ctx) {
		
		int totalServerCount = 0;
		int validServerCount = 0;
		
		Log.v("TeslaModbusSCADA", "Processor:ConnectAllUsedClients");

		// Disconnecting first empties every collection and cancels any earlier poll timer, so a
		// reconnect does not duplicate tags, items or timers.
		disconnectAll(Ctx);

		Cursor displayCursor = DisplayHelper.getAllDisplays(Ctx);
		displayCursor.moveToFirst();

		while (displayCursor.isAfterLast() == false) {
			
			long newServerId = displayCursor.getLong(displayCursor.getColumnIndex("_id"));

			ModbusClient newModbusClient = new ModbusClient(Ctx, Long.valueOf(newServerId));

			// Only connected clients are registered, so getTag and the write methods find nothing
			// for a server that failed to connect, and its items are never loaded.
			if (newModbusClient.connect(Ctx) == true) {
				
				clientsById.put(newServerId, newModbusClient);

				loadClientItems(Ctx, newServerId);
				
				newModbusClient.startPolling();
				
				validServerCount++;
			}
			
			totalServerCount++;

			displayCursor.moveToNext();
		}
		
		displayCursor.close();
		
		// load internal tags and start a poll timer for sampled tags
		Cursor tagCursor;
		DbTag clientItem_use;
		
		long tagType = DbTag.tagType;
		Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByServeIdAndType "
				+ Long.toString(0L) + " " + Long.toString(tagType));
		// Local tags are rows with server id 0 and type DbTag.tagType.
		String[] tagSelectionArgs = { Long.toString(0L), Long.toString(tagType) };
		tagCursor = Ctx.getContentResolver().query(TagColumns.CONTENT_URI, null,
				"serverid=? AND type=?", tagSelectionArgs, null);

		tagCursor.moveToFirst();

		while (tagCursor.isAfterLast() == false) {
			
			clientItem_use = new DbTag();
			
			clientItem_use.loadFromCursor(tagCursor);
			
			// add internal tag 
			tagsByName.put(clientItem_use.getName(),clientItem_use);
			
			// Subscription id 1 is the only value for which Tag.setSubscriptionId creates sample
			// lists, so only these tags are given to PollTask2.
			if(clientItem_use.getSubscriptionId() == 1)
				pollingTags.add(clientItem_use);
			
			tagCursor.moveToNext();
		}
		
		tagCursor.close();
		
		// The timer runs PollTask2 at once and then every ProjectSettings.getTimeInterval() ms.
		// Each tag still keeps samples only at its own rate, but trend views are notified on every
		// tick.
		if(pollingTags.isEmpty() == false){
			pollTimer = new Timer();
	        pollTimer.schedule(new PollTask2(), 0L, ProjectSettings.getTimeInterval());
		}

		loadClientItems(Ctx, 0L);
		
		if (totalServerCount == validServerCount) {
			
			return true;
		}
		else {
		
			return false;
		}
	}


	/**
	 * Returns true without writing when the new string equals the current one. For example,
	 * writing "5" to a tag showing "5" does nothing, while "5.0" differs and is written.
	 */
	public static boolean writeValue(Tag tage, String value) {

		Log.v("TeslaModbusSCADA", "Processor:Write ");

		if (tage == null) {

			return false;
		} else if (value == null) {

			return false;
		}

		Log.v("TeslaModbusSCADA", "Processor:Write " + " Server=" + tage.getServerId() 
				       + " OldValue=" + tage.getValue() + " WriteValue=" + value);
		
		if(tage.getValue().equals(value) == true)
			return true;
		
		// Server id 0 means a local DbTag, handled entirely by DbTag.writeValue, which may forward
		// the write to its linked source tag.
		if(tage.getServerId() == 0){
			Log.v("TeslaModbusSCADA", "Processor:Write " + ((DbTag) tage).getName() + " " + value);
			
			((DbTag) tage).writeValue(value);
			
			return true;
		}
		
		long tageServerId = tage.getServerId();
		DataPointer tageAddress = ((TagData)tage).getAddress();

		if (tageAddress == null) {
			
			return false;
		}

		Log.v("TeslaModbusSCADA", "Write " + tageServerId + TagData.formatAddress(tageAddress) + " " + value);

		// Writes to point types 2 and 4 are refused before the client is looked up.
		if ((tageAddress.getArea().getPointType() == 4) || 
			(tageAddress.getArea().getPointType() == 2)) {

			Log.e("TeslaModbusSCADA", "Processor:invalid registerrange");

			return false;
		}

		ModbusClient currentClient = (ModbusClient) clientsById.get(tageServerId);
		if (currentClient == null) {

			return false;
		}
		
		Object writeOut;

		// Data type 1 is written as a boolean, where any string other than "true", in any letter
		// case, becomes false. Other types must parse as a double, or the write fails.
		if (tageAddress.getDataType() == 1) {

			writeOut = Boolean.parseBoolean(value);

		} else {

			try {

				writeOut = Double.parseDouble(value);

			} catch (NumberFormatException e1) {

				Log.e("TeslaModbusSCADA", tage + e1.getMessage());
				return false;

			}
		}

		// The local value and listeners change before the client is called, so the shown value
		// updates even when addWriteValue returns false.
		tage.setValue(value);
		tage.notifyListeners();
		
		return currentClient.addWriteValue(tageAddress, writeOut);
	}
	
	/**
	 * Packs a string into consecutive registers starting at the tag's offset, with one
	 * addWriteValue per register and zeros after the string ends. length is the character count.
	 * byteOrder 1 puts two characters in each register, the first in the high byte; any other
	 * byteOrder puts one character per register.
	 */
	public static boolean writeString(Tag tage, String value, int length, int byteOrder) {

		Log.v("TeslaModbusSCADA", "Processor:WriteString");

		if (tage == null) {

			return false;
		}

		long tageServerId = tage.getServerId();
		
		if(tageServerId == 0)
			return false;
		
		DataPointer tageAddress = ((TagData)tage).getAddress();

		if (tageAddress == null) {
			
			return false;
		}

		Log.v("TeslaModbusSCADA", "WriteString " + tageServerId + " " + value + " " + length);

		ModbusClient currentClient = (ModbusClient) clientsById.get(tageServerId);
		if (currentClient == null) {

			return false;
		}

		// First, check format
		int itemRegAddress = tageAddress.getOffset();
		DataArea regType = tageAddress.getArea();
		int tageType = tageAddress.getDataType();

		// Point types 1, 2 and 4 are refused here, and data type 1 is refused below.
		if (regType.getPointType() == 1 ||
			regType.getPointType() == 2 || // write restricted
			regType.getPointType() == 4) { // write restricted

			return false;
		}

		if (tageType != 1) {

			int iter = itemRegAddress; // register index

			if(byteOrder == 1) {
			// Pack length
				 length = (int) Math.ceil((double)length / 2.0);
			}
			
			int ascValue = 0;
			int charIndx = 0;

			while (iter < itemRegAddress+length) {

				// Assemble new registerrange
				DataPointer newAddress = new DataPointer(regType, iter, tageType);

				// Pack string into registerrange
				try {

					if (charIndx < value.length()){
						
						if(byteOrder != 1){
							
							ascValue = (int) value.charAt(charIndx);
							
						}else{
							    
								ascValue = (int) value.charAt(charIndx) * 256;
								// The index advances here for the low byte and again below, so
								// each register uses two characters.
								charIndx++;
								if (charIndx < value.length())
									ascValue += (int) value.charAt(charIndx);
						}
						
					}
					else {

						ascValue = 0;
					}

					// Buffer write
					currentClient.addWriteValue(newAddress, ascValue);

					// Increase value, index
					charIndx++;

					// Increase address
					iter++;
				}
				catch (java.lang.StringIndexOutOfBoundsException e2) {

					Log.e("TeslaModbusSCADA", "Processor:" + e2.toString());
					
					return false;
				}
			}
		}
		else {

			return false;
		}

		return true;
	}
	
	/**
	 * The list is created on demand, so callers get a list rather than null even before init.
	 */
	public static List getClientItems() {
		
		if (clientItems == null) {
			
			clientItems = new ArrayList();
		}
		
		return clientItems;
	}
	
	/**
	 * Disconnects every client in the map, then empties all collections
	 * and cancels the sample timer. Returns early with state untouched when there is no display
	 * cursor.
	 */
	public static void disconnectAll(Context Ctx) {
		
		Cursor displayCursor = DisplayHelper.getAllDisplays(Ctx);

		if (displayCursor == null) {
		
			return;
		}

		if (clientsById != null) {
			
			for (Object client : clientsById.values()) {
				
				((ModbusClient) client).requestDisconnect();
			}

			clientsById.clear();
		}
		
		displayCursor.close();
		
		// Each event object's saveValue runs before clientItems is emptied.
		for (DataObject nextClientItem : (List<DataObject>) clientItems) {
		
			nextClientItem.saveValue(Ctx);
		}

		if (clientItems != null) {
			
			clientItems.clear();
		}

		if (tagsByName != null) {
			
			tagsByName.clear();
		}
		
		if (pollingTags != null) {
			
			pollingTags.clear();
		}
		
		// The timer is cancelled but stays referenced; connectAll creates a new one whenever there
		// are polled tags.
		if (pollTimer!= null){
			  pollTimer.cancel();
		 }
		
	}
}
