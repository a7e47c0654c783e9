/*
 * Exercises the Modbus master below the app, against sockets the test controls. fakeDevice records
 * each raw request and answers it with a function of the request bytes, which lets the tests
 * assert exact MBAP and RTU frames and feed back a damaged CRC. Other tests use ModbusStandIn or a
 * socket that never answers to reach the exception-response, time-out and refused-connection
 * paths. The last test checks how ModbusReadBatch groups locators into requests and decodes their
 * values. master() always calls setTimeout, configure and init in that order before returning.
 */
package modbus.tesla.client.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import modbus.tesla.client.protocol.exception.ModbusConnectException;
import modbus.tesla.client.protocol.exception.ModbusErrorResponseException;
import modbus.tesla.client.protocol.exception.ModbusTransportException;
import modbus.tesla.client.protocol.transport.ModbusConfig;
import modbus.tesla.client.protocol.transport.RtuFrame;
import modbus.tesla.client.protocol.transport.serial.SerialModbusMaster;
import modbus.tesla.client.protocol.transport.tcp.TcpModbusMaster;

import org.junit.Test;

import com.selvora.RingBuffer;

import modbus.tesla.client.ModbusJobsTest;
import modbus.tesla.stubs.ModbusStandIn;

/** The Modbus master's framing, CRC, exception responses, time-outs and batch reads. */
public class ModbusProtocolTest {

    /**
     * The port goes through ModbusConfig.setMode, and the 300 ms time-out keeps the silent-device
     * case short. configure and init run here, so a refused connection is raised by this helper.
     */
    private static ModbusMaster master(boolean tcp, int port) throws ModbusConnectException {
        ModbusConfig config = new ModbusConfig();
        config.setUrl("127.0.0.1");
        config.setMode(port);
        ModbusMaster master = tcp ? new TcpModbusMaster(config) : new SerialModbusMaster(config);
        master.setTimeout(300);
        master.configure();
        master.init();
        return master;
    }

    /** A device that records each request and answers it with reply(request). */
    private static ServerSocket fakeDevice(List<byte[]> requests, Function<byte[], byte[]> reply) throws Exception {
        // Port 0 lets the system choose the port, which the caller reads back with getLocalPort.
        ServerSocket server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[300];
                // Each read is treated as one whole request, and the loop ends when the master
                // closes the connection.
                for (int n; (n = in.read(buf)) > 0; ) {
                    byte[] request = Arrays.copyOf(buf, n);
                    requests.add(request);
                    s.getOutputStream().write(reply.apply(request));
                }
            } catch (Exception e) {
                // connection closed by the test
            }
        });
        // A daemon thread cannot keep the JVM alive if a test leaves the socket open.
        t.setDaemon(true);
        t.start();
        return server;
    }


    /**
     * Narrows each int to a byte, so values such as 0x84 can be written without casts.
     */
    private static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            r[i] = (byte) b[i];
        return r;
    }

    @Test
    public void mbapFramesAndWriteFunctions6And16() throws Exception {
        List<byte[]> requests = new ArrayList<>();
        // the answer of functions 6 and 16 repeats the request's first bytes
        ServerSocket device = fakeDevice(requests, r -> {
            // Echoes the first 12 request bytes with the MBAP length byte set to 6. Unit,
            // function, address and the next two bytes make six bytes, which fits both a function
            // 6 and a function 16 answer.
            byte[] a = Arrays.copyOf(r, 12);
            a[5] = 6;
            return a;
        });
        ModbusMaster master = master(true, device.getLocalPort());
        // The same pointer is written twice: once with WRITE_SINGLE_REGISTER and once with 0,
        // which sends function 16.
        master.setValue(new DataPointer(1, 3, 10, 2), 4660.0, ModbusMaster.WRITE_SINGLE_REGISTER);
        master.setValue(new DataPointer(1, 3, 10, 2), 4660.0, 0);
        // Transaction id 1, protocol 0, length 6, unit 1, function 6, address 10 and the value
        // 4660 = 0x1234.
        assertArrayEquals(bytes(0, 1, 0, 0, 0, 6, 1, 6, 0, 10, 0x12, 0x34), requests.get(0));
        // Transaction id 2 and length 9: unit, function 16, address 10, quantity 1, byte count 2
        // and the value.
        assertArrayEquals(bytes(0, 2, 0, 0, 0, 9, 1, 16, 0, 10, 0, 1, 2, 0x12, 0x34), requests.get(1));
        master.destroy();
        device.close();
    }

    @Test
    public void rtuFramesCarryCrcAndADamagedAnswerIsATransportError() throws Exception {
        // The last two bytes are the CRC-16 of the first six, low byte first.
        assertArrayEquals(bytes(1, 3, 0, 0, 0, 1, 0x84, 0x0A), RtuFrame.encode(1, bytes(3, 0, 0, 0, 1)));
        List<byte[]> requests = new ArrayList<>();
        // The first request gets a correctly encoded answer. Later requests get the same PDU with
        // two zero bytes where the CRC belongs.
        ServerSocket device = fakeDevice(requests, r -> requests.size() == 1
                ? RtuFrame.encode(1, bytes(3, 2, 0x01, 0x02))
                : bytes(1, 3, 2, 0x01, 0x02, 0, 0));
        ModbusMaster master = master(false, device.getLocalPort());
        // The two data bytes 0x01, 0x02 read as 258. The request shows that the pointer reads one
        // register at address 0 with function 3.
        assertEquals(258, master.getValue(new DataPointer(1, 3, 0, 2)));
        assertArrayEquals(RtuFrame.encode(1, bytes(3, 0, 0, 0, 1)), requests.get(0));
        try {
            master.getValue(new DataPointer(1, 3, 0, 2));
            fail();
        } catch (ModbusTransportException e) {
            assertEquals("CRC error", e.getMessage());
        }
        device.close();

        // the frame buffer's mark still finds its bytes after the wrapped store grows
        RingBuffer buffer = new RingBuffer(bytes(1, 2, 3, 4), 4);
        // Two takes leave 3 and 4 unread, and putting 5 and 6 wraps into the freed slots. The put
        // after the mark then needs more room than the store has.
        buffer.take();
        buffer.take();
        buffer.putBytes(bytes(5, 6));
        buffer.mark();
        buffer.put((byte) 7);
        buffer.reset();
        assertArrayEquals(bytes(3, 4, 5, 6), buffer.toArray());
    }

    @Test
    public void exceptionResponseTimeOutAndRefusedConnection() throws Exception {
        // The third port stays unbound and is used later for the refused connection.
        int[] ports = ModbusJobsTest.freePorts(3);
        ModbusStandIn standIn = new ModbusStandIn(ports[0], ports[1]);
        standIn.start();
        try {
            ModbusMaster master = master(true, standIn.getPort());
            master.getValue(new DataPointer(1, 3, 500, 2));
            fail();
        } catch (ModbusErrorResponseException e) {
            // Offset 500 lies outside the device's registers, so it answers function 3 with
            // exception code 2.
            assertEquals("Exception response: function 3, code 2", e.getMessage());
        } finally {
            standIn.stop();
        }
        // The server socket accepts the connection at the system level but never replies, so the
        // read runs into the 300 ms time-out.
        try (ServerSocket silent = new ServerSocket(0)) {
            ModbusMaster master = master(true, silent.getLocalPort());
            master.getValue(new DataPointer(1, 3, 0, 2));
            fail();
        } catch (ModbusTransportException e) {
            assertTrue(e.getCause() instanceof java.net.SocketTimeoutException);
        }
        try {
            // Nothing listens on ports[2], so init fails and the cause is a ConnectException.
            master(true, ports[2]);
            fail();
        } catch (ModbusConnectException e) {
            assertTrue(e.getCause() instanceof java.net.ConnectException);
        }
    }

    @Test
    public void batchReadsSpanGapsUnlessContiguousRequestsAreAsked() throws Exception {
        ModbusReadBatch batch = new ModbusReadBatch();
        // Holding registers 0, 1 and 6 plus coil 3. Without contiguous requests there are two
        // requests, one per point type, which read across the gap between the registers.
        batch.addLocator("a", new DataPointer(1, 3, 0, 2));
        batch.addLocator("b", new DataPointer(1, 3, 1, 8));
        batch.addLocator("c", new DataPointer(1, 3, 6, 1, (byte) 0));
        batch.addLocator("d", new DataPointer(1, 1, 3, 1));
        assertEquals(2, batch.buildRequests().size());

        int[] ports = ModbusJobsTest.freePorts(2);
        ModbusStandIn standIn = new ModbusStandIn(ports[0], ports[1]);
        // Register 2 is left at 0, so "b" reads 0x4148 followed by 0x0000, the IEEE 754 float
        // 12.5.
        standIn.getImage().getRegister(0).setValue(7);
        standIn.getImage().getRegister(1).setValue(0x4148);
        standIn.getImage().getRegister(6).setValue(1);
        standIn.start();
        try {
            ModbusMaster master = master(false, standIn.getRtuPort());
            // With contiguous requests the gap between registers 2 and 6 splits the holding
            // registers, which gives three requests.
            batch.enableContiguousRequests();
            assertEquals(3, batch.buildRequests().size());
            ModbusBatchResult result = master.send(batch);
            assertEquals(7, result.getValue("a"));
            assertEquals(12.5f, result.getValue("b"));
            // Register 6 holds 1, so bit 0 of "c" reads true; coil 3 was never set, so "d" reads
            // false.
            assertEquals(true, result.getValue("c"));
            assertEquals(false, result.getValue("d"));
        } finally {
            standIn.stop();
        }
    }
}
