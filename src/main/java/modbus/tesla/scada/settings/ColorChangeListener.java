/*
 * Callback through which ColorDialog reports the chosen color as alpha, red, green and blue
 * channel values, in that order.
 */
package modbus.tesla.scada.settings;

public interface ColorChangeListener
{
	void onColorChanged(int alpha, int red, int green, int blue);
}
