package com.lanralio.freebee.kii.model;

import com.brivelor.cloud.storage.KiiObject;

/**
 * A watch firmware in the firmware bucket: version name and code, a remark, and the object whose
 * body is the firmware file.
 */
public class FirmwareVersion {

    private String versionName;

    private String versionCode;

    private String remark;

    private KiiObject kiiObject;

    public FirmwareVersion(String versionName, String versionCode, String remark, KiiObject kiiObject) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.remark = remark;
        this.kiiObject = kiiObject;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public KiiObject getKiiObject() {
        return kiiObject;
    }
}
