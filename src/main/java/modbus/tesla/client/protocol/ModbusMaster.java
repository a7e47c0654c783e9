package modbus.tesla.client.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import modbus.tesla.client.protocol.exception.ModbusConnectException;
import modbus.tesla.client.protocol.exception.ModbusErrorResponseException;
import modbus.tesla.client.protocol.exception.ModbusTransportException;
import modbus.tesla.client.protocol.transport.ModbusConfig;

/**
 * Modbus master over a TCP connection to the host and port of a ModbusConfig. It builds the
 * request PDUs (functions 1-6, 15, 16), decodes answers and raises exception responses; the
 * subclasses frame the PDUs (MBAP or RTU). A broken link is opened again on the next request.
 */
public abstract class ModbusMaster {
    /** Writes a single register with function 6 instead of 16 (CreateServer's "function 6"). */
    public static final int WRITE_SINGLE_REGISTER = 2;

    protected final ModbusConfig config;
    protected String host;
    protected int port;
    protected int timeout = 500;
    private Socket socket;
    protected InputStream in;
    protected OutputStream out;

    protected ModbusMaster(ModbusConfig config) {
        this.config = config;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Takes host and port from the config. */
    public void configure() {
        host = config.getUrl();
        port = config.getMode();
    }

    public synchronized void init() throws ModbusConnectException {
        try {
            open();
        } catch (IOException e) {
            throw new ModbusConnectException("Cannot connect to " + host + ":" + port, e);
        }
    }

    public synchronized void destroy() {
        close();
    }

    private void open() throws IOException {
        close();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeout);
            s.setSoTimeout(timeout);
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        in = s.getInputStream();
        out = s.getOutputStream();
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        in = null;
        out = null;
    }

    /** Sends the PDU framed for the slave and returns the answer's PDU. */
    protected abstract byte[] exchange(int slaveId, byte[] pdu) throws IOException, ModbusTransportException;

    /** One request/answer; exception responses are raised, link faults close the socket. */
    synchronized byte[] request(int slaveId, byte[] pdu) throws ModbusTransportException, ModbusErrorResponseException {
        byte[] answer;
        try {
            if (socket == null)
                open();
            answer = exchange(slaveId, pdu);
        } catch (IOException e) {
            close();
            throw new ModbusTransportException(e.toString(), e);
        } catch (ModbusTransportException e) {
            close();
            throw e;
        }
        if ((answer[0] & 0xFF) == (pdu[0] | 0x80))
            throw new ModbusErrorResponseException(pdu[0], answer.length > 1 ? answer[1] & 0xFF : 0);
        if (answer[0] != pdu[0])
            throw new ModbusTransportException("Answer to function " + answer[0] + " for " + pdu[0]);
        return answer;
    }

    /** Reads count bits (values 0/1) or registers from start of the area. */
    int[] read(DataArea area, int start, int count) throws ModbusTransportException, ModbusErrorResponseException {
        byte[] answer = request(area.getSlaveId(), new byte[]{(byte) area.getReadFunction(),
                (byte) (start >> 8), (byte) start, (byte) (count >> 8), (byte) count});
        int bytes = answer.length > 1 ? answer[1] & 0xFF : -1;
        if (bytes != answer.length - 2 || bytes < (area.isBinary() ? (count + 7) / 8 : count * 2))
            throw new ModbusTransportException("Short answer: " + bytes + " bytes");
        int[] words = new int[count];
        for (int i = 0; i < count; i++)
            words[i] = area.isBinary() ? (answer[2 + i / 8] >> (i % 8)) & 1
                    : ((answer[2 + 2 * i] & 0xFF) << 8) | (answer[3 + 2 * i] & 0xFF);
        return words;
    }

    public Object getValue(DataPointer pointer) throws ModbusTransportException, ModbusErrorResponseException {
        return pointer.decode(read(pointer.getArea(), pointer.getOffset(), pointer.getLength()), 0);
    }

    /**
     * Writes a coil (function 5) or holding registers: function 16, or function 6 for one register
     * when writeFlags has WRITE_SINGLE_REGISTER. A bit of a holding register is read, changed and
     * written back. Discrete inputs and input registers are read-only.
     */
    public void setValue(DataPointer pointer, Object value, int writeFlags) throws ModbusTransportException, ModbusErrorResponseException {
        DataArea area = pointer.getArea();
        int offset = pointer.getOffset();
        boolean on = value instanceof Boolean ? (Boolean) value : ((Number) value).doubleValue() != 0;
        if (area.getPointType() == DataArea.COIL_STATUS) {
            request(area.getSlaveId(), new byte[]{5, (byte) (offset >> 8), (byte) offset, (byte) (on ? 0xFF : 0), 0});
            return;
        }
        if (area.getPointType() != DataArea.HOLDING_REGISTER)
            throw new IllegalArgumentException("Read-only point type " + area.getPointType());
        int[] words;
        if (pointer.getDataType() == 1) {
            words = read(area, offset, 1);
            words[0] = on ? words[0] | (1 << pointer.getBit()) : words[0] & ~(1 << pointer.getBit());
        } else {
            words = pointer.encode(value);
        }
        if (words.length == 1 && (writeFlags & WRITE_SINGLE_REGISTER) != 0) {
            request(area.getSlaveId(), new byte[]{6, (byte) (offset >> 8), (byte) offset, (byte) (words[0] >> 8), (byte) words[0]});
            return;
        }
        byte[] pdu = new byte[6 + 2 * words.length];
        pdu[0] = 16;
        pdu[1] = (byte) (offset >> 8);
        pdu[2] = (byte) offset;
        pdu[4] = (byte) words.length;
        pdu[5] = (byte) (2 * words.length);
        for (int i = 0; i < words.length; i++) {
            pdu[6 + 2 * i] = (byte) (words[i] >> 8);
            pdu[7 + 2 * i] = (byte) words[i];
        }
        request(area.getSlaveId(), pdu);
    }

    /** Reads all addresses of the batch; any failing request fails the whole batch. */
    public ModbusBatchResult send(ModbusReadBatch batch) throws ModbusTransportException, ModbusErrorResponseException {
        ModbusBatchResult result = new ModbusBatchResult();
        for (ModbusReadBatch.Request request : batch.buildRequests()) {
            int[] words = read(request.area, request.start, request.count);
            for (String key : request.keys) {
                DataPointer pointer = batch.getLocator(key);
                result.addResult(key, pointer.decode(words, pointer.getOffset() - request.start));
            }
        }
        return result;
    }
}
