/*
 * Plain holder for six device-description strings, each with a getter and a setter. Nothing is
 * validated, and every field is null until it is set.
 */
package com.lanralio.freebee.core.ble;

public class BleServiceInfo {
    public String deviceName;
    public String appearance;//外观

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getSystemID() {
        return systemID;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public String getFirewareRevision() {
        return firewareRevision;
    }

    public void setFirewareRevision(String firewareRevision) {
        this.firewareRevision = firewareRevision;
    }

    /**
     * These fields are public, so callers may assign them directly and bypass the setters.
     * Declaring them after the accessors has no effect on behaviour.
     */
    public String systemID;//系统ID
    public String serialNumber;
    public String manufacture;
    public String firewareRevision;

}
