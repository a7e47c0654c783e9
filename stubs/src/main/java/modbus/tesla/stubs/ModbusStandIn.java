/*
 * STAND-IN, not part of the app: a small Modbus device for tests and manual runs of the Tags and
 * Display screens. It holds 100 coils, 100 discrete inputs, 100 input registers and 100 holding
 * registers in memory (slave id 1, j2mod's SimpleProcessImage) and answers reads and writes on
 * 127.0.0.1: Modbus/TCP (MBAP) on the first port given and Modbus RTU frames (with CRC) over TCP on
 * the second (default: the next port), both served by j2mod's TCP slave (com.ghgande:j2mod:3.2.1).
 *
 * Start:  java -cp <test classes + j2mod + slf4j> modbus.tesla.stubs.ModbusStandIn 5020 [5021]
 * Then point a server row at 127.0.0.1:5020 (protocol Modbus TCP), or at 127.0.0.1:5021 with
 * protocol RTU or the "encap" box.
 */
package modbus.tesla.stubs;

import com.ghgande.j2mod.modbus.ModbusException;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalIn;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

import java.net.InetAddress;

public final class ModbusStandIn {
    public static final int SLAVE_ID = 1;
    public static final int SIZE = 100;

    private final int port;
    private final int rtuPort;
    private final SimpleProcessImage image = new SimpleProcessImage(SLAVE_ID);
    private ModbusSlave tcpSlave;
    private ModbusSlave rtuSlave;

    public ModbusStandIn(int port, int rtuPort) {
        this.port = port;
        this.rtuPort = rtuPort;
        for (int i = 0; i < SIZE; i++) {
            image.addDigitalOut(new SimpleDigitalOut(false));
            image.addDigitalIn(new SimpleDigitalIn(false));
            image.addInputRegister(new SimpleInputRegister(0));
            image.addRegister(new SimpleRegister(0));
        }
    }

    /** The device memory; tests set and check points through it. */
    public SimpleProcessImage getImage() {
        return image;
    }

    public int getPort() {
        return port;
    }

    public int getRtuPort() {
        return rtuPort;
    }

    public synchronized void start() throws ModbusException {
        tcpSlave = open(port, false);
        rtuSlave = open(rtuPort, true);
    }

    private ModbusSlave open(int p, boolean rtuOverTcp) throws ModbusException {
        ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), p, 5, rtuOverTcp);
        slave.addProcessImage(SLAVE_ID, image);
        slave.open();
        return slave;
    }

    /** Stops answering and closes the ports; start() opens them again with the same memory. */
    public synchronized void stop() {
        if (tcpSlave != null)
            ModbusSlaveFactory.close(tcpSlave);
        if (rtuSlave != null)
            ModbusSlaveFactory.close(rtuSlave);
        tcpSlave = null;
        rtuSlave = null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5020;
        int rtuPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        ModbusStandIn device = new ModbusStandIn(port, rtuPort);
        for (int i = 0; i < 10; i++) {
            device.image.getRegister(i).setValue(100 + i);
            ((SimpleInputRegister) device.image.getInputRegister(i)).setValue(200 + i);
            ((SimpleDigitalIn) device.image.getDigitalIn(i)).set(i % 2 == 0);
        }
        device.start();
        System.out.println("Modbus stand-in: TCP 127.0.0.1:" + port + ", RTU over TCP 127.0.0.1:" + rtuPort
                + ", slave " + SLAVE_ID + ". Ctrl+C stops it.");
        Thread.currentThread().join();
    }
}
