package modbus.tesla.client.protocol.exception;

/**
 * The master could not open its connection to the device (refused, unknown host, time-out).
 */
public class ModbusConnectException extends Exception {
    public ModbusConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
