/*
 * Holds one shared configuration object that joins the settings read from config.properties
 * (through AppSetting) with runtime flags for heart rate, BLE alerts and connection state, and
 * with the firmware version used for device updates. getInstance builds the object on first use:
 * field initializers read the device UUID and today's truncated date, then the constructor creates
 * the AppSetting. Firmware info lives in SharedPreferences named by the app_name resource.
 * setCurrentFirmwareVersion writes it, and initCurrentFirmwareVersion reads it back or falls back
 * to the DFU values in settings.
 */
package com.lanralio.freebee.core.misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.FreebeeMETAHelper;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.dao.Account;
import com.belmetor.getTogether.android.device.DeviceHelper;
import com.belmetor.getTogether.utility.StringHelper;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AppConfig {
	AppConfig ()
	{
		// Runs after the field initializers, so uuid and currentLoadDataDate are already set;
		// settings is still null here, so this call always builds a fresh AppSetting.
		restoreAppSetting();
	}
	
	static AppConfig instance = null;
	public AppSetting settings;

    //tab show indexes
    public int pedoTabShowIndex = 0;
    public int sleepTabShowIndex = 1;
	/**
	 * Read once from the device when the singleton is built; setUuid can replace it afterwards.
	 */
	public String uuid = (new DeviceHelper(MainApplicationBase.getContext())).getDeviceUuid().toString();

    private FirmwareVersionInfo lastestFirmwareVersion;
    private boolean needTestFirmwareVersion;
    public boolean isLoginCamera;
    /**
     * Computed once when the singleton is created, so it stays on the same day until some code
     * assigns a new value.
     */
    public Date currentLoadDataDate = Common.truncateTime(new Date());//current load data date;
    
    public boolean isHeartRateStarted() {
        return isHeartRateStarted;
    }

    public void setHeartRateStarted(boolean isHeartRateStarted) {
        this.isHeartRateStarted = isHeartRateStarted;
    }

    private boolean isHeartRateStarted;

    public boolean isNeedTestFirmwareVersion() {
        return needTestFirmwareVersion;
    }

    public void setNeedTestFirmwareVersion(boolean needTestFirmwareVersion) {
        this.needTestFirmwareVersion = needTestFirmwareVersion;
    }

	private boolean enableBleAlert;
	public boolean isEnableBleAlert() {
		return enableBleAlert;
	}

	public void setEnableBleAlert(boolean enableBleAlert) {
		this.enableBleAlert = enableBleAlert;
	}

	public boolean isBleConnectStateConneted() {
		return bleConnectStateConneted;
	}
	
	public void setBleConnectStateConneted(boolean bleConnectStateConneted) {
		this.bleConnectStateConneted = bleConnectStateConneted;
	}

	private boolean bleConnectStateConneted;
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public AppSetting getSettings() {
		return settings;
	}

	public void setSettings(AppSetting settings) {
		this.settings = settings;
	}

	public static AppConfig getInstance()
	{
		// Locks on the class so that concurrent first calls create only one AppConfig; later calls
		// return the stored instance.
		synchronized (AppConfig.class) {
			if(instance == null)
			{
				instance = new AppConfig();
			}
		}
		
		return instance;
	}
	
	public void saveAppSetting() {
		settings.saveSetting();
	}
	
	public void restoreAppSetting() {
        needTestFirmwareVersion = true;
        // AppSetting.getUserInfo reads Common.CurrentAccount, so existing settings are kept only
        // while an account is current; otherwise they are rebuilt from config.properties. In both
        // cases the firmware check flag ends up true.
        if (settings == null || settings.getUserInfo() == null) {
            settings = new AppSetting();
        }
        needTestFirmwareVersion = true;
	}

    public void setCurrentFirmwareVersion(FirmwareVersionInfo firmwareVersion)
    {
        // The three keys are written in one edit with commit, so they reach storage before the
        // cached copy is replaced; firmwareVersion must not be null because its getters are called
        // first.
        SharedPreferences setting = MainApplicationBase.getContext().getSharedPreferences(MainApplicationBase.getContext().getString(R.string.app_name),Context.MODE_PRIVATE);
        setting.edit()
                .putString("FIRMWARE_VERSION", firmwareVersion.getFileVersion())
                .putString("FIRMWARE_FILE", firmwareVersion.getFilePath())
                .putBoolean("FIRMWARE_LOCAL", firmwareVersion.isUselocalVersion())
                .commit();
        this.lastestFirmwareVersion = firmwareVersion;
    }

    public void initCurrentFirmwareVersion()
    {
        SharedPreferences setting = MainApplicationBase.getContext().getSharedPreferences(MainApplicationBase.getContext().getString(R.string.app_name),Context.MODE_PRIVATE);

        String fileVersion = setting.getString("FIRMWARE_VERSION", null);;
        // A stored version that is not blank rebuilds the cached entry from storage; a stored
        // entry without FIRMWARE_LOCAL counts as local, because the read defaults to true.
        if(!StringUtils.isBlank(fileVersion)) {
            boolean useLocal = setting.getBoolean("FIRMWARE_LOCAL", true);
            String filePath = setting.getString("FIRMWARE_FILE", null);
            this.lastestFirmwareVersion = new FirmwareVersionInfo(useLocal, filePath, fileVersion);
        }
        else
        {
            // Fallback to config: with dfu_use_local_firmware on and a non-empty
            // dfu_local_firmware_version, that string becomes the file path and its
            // convertToWatchVersion result becomes the version. Otherwise an entry with no path
            // and no version is used, so the field is not null after this method.
            if(settings.dfuUseLocalFirmware && !StringHelper.isNullOrEmpty(settings.dfuLocalFirmwareVersion))
                this.lastestFirmwareVersion =  new FirmwareVersionInfo(true, settings.dfuLocalFirmwareVersion, FreebeeMETAHelper.convertToWatchVersion(settings.dfuLocalFirmwareVersion));
            else
                this.lastestFirmwareVersion = new FirmwareVersionInfo(false, null, null);
        }
    }
	
	public void saveAppConfig(){
		saveAppSetting();
	}
	
	/**
	 * Copies Common.CurrentAccount into the settings' user field through
	 * AppSetting.restoreDatabaseInfo.
	 */
	public void restoreAppConfigAfterDatabaseInited() {
		settings.restoreDatabaseInfo();
	}
	
	public void saveUserInfo(Account user) {
	}

	/**
	 * Writes the same field as setHeartRateStarted.
	 */
	public void setIsHeartRateStarted(boolean isStarted){
		isHeartRateStarted = isStarted;
	}

    /**
     * Null until setCurrentFirmwareVersion or initCurrentFirmwareVersion has run.
     */
    public FirmwareVersionInfo getLastestFirmwareVersion() {
        return lastestFirmwareVersion;
    }
}
