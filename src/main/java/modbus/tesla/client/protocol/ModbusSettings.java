package modbus.tesla.client.protocol;

/**
 * Protocol-wide settings object. ModbusClient creates one before it builds a master; the masters
 * take everything they need from their ModbusConfig, so it carries no members.
 */
public final class ModbusSettings {
}
