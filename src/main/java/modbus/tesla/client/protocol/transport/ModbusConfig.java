package modbus.tesla.client.protocol.transport;

/**
 * Where and how a master talks to its device, as stored in a server row: url (host name or IP),
 * mode (TCP port) and the policy flag (CreateServer's "encap" box: RTU frames with CRC inside
 * the TCP stream instead of MBAP headers).
 */
public final class ModbusConfig {
    private String url;
    private int mode;
    private boolean policyFlag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean getPolicyFlag() {
        return policyFlag;
    }

    public void setPolicyFlag(boolean policyFlag) {
        this.policyFlag = policyFlag;
    }
}
