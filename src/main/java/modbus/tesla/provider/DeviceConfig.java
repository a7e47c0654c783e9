/*
 * DeviceConfig is a mutable holder of twelve fields with plain getters and setters; it does no
 * storage itself. Many extra accessor names map onto the same fields. Width and viewWidth use
 * pollInterval, height and viewHeight use retryInterval, and eleven color names split between
 * ipAddress and subnetMask. The delay field serves four names, description serves six, and name
 * also serves as flag. Writing through any one of these names changes what the others read.
 */
package modbus.tesla.provider;

public final class DeviceConfig {
	
	private long id;
	private long serverId;
	
	private int mode;
	private int policy;
	/**
	 * Stored as given, with no range check, and it starts at 0.
	 */
	private long timeout;
	
	/**
	 * Also read and written as flag.
	 */
	private String name;
	/**
	 * Also read and written through seven color accessor pairs, from getForeColor to getOnColor.
	 */
	private String ipAddress;
	/**
	 * Also read and written as backColor, colorA, colorOff and offColor.
	 */
	private String subnetMask;
	
	/**
	 * Also read and written as width and viewWidth.
	 */
	private long pollInterval;
	/**
	 * Also read and written as height and viewHeight.
	 */
	private long retryInterval;
	/**
	 * Also read and written as extraValue, angle, type and subType.
	 */
	private long delay;
	
	/**
	 * Also read and written as text, parameter, param, option, action and label.
	 */
	private String description;
	
	public long getServerId() {
		return this.serverId;
	}
	
	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public int getMode() {
		return this.mode;
	}

	public void setPolicy(int policy) {
		this.policy = policy;
	}
	
	public void setTimeout(long timeout) {
		this.timeout = timeout;		
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public int getPolicy() {
		return this.policy;
	}
	
	/**
	 * Zero or a negative value becomes 50. For example, setPollInterval(-5) stores 50, while
	 * setPollInterval(1) stores 1.
	 */
	public void setPollInterval(long pollInterval) {
		if (pollInterval > 0)
			this.pollInterval = pollInterval;
		else
			this.pollInterval = 50;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}
	
	public long getTimeout() {
		return this.timeout;
	}
	
	/**
	 * Applies the same rule as setPollInterval: setRetryInterval(0) stores 50.
	 */
	public void setRetryInterval(long retryInterval) {
		if (retryInterval > 0)
			this.retryInterval = retryInterval;
		else
			this.retryInterval = 50;		
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setDelay(long delay) {
		this.delay = delay;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getSubnetMask() {
		return this.subnetMask;
	}
	
	/**
	 * The constructor assigns the fields directly. As a result, pollInterval and retryInterval
	 * start at 0, not at the 50 their setters would substitute. ipAddress and subnetMask start
	 * with the same literal, so every color accessor returns it until one is set.
	 */
	public DeviceConfig() {
		this.id = 0;
		this.serverId = 0;
		this.mode = 0;
		this.policy = 0;
		this.timeout = 0;
		this.name = "";
		this.ipAddress = "255,255,255,255";
		this.subnetMask = "255,255,255,255";
		this.pollInterval = 0;
		this.retryInterval = 0;
		this.delay = 0;
		this.description = "";
	}

	public long getPollInterval() {
		return this.pollInterval;
	}

	public long getRetryInterval() {
		return this.retryInterval;
	}
	
	public long getDelay() {
		return this.delay;
	}
	
	public String getDescription() {
		return this.description;		
	}
	
	public long getId() {
		return this.id;
	}

	// The objects-table row under the names the settings forms use:
	// width/height, color, backgroundcolor, size and display, name.
	public long getWidth() { return this.pollInterval; }
	/**
	 * Writes pollInterval directly and skips the check in setPollInterval, so setWidth(0) leaves 0
	 * where setPollInterval(0) would give 50.
	 */
	public void setWidth(long width) { this.pollInterval = width; }
	public long getViewWidth() { return this.pollInterval; }
	public void setViewWidth(long width) { this.pollInterval = width; }
	public long getHeight() { return this.retryInterval; }
	/**
	 * Writes retryInterval directly with no check, so setHeight(-1) stores -1.
	 */
	public void setHeight(long height) { this.retryInterval = height; }
	public long getViewHeight() { return this.retryInterval; }
	public void setViewHeight(long height) { this.retryInterval = height; }
	/**
	 * The color accessors from here through setOnColor all share ipAddress; setting any one of
	 * them replaces the value of the rest.
	 */
	public String getForeColor() { return this.ipAddress; }
	public void setForeColor(String color) { this.ipAddress = color; }
	public String getFillColor() { return this.ipAddress; }
	public void setFillColor(String color) { this.ipAddress = color; }
	public String getColor() { return this.ipAddress; }
	public void setColor(String color) { this.ipAddress = color; }
	public String getTextColor() { return this.ipAddress; }
	public void setTextColor(String color) { this.ipAddress = color; }
	public String getColorB() { return this.ipAddress; }
	public void setColorB(String color) { this.ipAddress = color; }
	public String getColorOn() { return this.ipAddress; }
	public void setColorOn(String color) { this.ipAddress = color; }
	public String getOnColor() { return this.ipAddress; }
	public void setOnColor(String color) { this.ipAddress = color; }
	/**
	 * The accessors from here through setOffColor share subnetMask.
	 */
	public String getBackColor() { return this.subnetMask; }
	public void setBackColor(String color) { this.subnetMask = color; }
	public String getColorA() { return this.subnetMask; }
	public void setColorA(String color) { this.subnetMask = color; }
	public String getColorOff() { return this.subnetMask; }
	public void setColorOff(String color) { this.subnetMask = color; }
	public String getOffColor() { return this.subnetMask; }
	public void setOffColor(String color) { this.subnetMask = color; }
	/**
	 * Eight accessors share delay, so setAngle(90) makes getType() return 90 as well.
	 */
	public long getExtraValue() { return this.delay; }
	public void setExtraValue(long value) { this.delay = value; }
	public long getAngle() { return this.delay; }
	public void setAngle(long angle) { this.delay = angle; }
	public long getType() { return this.delay; }
	public void setType(long type) { this.delay = type; }
	public long getSubType() { return this.delay; }
	public void setSubType(long type) { this.delay = type; }
	public String getText() { return this.description; }
	public void setText(String text) { this.description = text; }
	public String getParameter() { return this.description; }
	public void setParameter(String parameter) { this.description = parameter; }
	public String getParam() { return this.description; }
	public void setParam(String parameter) { this.description = parameter; }
	public String getOption() { return this.description; }
	public void setOption(String option) { this.description = option; }
	public String getAction() { return this.description; }
	public void setAction(String action) { this.description = action; }
	public String getLabel() { return this.description; }
	public void setLabel(String label) { this.description = label; }
	public String getFlag() { return this.name; }
	public void setFlag(String flag) { this.name = flag; }

}
