package modbus.tesla.client.protocol.exception;

/**
 * The device answered with a Modbus exception response (function code with bit 7 set). The
 * exception code tells why, e.g. 1 illegal function, 2 illegal data address, 3 illegal data value.
 */
public class ModbusErrorResponseException extends Exception {
    public ModbusErrorResponseException(int functionCode, int exceptionCode) {
        super("Exception response: function " + functionCode + ", code " + exceptionCode);
    }
}
