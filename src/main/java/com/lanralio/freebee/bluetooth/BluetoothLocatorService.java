/*
 * Keeps reconnecting to BluetoothMainService while the "LOCATOR" preference is on. A check loop
 * runs every second. When the preference is on and not paused, it schedules a reconnect every 30
 * seconds; when the preference turns off, it cancels that cycle and reconnects once more. Each
 * reconnect posts an unbind event (-18), waits 500 ms, swaps in a new service connection and
 * starts or binds the main service. Replies arrive through a Messenger: -6 binds, -256 selects the
 * scanned device matching the stored product id, and -2 sends the stored locator setting.
 */
package com.lanralio.freebee.bluetooth;

import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lanralio.freebee.BluetoothRefreshThread;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class BluetoothLocatorService extends Service {
    private static final String TAG = BluetoothLocatorService.class.getName();
    private static final int REQ_BT_ENABLE = 1;
    private boolean mServiceStared;
    private ServiceConnection mBTServiceConnection;
    private IBluetoothSession mBTStubSession;
    private Handler mHandler;
    // History device
    private String mHistoryDevice;
    private ProgressDialog progressDialog;
    /**
     * Non-null exactly while the 30 s cycle is scheduled; checkRunnable and onDestroy use null to
     * mean stopped.
     */
    private Handler loactorHandler = null;
    private Handler checkHandler = new Handler();
    private boolean eventComplete = false;
    /**
     * Set by event -28 and cleared by -14; checkRunnable treats it as the preference being off.
     */
    private boolean stop = false;

    private class BTServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast directly, so the object the main service returns must itself
            // implement IBluetoothSession.
            mBTStubSession = (IBluetoothSession) service;
            if (mBTStubSession != null) {
                Log.d(TAG, "Bluetooth Stub Service Session connected");

                mBTStubSession.retrieveDevice();
            } else {
                Log.w(TAG, "Bluetooth Stub Service Session connected failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Bluetooth Stub Service Session disconnected");
        }
    }


    @Override
    public void onCreate() {
        // Create Handler for deliver message
        mHandler = new Handler(getMainLooper());
        // Retrieve history device
        mHistoryDevice = Common.CurrentAccount.getProductUUid();
        // First preference check one second after creation; checkRunnable then reposts itself
        // every second.
        checkHandler.postDelayed(checkRunnable, 1000);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Unbinds the previous reconnect's connection, so that only the latest one stays bound.
     */
    private void renewBTServiceConnection() {
        if (mBTServiceConnection != null) {
            try {
                unbindService(mBTServiceConnection);
            } catch (IllegalArgumentException e) {
                // not bound yet: the service had not answered -6
            }
        }
        mBTServiceConnection = new BTServiceConnection();
    }

    /**
     * When mServiceStared is false the main service is started with a Messenger so it can reply;
     * the bind then happens on its -6 reply.
     */
    private void doConnectBTService() {
        Intent intent = new Intent(this, BluetoothMainService.class);
        if (mServiceStared) {
            // Binds directly with the connection renewBTServiceConnection just created.
            bindService(intent, mBTServiceConnection, BIND_AUTO_CREATE);
        } else {
            // Create Handler for service callback

            Handler callbackHandler = new Handler(new ActivityHandlerCallback());
            // Set data in intent, a callback Messenger
            intent.putExtra("ui-messenger", new Messenger(callbackHandler));
            // Start Service
            startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the service, it is not recreated until started
        // again.
        return START_NOT_STICKY;

    }

    @Override
    public void onDestroy(){
        // Cancels the pending 30 s cycle and the check loop. The null assignment marks the cycle
        // as stopped.
        if(loactorHandler!=null){
            loactorHandler.removeCallbacks(locatorRunnable);
            loactorHandler = null;
        }
        checkHandler.removeCallbacks(checkRunnable);
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this for every posted Message, including the -18 events this service posts
     * itself, which fall to default.
     */
    public void onEvent(Message message){
        switch (message.what){
            case -56:
                Message unBindEvent = Message.obtain();
                unBindEvent.what = -18;
                EventBus.getDefault().post(unBindEvent);
                try {
                    // Blocks the posting thread for 500 ms between the unbind event and the new
                    // connection; the same pause appears in both runnables.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each reconnect unbinds the previous connection and uses a new one.
                renewBTServiceConnection();
                doConnectBTService();
                break;
            case -28:
                stop = true;
                break;
            case -14:
                stop = false;
                break;
            default: break;
        }
    }

    private Runnable locatorRunnable = new Runnable() {
        @Override
        public void run() {
            // Reconnects only when Bluetooth is enabled, but the next run is scheduled either way.
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (adapter.isEnabled()) {
                Message unBindEvent = Message.obtain();
                unBindEvent.what = -18;
                EventBus.getDefault().post(unBindEvent);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                renewBTServiceConnection();
                doConnectBTService();
            }
            Log.i("time:", new Date().toString());
            // Reschedules itself, so the cycle runs every 30 s until its callbacks are removed.
            loactorHandler.postDelayed(this, 30000);
        }
    };

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            boolean locatorStatus = preferences.getBoolean("LOCATOR", false);
            // Pausing only keeps a stopped cycle from starting: with the preference still on, the
            // else branch below does nothing, so a running cycle keeps going.
            if(stop) locatorStatus = false;
            if (locatorStatus) {
                if (loactorHandler == null) {
                    loactorHandler = new Handler();
                    // The first reconnect comes 30 s after the preference turns on, not at once.
                    loactorHandler.postDelayed(locatorRunnable, 30000);
                }
            }
            else {
                // Rechecks the stored preference, so the cycle is cancelled, with one final
                // reconnect, only when the preference itself is off.
                if (loactorHandler != null && !preferences.getBoolean("LOCATOR", false)){
                    loactorHandler.removeCallbacks(locatorRunnable);
                    loactorHandler = null;

                    BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    if (adapter.isEnabled()) {
                        Message unBindEvent = Message.obtain();
                        unBindEvent.what = -18;
                        EventBus.getDefault().post(unBindEvent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        renewBTServiceConnection();
                        doConnectBTService();
                    }
                }
            }
            checkHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Service onBind");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onRebind(Intent intent){
        Log.d(TAG, "onRebind called");
    }

    @Override
    public boolean onUnbind(Intent intent){
        Log.d(TAG, "Get Unbind");
        // false: onRebind is not called for later binds.
        return false;
    }

    /**
     * Activity Binder Service Callback, handle messages delivered by Service
     */
    private class ActivityHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Handle Message
            switch (msg.what) {

                // bind to the started service
                case -6:
                    // Bound on the main looper with whichever connection is current when this
                    // runs.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BluetoothLocatorService.this, BluetoothMainService.class);
                            bindService(intent, mBTServiceConnection, BIND_AUTO_CREATE);
                        }
                    });
                    break;

                // a device was scanned
                case -256:
                    if (mHistoryDevice != null) {
                        // msg.obj carries the scanned device and msg.arg1 its index, which is
                        // passed to the session when the address matches.
                        BluetoothDevice device = (BluetoothDevice) msg.obj;
                        if (device.getAddress().equals(mHistoryDevice)) {
                            Log.i(TAG, "Found history device");
                            int index = msg.arg1;
                            if (mBTStubSession != null) {
                                mBTStubSession.selectScannedDevice(index);
                            }
                        }
                    }
                    break;

                // apply the stored locator setting to the device
                case -2:
                    try {
                        // Pauses the handler's thread for 200 ms before sending the setting.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences settings = getSharedPreferences(getString(R.string.app_name),MODE_PRIVATE);
                    boolean locatorStatus = settings.getBoolean("LOCATOR", false);
                    // The stored preference picks LocatorSet or LocatorCancel; the refresh thread
                    // sends it through the current session.
                    if(locatorStatus){
                        // set locator
                        BluetoothRefreshThread.create(
                                mBTStubSession,
                                mHandler,
                                BluetoothLocatorService.this,
                                BluetoothMainService.BleLinkType.LocatorSet)
                                .start();
                    } else {
                        BluetoothRefreshThread.create(
                                mBTStubSession,
                                mHandler,
                                BluetoothLocatorService.this,
                                BluetoothMainService.BleLinkType.LocatorCancel)
                                .start();
                    }
                    break;
            }
            // Every message, including unhandled codes, is reported as handled.
            return true;
        }
    }


}
