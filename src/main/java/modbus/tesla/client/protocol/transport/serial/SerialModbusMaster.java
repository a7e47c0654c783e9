package modbus.tesla.client.protocol.transport.serial;

import com.selvora.RingBuffer;

import java.io.IOException;

import modbus.tesla.client.protocol.ModbusMaster;
import modbus.tesla.client.protocol.exception.ModbusTransportException;
import modbus.tesla.client.protocol.transport.ModbusConfig;
import modbus.tesla.client.protocol.transport.RtuFrame;

/**
 * Modbus RTU master for a serial line reached through a serial device server: RTU frames with
 * CRC over a TCP connection to the config's url and port.
 */
public class SerialModbusMaster extends ModbusMaster {
    private final RingBuffer buffer = new RingBuffer();

    public SerialModbusMaster(ModbusConfig config) {
        super(config);
    }

    @Override
    protected byte[] exchange(int slaveId, byte[] pdu) throws IOException, ModbusTransportException {
        return RtuFrame.exchange(in, out, buffer, slaveId, pdu);
    }
}
