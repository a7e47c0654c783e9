/*
 * Mirrors a tag held in the local database, whose value can follow another tag found through
 * TagManager, and reformats that value to one of three handle types. loadFromCursor fills name,
 * subscription, sample rate, handle type and the optional source tag from one cursor row, and
 * seeds the value. When a listener is added, the DbTag also registers itself on the source tag, so
 * the source's update2 calls reach update2 here. update2 then reformats the source value through
 * applyValue and notifies this tag's own listeners. Its server id is never set and stays 0, which
 * is how TagManager.writeValue recognises it.
 */
package modbus.tesla.client;

import android.database.Cursor;
import android.util.Log;

public final class DbTag extends Tag implements TagListener {
	
	public static long tagType = 100;
	private String name;
	private TagData tag;
	private int handleType;
	
	/**
	 * Converts by handleType: 0 accepts only the exact strings "true" or "false"; 1 truncates a
	 * parsed double toward zero ("12.9" becomes "12", "-3.7" becomes "-3"); 2 re-renders the
	 * parsed double ("5" becomes "5.0"). Rejected input becomes "N/A". Listeners are notified for
	 * every handle type, including one that matches no branch.
	 */
	private void applyValue(String value) {
	
		if (handleType == 0) {
		
			if ((value.equals("true")) || (value.equals("false"))) {
				
				setValue(value);
			}
			else {
			
				setValue("N/A");
			}
		}

		if (handleType == 1) {
			
			try {
				
				// convert value
				Double doubleOut = Double.parseDouble(value);

				setValue(Long.toString((long) (double) doubleOut));
			}
			catch (NumberFormatException e) {
				
				Log.e("TeslaModbusSCADA", e.toString());
				
				setValue("N/A");
			}
		}

		if (handleType == 2) {
			
			try {
				
				// convert value
				Double doubleOut = Double.parseDouble(value);

				setValue(Double.toString(doubleOut));
				
			}
			catch (NumberFormatException e1) {
				
				Log.e("TeslaModbusSCADA", e1.toString());
				setValue("N/A");
			}
		}
		
		
		this.notifyListeners();
	}
	
	@Override
	public final void update2() {
		
		if (tag != null) {
		
			applyValue(tag.getValue());
		}
	}
	
	/**
	 * Subscription id is set before the rate check because only subscribed rows read the sample
	 * rate from column res2. A missing or non-numeric res2 leaves rate code 0, the 1000 ms period.
	 */
	public final void loadFromCursor(Cursor itemCursor) {
		
		// name
		int nameColumnIndex = itemCursor.getColumnIndex("name");
		this.name = itemCursor.getString(nameColumnIndex);
		
		// subscription id
		int SubscriptionIdColumnIndex = itemCursor.getColumnIndex("subscriptionid");
		this.setSubscriptionId(itemCursor.getLong(SubscriptionIdColumnIndex));
		
		if(this.getSubscriptionId() > 0){
			// periodic sample rate
            int wantSampleRate = 0;
			try {
				int rateColumnIndex = itemCursor.getColumnIndex("res2");
				wantSampleRate = Integer.parseInt(itemCursor.getString(rateColumnIndex));
			}
			catch (NumberFormatException e) {
	
				Log.e("TeslaModbusSCADA", "MultiTagSettingsAdapter: " + e.toString());
			}
			setRate((byte) wantSampleRate);
		}

		// handle Type (boolean, int, float)
		int handleTypeColumnIndex = itemCursor.getColumnIndex("handle");
		handleType = itemCursor.getInt(handleTypeColumnIndex);
		
		// tag reference
		int tagColumnIndex = itemCursor.getColumnIndex("nodeid");

		// A positive tagmax marks a linked row: tagmin holds the source server id and nodeid the
		// source tag name. A resolved source supplies the initial value and skips the defaults
		// below.
		if (itemCursor.getLong(itemCursor.getColumnIndex("tagmax")) > 0) {
			
			int tagServerColumnIndex = itemCursor.getColumnIndex("tagmin");
			long tagServer = itemCursor.getLong(tagServerColumnIndex);

			String MultiDevTagName = itemCursor.getString(tagColumnIndex);
			
			tag = (TagData) TagManager.getTag(tagServer, MultiDevTagName);
				
			if (tag != null) {
				
				setValue(tag.getValue());
				return;
			}
		}

		// Unlinked or unresolved tags start as "false" for type 0 and "N/A" for the numeric types.
		// Other handle types keep Tag's initial "N/A".
		if (handleType == 0) {
		
			setValue("false");
			
		}else if (handleType == 1) {

			setValue("N/A");
			
		}else if (handleType == 2) {
			
			setValue("N/A");
		}
	}
	
	/**
	 * A linked source is written first. The same string is then applied locally, so this tag's
	 * value and listeners update from the written string itself.
	 */
	public final void writeValue(String value){
		
		if(tag != null){
			
			TagManager.writeValue(tag, value);
		}
	
		applyValue(value);
	}
	
	@Override
	public final void addListener(TagListener l) {
		super.addListener(l);
		
		// Each added listener also re-reads the source value and re-registers this tag on the
		// source.
		if (tag != null) { 
			
			setValue(tag.getValue());
			tag.addListener(this);
		}
	}
	
	@Override
	public final void removeListener(TagListener l) {
		super.removeListener(l);
		
		if (tag != null) {
			
			tag.removeListener(this);
		}
	}
	
	public final String getName() {
		
		return this.name;
	}

}
