package modbus.tesla.client;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import modbus.tesla.client.protocol.DataPointer;

/**
 * A tag bound to one Modbus address. Also parses and formats the address text used as tag keys.
 */
public final class TagData extends Tag {
    /**
     * Both patterns must match the whole string, including the trailing semicolon. \d* lets an
     * empty field through, which then fails in Integer.valueOf and yields null. Example:
     * "s=1;pt=3;o=10;dt=1;b=4;" is slave 1, point type 3, offset 10, data type 1, bit 4.
     */
    static final Pattern FULL_PATTERN = Pattern
            .compile("s=(\\d*);pt=(\\d*);o=(\\d*);dt=(\\d*);b=(\\d*);");
    static final Pattern SHORT_PATTERN = Pattern
            .compile("s=(\\d*);pt=(\\d*);o=(\\d*);dt=(\\d*);");
    private DataPointer address;
    /**
     * Set for bind tags from the hihi column.
     */
    private boolean hihi;

    /**
     * The full form is tried first. Null input throws IllegalArgumentException. Text matching
     * neither pattern, or out-of-range numbers such as a bit above 127, returns null.
     */
    public static DataPointer parseAddress(String paramString) {
        if (paramString == null) {
            throw new IllegalArgumentException("null arg");
        }
        Matcher localMatcher = FULL_PATTERN.matcher(paramString);
        if (localMatcher.matches()) {
            try {
                DataPointer localDataPointer2 = new DataPointer(
                        Integer.valueOf(localMatcher.group(1)).intValue(),
                        Integer.valueOf(localMatcher.group(2)).intValue(),
                        Integer.valueOf(localMatcher.group(3)).intValue(),
                        Integer.valueOf(localMatcher.group(4)).intValue(), Byte
                        .valueOf(localMatcher.group(5)).byteValue());
                return localDataPointer2;
            } catch (Exception localException2) {
                Log.e("TeslaModbusSCADA",TAG_PREFIX
                        + localException2.getMessage());
                return null;
            }
        }
        localMatcher = SHORT_PATTERN.matcher(paramString);
        if (localMatcher.matches()) {
            try {
                DataPointer localDataPointer1 = new DataPointer(
                        Integer.valueOf(localMatcher.group(1)).intValue(),
                        Integer.valueOf(localMatcher.group(2)).intValue(),
                        Integer.valueOf(localMatcher.group(3)).intValue(),
                        Integer.valueOf(localMatcher.group(4)).intValue());
                return localDataPointer1;
            } catch (Exception localException1) {
                Log.e("TeslaModbusSCADA",TAG_PREFIX
                        + localException1.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Inverse of parseAddress. It emits b= only for a bit of 0 or more, so the result matches
     * FULL_PATTERN or SHORT_PATTERN. Leading zeros are not kept.
     */
    public static String formatAddress(DataPointer paramDataPointer) {
        if (paramDataPointer == null)
            return "";
        String str = "s=" + paramDataPointer.getArea().getSlaveId() + ";";
        str = str + "pt=" + paramDataPointer.getArea().getPointType() + ";";
        str = str + "o=" + paramDataPointer.getOffset() + ";";
        str = str + "dt=" + paramDataPointer.getDataType() + ";";
        DataPointer addrRes = paramDataPointer;
        if (addrRes.getBit() >= 0) {
            str = str + "b=" + addrRes.getBit() + ";";
        }
        return str;
    }

    public final DataPointer getAddress() {
        return this.address;
    }

    public final void setAddress(DataPointer paramDataPointer) {
        this.address = paramDataPointer;
    }

    public final void setHihi(boolean paramBoolean) {
        this.hihi = paramBoolean;
    }

    public final boolean isHihi() {
        return this.hihi;
    }
}
