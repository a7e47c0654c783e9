/*
 * Callback through which a tag pushes value changes to its observers.
 */
package modbus.tesla.client;

public abstract interface TagListener {
	
	public abstract void update2();
}
