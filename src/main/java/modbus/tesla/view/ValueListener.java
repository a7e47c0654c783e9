/*
 * Callback that DataObject.publish invokes on each added listener.
 */
package modbus.tesla.view;

public abstract interface ValueListener
{
	public abstract void onValueChanged();
}
