/*
 * TagValueRecord is the in-memory form of one tagvalue row. TagValueHelper copies tagId, tagValue,
 * valueText and res2 into ContentValues, and updateTagValue finds the row to overwrite by tagId
 * plus tagValue. Its strings start empty and tagId starts at zero.
 */
package modbus.tesla.provider;

public final class TagValueRecord {

	// TagValue fields
	private long tagId;
	private String tagValue;
	private String valueText;
	private String res2;

	public long getTagId() {
		return this.tagId;
	}
	
	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	public String getTagValue() {
		return this.tagValue;
	}

	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	public String getValueText() {
		return this.valueText;
	}

	public void setRes2(String res2) {
		this.res2 = res2;
	}
	
	public String getRes2() {
		return this.res2;
	}

	public TagValueRecord() {
		tagId = 0;
		tagValue = "";
		valueText = "";
		res2 = "";
	}

}
