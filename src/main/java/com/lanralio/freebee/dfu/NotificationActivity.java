package com.lanralio.freebee.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanralio.freebee.EntryActivity;

/**
 * Opened from DfuService's notification. If the app is not running (this is the root of its task),
 * the app is started first; then it closes, leaving the user on the screen below it.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTaskRoot()) {
            Intent intent = new Intent(this, EntryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
