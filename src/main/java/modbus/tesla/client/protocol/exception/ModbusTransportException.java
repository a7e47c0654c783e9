package modbus.tesla.client.protocol.exception;

/**
 * A request got no usable answer: the link broke or could not be opened, the answer did not come
 * within the time-out, or its frame was damaged (length, CRC, transaction or slave mismatch).
 */
public class ModbusTransportException extends Exception {
    public ModbusTransportException(String message) {
        super(message);
    }

    public ModbusTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
