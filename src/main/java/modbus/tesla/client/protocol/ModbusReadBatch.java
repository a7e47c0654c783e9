package modbus.tesla.client.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of addresses read together. ModbusMaster.send groups them by slave and point type and
 * reads each group with as few requests as the protocol allows (at most 2000 bits or 125
 * registers a request). By default a request may span gaps between the addresses; after
 * enableContiguousRequests a request covers only addresses that follow each other without gaps.
 */
public final class ModbusReadBatch {
    private final Map<String, DataPointer> locators = new LinkedHashMap<String, DataPointer>();
    private boolean contiguousRequests;

    public void addLocator(String key, DataPointer pointer) {
        locators.put(key, pointer);
    }

    public void enableContiguousRequests() {
        contiguousRequests = true;
    }

    /** One read request: area, first offset, count, and the keys it answers. */
    static final class Request {
        final DataArea area;
        final int start;
        int count;
        final List<String> keys = new ArrayList<String>();

        Request(DataArea area, int start) {
            this.area = area;
            this.start = start;
        }
    }

    List<Request> buildRequests() {
        List<String> keys = new ArrayList<String>(locators.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                DataPointer p = locators.get(a), q = locators.get(b);
                if (p.getArea().getSlaveId() != q.getArea().getSlaveId())
                    return p.getArea().getSlaveId() - q.getArea().getSlaveId();
                if (p.getArea().getPointType() != q.getArea().getPointType())
                    return p.getArea().getPointType() - q.getArea().getPointType();
                return p.getOffset() - q.getOffset();
            }
        });
        List<Request> requests = new ArrayList<Request>();
        Request current = null;
        for (String key : keys) {
            DataPointer p = locators.get(key);
            int end = p.getOffset() + p.getLength();
            int max = p.getArea().isBinary() ? 2000 : 125;
            if (current == null || !current.area.equals(p.getArea())
                    || end - current.start > max
                    || (contiguousRequests && p.getOffset() > current.start + current.count)) {
                current = new Request(p.getArea(), p.getOffset());
                requests.add(current);
            }
            current.count = Math.max(current.count, end - current.start);
            current.keys.add(key);
        }
        return requests;
    }

    DataPointer getLocator(String key) {
        return locators.get(key);
    }
}
