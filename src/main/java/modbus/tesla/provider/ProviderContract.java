/*
 * An empty final class with only a public no-argument constructor.
 */
package modbus.tesla.provider;

public final class ProviderContract {

  public ProviderContract() {
	}
}
