package com.belmetor.getTogether.utility.exception;

/**
 * What an error report tells about the app, the device and the signed-in user.
 */
public interface IAppInfo {
    String getAppName();

    void setAppName(String appName);

    String getAppVersion();

    void setAppVersion(String appVersion);

    String getDeviceModle();

    void setDeviceModle(String deviceModle);

    String getDeviceName();

    void setDeviceName(String deviceName);

    String getDeviceVersion();

    void setDeviceVersion(String deviceVersion);

    String getUuid();

    void setUuid(String uuid);

    String getUserEmail();

    void setUserEmail(String userEmail);

    String getUserName();

    void setUserName(String userName);

    /**
     * Copies the current user's details in; called before each report is written.
     */
    void setCurrentUser();
}
