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

/**
 * One tick handles a pending disconnect, sends queued writes, reads tags that have listeners or a
 * subscription, then updates the connection state.
 */
final class PollTask extends TimerTask {
    final ModbusClient client;

    PollTask(ModbusClient paramModbusClient) {
        this.client = paramModbusClient;
    }

    @Override
    public final void run() {
        // Failed addresses are retried after 60 ticks
        if (!client.failedAddresses.isEmpty()) {
            ModbusClient localModbusClient1 = client;
            localModbusClient1.failTicks = (1 + localModbusClient1.failTicks);
            if (client.failTicks > 60) {
                client.failedAddresses.clear();
                client.failTicks = 0;
            }
        }
        if (!client.polling) {
            // The counters cover one cycle only.
            client.successCount = 0;
            client.requestCount = 0;
            if (client.disconnectRequested) {
                // cancel does not stop this run, so the cycle continues with an empty tag map.
                // disconnectRequested stays set until connect clears it.
                client.timer.cancel();
                client.tags.clear();
                client.master.destroy();
                Notifier.notifyServerState(client.displayName, R.string.server_disconnected_string);
                client.connected = false;
                client.connectedOnce = false;
                client.failedAddresses.clear();
            }
            client.polling = true;
            // Bit tags share one register read within a cycle but get a fresh read each cycle.
            client.registerCache.clear();
            // Snapshot taken after any disconnect has cleared the map.
            ArrayList<TagData> localArrayList = new ArrayList(
                    client.tags.values());
            Log.v("TeslaModbusSCADA", "pollingpause=" + TagManager.initialized);
            // Runs before the reads, so this cycle reads values already written.
            client.writePending();
            ModbusBatchResult bresMo = null;
            String str2;
            // Modes 2 and 3 skip the batch and read every tag singly below.
            if ((client.mode == 0) || (client.mode == 1)) {
                ModbusReadBatch localModbusReadBatch = new ModbusReadBatch();
                if (client.mode == 1) {
                    localModbusReadBatch.enableContiguousRequests();
                }
                Iterator<TagData> localIterator1 = localArrayList.iterator();
                while (localIterator1.hasNext()) {
                    TagData localTagData2 = (TagData) localIterator1.next();
                    // Only tags with listeners or a nonzero subscription are polled, and hihi tags
                    // never are.
                    if ((!localTagData2.hasListeners()) && (localTagData2.getSubscriptionId() == 0L))
                        continue;
                    if (localTagData2.isHihi())
                        continue;
                    DataPointer localDataPointer3 = localTagData2.getAddress();
                    localModbusReadBatch.addLocator(
                            TagData.formatAddress(localDataPointer3),
                            localDataPointer3);
                }
                try {
                    bresMo = client.master.send(localModbusReadBatch);
                    if (bresMo != null) {
                        Log.d("TeslaModbusSCADA", "TimerMethod results =" + bresMo.toString());
                    }
                } catch (ModbusTransportException localException1) {
                    Log.e("TeslaModbusSCADA", "TimerMethod " + localException1.toString());
                    // Any batch failure leaves bresMo null, so every tag falls back to a single
                    // read.
                    bresMo = null;
                } catch (ModbusErrorResponseException localException2) {
                    Log.e("TeslaModbusSCADA", "TimerMethod " + localException2.toString());
                    bresMo = null;
                } catch (RuntimeException localException3) {
                    Log.e("TeslaModbusSCADA", "TimerMethod " + localException3.toString());
                    bresMo = null;
                }
            }
            Iterator<TagData> localIterator2 = localArrayList.iterator();
            while (localIterator2.hasNext()) {
                // While TagManager.initialized is true, no tag is read or updated this cycle.
                if (TagManager.initialized) {
                    break;
                }
                TagData localTagData = (TagData) localIterator2.next();
                if ((!localTagData.hasListeners()) && (localTagData.getSubscriptionId() == 0L))
                    continue;
                if (localTagData.isHihi())
                    continue;
                DataPointer localDataPointer1 = localTagData.getAddress();
                Object batchValue;
                String str1 = null;
                if ((bresMo != null)
                        && ((batchValue = bresMo
                        .getValue(TagData.formatAddress(localDataPointer1))) != null)) {
                    str1 = batchValue.toString();
                }
                String localObject = str1;
                // Values missing from the batch result are read one by one
                if ((bresMo == null) || (str1 == null))
                    localObject = client.readTagValue(localDataPointer1);
                // Checked after the read, so the value set by writePending is not overwritten by a
                // read taken before the write completes.
                if (client.pendingWrites.containsKey(localTagData.getAddress())) {
                    if (localTagData.getAddress() != null) {
                        Log.v("TeslaModbusSCADA", "ModbusClient: writevalues.contains " + TagData.formatAddress(localTagData.getAddress()));
                    }
                    continue;
                }
                // Unchanged values are dropped unless the tag is subscribed.
                if ((localObject == null)
                        || ((localTagData.getValue().equals(localObject)) && (localTagData
                        .getSubscriptionId() == 0L)))
                    continue;
                // Subscription 1 records every sample. When the value is unchanged, only periodic
                // listeners are notified.
                if (localTagData.getSubscriptionId() == 1L) {
                    localTagData.recordSample(localObject);
                    if (localTagData.getValue().equals(localObject)) {
                        localTagData.notifyPeriodicListeners();
                        continue;
                    }
                }
                if (localTagData.getValue().equals(localObject))
                    continue;
                if (localTagData.getAddress() != null) {
                    str2 = "ModbusClient:"
                            + TagData.formatAddress(localTagData
                            .getAddress()) + " "
                            + localObject;
                    Log.v("TeslaModbusSCADA", str2);
                }
                localTagData.setValue(localObject);
                localTagData.notifyListeners();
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

                // Any success, or a cycle with no requests at all, counts as restored.
                // connectedOnce is false before the first connect and after a disconnect, which
                // suppresses this.
                Notifier.notifyServerState(client.displayName, R.string.restore_connection_string);
                client.failedAddresses.clear();
                client.connected = true;
            }
        }
    }
}
