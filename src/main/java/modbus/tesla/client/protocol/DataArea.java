package modbus.tesla.client.protocol;

/**
 * Slave id and point type of a Modbus address. Point types: 1 coil status, 2 input status
 * (discrete inputs), 3 holding registers, 4 input registers. 2 and 4 are read-only.
 */
public final class DataArea {
    public static final int COIL_STATUS = 1;
    public static final int INPUT_STATUS = 2;
    public static final int HOLDING_REGISTER = 3;
    public static final int INPUT_REGISTER = 4;

    private final int slaveId;
    private final int pointType;

    public DataArea(int slaveId, int pointType) {
        if (slaveId < 0 || slaveId > 247)
            throw new IllegalArgumentException("Invalid slave id " + slaveId);
        if (pointType < COIL_STATUS || pointType > INPUT_REGISTER)
            throw new IllegalArgumentException("Invalid point type " + pointType);
        this.slaveId = slaveId;
        this.pointType = pointType;
    }

    public int getSlaveId() {
        return slaveId;
    }

    public int getPointType() {
        return pointType;
    }

    /** True for coils and discrete inputs, which hold single bits. */
    public boolean isBinary() {
        return pointType == COIL_STATUS || pointType == INPUT_STATUS;
    }

    /** The read function code of this area: 1, 2, 3 or 4. */
    int getReadFunction() {
        return pointType == HOLDING_REGISTER ? 3 : pointType == INPUT_REGISTER ? 4 : pointType;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof DataArea) && ((DataArea) o).slaveId == slaveId && ((DataArea) o).pointType == pointType;
    }

    @Override
    public int hashCode() {
        return slaveId * 8 + pointType;
    }
}
