package modbus.tesla.client.protocol;

import java.math.BigInteger;

/**
 * One Modbus address: area (slave id and point type), offset, data type and, for a single bit of
 * a register, the bit number (-1 when none). Data types, as listed by the DataType array:
 * 1 binary, 2/3 2-byte int unsigned/signed, 4/5 4-byte int unsigned/signed, 6/7 the same with
 * swapped words, 8/9 4-byte float (swapped), 10/11 8-byte int unsigned/signed, 12/13 the same
 * swapped, 14/15 8-byte float (swapped), 16 2-byte BCD, 17 4-byte BCD. The constructors refuse
 * addresses the protocol cannot read. Equal fields make equal pointers (used as map keys).
 */
public final class DataPointer {
    private static final int[] REGISTERS = {0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 1, 2};

    private final DataArea area;
    private final int offset;
    private final int dataType;
    private final byte bit;

    public DataPointer(int slaveId, int pointType, int offset, int dataType) {
        this(new DataArea(slaveId, pointType), offset, dataType, (byte) -1);
    }

    public DataPointer(int slaveId, int pointType, int offset, int dataType, byte bit) {
        this(new DataArea(slaveId, pointType), offset, dataType, bit);
    }

    public DataPointer(DataArea area, int offset, int dataType) {
        this(area, offset, dataType, (byte) -1);
    }

    private DataPointer(DataArea area, int offset, int dataType, byte bit) {
        if (dataType < 1 || dataType >= REGISTERS.length)
            throw new IllegalArgumentException("Invalid data type " + dataType);
        if (area.isBinary() && dataType != 1)
            throw new IllegalArgumentException("Coils and inputs hold binary values only");
        if (!area.isBinary() && dataType == 1 && (bit < 0 || bit > 15))
            throw new IllegalArgumentException("Bit must be 0-15");
        if (offset < 0 || offset + getLength(area, dataType) > 65536)
            throw new IllegalArgumentException("Invalid offset " + offset);
        this.area = area;
        this.offset = offset;
        this.dataType = dataType;
        this.bit = bit;
    }

    private static int getLength(DataArea area, int dataType) {
        return area.isBinary() ? 1 : REGISTERS[dataType];
    }

    public DataArea getArea() {
        return area;
    }

    public int getOffset() {
        return offset;
    }

    public int getDataType() {
        return dataType;
    }

    public byte getBit() {
        return bit;
    }

    /** Number of bits (coils, inputs) or registers this pointer covers. */
    int getLength() {
        return getLength(area, dataType);
    }

    /** The value held in words[from..] (bits 0/1 for binary areas, 16-bit registers otherwise). */
    Object decode(int[] words, int from) {
        if (area.isBinary())
            return words[from] != 0;
        if (dataType == 1)
            return (words[from] & (1 << bit)) != 0;
        int n = REGISTERS[dataType];
        long raw = 0;
        boolean swapped = dataType == 6 || dataType == 7 || dataType == 9 || dataType == 12 || dataType == 13 || dataType == 15;
        for (int i = 0; i < n; i++)
            raw = (raw << 16) | (words[from + (swapped ? n - 1 - i : i)] & 0xFFFF);
        switch (dataType) {
            case 2:
                return (int) raw;
            case 4: case 6:
                return raw;
            case 3:
                return (int) (short) raw;
            case 5: case 7:
                return (int) raw;
            case 8: case 9:
                return Float.intBitsToFloat((int) raw);
            case 10: case 12:
                return new BigInteger(Long.toUnsignedString(raw));
            case 11: case 13:
                return raw;
            case 14: case 15:
                return Double.longBitsToDouble(raw);
            default:
                // 16, 17: BCD, one decimal digit per nibble
                int result = 0;
                for (int shift = n * 16 - 4; shift >= 0; shift -= 4)
                    result = result * 10 + (int) ((raw >> shift) & 0xF);
                return result;
        }
    }

    /** The registers that hold value (a Number, or a Boolean read as 1/0) in this data type. */
    int[] encode(Object value) {
        Number number = value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : (Number) value;
        int n = REGISTERS[dataType];
        long raw;
        switch (dataType) {
            case 8: case 9:
                raw = Float.floatToIntBits(number.floatValue()) & 0xFFFFFFFFL;
                break;
            case 14: case 15:
                raw = Double.doubleToLongBits(number.doubleValue());
                break;
            case 16: case 17:
                raw = 0;
                long digits = Math.abs(number.longValue());
                for (int shift = 0; shift < n * 16; shift += 4, digits /= 10)
                    raw |= (digits % 10) << shift;
                break;
            default:
                raw = number.longValue();
        }
        boolean swapped = dataType == 6 || dataType == 7 || dataType == 9 || dataType == 12 || dataType == 13 || dataType == 15;
        int[] words = new int[n];
        for (int i = 0; i < n; i++)
            words[swapped ? i : n - 1 - i] = (int) ((raw >> (16 * i)) & 0xFFFF);
        return words;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataPointer))
            return false;
        DataPointer p = (DataPointer) o;
        return p.area.equals(area) && p.offset == offset && p.dataType == dataType && p.bit == bit;
    }

    @Override
    public int hashCode() {
        return ((area.hashCode() * 65537 + offset) * 31 + dataType) * 17 + bit;
    }
}
