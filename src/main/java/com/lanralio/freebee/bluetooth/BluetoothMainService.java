/*
 * Runs a Bluetooth state machine on its own HandlerThread inside an Android Service, and lets
 * bound clients drive it by queuing Messages. onCreate starts the thread, builds
 * BluetoothStateMachine and a ServiceThreadHandler on the same looper, and registers the
 * kill-action receiver. onStartCommand stores the UI messenger, registers the adapter-state
 * receiver once, and posts SERVICE_START, which the handler turns into mSM.start() on that thread.
 * Session methods put their arguments in a Bundle under "payload", "payload1" and so on, set
 * replyTo to the session's messenger and send the Message to mSM. onDestroy posts SERVICE_STOP and
 * unregisters both receivers.
 */
package com.lanralio.freebee.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.dao.AccountDao;

import java.util.Date;
import java.util.Map;

/**
 * Owns one state machine, its thread handler and two broadcast receivers. mSM is created in
 * onCreate and every session method uses it without a null check; this works because Android calls
 * onCreate before onStartCommand or onBind.
 */
public class BluetoothMainService extends Service {
    /**
     * Error kinds, each with a numeric code and a readable text. toString joins them as code:text,
     * so WriteError prints 0:Bluetooth write data error.
     */
    public enum BleErrorType {
        WriteError(0, "Bluetooth write data error"),
        ReadError(1, "Bluetooth read data error"),
        SetNotifyError(2, "Bluetooth set notify erorr"),
        TimeoutError(3, "Timeout error"),
        OtherError(4, "Other error."),
        NotFoundError(6, "No wearable found error"),
        InvalidBleStatus(2, "Bluetooth state not valid,need restart");

        /**
         * Set once by the constructor. getValue returns this code, not ordinal(), so NotFoundError
         * yields 6 although its ordinal is 5.
         */
        private int code;
        private String name;

        BleErrorType(int nCode, String name) {
            code = nCode;
            this.name = name;
        }

        public int getValue() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return String.valueOf(code) + ":" + name;
        }
    }

    /**
     * Sync outcome kinds built the same way as BleErrorType. The codes are not contiguous (there
     * is no 2), so a lookup by code must compare getValue() rather than index into values(). For
     * example, TimeoutError.toString() gives 3:Timeout error.
     */
    public enum BleSyncResultType {
        BleNoEnable(0, "Bluetooth is not enable"),
        BleTranfferError(1, "Bluetooth transfer error"),
        TimeoutError(3, "Timeout error"),
        OtherError(4, "Other error."),
        NotDeviceFound(5, "Not wearable found");

        private int code;
        private String name;

        BleSyncResultType(int nCode, String name) {
            code = nCode;
            this.name = name;
        }

        public int getValue() {
            return this.code;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return String.valueOf(code) + ":" + name;
        }
    }

    /**
     * Link operations numbered 0 to 16 in declaration order, so each code here equals ordinal().
     * toString prints only the number: SetScheduleAlarm becomes 16.
     */
    public enum BleLinkType {
        RefreshMainboard(0),
        SetEvent(1),
        CancelEvent(2),
        GetEvent(3),
        LocatorSet(4),
        LocatorCancel(5),
        SetBasicData(6),
        SetWalkGoal(7),
        SetReminder(8),
        SetSwimReminder(9),
        SetPoolLength(10),
        GetDisplaySetting(11),
        SetDisplaySetting(12),
        GetDailyAlarm(13),
        SetDailyAlarm(14),
        GetScheduleAlarm(15),
        SetScheduleAlarm(16);

        private int code;

        BleLinkType(int nCode) {
            code = nCode;
        }

        public int getValue() {
            return this.code;
        }

        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }

    /**
     * Integer ids used as Message.what between sessions, the service handler and the state
     * machine. Lifecycle and link events are negative, and most device commands are small positive
     * hex values. The literals 0xffffe000 and 0xfffe0000 have the sign bit set, so as ints they
     * are also negative (-8192 and -131072).
     */
    public final static class MessageId {
        public static final int SERVICE_START = -6;
        public static final int SERVICE_STOP = -12;
        public static final int CONNECT_BLE = -24;
        public static final int CLOSE_BLE = -48;
        public static final int BT_DISCONNECTED = -8;
        public static final int BLE_DISCONNECTED = -16;
        public static final int BT_CONNECTED = -2;
        public static final int BLE_CONNECTED = -4;
        public static final int BT_CMD_EVENT_SET_START = 0x6a;
        public static final int BT_CMD_EVENT_SET_CANCEL = -36;
        public static final int BT_CMD_EVENT_GET = 0x4e;
        public static final int BT_CMD_SET_BASIC_DATA = 0x62;
        public static final int LAUNCH_LOCATOR = -96;
        public static final int BT_CMD_LOCATOR_SET = -144;
        public static final int BT_CMD_LOCATOR_SET_CANCEL = -288;
        public static final int BT_CHARACTERISTIC_NOTIFY_READY = -32768;
        public static final int BT_OPT_COMMUNICATE_ERROR = 0xffffe000;
        public static final int BT_ABORT = -32;
        public static final int BT_CMD_GET_BATTERY_INFO = 0x42;
        public static final int BT_CMD_SET_TIME = 0xa0;
        public static final int BT_CMD_SET_TIME_MODE = 0xa1;
        public static final int BT_CMD_GET_NOW_WALK_AND_SLEEP_DATA = 0xb0;
        public static final int BT_CMD_GET_HOURLY_HISTORY_WALK_AND_SLEEP_DATA_C0 = 0xc0;
        public static final int BT_CMD_GET_DAILY_HISTORY_WALK_AND_SLEEP_DATA_D0 = 0xd0;
        public static final int BT_CMD_SET_DFU_MODE = 0xa4;
        public static final int BT_CMD_SET_POOL_LENGTH = 0xa3;
        public static final int BT_CMD_SET_RUN_REMINDER = 0x6f;
        public static final int BT_CMD_SET_SWIM_REMINDER = 0x61;
        public static final int BT_CMD_SET_STEP_DISPLAY = 0xa6;
        public static final int BT_CMD_SET_RUN_DISPLAY = 0xa7;
        public static final int BT_CMD_SET_SWIM_DISPLAY = 0xa8;
        public static final int BT_CMD_GET_STEP_DISPLAY = 0xb6;
        public static final int BT_CMD_GET_RUN_DISPLAY = 0xb7;
        public static final int BT_CMD_GET_SWIM_DISPLAY = 0xb8;
        public static final int BT_CMD_SET_DAILY_ALARM = 0x69;
        public static final int BT_CMD_GET_DAILY_ALARM = 0x49;
        public static final int BT_CMD_GET_SCHEDULE_ALARM = 0xb9;
        public static final int BT_CMD_SET_SCHEDULE_ALARM = 0xa9;
        public static final int BT_CMD_GET_SLEEP_LATEST_INTERVAL_INDEX = 0x4b;
        public static final int BT_CMD_GET_SLEEP_INTERVAL_DATA = 0x4c;
        public static final int BT_DFU_SERVICE = 0xfffff800;
        public static final int BT_DATA_TRANSFERRING = 0xfffe0000;
        public static final int BT_REQUEST_SCAN = -64;
        public static final int BT_STOP_SCAN = -128;
        public static final int BT_DEVICE_ON = -2048;
        public static final int BT_SERVICE_SCANNED = -1024;
        public static final int BT_PICK_DEVICE = -512;
        public static final int BT_NEW_DEVICE = -256;
        public static final int BT_RETRIEVE_DEVICE = -4096;
        public static final int BT_RETRIEVE_DEVICE_RESULT = -16384;
        public static final int BT_IGNORE_LAST_COMMAND = -65536;
        public static final int BT_CMD_SET_WALK_GOAL = 0x65;
        public static final int BT_CMD_GET_FIRMWARE_VERSION = 0xbb;
        public static final int BT_CMD_GET_HOURLY_SLEEP_HISTORY_DATA = 0xc2;
        public static final int BT_CMD_GET_DAILY_HISTORY_SWIM_DATA = 0xd2;
        public static final int BT_CMD_GET_DAILY_HISTORY_RUN_DATA = 0xd1;
        public static final int BT_CMD_GET_RUN_INDEX = 0x50;
        public static final int BT_CMD_GET_RUN_INTERVAL = 0x51;
        public static final int BT_CMD_GET_RUN_INTERVAL_DATA = 0x52;
        public static final int BT_CMD_GET_SWIM_INDEX = 0x53;
        public static final int BT_CMD_GET_SWIM_INTERVAL = 0x54;
        public static final int BT_CMD_GET_SWIM_INTERVAL_DATA = 0x55;
        public static final int BT_CMD_GET_SWIM_SEGMENT_INDEX = 0x56;
        public static final int BT_CMD_GET_SWIM_SEGMENT_INTERVAL = 0x57;
        public static final int BT_CMD_GET_SWIM_SEGMENT_INTERVAL_DATA = 0x58;


        /**
         * Maps an id to its constant name for logging. Ids without a case fall back to the decimal
         * text set before the switch, so BT_CMD_GET_DAILY_HISTORY_SWIM_DATA (0xd2) comes back as
         * 210 and BT_RETRIEVE_DEVICE_RESULT as -16384.
         */
        public static String getCommandName(int command) {
            // Default result. Hex constants that have no case print in signed form here, for
            // example BT_DATA_TRANSFERRING gives -131072.
            String cmdName = String.format("%d", command);
            // Case labels must be distinct compile-time constants. A new case whose value equals
            // an existing label will not compile until one of the two values changes.
            switch (command) {
                case SERVICE_START:
                    cmdName = "SERVICE_START";
                    break;

                case SERVICE_STOP:
                    cmdName = "SERVICE_STOP";
                    break;

                case CONNECT_BLE:
                    cmdName = "CONNECT_BLE";
                    break;

                case CLOSE_BLE:
                    cmdName = "CLOSE_BLE";
                    break;

                case BT_DISCONNECTED:
                    cmdName = "BT_DISCONNECTED";
                    break;

                case BT_CONNECTED:
                    cmdName = "BT_CONNECTED";
                    break;

                case BLE_CONNECTED:
                    cmdName = "BLE_CONNECTED";
                    break;

                case BLE_DISCONNECTED:
                    cmdName = "BLE_DISCONNECTED";
                    break;

                case BT_CMD_SET_BASIC_DATA:
                    cmdName = "BT_CMD_SET_BASIC_DATA";
                    break;

                case BT_CMD_EVENT_SET_START:
                    cmdName = "BT_CMD_EVENT_SET_START";
                    break;

                case BT_CMD_EVENT_SET_CANCEL:
                    cmdName = "BT_CMD_EVENT_SET_CANCEL";
                    break;

                case BT_CMD_EVENT_GET:
                    cmdName = "BT_CMD_EVENT_GET";
                    break;

                case BT_CMD_LOCATOR_SET:
                    cmdName = "BT_CMD_LOCATOR_SET";
                    break;

                case BT_CMD_LOCATOR_SET_CANCEL:
                    cmdName = "BT_CMD_LOCATOR_SET_CANCEL";
                    break;

                case LAUNCH_LOCATOR:
                    cmdName = "LAUNCH_LOCATOR";
                    break;

                case BT_CHARACTERISTIC_NOTIFY_READY:
                    cmdName = "BT_CHARACTERISTIC_NOTIFY_READY";
                    break;

                case BT_OPT_COMMUNICATE_ERROR:
                    cmdName = "BT_OPT_COMMUNICATE_ERROR";
                    break;

                case BT_CMD_GET_BATTERY_INFO:
                    cmdName = "BT_CMD_GET_BATTERY_INFO";
                    break;

                case BT_CMD_SET_TIME:
                    cmdName = "BT_CMD_SET_TIME";
                    break;

                case BT_CMD_SET_TIME_MODE:
                    cmdName = "BT_CMD_SET_TIME_MODE";
                    break;

                case BT_CMD_GET_NOW_WALK_AND_SLEEP_DATA:
                    cmdName = "BT_CMD_GET_NOW_WALK_AND_SLEEP_DATA";
                    break;

                case BT_CMD_GET_HOURLY_HISTORY_WALK_AND_SLEEP_DATA_C0:
                    cmdName = "BT_CMD_GET_HOURLY_HISTORY_WALK_AND_SLEEP_DATA_C0";
                    break;

                case BT_CMD_GET_DAILY_HISTORY_WALK_AND_SLEEP_DATA_D0:
                    cmdName = "BT_CMD_GET_DAILY_HISTORY_WALK_AND_SLEEP_DATA_D0";
                    break;

                case BT_CMD_SET_DFU_MODE:
                    cmdName = "BT_CMD_SET_DFU_MODE";
                    break;

                case BT_CMD_SET_POOL_LENGTH:
                    cmdName = "BT_CMD_SET_POOL_LENGTH";
                    break;

                case BT_CMD_SET_RUN_REMINDER:
                    cmdName = "BT_CMD_SET_RUN_REMINDER";
                    break;

                case BT_CMD_SET_SWIM_REMINDER:
                    cmdName = "BT_CMD_SET_SWIM_REMINDER";
                    break;

                case BT_CMD_SET_DAILY_ALARM:
                    cmdName = "BT_CMD_SET_DAILY_ALARM";
                    break;
                case BT_CMD_GET_DAILY_ALARM:
                    cmdName = "BT_CMD_GET_DAILY_ALARM";
                    break;

                case BT_CMD_GET_SCHEDULE_ALARM:
                    cmdName = "BT_CMD_GET_SCHEDULE_ALARM";
                    break;

                case BT_CMD_SET_SCHEDULE_ALARM:
                    cmdName = "BT_CMD_SET_SCHEDULE_ALARM";
                    break;

                case BT_CMD_SET_STEP_DISPLAY:
                    cmdName = "BT_CMD_SET_STEP_DISPLAY";
                    break;

                case BT_CMD_SET_RUN_DISPLAY:
                    cmdName = "BT_CMD_SET_RUN_DISPLAY";
                    break;

                case BT_CMD_SET_SWIM_DISPLAY:
                    cmdName = "BT_CMD_SET_SWIM_DISPLAY";
                    break;
                case BT_CMD_GET_STEP_DISPLAY:
                    cmdName = "BT_CMD_GET_STEP_DISPLAY";
                    break;

                case BT_CMD_GET_RUN_DISPLAY:
                    cmdName = "BT_CMD_GET_RUN_DISPLAY";
                    break;

                case BT_CMD_GET_SWIM_DISPLAY:
                    cmdName = "BT_CMD_GET_SWIM_DISPLAY";
                    break;
                case BT_CMD_GET_SLEEP_LATEST_INTERVAL_INDEX:
                    cmdName = "BT_CMD_GET_SLEEP_LATEST_INTERVAL_INDEX";
                    break;
                case BT_CMD_GET_SLEEP_INTERVAL_DATA:
                    cmdName = "BT_CMD_GET_SLEEP_INTERVAL_DATA";
                    break;
                case BT_ABORT:
                    cmdName = "BT_ABORT";
                    break;

                case BT_REQUEST_SCAN:
                    cmdName = "BT_REQUEST_SCAN";
                    break;
                case BT_STOP_SCAN:
                    cmdName = "BT_STOP_SCAN";
                    break;

                case BT_DEVICE_ON:
                    cmdName = "BT_DEVICE_ON";
                    break;

                case BT_SERVICE_SCANNED:
                    cmdName = "BT_SERVICE_SCANNED";
                    break;

                case BT_PICK_DEVICE:
                    cmdName = "BT_PICK_DEVICE";
                    break;

                case BT_NEW_DEVICE:
                    cmdName = "BT_NEW_DEVICE";
                    break;

                case BT_RETRIEVE_DEVICE:
                    cmdName = "BT_RETRIEVE_DEVICE";
                    break;

                case BT_CMD_SET_WALK_GOAL:
                    cmdName = "BT_CMD_SET_WALK_GOAL";
                    break;

                case BT_CMD_GET_FIRMWARE_VERSION:
                    cmdName = "BT_CMD_GET_FIRMWARE_VERSION";
                    break;

                case BT_CMD_GET_HOURLY_SLEEP_HISTORY_DATA:
                    cmdName = "BT_CMD_GET_HOURLY_SLEEP_HISTORY_DATA";
                    break;

                case BT_CMD_GET_RUN_INDEX:
                    cmdName = "BT_CMD_GET_RUN_INDEX";
                    break;

                case BT_CMD_GET_RUN_INTERVAL:
                    cmdName = "BT_CMD_GET_RUN_INTERVAL";
                    break;
                case BT_CMD_GET_RUN_INTERVAL_DATA:
                    cmdName = "BT_CMD_GET_RUN_INTERVAL_DATA";
                    break;
                case BT_CMD_GET_SWIM_INDEX:
                    cmdName = "BT_CMD_GET_SWIM_INDEX";
                    break;
                case BT_CMD_GET_SWIM_INTERVAL:
                    cmdName = "BT_CMD_GET_SWIM_INTERVAL";
                    break;
                case BT_CMD_GET_SWIM_INTERVAL_DATA:
                    cmdName = "BT_CMD_GET_SWIM_INTERVAL_DATA";
                    break;
                case BT_CMD_GET_SWIM_SEGMENT_INDEX:
                    cmdName = "BT_CMD_GET_SWIM_SEGMENT_INDEX";
                    break;
                case BT_CMD_GET_SWIM_SEGMENT_INTERVAL:
                    cmdName = "BT_CMD_GET_SWIM_SEGMENT_INTERVAL";
                    break;
                case BT_CMD_GET_SWIM_SEGMENT_INTERVAL_DATA:
                    cmdName = "BT_CMD_GET_SWIM_SEGMENT_INTERVAL_DATA";
                    break;
            }

            return cmdName;
        }

        // Ignore no receive response message
        public static boolean cmdNeedReturn(int cmdId) {
            // Only BT_CMD_SET_TIME_MODE reports false. Every other id, including ones not declared
            // above, reports true, so a new command without a device reply has to be listed here.
            switch (cmdId) {
                case MessageId.BT_CMD_SET_TIME_MODE:
                    return false;
            }
            return true;
        }

    }

    /**
     * Fully qualified class name. It serves as the log tag, as the HandlerThread name and as the
     * prefix of BROADCAST_ACTION_KILL_SERVICE.
     */
    private static final String TAG = BluetoothMainService.class.getName();
    /**
     * Created in onCreate on the HandlerThread's looper. Every session method and the thread
     * handler send to it.
     */
    private BluetoothStateMachine mSM;
    /**
     * Handler on the same looper as mSM. It is used only to move SERVICE_START and SERVICE_STOP
     * onto that thread.
     */
    private ServiceThreadHandler mSMThreadHandler;
    /**
     * Adapter-state receiver obtained from mSM. It is registered in onStartCommand, not in
     * onCreate.
     */
    private BroadcastReceiver mBTStateReceiver;
    /**
     * Records whether mBTStateReceiver is registered. Repeated onStartCommand calls therefore
     * register it once, and onDestroy unregisters it only when registered, since
     * unregisterReceiver throws IllegalArgumentException for an unregistered receiver.
     */
    private boolean mBTStateRegistered = false;
    /**
     * Set to true by each onStartCommand. Being static, it can be read without a reference to the
     * running service.
     */
    public static boolean mServiceStart = false;
    /**
     * Extra key under which a start Intent carries the Messenger that onStartCommand passes to
     * mSM.
     */
    public static final String INTENT_UI_MESSENGER_KEY = "ui-messenger";

    /**
     * Resolves to com.lanralio.freebee.bluetooth.BluetoothMainService.KILL_MAIN_BT_SERVICE, the
     * only action in mServiceLifeReceiver's filter.
     */
    public static final String BROADCAST_ACTION_KILL_SERVICE = BluetoothMainService.class
            .getName() + ".KILL_MAIN_BT_SERVICE";

    /**
     * Stops the service when the kill action arrives. stopSelf ends the started state, and once no
     * client is bound, onDestroy runs and unregisters this receiver.
     */
    private final BroadcastReceiver mServiceLifeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_ACTION_KILL_SERVICE)) {
                Log.i(TAG, "It's a good day to die");
                // Runs on the main thread, where a receiver registered without a Handler is
                // called.
                BluetoothMainService.this.stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        // mSM and the thread handler share this thread's looper. SERVICE_START, SERVICE_STOP and
        // all session messages are therefore handled one at a time on this background thread, not
        // on the main thread.
        HandlerThread SMThread = new HandlerThread(BluetoothMainService.TAG);
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive.
        SMThread.start();
        mSMThreadHandler = new ServiceThreadHandler(SMThread.getLooper());
        mSM = new BluetoothStateMachine(SMThread.getLooper(), this);
        // Fetched once here. onStartCommand registers this same instance and onDestroy unregisters
        // it, and unregisterReceiver needs that exact object.
        mBTStateReceiver = mSM.getBTStateReceiver();
        mBTStateRegistered = false;
        // Registered for the whole life of the service and unregistered in onDestroy. On Android
        // 13 and later only senders in this app can stop the service with this action.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mServiceLifeReceiver, new IntentFilter(BROADCAST_ACTION_KILL_SERVICE),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mServiceLifeReceiver, new IntentFilter(BROADCAST_ACTION_KILL_SERVICE));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is dereferenced below without a null check. With START_NOT_STICKY the system
        // does not restart the service with a null intent.
        BluetoothMainService.mServiceStart = true;
        // get the messenger from Activity
        Messenger uiMessenger = (Messenger) intent.getParcelableExtra(INTENT_UI_MESSENGER_KEY);
        // A start intent without the extra leaves the messenger mSM already holds in place instead
        // of clearing it.
        if (uiMessenger != null) {
            mSM.setActivityMessenger(uiMessenger);
        }

        Log.d(BluetoothMainService.TAG, "BluetoothMainService start command");
        // Registered here rather than in onCreate, so the adapter-state receiver is active only
        // once the service has been started. The flag stops a second startService call from
        // registering it twice.
        if (mBTStateReceiver != null && mBTStateRegistered == false) {
            registerReceiver(mBTStateReceiver, new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED));
            mBTStateRegistered = true;
        }
        // Posted through the handler so that mSM.start() runs on the state-machine thread. Every
        // start request posts it again, so mSM.start() can be called more than once.
        mSMThreadHandler.obtainMessage(MessageId.SERVICE_START).sendToTarget();
        // If the process is killed, the service is not recreated until a new start request
        // arrives. That request must supply the UI messenger again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Goes through the thread handler, which forwards it to mSM. It is therefore handled on
        // the background thread after onDestroy has returned.
        mSMThreadHandler.sendEmptyMessage(MessageId.SERVICE_STOP);
        if (mBTStateReceiver != null && mBTStateRegistered == true) {
            unregisterReceiver(mBTStateReceiver);
            mBTStateRegistered = false;
        }
        // Matches the registration in onCreate and runs on every destroy, unlike the flag-guarded
        // receiver above.
        unregisterReceiver(mServiceLifeReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(BluetoothMainService.TAG, "Service onBind");
        // Each bind gets a fresh session with no reply messenger. A client calls newSession with
        // its own Messenger to get a session whose commands carry replyTo.
        return new ServiceSession();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(BluetoothMainService.TAG, "onRebind called");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(BluetoothMainService.TAG, "Get Unbind");
        // Returning false means a later bind does not trigger onRebind.
        return false;
    }

    /**
     * Binder-side API in which each command method turns one call into a Message for mSM. The
     * methods return as soon as the Message is sent, before any exchange with the device takes
     * place.
     */
    private class ServiceSession extends IBluetoothSession {
        /**
         * Placed in replyTo of command messages. It is null for the session that onBind returns.
         */
        private Messenger mClientMessenger;

        public ServiceSession() {
            mClientMessenger = null;
        }

        /**
         * Needs a non-null messenger, because the log line calls hashCode on it.
         */
        private ServiceSession(Messenger clientMessenger) {
            mClientMessenger = clientMessenger;
            Log.d(BluetoothMainService.TAG,
                    "Session messenger hash: " + mClientMessenger.hashCode());
        }

        @Override
        public IBluetoothSession newSession(Messenger clientMessenger) {
            // All sessions share the service's single mSM; only the reply messenger differs
            // between them.
            return (IBluetoothSession) new ServiceSession(clientMessenger);
        }

        @Override
        public void setupActivityMessenger(Messenger clientMessenger) {
            // Sets the messenger on mSM directly from the calling binder thread, without queuing a
            // message.
            mSM.setActivityMessenger(clientMessenger);
        }

        @Override
        public void finishService() {
            // CLOSE_BLE is queued only while connected. closeBTConnected, however, is called
            // directly on the calling thread in every case, so it can run before the queued
            // CLOSE_BLE is handled.
            if (mSM.isBTConnected()) {
                Message closeMsg = mSM.obtainMessage(MessageId.CLOSE_BLE);
                mSM.sendMessage(closeMsg);
            }
            mSM.closeBTConnected();
        }

        @Override
        public boolean isBluetoothConnected() {
            // Queries mSM directly from the calling thread instead of going through a message.
            return mSM.isBTConnected();
        }

        @Override
        public boolean isBluetoothLeConnected() {
            return mSM.isBleConnected();
        }

        @Override
        public void requestScan() {
            // Carries no replyTo and no payload, unlike the command methods below.
            Message scanRequestMsg = mSM.obtainMessage(MessageId.BT_REQUEST_SCAN);
            mSM.sendMessage(scanRequestMsg);
        }

        @Override
        public void retrieveDevice() {
            Message retrivedDeviceMessage = mSM.obtainMessage(MessageId.BT_RETRIEVE_DEVICE);
            mSM.sendMessage(retrivedDeviceMessage);
        }

        @Override
        public void selectScannedDevice(int nIndex) {
            Message selectedMessage = mSM.obtainMessage(MessageId.BT_PICK_DEVICE);
            // The index travels in arg1 with no Bundle, and mSM reads it from there.
            selectedMessage.arg1 = nIndex;
            mSM.sendMessage(selectedMessage);
        }

        @Override
        public void connectBle() {
            // Hands this session's messenger to mSM before queuing CONNECT_BLE. For the session
            // returned by onBind that messenger is null.
            mSM.setActivityMessenger(getReplyMessenger());
            mSM.obtainMessage(MessageId.CONNECT_BLE).sendToTarget();
        }

        @Override
        public Messenger getReplyMessenger() {
            return mClientMessenger;
        }

        @Override
        public void setTime(Date date) {
            Message msg = mSM.obtainMessage(MessageId.BT_CMD_SET_TIME);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            // The Date travels as epoch milliseconds under payload. A null date throws
            // NullPointerException here, after the Message is obtained but before anything is
            // sent.
            bundle.putLong("payload", date.getTime());
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void setBasicData(int timeMode, int height, int weight, int hand, int unit, int age) {
            // The six ints are widened to long and stored under payload through payload5, in the
            // order timeMode, height, weight, hand, unit, age. A Bundle keeps each value's stored
            // type, so the reader must use getLong.
            int msgId = MessageId.BT_CMD_SET_BASIC_DATA;
            Message msg = mSM.obtainMessage(msgId);
            Bundle bundle = new Bundle();
            bundle.putLong("payload", timeMode);
            bundle.putLong("payload1", height);
            bundle.putLong("payload2", weight);
            bundle.putLong("payload3", hand);
            bundle.putLong("payload4", unit);
            bundle.putLong("payload5", age);
            msg.setData(bundle);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getBattery() {
            // Sends the same id as getBatteryProperties, with no payload.
            int msgId = MessageId.BT_CMD_GET_BATTERY_INFO;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getEvent() {
            int msgId = MessageId.BT_CMD_EVENT_GET;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void setReminder(int walkOrRunning, int goalValue) {
            // walkOrRunning goes under payload and goalValue under payload1, both widened to long.
            int msgId = MessageId.BT_CMD_SET_RUN_REMINDER;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            bundle.putLong("payload", walkOrRunning);
            bundle.putLong("payload1", goalValue);
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void setSwimReminder(int nTimeRemind, int dayOfWeek) {
            // Same layout as setReminder: nTimeRemind under payload and dayOfWeek under payload1,
            // both as long.
            int msgId = MessageId.BT_CMD_SET_SWIM_REMINDER;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            bundle.putLong("payload", nTimeRemind);
            bundle.putLong("payload1", dayOfWeek);
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void setPoolLength(int nPoolLength) {
            int msgId = MessageId.BT_CMD_SET_POOL_LENGTH;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            // Stored with putInt, unlike the long payloads of the reminder setters, so it has to
            // be read as an int.
            bundle.putInt("payload", nPoolLength);
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void getDisplaySetting(Common.DisplaySettingType settingType) {
            // Stays 0 if settingType matches none of the three cases, and a message with what 0 is
            // still sent. A null settingType throws NullPointerException at the switch.
            int msgId = 0;
            switch (settingType) {
                case STEP:
                    msgId = MessageId.BT_CMD_GET_STEP_DISPLAY;
                    break;
                case SWIM:
                    msgId = MessageId.BT_CMD_GET_SWIM_DISPLAY;
                    break;
                case RUN:
                    msgId = MessageId.BT_CMD_GET_RUN_DISPLAY;
                    break;
            }

            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void setDisplaySetting(Common.DisplaySettingType settingType, int settingMask) {
            // Chosen the same way as in getDisplaySetting. settingMask then goes as an int under
            // payload.
            int msgId = 0;
            switch (settingType) {
                case STEP:
                    msgId = MessageId.BT_CMD_SET_STEP_DISPLAY;
                    break;

                case SWIM:
                    msgId = MessageId.BT_CMD_SET_SWIM_DISPLAY;
                    break;

                case RUN:
                    msgId = MessageId.BT_CMD_SET_RUN_DISPLAY;
                    break;
            }

            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            nDataBd.putInt("payload", settingMask);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void getDailyAlarm() {
            int msgId = MessageId.BT_CMD_GET_DAILY_ALARM;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void setDailyAlarm(int state, int time) {
            int msgId = MessageId.BT_CMD_SET_DAILY_ALARM;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            // state and time are stored as ints under payload and payload1.
            nDataBd.putInt("payload", state);
            nDataBd.putInt("payload1", time);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void getScheduleAlarm(int index) {
            int msgId = MessageId.BT_CMD_GET_SCHEDULE_ALARM;
            Bundle nDataBd = new Bundle();
            // The index goes as an int here, while setScheduleAlarm sends its index as a long.
            nDataBd.putInt("payload", index);
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void setScheduleAlarm(int nIndex, int nMask, long nAlarmSetting) {
            int msgId = MessageId.BT_CMD_SET_SCHEDULE_ALARM;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            // All three values go as longs. nIndex and nMask are widened from int, and
            // nAlarmSetting is passed unchanged.
            nDataBd.putLong("payload", nIndex);
            nDataBd.putLong("payload1", nMask);
            nDataBd.putLong("payload2", nAlarmSetting);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void setWalkGoal(int goalValue) {
            int msgId = MessageId.BT_CMD_SET_WALK_GOAL;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            // goalValue is stored as an int under payload.
            bundle.putInt("payload", goalValue);
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void setEvent(int set, Date endTime) {
            Message msg;
            // Only set == 1 starts the event. Any other value, such as 0 or 2, sends
            // BT_CMD_EVENT_SET_CANCEL, which still carries endTime.
            if (set == 1)
                msg = mSM.obtainMessage(MessageId.BT_CMD_EVENT_SET_START);
            else
                msg = mSM.obtainMessage(MessageId.BT_CMD_EVENT_SET_CANCEL);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            // endTime must be non-null even when cancelling, because getTime is called on it in
            // both branches.
            bundle.putLong("payload", endTime.getTime());
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void setLocator(int set) {
            Message msg;
            // Same rule as setEvent: 1 sets the locator and every other value cancels it. No
            // payload is attached.
            if (set == 1)
                msg = mSM.obtainMessage(MessageId.BT_CMD_LOCATOR_SET);
            else
                msg = mSM.obtainMessage(MessageId.BT_CMD_LOCATOR_SET_CANCEL);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void setTimeMode(int nNewTimeMode) {
            // Only multiples of 12 are forwarded: 12 and 24 pass, while 13 leaves remainder 1 and
            // the call is dropped with no message and no error. Java's remainder keeps the sign of
            // the dividend, so 0 and -12 also pass.
            int nRtnCheck = nNewTimeMode % 12;
            if (nRtnCheck == 0) {
                Message msg = mSM.obtainMessage(MessageId.BT_CMD_SET_TIME_MODE);
                msg.replyTo = mClientMessenger;
                Bundle bundle = new Bundle();
                // Sent as a long. This is the one id for which cmdNeedReturn reports that no reply
                // is needed.
                bundle.putLong("payload", nNewTimeMode);
                msg.setData(bundle);
                mSM.sendMessage(msg);
            }
        }

        @Override
        public void getWalkDataHourly(Date hourTime) {
            Message msg = mSM.obtainMessage(MessageId.BT_CMD_GET_HOURLY_HISTORY_WALK_AND_SLEEP_DATA_C0);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            // The hour is sent as epoch milliseconds of the given Date; a null Date throws before
            // sending.
            bundle.putLong("payload", hourTime.getTime());
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void getWalkDataNow() {
            Message msg = mSM.obtainMessage(MessageId.BT_CMD_GET_NOW_WALK_AND_SLEEP_DATA);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getWalkDataDaily(Date dateTime) {
            // Uses the same D0 id and payload as getSleepTimeDaily, so both calls produce
            // identical messages for the same Date.
            Message msg = mSM.obtainMessage(MessageId.BT_CMD_GET_DAILY_HISTORY_WALK_AND_SLEEP_DATA_D0);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            bundle.putLong("payload", dateTime.getTime());
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void getSleepIntervalLatestIndex() {
            // Takes no arguments and attaches no Bundle, only the id and replyTo.
            int msgId = MessageId.BT_CMD_GET_SLEEP_LATEST_INTERVAL_INDEX;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getSleepIntervalTime(int index) {
            int msgId = MessageId.BT_CMD_GET_SLEEP_INTERVAL_DATA;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            // The index is stored as an int under payload.
            nDataBd.putInt("payload", index);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void getSleepTimeDaily(Date DayTime) {
            // Builds the same message as getWalkDataDaily for the same day.
            Message msg = mSM.obtainMessage(MessageId.BT_CMD_GET_DAILY_HISTORY_WALK_AND_SLEEP_DATA_D0);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            bundle.putLong("payload", DayTime.getTime());
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void getSleepAwakenedData(Date DayTime) {
            // Uses its own id rather than the D0 request, with the day as epoch milliseconds under
            // payload.
            Message msg = mSM.obtainMessage(MessageId.BT_CMD_GET_HOURLY_SLEEP_HISTORY_DATA);
            msg.replyTo = mClientMessenger;
            Bundle bundle = new Bundle();
            bundle.putLong("payload", DayTime.getTime());
            msg.setData(bundle);
            mSM.sendMessage(msg);
        }

        @Override
        public void getRunIndex() {
            // No payload. The indexed run and swim getters below send their argument as an int
            // under payload.
            int msgId = MessageId.BT_CMD_GET_RUN_INDEX;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getRunInterval(int index) {
            int msgId = MessageId.BT_CMD_GET_RUN_INTERVAL;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            // The run and swim interval getters share this layout and differ only in message id.
            nDataBd.putInt("payload", index);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void getRunIntervalData(int intervalNo) {
            int msgId = MessageId.BT_CMD_GET_RUN_INTERVAL_DATA;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            nDataBd.putInt("payload", intervalNo);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void getSwimIndex() {
            int msgId = MessageId.BT_CMD_GET_SWIM_INDEX;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getSwimInterval(int index) {
            int msgId = MessageId.BT_CMD_GET_SWIM_INTERVAL;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            nDataBd.putInt("payload", index);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);

        }

        @Override
        public void getSwimIntervalData(int index) {
            int msgId = MessageId.BT_CMD_GET_SWIM_INTERVAL_DATA;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            nDataBd.putInt("payload", index);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void getSwimSegmentIndex() {
            int msgId = MessageId.BT_CMD_GET_SWIM_SEGMENT_INDEX;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getSwimSegmentInterval(int index) {
            int msgId = MessageId.BT_CMD_GET_SWIM_SEGMENT_INTERVAL;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            nDataBd.putInt("payload", index);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);
        }

        @Override
        public void getSwimSegmentIntervalData(int index) {
            int msgId = MessageId.BT_CMD_GET_SWIM_SEGMENT_INTERVAL_DATA;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            Bundle nDataBd = new Bundle();
            nDataBd.putInt("payload", index);
            msg.setData(nDataBd);
            mSM.sendMessage(msg);

        }

        @Override
        public void setSuspendMode() {
        }

        @Override
        public void getBatteryProperties() {
            // Identical to getBattery: the same id, no payload, and replyTo set.
            int msgId = MessageId.BT_CMD_GET_BATTERY_INFO;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getFirmwareVersion() {
            int msgId = MessageId.BT_CMD_GET_FIRMWARE_VERSION;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void setDFUMode() {
            // Sends only the id and replyTo, with no payload.
            int msgId = MessageId.BT_CMD_SET_DFU_MODE;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void ignoreLastCommnad() {
            // Carries no payload. getCommandName has no case for this id, so it is logged as
            // -65536.
            int msgId = MessageId.BT_IGNORE_LAST_COMMAND;
            Message msg = mSM.obtainMessage(msgId);
            msg.replyTo = mClientMessenger;
            mSM.sendMessage(msg);
        }

        @Override
        public void getPersonalProperties() {

        }

        @Override
        public void setPersonalProperties(Map<AccountDao.Properties, Integer> propertiesIntegerMap) {

        }
    }

    /**
     * Runs on the state-machine thread's looper and dispatches only the two lifecycle ids; it
     * ignores any other what value.
     */
    private final class ServiceThreadHandler extends Handler {
        public ServiceThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageId.SERVICE_START:
                    // Runs on the background thread, once for each start request.
                    mSM.start();
                    break;
                case MessageId.SERVICE_STOP:
                    // Forwarded to mSM as a bare id, so mSM handles it in its own message order.
                    mSM.sendMessage(MessageId.SERVICE_STOP);
                    break;
            }
        }
    }
}
