package com.lanralio.freebee.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanralio.freebee.R;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.misc.FirmwareVersionInfo;
import com.lanralio.freebee.dfu.utility.FileHelper;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Opened by MainActivity once the watch is in DFU mode. Finds the firmware file of the latest
 * known version (the bundled asset, copied out, or the one downloaded to files/firmware) and hands
 * it to DfuInitiatorActivity, which picks the DFU-mode watch and starts DfuService.
 */
public class DfuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirmwareVersionInfo firmware = AppConfig.getInstance().getLastestFirmwareVersion();
        File file = null;
        if (firmware != null && !StringUtils.isBlank(firmware.getFilePath())) {
            file = firmware.isUselocalVersion()
                    ? FileHelper.copyResourceFile(this, firmware.getFilePath())
                    : FileHelper.getFirmwareFile(this, firmware.getFilePath());
        }
        if (file == null || !file.exists()) {
            Toast.makeText(this, R.string.not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Intent intent = new Intent(this, DfuInitiatorActivity.class);
        intent.putExtra(DfuBaseService.EXTRA_FILE_PATH, file.getAbsolutePath());
        intent.putExtra(DfuBaseService.EXTRA_FILE_TYPE, DfuBaseService.TYPE_APPLICATION);
        startActivity(intent);
        finish();
    }
}
