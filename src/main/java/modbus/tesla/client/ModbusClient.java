/*
 * Connects to one Modbus server described by a stored row, keeps that server's tags keyed by their
 * address text, and reads and writes their values on a timer. The row-reading constructor builds a
 * TCP or serial master from the row's url, mode and policy. connect then initializes the master
 * and loads the tags, and startPolling schedules a PollTask that calls writePending and
 * readTagValue and reads this object's package-private fields directly. addWriteValue and
 * requestDisconnect only record intent in pendingWrites or disconnectRequested, and the next poll
 * tick acts on it. Addresses whose requests failed are skipped through failedAddresses until that
 * list is cleared.
 */
package modbus.tesla.client;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import modbus.tesla.client.protocol.DataPointer;
import modbus.tesla.client.protocol.ModbusMaster;
import modbus.tesla.client.protocol.ModbusSettings;
import modbus.tesla.client.protocol.exception.ModbusConnectException;
import modbus.tesla.client.protocol.exception.ModbusErrorResponseException;
import modbus.tesla.client.protocol.exception.ModbusTransportException;
import modbus.tesla.client.protocol.transport.ModbusConfig;
import modbus.tesla.client.protocol.transport.tcp.TcpModbusMaster;
import modbus.tesla.client.protocol.transport.serial.SerialModbusMaster;
import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.scada.ProjectSettings;
import modbus.tesla.scada.R;
import modbus.tesla.util.Notifier;

public final class ModbusClient {
    /**
     * Keyed by the nodeid text of each tag row, not by formatAddress, so a lookup by formatAddress
     * finds a tag only when its stored text is already in exactly that form.
     */
    HashMap tags;
    /**
     * Address to value still to be written; a concurrent map, so entries can be added or removed
     * while writePending iterates its keys.
     */
    Map pendingWrites;
    /**
     * Whole-register values read during the current poll cycle, keyed by formatted address;
     * PollTask clears it at the start of each cycle.
     */
    Map registerCache;
    /**
     * Addresses whose last read or write threw; readTagValue and writeTagValue skip them until
     * PollTask or connect clears the list.
     */
    List failedAddresses;
    int failTicks;
    boolean connected;
    /**
     * Stays true from a successful connect until a requested disconnect, so PollTask reports lost
     * and restored connections only for a server that was connected.
     */
    boolean connectedOnce;
    /**
     * True while a PollTask cycle runs; a tick that finds it set does no polling.
     */
    boolean polling;
    boolean disconnectRequested;
    /**
     * Per-cycle counters that PollTask resets; only readTagValue and writeTagValue raise them, so
     * batch reads count toward neither.
     */
    int successCount;
    int requestCount;
    String displayName;
    Timer timer;
    ModbusMaster master;
    private long serverId;
    /**
     * Bit 1 of policy kept in place, so it is 0 or 2, and passed unchanged to every setValue call.
     */
    private int writeFlags;
    /**
     * Bits 2-3 of policy, so 0 to 3; PollTask batch-reads only for 0 and 1.
     */
    int mode;

    /**
     * Reads the server row by id; when no row is found, master and displayName stay null.
     */
    public ModbusClient(Context context, Long serverId) {
        this.master = null;
        this.tags = new HashMap();
        this.pendingWrites = new ConcurrentHashMap();
        this.registerCache = new ConcurrentHashMap();
        this.failedAddresses = new ArrayList();
        this.failTicks = 0;
        this.connected = false;
        this.connectedOnce = false;
        this.polling = false;
        this.disconnectRequested = false;
        this.successCount = 0;
        this.requestCount = 0;
        this.serverId = serverId;
        Cursor cursor = DisplayHelper.getDisplayCursorById(context, serverId);
        if (cursor.moveToFirst()) {
            String str1 = cursor.getString(cursor.getColumnIndex("url"));
            int connectionMode = cursor.getInt(cursor.getColumnIndex("mode"));
            int i = cursor.getInt(cursor.getColumnIndex("anonymous"));
            this.displayName = cursor.getString(cursor.getColumnIndex("display"));
            new ModbusSettings();
            ModbusConfig config = new ModbusConfig();
            config.setUrl(str1);
            config.setMode(connectionMode);
            // policy bits: 0 = config flag, 1 = write flags, 2-3 = batch read mode
            int j = cursor.getInt(cursor.getColumnIndex("policy"));
            if ((j & 0x1) > 0)
                config.setPolicyFlag(true);
            else {
                config.setPolicyFlag(false);
            }
            // Example: policy 11 (binary 1011) gives policy flag true, writeFlags 2 and mode (8 >>
            // 2) = 2, so PollTask reads every tag singly.
            this.writeFlags = (j & 0x2);
            this.mode = ((j & 0xC) >> 2);
            if (this.master != null) {
                this.master.destroy();
            }
            // anonymous 1 selects the TCP master and 0 the serial one.
            if (i == 1)
                this.master = new TcpModbusMaster(config);
            else if (i == 0) {
                this.master = new SerialModbusMaster(config);
            }
            // The same interval that startPolling uses as the poll period becomes the master's
            // timeout.
            this.master.setTimeout(ProjectSettings.getTimeInterval());
            this.master.configure();
        }
        cursor.close();
    }

    /**
     * Sets up only the collections and counters; master, displayName and serverId keep their
     * defaults until assigned.
     */
    public ModbusClient() {
        this.master = null;
        this.tags = new HashMap();
        this.pendingWrites = new ConcurrentHashMap();
        this.registerCache = new ConcurrentHashMap();
        this.failedAddresses = new ArrayList();
        this.failTicks = 0;
        this.connected = false;
        this.connectedOnce = false;
        this.polling = false;
        this.disconnectRequested = false;
        this.successCount = 0;
        this.requestCount = 0;
    }

    /**
     * Returns the value as text, or "N/A" when the address is null, already failed, unreadable or
     * read as null; each attempt raises requestCount and each non-null result raises successCount.
     */
    String readTagValue(DataPointer address) {
        String result = "N/A";
        if ((address != null) && (!failedAddresses.contains(address))) {
            Log.v("TeslaModbusSCADA", "ModbusClient: Read " + TagData.formatAddress(address));
            try {
                Object oldvalueRes = null;
                requestCount += 1;
                // A single bit of an input or holding register: the whole register is read once per cycle and cached
                if ((address.getDataType() == 1) && ((address.getArea().getPointType() == 3) || (address.getArea().getPointType() == 4))) {

                    // Same slave, point type and offset but data type 2, so all bits of one
                    // register share a single cached read per cycle.
                    Object dataPointer16 = new DataPointer(address.getArea()
                            .getSlaveId(), address.getArea().getPointType(), address.getOffset(), 2);
                    oldvalueRes = registerCache.get(TagData.formatAddress((DataPointer)dataPointer16));
                    if (oldvalueRes == null) {
                        oldvalueRes = master.getValue((DataPointer)dataPointer16);
                        Log.v("TeslaModbusSCADA", "ModbusClient:Read registerdata=" + (Integer) oldvalueRes);
                        registerCache.put(TagData.formatAddress((DataPointer)dataPointer16), (Integer)oldvalueRes);
                    }
                    if (oldvalueRes == null) {
                        return "N/A";
                    }
                    // Tests the bit against the register; e.g. register 5 (binary 101) with bit 2
                    // gives 5 & 4 = 4, so true, and bit 1 gives 0, so false; the returned text is
                    // "true" or "false".
                    oldvalueRes = (((Integer) oldvalueRes).shortValue() & (int) Math.pow(2,address.getBit())) > 0;
                } else {
                    oldvalueRes = master.getValue(address);
                }
                if (oldvalueRes == null) {
                    Log.v("TeslaModbusSCADA", "ModbusClient: result null");
                    return "N/A";
                } else {
                    Log.v("TeslaModbusSCADA", "ModbusClient: Read result=" + oldvalueRes.toString());
                    successCount += 1;
                    return oldvalueRes.toString();
                }
            } catch (ModbusTransportException e) {
                Log.e("TeslaModbusSCADA", "ModbusClient:ModbusTransportException");
                Log.e("TeslaModbusSCADA",
                        "ModbusClient:"
                                + e.getMessage());
                // Any of these failures puts the address in failedAddresses, so later reads return
                // "N/A" without a request until that list is cleared.
                failedAddresses.add(address);
            } catch (ModbusErrorResponseException e) {
                Log.e("TeslaModbusSCADA", "ModbusClient:ErrorResponseException");
                Log.e("TeslaModbusSCADA",
                        "ModbusClient:"
                                + e.getMessage());
                failedAddresses.add(address);
            } catch (NullPointerException e) {
                Log.e("TeslaModbusSCADA", "ModbusClient:NullPointerException");
                Log.e("TeslaModbusSCADA",
                        "ModbusClient:" + e.getMessage());
                failedAddresses.add(address);
            } catch (RuntimeException e) {
                Log.e("TeslaModbusSCADA", "ModbusClient:RuntimeException");
                Log.e("TeslaModbusSCADA",
                        "ModbusClient:" + e.getMessage());
                failedAddresses.add(address);
            }
        }
        return result;
    }

    /**
     * Adds one TagData per tag row of this server, keyed by its nodeid text; rows whose nodeid is
     * null or does not parse are skipped.
     */
    private static void loadTags(Context context, Long serverId,
                                 HashMap tags) {
        Log.v("TeslaModbusSCADA", "ModbusClient:fillTags " + serverId);
        long longValue = serverId;
        Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByServeId " + Long.toString(longValue));
        String[] selectionArgs = {Long.toString(longValue)};
        Cursor cursor = context.getContentResolver()
                .query(TagColumns.CONTENT_URI, null, "serverid=?", selectionArgs, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                .moveToNext()) {
            Log.v("TeslaModbusSCADA",
                    "ModbusClient:Position=" + cursor.getPosition());
            String str = null;
            DataPointer address;
            try {
                str = cursor.getString(cursor
                        .getColumnIndex("nodeid"));
                address = TagData.parseAddress(str);
                if (address == null)
                    continue;
            } catch (Exception e) {
                Log.e("TeslaModbusSCADA", "ModbusClient:Couldn't decode " + str);
                continue;
            }
            TagData existing;
            // A repeated nodeid only updates the existing entry's subscription id and rate, and
            // only when the new row's subscription id is nonzero; the first row's other fields
            // stay.
            if (tags.containsKey(str)) {
                long l2 = cursor.getLong(cursor
                        .getColumnIndex("subscriptionid"));
                if (l2 == 0L)
                    continue;
                existing = (TagData) tags.get(str);
                existing.setSubscriptionId(l2);
                int k = 0;
                try {
                    String str2 = cursor.getString(cursor
                            .getColumnIndex("res2"));
                    // res2 is parsed as the rate; null or non-numeric text leaves 0, and the byte
                    // cast wraps larger numbers, e.g. 300 becomes 44.
                    k = Integer.parseInt(str2);
                } catch (NumberFormatException e) {
                    Log.e("TeslaModbusSCADA",
                            "MultiTagSettingsAdapter: "
                                    + e.toString());
                }
                existing.setRate((byte) k);
            } else {
                TagData tagData = new TagData();
                tagData.setServerId(serverId.longValue());
                tagData.setTagId(cursor.getLong(cursor
                        .getColumnIndex("objectid")));
                tagData
                        .setSubscriptionId(cursor.getLong(cursor
                                .getColumnIndex("subscriptionid")));
                // The rate is set only for subscribed tags.
                if (tagData.getSubscriptionId() > 0L) {
                    int j = 0;
                    try {
                        String str3 = cursor.getString(cursor
                                .getColumnIndex("res2"));
                        j = Integer.parseInt(str3);
                    } catch (NumberFormatException e) {
                        Log.e("TeslaModbusSCADA",
                                "MultiTagSettingsAdapter: "
                                        + e
                                        .toString());
                    }
                    tagData.setRate((byte) j);
                }
                tagData.setAddress(address);
                tags.put(str, tagData);
            }
        }
        cursor.close();
    }

    /**
     * Adds bind rows whose tagmin equals the server id, whose tagmax is 1 and whose type is
     * DbTag.tagType (UDTSettings saves bind tags with it). connect runs this after loadTags, so an address already loaded as a regular
     * tag keeps that entry and gets no hihi flag.
     */
    private static void loadBindTags(Context context, Long serverId,
                                     HashMap tags) {
        Log.v("TeslaModbusSCADA", "ModbusClient:fillbindTags " + serverId);
        long longValue = serverId;
        Log.v("TeslaModbusSCADA", "ContentProviderHelper:getCursorByServeIdTypeAndBind " + Long.toString(longValue));
        String[] selectionArgs = {Long.toString(longValue), Long.toString(1L), Long.toString(DbTag.tagType)};
        Cursor cursor = context.getContentResolver()
                .query(TagColumns.CONTENT_URI, null, "tagmin=? AND tagmax=? AND type=?", selectionArgs, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                .moveToNext()) {
            Log.v("TeslaModbusSCADA",
                    "ModbusClient:Position=" + cursor.getPosition());
            String str = null;
            DataPointer address;
            boolean bool;
            try {
                str = cursor.getString(cursor
                        .getColumnIndex("nodeid"));
                address = TagData.parseAddress(str);
                // Any nonzero integer counts as set; PollTask never polls a tag with this flag.
                bool = cursor.getInt(cursor
                        .getColumnIndex("hihi")) != 0;
            } catch (Exception e) {
                Log.e("TeslaModbusSCADA", "ModbusClient:Couldn't decode " + str);
                continue;
            }
            if (address == null)
                continue;
            // Also makes the first bind row win when several share a nodeid.
            if (tags.containsKey(str))
                continue;
            TagData tagData = new TagData();
            tagData.setServerId(serverId.longValue());
            tagData.setTagId(0L);
            tagData.setHihi(bool);
            tagData.setAddress(address);
            tags.put(str, tagData);
        }
        cursor.close();
    }

    /**
     * Writes one value with the policy's writeFlags and returns true only if setValue returned
     * without a Modbus exception; a null address or value, or an address in failedAddresses, gives
     * false with no request. Only the two Modbus exceptions are caught here, unlike readTagValue.
     */
    private boolean writeTagValue(DataPointer address, Object writeValue) {
        boolean result = false;
        if ((address != null) && (writeValue!=null) && (!failedAddresses.contains(address))) {
            Log.v("TeslaModbusSCADA", "ModbusClient:Write " + TagData.formatAddress(address) + " " + writeValue.toString());
            try {
                requestCount += 1;
                master.setValue(address, writeValue, writeFlags);
                successCount += 1;
                result = true;
            } catch (ModbusTransportException e) {
                Log.e("TeslaModbusSCADA",
                        "ModbusClient:"
                                + e.getMessage());
                failedAddresses.add(address);
            } catch (ModbusErrorResponseException e) {
                Log.e("TeslaModbusSCADA",
                        "ModbusClient:"
                                + e.getMessage());
                failedAddresses.add(address);
            }
        }
        return result;
    }

    /**
     * Tries every queued write once per poll cycle; a successful write is removed, a failed one
     * stays queued for the next cycle.
     */
    final void writePending() {
        if (!pendingWrites.isEmpty()) {
            for (DataPointer address : (Set<DataPointer>)pendingWrites.keySet()) {
                Object value = pendingWrites.get(address);
                Object valueRes = null;
                if (writeTagValue(address, value)) {
                    Log.v("TeslaModbusSCADA", "ModbusClient:Write return true");
                    // remove returns the value current at this moment, which may be a newer one
                    // queued by addWriteValue during the write.
                    valueRes = pendingWrites.remove(address);
                    if(valueRes != null){
                        Log.v("TeslaModbusSCADA", "valueres=" + valueRes.toString());
                    }
                }
                // A newer value was queued while writing: keep it pending
                if ((valueRes != null) && (address!= null) && (value != valueRes)) {
                    pendingWrites.put(address, valueRes);
                }
                // The tag shows the queued value and its listeners are notified whether or not the
                // write succeeded; PollTask leaves the tag alone while its address is still
                // pending.
                TagData tagData = (TagData) tags.get(TagData.formatAddress(address));
                if (tagData != null) {
                    if(value != null) {
                        tagData.setValue(value.toString());
                    }else{
                        tagData.setValue("N/A");
                    }
                    tagData.notifyListeners();
                }
            }

        }
    }

    public final HashMap getTags() {
        return tags;
    }

    /**
     * Initializes the master, then loads regular tags before bind tags, which loadBindTags relies
     * on to keep regular entries; an init failure notifies and returns false without loading
     * anything. Polling starts only through startPolling.
     */
    public final boolean connect(Context context) {
        try {
            master.init();
        } catch (ModbusConnectException e) {
            Log.e("TeslaModbusSCADA",
                    "ModbusClient:" + e.getMessage());
            connected = false;
            Notifier.notifyServerState(this.displayName, R.string.cannot_connect_string);
            return false;
        }
        disconnectRequested = false;
        loadTags(context, serverId, tags);
        loadBindTags(context, serverId, tags);
        // A new connection starts with no skipped addresses.
        failedAddresses.clear();
        Notifier.notifyServerState(this.displayName, R.string.server_connected_string);
        connected = true;
        connectedOnce = true;
        return true;
    }

    /**
     * Queues a value for writePending; a later call for the same address replaces the earlier
     * value, so only the last one before a cycle is written. Always returns true.
     */
    public final boolean addWriteValue(DataPointer address,
                                       Object value) {
        Log.v("TeslaModbusSCADA", "AddWriteValue " + serverId + TagData.formatAddress(address));
        if (pendingWrites.containsKey(address)) {
            pendingWrites.remove(address);
        }
        pendingWrites.put(address, value);
        return true;
    }

    /**
     * Runs a PollTask at once and then every getTimeInterval milliseconds on the Timer's single
     * background thread.
     */
    public final void startPolling() {
        timer = new Timer();
        timer.schedule(new PollTask(this), 0, ProjectSettings.getTimeInterval());
    }

    /**
     * Only sets the flag; the next PollTask tick cancels the timer, clears the tags and destroys
     * the master.
     */
    public final boolean requestDisconnect() {
        disconnectRequested = true;
        return true;
    }
}
