/*
 * Runs one poll cycle of a ModbusClient per timer tick: it first flushes queued writes, then reads
 * every tag that has listeners or a subscription. In modes 0 and 1 it sends one batch request and
 * reads singly whatever the batch did not return; in other modes every tag is read singly. Changed
 * values are stored in each TagData and its listeners notified, and subscription 1 tags also
 * record every sample. The cycle's request and success counters then decide whether the connection
 * is reported lost or restored, and a requested disconnect is carried out at the start of a tick.
 */
package modbus.tesla.client;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

import modbus.tesla.client.protocol.DataPointer;
import modbus.tesla.client.protocol.ModbusBatchResult;
import modbus.tesla.client.protocol.ModbusReadBatch;
import modbus.tesla.client.protocol.exception.ModbusErrorResponseException;
import modbus.tesla.client.protocol.exception.ModbusTransportException;
import modbus.tesla.scada.R;
import modbus.tesla.util.Notifier;

final class PollTask extends TimerTask {
    final ModbusClient client;

    PollTask(ModbusClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Failed addresses are retried after 60 ticks
        if (!client.failedAddresses.isEmpty()) {
            // The counter advances only while the list is non-empty, and the list is cleared on
            // the tick the counter reaches 61.
            client.failTicks = (1 + client.failTicks);
            if (client.failTicks > 60) {
                client.failedAddresses.clear();
                client.failTicks = 0;
            }
        }
        // A tick that starts while a cycle is still marked polling does nothing beyond the fail
        // counter.
        if (!client.polling) {
            client.successCount = 0;
            client.requestCount = 0;
            if (client.disconnectRequested) {
                // Future ticks are cancelled, but this tick still runs to its end over the
                // now-empty tag map.
                client.timer.cancel();
                client.tags.clear();
                client.master.destroy();
                Notifier.notifyServerState(client.displayName, R.string.server_disconnected_string);
                client.connected = false;
                client.connectedOnce = false;
                client.failedAddresses.clear();
            }
            client.polling = true;
            // Cleared each cycle so bit reads see fresh register values.
            client.registerCache.clear();
            ArrayList<TagData> tagList = new ArrayList(
                    client.tags.values());
            Log.v("TeslaModbusSCADA", "pollingpause=" + TagManager.initialized);
            // Writes go first, so tags still pending after this call are skipped by the read loop
            // below.
            client.writePending();
            ModbusBatchResult bresMo = null;
            String str2;
            if ((client.mode == 0) || (client.mode == 1)) {
                ModbusReadBatch batch = new ModbusReadBatch();
                if (client.mode == 1) {
                    batch.enableContiguousRequests();
                }
                Iterator<TagData> iterator = tagList.iterator();
                while (iterator.hasNext()) {
                    TagData tagData = (TagData) iterator.next();
                    // Only tags with listeners or a nonzero subscription id are polled, and hihi
                    // tags never are.
                    if ((!tagData.hasListeners()) && (tagData.getSubscriptionId() == 0L))
                        continue;
                    if (tagData.isHihi())
                        continue;
                    DataPointer address = tagData.getAddress();
                    batch.addLocator(
                            TagData.formatAddress(address),
                            address);
                }
                try {
                    // Any exception leaves bresMo null, which sends every tag to readTagValue
                    // below.
                    bresMo = client.master.send(batch);
                    if (bresMo != null) {
                        Log.d("TeslaModbusSCADA", "TimerMethod results =" + bresMo.toString());
                    }
                } catch (ModbusTransportException e) {
                    Log.e("TeslaModbusSCADA", "TimerMethod " + e.toString());
                    bresMo = null;
                } catch (ModbusErrorResponseException e) {
                    Log.e("TeslaModbusSCADA", "TimerMethod " + e.toString());
                    bresMo = null;
                } catch (RuntimeException e) {
                    Log.e("TeslaModbusSCADA", "TimerMethod " + e.toString());
                    bresMo = null;
                }
            }
            Iterator<TagData> iterator = tagList.iterator();
            while (iterator.hasNext()) {
                // The loop stops as soon as TagManager.initialized is true, leaving the remaining
                // tags unread this cycle.
                if (TagManager.initialized) {
                    break;
                }
                TagData tagData = (TagData) iterator.next();
                if ((!tagData.hasListeners()) && (tagData.getSubscriptionId() == 0L))
                    continue;
                if (tagData.isHihi())
                    continue;
                DataPointer address = tagData.getAddress();
                Object batchValue;
                String str1 = null;
                if ((bresMo != null)
                        && ((batchValue = bresMo
                        .getValue(TagData.formatAddress(address))) != null)) {
                    str1 = batchValue.toString();
                }
                String value = str1;
                // Values missing from the batch result are read one by one
                if ((bresMo == null) || (str1 == null))
                    value = client.readTagValue(address);
                if (client.pendingWrites.containsKey(tagData.getAddress())) {
                    if (tagData.getAddress() != null) {
                        Log.v("TeslaModbusSCADA", "ModbusClient: writevalues.contains " + TagData.formatAddress(tagData.getAddress()));
                    }
                    // A value still waiting to be written is not overwritten by the value read
                    // from the device.
                    continue;
                }
                // Unsubscribed tags are updated only on change.
                if ((value == null)
                        || ((tagData.getValue().equals(value)) && (tagData
                        .getSubscriptionId() == 0L)))
                    continue;
                // Subscription 1 records every sample and, when the value is unchanged, notifies
                // periodic listeners instead of regular ones.
                if (tagData.getSubscriptionId() == 1L) {
                    tagData.recordSample(value);
                    if (tagData.getValue().equals(value)) {
                        tagData.notifyPeriodicListeners();
                        continue;
                    }
                }
                // Any other subscription id notifies only on change.
                if (tagData.getValue().equals(value))
                    continue;
                if (tagData.getAddress() != null) {
                    str2 = "ModbusClient:"
                            + TagData.formatAddress(tagData
                            .getAddress()) + " "
                            + value;
                    Log.v("TeslaModbusSCADA", str2);
                }
                tagData.setValue(value);
                tagData.notifyListeners();
            }
            client.polling = false;
            // Requests were made but none succeeded: the connection is considered lost
            if ((client.requestCount > 0)
                    & (client.successCount == 0)) {
                client.failedAddresses.clear();
                client.pendingWrites.clear();
                if (client.connected && client.connectedOnce) {
                    client.connected = false;
                    Notifier.notifyServerState(client.displayName, R.string.lost_connection_string);
                }
            } else if ((!client.connected) && (client.connectedOnce)) {

                Notifier.notifyServerState(client.displayName, R.string.restore_connection_string);
                client.failedAddresses.clear();
                client.connected = true;
            }
        }
    }
}
