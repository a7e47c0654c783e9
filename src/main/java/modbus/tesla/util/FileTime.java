/*
 * Immutable timestamp in 100-nanosecond ticks, shifted so Unix millisecond 0 maps to tick
 * 116444736000000000. Constructors turn a Calendar's Unix milliseconds into ticks, and
 * toUnixMillis, the calendar views and toString turn them back; ordering, equality and hashing use
 * only the tick count.
 */
package modbus.tesla.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class FileTime
    implements Serializable, Comparable
{

    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
    public static final FileTime MIN_VALUE = new FileTime(0L);
    /**
     * Ticks for 9999-01-01 23:59:59 GMT, built by the private byte constructor.
     */
    public static final FileTime MAX_VALUE = new FileTime((byte)0);
    private final long ticks;

    public FileTime()
    {
        // Only the calendar's Unix milliseconds are used, so the default time zone does not change
        // the ticks.
        this(GregorianCalendar.getInstance());
    }

    private FileTime(byte byte0)
    {
        this(GMT_ZONE);
    }

    public FileTime(long nanoTicks)
    {
        ticks = nanoTicks;
    }

    public FileTime(Calendar c)
    {
        // Example: Unix millisecond 1000 gives 116444736000000000 + 1000 * 10000 =
        // 116444736010000000.
        ticks = 116444736000000000L + c.getTimeInMillis() * 10000L;
    }

    private FileTime(TimeZone timeZone)
    {
        Calendar maxVal = new GregorianCalendar(9999, 0, 1, 23, 59, 59);
        // The time is first computed after this zone switch, so the date fields set above are read
        // as GMT.
        maxVal.setTimeZone(timeZone);
        ticks = 0L + 116444736000000000L + maxVal.getTimeInMillis() * 10000L;
    }

    private GregorianCalendar toCalendar(TimeZone tz)
    {
        GregorianCalendar c = new GregorianCalendar(tz);
        c.setTimeInMillis(toUnixMillis());
        return c;
    }

    public static FileTime now()
    {
        return new FileTime();
    }

    public final int compareWith(FileTime fileTime)
    {
        // Returns -1 when this is earlier, 0 for equal ticks and 1 when later; ticks 5 against 7
        // give -1.
        return ticks >= fileTime.ticks ? ((int)((ticks <= fileTime.ticks ? 0L : 1L))) : -1;
    }

    public final long getTicks()
    {
        return ticks;
    }

    public final long toUnixMillis()
    {
        // Integer division drops sub-millisecond ticks: 116444736010009999 gives 1000. MIN_VALUE
        // gives a negative result.
        return (ticks - 116444736000000000L) / 10000L;
    }

    public final GregorianCalendar toLocalCalendar()
    {
        return toCalendar(TimeZone.getDefault());
    }

    public final int compareTo(Object obj)
    {
        // Any argument that is not a FileTime throws ClassCastException.
        return compareWith((FileTime)obj);
    }

    public final boolean equals(Object obj)
    {
    	boolean result = true;
        if(this == obj)
            return result;
        
        if(obj == null)
        	return false;
        
        if(this.getClass() != obj.getClass())
        	return false;

        FileTime fileTime = (FileTime)obj;
        if(ticks != fileTime.ticks)
        	result = false;
        
        return result;
    }

    public final int hashCode()
    {
        // Folds the high 32 bits into the low ones, so equal ticks always give equal hashes.
        return (int)(ticks ^ ticks >> 32);
    }

    public final String toString()
    {
        // Always shown in GMT: Unix millisecond 1000 prints as 1970-01-01 00:00:01.000 GMT.
        GregorianCalendar calendar = toCalendar(GMT_ZONE);
        return String.format("%TY-%Tm-%Td %TT.%03d %TZ", new Object[] {
            calendar, calendar, calendar, calendar, Integer.valueOf(calendar.get(Calendar.MILLISECOND)), calendar
        });
    }

}
