/*
 * Frames each PDU for Modbus/TCP with an MBAP header, or as RTU with CRC when configure() found
 * the policy flag set in the config. The encapsulated flag is false until configure() runs, so
 * MBAP framing is the default. The base request() calls exchange with the socket streams already
 * open. Each MBAP request gets the next 16-bit transaction id, and the answer must echo that id
 * and the unit id.
 */
package modbus.tesla.client.protocol.transport.tcp;

import com.selvora.RingBuffer;

import java.io.DataInputStream;
import java.io.IOException;

import modbus.tesla.client.protocol.ModbusMaster;
import modbus.tesla.client.protocol.exception.ModbusTransportException;
import modbus.tesla.client.protocol.transport.ModbusConfig;
import modbus.tesla.client.protocol.transport.RtuFrame;

/**
 * Modbus/TCP master: MBAP header (transaction id, protocol 0, length, unit id) before each PDU.
 * With the config's policy flag ("encap") it sends RTU frames with CRC in the TCP stream instead.
 */
public class TcpModbusMaster extends ModbusMaster {
    private final RingBuffer buffer = new RingBuffer();
    private boolean encapsulated;
    private int transactionId;

    public TcpModbusMaster(ModbusConfig config) {
        super(config);
    }

    @Override
    public void configure() {
        super.configure();
        encapsulated = config.getPolicyFlag();
    }

    @Override
    protected byte[] exchange(int slaveId, byte[] pdu) throws IOException, ModbusTransportException {
        if (encapsulated)
            return RtuFrame.exchange(in, out, buffer, slaveId, pdu);
        // The id wraps to 0 after 65535.
        int id = transactionId = (transactionId + 1) & 0xFFFF;
        byte[] adu = new byte[7 + pdu.length];
        adu[0] = (byte) (id >> 8);
        adu[1] = (byte) id;
        // The MBAP length counts the unit id plus the PDU, so a 5-byte read PDU gives 6.
        adu[4] = (byte) ((pdu.length + 1) >> 8);
        adu[5] = (byte) (pdu.length + 1);
        adu[6] = (byte) slaveId;
        System.arraycopy(pdu, 0, adu, 7, pdu.length);
        out.write(adu);
        out.flush();
        DataInputStream input = new DataInputStream(in);
        byte[] header = new byte[7];
        input.readFully(header);
        int length = ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
        // The protocol id must be 0. A length of 2 to 254 leaves a 1- to 253-byte PDU after the
        // unit id.
        if (header[2] != 0 || header[3] != 0 || length < 2 || length > 254)
            throw new ModbusTransportException("Bad MBAP header");
        byte[] answer = new byte[length - 1];
        input.readFully(answer);
        // A stale answer to an earlier transaction fails here, and request() then closes the
        // socket.
        if ((((header[0] & 0xFF) << 8) | (header[1] & 0xFF)) != id || (header[6] & 0xFF) != slaveId)
            throw new ModbusTransportException("Answer does not match transaction " + id + ", unit " + slaveId);
        return answer;
    }
}
