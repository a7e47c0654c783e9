package modbus.tesla.client.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of a ModbusReadBatch, by the keys the addresses were added under.
 */
public final class ModbusBatchResult {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    void addResult(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
