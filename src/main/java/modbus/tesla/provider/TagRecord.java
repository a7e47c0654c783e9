/*
 * TagRecord is the in-memory form of one tags row. TagHelper.valuesFromTag copies its getters into
 * ContentValues under the column names, mapping extraTags to res2. insertTag and updateTag send
 * those values to the tags URI. The id field is never put into those values; updateTag uses it
 * only to build the record URI. Its strings start empty rather than null, so a freshly built
 * record inserts empty text.
 */
package modbus.tesla.provider;

import java.util.ArrayList;
import java.util.List;

public final class TagRecord {

	// Object fields
	private long id;
	/**
	 * Stored in the serverid column.
	 */
	private long serverId;

	/**
	 * getCursorByObjectIdAndTagName matches this value together with objectId.
	 */
	private String name;
	/**
	 * getCursorByType selects only rows whose type equals 100, sorted by name.
	 */
	private long type;

	/**
	 * Copying, deleting and swapping tags between objects in TagHelper all select rows on this
	 * column.
	 */
	private long objectId;
	private String value;
	private long handle;
	private String nodeId;
	private String typeId;
	
	/**
	 * Kept as a long, but the tags schema declares subscriptionid TEXT, and valuesFromCursor reads
	 * it back with getLong.
	 */
	private long subscriptionId;

	private long tagMax;
	private long tagMin;
	private long hihi;
	private long lolo;
	private long res1;
	/**
	 * Written to the res2 column by valuesFromTag.
	 */
	private String extraTags;
	/**
	 * getCursorByEvent selects rows whose event equals 1.
	 */
	private long event;

	private List linkedTags = null;

	public long getServerId() {
		return this.serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getType() {
		return this.type;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public long getObjectId() {
		return this.objectId;
	}

	public void setHandle(long handle) {
		this.handle = handle;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getValue() {
		return this.value;
	}

	public void setSubscriptionId(long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public void setExtraTags(String extraTags) {
		this.extraTags = extraTags;		
	}

	public long getHandle() {
		return this.handle;
	}

	public void setTagMax(long tagMax) {
		this.tagMax = tagMax;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setTagMin(long tagMin) {
		this.tagMin = tagMin;
	}

	public String getTypeId() {
		return typeId;
	}

	/**
	 * Picks the row that updateTag overwrites; a value of 0 targets the URI ending in /0.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public long getSubscriptionId() {
		return subscriptionId;
	}

	public void setEvent(long event) {
		// Set event
		this.event = event;
	}

	public long getTagMax() {
		return this.tagMax;
	}

	public void setHihi(long hihi) {
		this.hihi = hihi;
	}
	
	public long getTagMin() {
		return this.tagMin;
	}

	public void setLolo(long lolo) {
		this.lolo = lolo;
	}
	
	public long getId() {
		return this.id;
	}

	public void setRes1(long res1) {
		this.res1 = res1;
	}
	
	public long getEvent() {
		return this.event;		
	}

	public long getHihi() {
		return this.hihi;		
	}

	public long getLolo() {
		return this.lolo;		
	}
	
	public long getRes1() {
		return this.res1;		
	}

	public String getExtraTags() {
		return this.extraTags;		
	}
		
	public TagRecord() {
		// Initialize fields
		this.id = 0;
		this.serverId = 0;
		this.name = "";
		this.type = 0;
		this.objectId = 0;
		this.value = "";
		this.handle = 0;
		this.nodeId = "";
		this.typeId = "";
		this.subscriptionId = 0;
		this.tagMax = 0;
		this.tagMin = 0;
		this.hihi = 0;
		this.lolo = 0;
		this.res1 = 0;
		this.event = 0;
		linkedTags = new ArrayList();
	}
		
}
