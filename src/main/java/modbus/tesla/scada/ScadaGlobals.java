/*
 * Process-wide static state: the last screen and event ids start at -1, and both history lists
 * start empty.
 */
package modbus.tesla.scada;

import java.util.ArrayList;

public final class ScadaGlobals {
	
	public static long lastScreenId=-1;
	
	public static ArrayList screenHistory = new ArrayList();
	
	public static long lastEventId=-1;
	public static ArrayList eventHistory = new ArrayList();
	

}
