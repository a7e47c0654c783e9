/*
 * Holds a tag's Modbus address and hihi flag and converts addresses to and from text of the form
 * s=slave;pt=point type;o=offset;dt=data type; with an optional b=bit; suffix. ModbusClient and
 * PollTask use that text as the key for tags, cached registers and batch results.
 */
package modbus.tesla.client;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import modbus.tesla.client.protocol.DataPointer;

public final class TagData extends Tag {
    /**
     * Both patterns must match the whole string; \d* also accepts empty fields, which then fail in
     * Integer.valueOf and make parseAddress return null.
     */
    static final Pattern FULL_PATTERN = Pattern
            .compile("s=(\\d*);pt=(\\d*);o=(\\d*);dt=(\\d*);b=(\\d*);");
    static final Pattern SHORT_PATTERN = Pattern
            .compile("s=(\\d*);pt=(\\d*);o=(\\d*);dt=(\\d*);");
    private DataPointer address;
    private boolean hihi;

    /**
     * Tries the pattern with a bit first, then the one without; e.g. "s=1;pt=3;o=10;dt=2;" gives
     * DataPointer(1, 3, 10, 2), text matching neither gives null, and null text throws
     * IllegalArgumentException.
     */
    public static DataPointer parseAddress(String text) {
        if (text == null) {
            throw new IllegalArgumentException("null arg");
        }
        Matcher matcher = FULL_PATTERN.matcher(text);
        if (matcher.matches()) {
            try {
                // A bit above 127, such as b=200;, makes Byte.valueOf throw, so null is returned.
                return new DataPointer(
                        Integer.valueOf(matcher.group(1)).intValue(),
                        Integer.valueOf(matcher.group(2)).intValue(),
                        Integer.valueOf(matcher.group(3)).intValue(),
                        Integer.valueOf(matcher.group(4)).intValue(), Byte
                        .valueOf(matcher.group(5)).byteValue());
            } catch (Exception e) {
                Log.e("TeslaModbusSCADA",TAG_PREFIX
                        + e.getMessage());
                return null;
            }
        }
        matcher = SHORT_PATTERN.matcher(text);
        if (matcher.matches()) {
            try {
                return new DataPointer(
                        Integer.valueOf(matcher.group(1)).intValue(),
                        Integer.valueOf(matcher.group(2)).intValue(),
                        Integer.valueOf(matcher.group(3)).intValue(),
                        Integer.valueOf(matcher.group(4)).intValue());
            } catch (Exception e) {
                Log.e("TeslaModbusSCADA",TAG_PREFIX
                        + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Writes numbers without leading zeros, so "o=010" parses but formats as "o=10" and then
     * differs from the stored key; the b= part is added only when getBit() is 0 or more, and a
     * null address gives "".
     */
    public static String formatAddress(DataPointer address) {
        if (address == null)
            return "";
        String str = "s=" + address.getArea().getSlaveId() + ";";
        str = str + "pt=" + address.getArea().getPointType() + ";";
        str = str + "o=" + address.getOffset() + ";";
        str = str + "dt=" + address.getDataType() + ";";
        if (address.getBit() >= 0) {
            str = str + "b=" + address.getBit() + ";";
        }
        return str;
    }

    public final DataPointer getAddress() {
        return this.address;
    }

    public final void setAddress(DataPointer address) {
        this.address = address;
    }

    public final void setHihi(boolean hihi) {
        this.hihi = hihi;
    }

    public final boolean isHihi() {
        return this.hihi;
    }
}
