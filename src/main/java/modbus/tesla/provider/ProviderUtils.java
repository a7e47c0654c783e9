/*
 * Declares an empty final class that has no members.
 */
package modbus.tesla.provider;

public final class ProviderUtils {
	

}
