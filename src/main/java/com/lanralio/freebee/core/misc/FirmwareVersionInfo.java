package com.lanralio.freebee.core.misc;

/**
 * The firmware the app would install: the file name (in the assets when local, else under
 * files/firmware) and its version in the watch's form (see FreebeeMETAHelper.convertToWatchVersion).
 */
public class FirmwareVersionInfo {
    private boolean uselocalVersion;
    private String filePath;
    private String fileVersion;

    public FirmwareVersionInfo(boolean uselocalVersion, String filePath, String fileVersion) {
        this.uselocalVersion = uselocalVersion;
        this.filePath = filePath;
        this.fileVersion = fileVersion;
    }

    public boolean isUselocalVersion() {
        return uselocalVersion;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileVersion() {
        return fileVersion;
    }
}
