/*
 * Holds BLE timeouts and GATT service and characteristic UUID strings as mutable public statics,
 * plus a small UUID-to-name table read through lookup. Java runs the two static blocks in textual
 * order when the class is first initialized. The first fills the name table from the compiled-in
 * UUIDs. The second then asks PropertiesHelper for each key in config.properties, passing the
 * field's current value as the fallback argument. Because the table is filled first, its keys stay
 * the compiled-in strings even when config replaces a field.
 */
package com.lanralio.freebee.core.ble;

import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.belmetor.getTogether.utility.PropertiesHelper;

import java.util.HashMap;

public class BleDefinition {
    /**
     * Timeouts are plain floats with no unit stated here; these four can be replaced from config
     * during class initialization.
     */
    public static float BLE_OPERATE_TIMEOUT = 20;
    public static float BLE_DISCOVER_TIMEOUT = 20;
    public static float BLE_CONNECTION_TIMEOUT = 20;
    public static float BLE_DATA_TRANSFER_TIMEOUT = 20;

    /**
     * Neither this field nor BLE_RETRY_CONNECTION_TIMEOUT has a config key, so they keep their
     * coded values unless code assigns them directly.
     */
    public static float BLE_HEART_BEAT_TIMEOUT = 5 ;

    public static float BLE_RETRY_CONNECTION_TIMEOUT = 60;


    public static String SERIAL_PERIPHERAL_PEDOMETER_SERVICE_UUID = "6e400004-b5a3-f393-e0a9-e50e24dcca9e";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_SLEEP_PEDO_DATA_UUID = "6e400005-b5a3-f393-e0a9-e50e24dcca9e";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_PEDOMETER_SETTING_UUID = "6e400006-b5a3-f393-e0a9-e50e24dcca9e";

    /**
     * The heart-rate and generic-access entries use the Bluetooth base UUID form
     * 0000xxxx-0000-1000-8000-00805f9b34fb, where 180d is the standard Heart Rate service and 2a37
     * and 2a38 are its measurement and body sensor location characteristics.
     */
    public static String SERIAL_PERIPHERAL_HEART_RATE_SERVICE_UUID = "0000180d-0000-1000-8000-00805f9b34fb";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_HEART_MEASURE_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_HEART_SENSOR_LOCATION_UUID = "00002a38-0000-1000-8000-00805f9b34fb";

    public static String SERIAL_PERIPHERAL_GENERIC_ACCESS_SERVICE_UUID = "00001800-0000-1000-8000-00805f9b34fb";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_DEVICENAME = "00002a00-0000-1000-8000-00805f9b34fb";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_APPERANCE = "00002a01-0000-1000-8000-00805f9b34fb";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_SLAVE_CONNECTION_PARAMETER = "00002a04-0000-1000-8000-00805f9b34fb";


    public static String SERIAL_PERIPHERAL_DEVICE_INFO_SERVICE_UUID = "5830180a-a6cf-46bc-812f-dfc71d70109b";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_SN_STRING_UUID = "58302a25-a6cf-46bc-812f-dfc71d70109b";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_MANUFACTURER_NAME_STRING_UUID = "58302a29-a6cf-46bc-812f-dfc71d70109b";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_SYSTEM_ID_STRING_UUID = "58302a23-a6cf-46bc-812f-dfc71d70109b";
    public static String SERIAL_PERIPHERAL_CHARACTERISTIC_FIRMWARE_REVISION_STRING_UUID = "58302a26-a6cf-46bc-812f-dfc71d70109b";


    /**
     * Keys are lowercase UUID strings, which the toLowerCase in lookup relies on. Only five
     * entries are stored, so the heart-rate, generic-access, serial-number, system-ID and firmware
     * UUIDs fall through to the caller's default.
     */
    private static HashMap<String, String> attributes = new HashMap<>();

    // Add Service into to HashMap
    static {
        // Sample Service Attributes
        attributes.put(SERIAL_PERIPHERAL_PEDOMETER_SERVICE_UUID, "BLE Pedometer Service");
        attributes.put(SERIAL_PERIPHERAL_CHARACTERISTIC_SLEEP_PEDO_DATA_UUID, "Sleep data or pedometer data receive notify");
        attributes.put(SERIAL_PERIPHERAL_CHARACTERISTIC_PEDOMETER_SETTING_UUID, "Pedometer Setting Parameter Send To Device");

        attributes.put(SERIAL_PERIPHERAL_DEVICE_INFO_SERVICE_UUID, "Device Information Service");
        attributes.put(SERIAL_PERIPHERAL_CHARACTERISTIC_MANUFACTURER_NAME_STRING_UUID, "Manufacturer Name String");
    }

    public static String lookup(String uuid, String defaultName) {
        // Lowercasing lets a mixed-case UUID match, e.g. "6E400004-B5A3-..." finds "BLE Pedometer
        // Service". A null uuid throws NullPointerException here before the map is consulted.
        String name = attributes.get(uuid.toLowerCase());

        // A miss returns defaultName unchanged, which may itself be null.
        return name == null? defaultName:name;
    }

    // Values from config.properties override the defaults above
    static{
         // Calling getContextCls() inside class initialization means the first touch of any
         // BleDefinition member, lookup included, builds the helper and reads config.properties.
         PropertiesHelper propHelper = new PropertiesHelper("config.properties", MainApplicationBase.getContextCls());
        BLE_OPERATE_TIMEOUT = propHelper.getFloatProperty("BLE_OPERATE_TIMEOUT", BLE_OPERATE_TIMEOUT);
        BLE_DISCOVER_TIMEOUT = propHelper.getFloatProperty("BLE_DISCOVER_TIMEOUT", BLE_DISCOVER_TIMEOUT);
        BLE_CONNECTION_TIMEOUT = propHelper.getFloatProperty("BLE_CONNECTION_TIMEOUT", BLE_CONNECTION_TIMEOUT);
        BLE_DATA_TRANSFER_TIMEOUT = propHelper.getFloatProperty("BLE_DATA_TRANSFER_TIMEOUT", BLE_DATA_TRANSFER_TIMEOUT);

        // Config can point these fields at other UUID strings, but attributes was already filled
        // with the old ones, so lookup does not map a replaced value to its name.
        SERIAL_PERIPHERAL_PEDOMETER_SERVICE_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_PEDOMETER_SERVICE_UUID", SERIAL_PERIPHERAL_PEDOMETER_SERVICE_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_SLEEP_PEDO_DATA_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_SLEEP_PEDO_DATA_UUID", SERIAL_PERIPHERAL_CHARACTERISTIC_SLEEP_PEDO_DATA_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_PEDOMETER_SETTING_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_PEDOMETER_SETTING_UUID", SERIAL_PERIPHERAL_CHARACTERISTIC_PEDOMETER_SETTING_UUID);

        SERIAL_PERIPHERAL_GENERIC_ACCESS_SERVICE_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_GENERIC_ACCESS_SERVICE_UUID", SERIAL_PERIPHERAL_GENERIC_ACCESS_SERVICE_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_DEVICENAME = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_DEVICENAME", SERIAL_PERIPHERAL_CHARACTERISTIC_DEVICENAME);
        SERIAL_PERIPHERAL_CHARACTERISTIC_APPERANCE = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_APPERANCE", SERIAL_PERIPHERAL_CHARACTERISTIC_APPERANCE);
        SERIAL_PERIPHERAL_CHARACTERISTIC_SLAVE_CONNECTION_PARAMETER = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_SLAVE_CONNECTION_PARAMETER", SERIAL_PERIPHERAL_CHARACTERISTIC_SLAVE_CONNECTION_PARAMETER);

        SERIAL_PERIPHERAL_DEVICE_INFO_SERVICE_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_DEVICE_INFO_SERVICE_UUID", SERIAL_PERIPHERAL_DEVICE_INFO_SERVICE_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_SN_STRING_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_SN_STRING_UUID", SERIAL_PERIPHERAL_CHARACTERISTIC_SN_STRING_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_MANUFACTURER_NAME_STRING_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_MANUFACTURER_NAME_STRING_UUID", SERIAL_PERIPHERAL_CHARACTERISTIC_MANUFACTURER_NAME_STRING_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_SYSTEM_ID_STRING_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_SYSTEM_ID_STRING_UUID", SERIAL_PERIPHERAL_CHARACTERISTIC_SYSTEM_ID_STRING_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_FIRMWARE_REVISION_STRING_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_FIRMWARE_REVISION_STRING_UUID", SERIAL_PERIPHERAL_CHARACTERISTIC_FIRMWARE_REVISION_STRING_UUID);

        SERIAL_PERIPHERAL_HEART_RATE_SERVICE_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_HEART_RATE_SERVICE_UUID", SERIAL_PERIPHERAL_HEART_RATE_SERVICE_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_HEART_MEASURE_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_HEART_MEASURE_UUID", SERIAL_PERIPHERAL_CHARACTERISTIC_HEART_MEASURE_UUID);
        SERIAL_PERIPHERAL_CHARACTERISTIC_HEART_SENSOR_LOCATION_UUID = propHelper.getStringProperty("SERIAL_PERIPHERAL_CHARACTERISTIC_HEART_SENSOR_LOCATION_UUID", SERIAL_PERIPHERAL_CHARACTERISTIC_HEART_SENSOR_LOCATION_UUID);
    }
}
