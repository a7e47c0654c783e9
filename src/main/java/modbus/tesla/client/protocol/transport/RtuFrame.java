package modbus.tesla.client.protocol.transport;

import com.selvora.RingBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import modbus.tesla.client.protocol.exception.ModbusTransportException;

/**
 * Modbus RTU framing: slave id, PDU, CRC-16 (polynomial 0xA001, low byte first). Answers are cut
 * out of the byte stream with a RingBuffer, since their length shows only in their first bytes.
 */
public final class RtuFrame {
    private RtuFrame() {
    }

    public static int crc(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    public static byte[] encode(int slaveId, byte[] pdu) {
        byte[] frame = new byte[pdu.length + 3];
        frame[0] = (byte) slaveId;
        System.arraycopy(pdu, 0, frame, 1, pdu.length);
        int crc = crc(frame, 0, pdu.length + 1);
        frame[pdu.length + 1] = (byte) crc;
        frame[pdu.length + 2] = (byte) (crc >> 8);
        return frame;
    }

    /** Length of the whole answer frame starting in the buffer, or -1 while too few bytes are in. */
    private static int frameLength(RingBuffer buffer) throws ModbusTransportException {
        if (buffer.size() < 3)
            return -1;
        buffer.mark();
        buffer.take();
        int function = buffer.take() & 0xFF;
        int third = buffer.take() & 0xFF;
        buffer.reset();
        if ((function & 0x80) != 0)
            return 5;
        switch (function) {
            case 1: case 2: case 3: case 4:
                return 5 + third;
            case 5: case 6: case 15: case 16:
                return 8;
            default:
                throw new ModbusTransportException("Unknown function " + function + " in answer");
        }
    }

    /** Sends the request frame and returns the PDU of the answer (CRC and slave id checked). */
    public static byte[] exchange(InputStream in, OutputStream out, RingBuffer buffer, int slaveId, byte[] pdu)
            throws IOException, ModbusTransportException {
        buffer.clear();
        out.write(encode(slaveId, pdu));
        out.flush();
        byte[] chunk = new byte[256];
        int length;
        while ((length = frameLength(buffer)) < 0 || buffer.size() < length) {
            int n = in.read(chunk);
            if (n < 0)
                throw new EOFException("Connection closed");
            buffer.putRange(chunk, 0, n);
        }
        byte[] frame = new byte[length];
        buffer.readBytes(frame);
        int crc = crc(frame, 0, length - 2);
        if ((frame[length - 2] & 0xFF) != (crc & 0xFF) || (frame[length - 1] & 0xFF) != (crc >> 8))
            throw new ModbusTransportException("CRC error");
        if ((frame[0] & 0xFF) != slaveId)
            throw new ModbusTransportException("Answer from slave " + (frame[0] & 0xFF) + " for " + slaveId);
        byte[] answer = new byte[length - 3];
        System.arraycopy(frame, 1, answer, 0, answer.length);
        return answer;
    }
}
