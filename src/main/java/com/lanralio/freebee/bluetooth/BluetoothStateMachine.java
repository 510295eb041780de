/*
 * Runs one Bluetooth LE link to a product device as a hierarchical state machine: it waits in
 * ReadyState, scans for or looks up a device, connects GATT, discovers services, maps the write
 * and notify characteristics, and then encodes and writes commands in ReadyCommandState. GATT and
 * adapter callbacks run outside the machine's thread and feed it negative message codes through
 * sendMessage. Replies from reads and notifications go straight to the replyTo of the oldest
 * request in mBTReadQueue. Writes pass one at a time through a single-thread executor gated by
 * mCanWriteNext. A -8192 error in Ready or a connected state leads to CommunicateErrorState, which
 * tears the link down and reports back after a delay.
 */
package com.lanralio.freebee.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import com.android.internal.util.State;
import com.android.internal.util.StateMachine;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.util.ExchangeLogHelper;
import com.belmetor.getTogether.utility.StringHelper;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Queues;
import com.google.common.collect.Table;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Negative what codes are control and link events. Positive codes are device commands, which
 * ReadyCommandState encodes through the product helper.
 */
public class BluetoothStateMachine extends StateMachine {

    private static final String TAG = BluetoothStateMachine.class.getName();

    /**
     * Bundle keys for command arguments, read in order: KAY holds the first argument and KAY1 to
     * KAY5 the ones after it. For example, command 98 reads six longs from KAY through KAY5 and
     * passes them to encodeCommand in that order.
     */
    public static final String MESSAGE_PAYLOAD_BUNDLE_KAY = "payload";

    public static final String MESSAGE_PAYLOAD_BUNDLE_KAY1 = "payload1";

    public static final String MESSAGE_PAYLOAD_BUNDLE_KAY2 = "payload2";

    public static final String MESSAGE_PAYLOAD_BUNDLE_KAY3 = "payload3";

    public static final String MESSAGE_PAYLOAD_BUNDLE_KAY4 = "payload4";

    public static final String MESSAGE_PAYLOAD_BUNDLE_KAY5 = "payload5";

    final BaseState mBaseState = new BaseState();
    private final ReadyState mReadyState = new ReadyState();
    private final ScanningState mScanningState = new ScanningState();
    private final BTConnectedState mBTConnectedState = new BTConnectedState();
    private final BleConnectedState mBleConnectedState = new BleConnectedState();
    private final ServiceDiscoveredState mServiceFoundState = new ServiceDiscoveredState();
    private final ReadyCommandState mReadyCommandState = new ReadyCommandState();
    private final CommunicateErrorState mCommunicateErrorState = new CommunicateErrorState();

    /**
     * Receives UI notices such as scan results (-256), start (-6), ready for commands (-4),
     * progress (-131072) and delayed error reports. It stays null until setActivityMessenger is
     * called, and every send checks for null first, so notices sent before that are dropped.
     */
    private Messenger mActivityMessenger = null;

    /**
     * Bound to the main looper. The -24 reconnect posts its connectGatt call here rather than
     * running it on the state machine thread.
     */
    private Handler mUIHandler = null;

    private Context mContext;

    /**
     * Supplies the UUID table used for scanning and service mapping, encodes outgoing commands,
     * and filters and validates reply bytes. The constructor sets it to
     * Common.Products.META_HELPER.
     */
    private IProductHelper mCurrentProduct;

    /**
     * Only launchLocator reads or changes it, through getAndSet.
     */
    private AtomicBoolean mLocatorFlag = new AtomicBoolean(false);

    /**
     * Incremented on every notification, even ones that are then ignored. It is reset when
     * ReadyState or ReadyCommandState is entered, and drives the progress notice sent on every
     * tenth notification.
     */
    private int mReceiveBleMsgNotifyCount = 0;

    private BluetoothAdapter mBTAdapter;
    private final BluetoothStateBroadcastReceiver mBTStateListener = new BluetoothStateBroadcastReceiver();

    private BluetoothDevice mBTDevice;

    private BluetoothGatt mBTGatt;

    /**
     * Written by onConnectionStateChange on the GATT callback thread: true after a connected
     * report, false after a disconnected one. Reads and notifications are ignored while it is
     * false, and closeBTProcess does nothing unless it is true.
     */
    private boolean mBleConnected = false;

    /**
     * Set when BTConnectedState is entered and cleared by closeBTConnected (Ready entry, error
     * entry, the close paths) and by adapter-off. onConnectionStateChange also reads it to decide
     * whether a disconnect report with success status counts.
     */
    private boolean mBTConnected = false;

    /**
     * Selects the scan mode. When false, every matching device is listed to the activity. When
     * true, the scan waits for the address saved in the current account and then reports a connect
     * result as -16384.
     */
    private boolean mScanForConnect = false;

    /**
     * Created by -64 in ReadyState just before entering ScanningState. ScanningState.enter starts
     * nothing while this is null.
     */
    private BleScannerWrapper.Scanner mBTScanner;

    /**
     * A device's position in this list is the arg1 sent with -256, and the same index comes back
     * in -512 to pick it. The list is cleared when a scan starts and when GATT connects, so
     * indices from an earlier scan no longer resolve after either event.
     */
    private final List<BluetoothDevice> mBTScannedDevice = new ArrayList<>();

    /**
     * Row is the UUID table index, column is CHARACTER_WRITE or CHARACTER_NOTIFY.
     * ServiceDiscoveredState fills it, storing characteristics of the _R service under the same
     * two columns after the plain ones, so they replace them within a row. ReadyCommandState looks
     * up the write characteristic by commandEntity.uuidTableIndex.
     */
    private final Table<Integer, IProductHelper.AttributeTableColumn, BluetoothGattCharacteristic> mBTCharactersTable =
            HashBasedTable.create();


    private final BluetoothGattCallback mBTGattCallback = new BTGattCallback();

    /**
     * FIFO of copies of requests that wait for a reply. Each successful read and each accepted
     * notification polls the head and answers its replyTo, so replies are paired with requests
     * purely by arrival order. Cleared on start, in closeBTProcess and when CommunicateErrorState
     * is entered.
     */
    private final ConcurrentLinkedQueue<Message> mBTReadQueue = Queues.newConcurrentLinkedQueue();

    /**
     * A single thread keeps characteristic writes strictly one at a time, because each task blocks
     * until the previous write's callback arrives. onQuitting stops it with shutdownNow.
     */
    private final ExecutorService mWriteExecutor = Executors.newSingleThreadExecutor();

    /**
     * Starts false. Each write task sets it false before writing. It is set true by
     * onCharacteristicWrite, closeBTProcess and CommunicateErrorState.enter, which releases a
     * write task that is spinning on it.
     */
    private final AtomicBoolean mCanWriteNext = new AtomicBoolean();

    /**
     * False only when the most recently sent command needs no reply and no reply is pending.
     * While it is false, incoming reads and notifications are not matched to requests.
     */
    private final AtomicBoolean mNeedReturn = new AtomicBoolean();

    /**
     * A daemon timer. A cancelled java.util.Timer cannot schedule again, which is why every site
     * that schedules on it first assigns a new Timer.
     */
    private Timer timer = new Timer(true);

    public void onEvent(Message event) {
        int what = event.what;
    }

    /**
     * The looper given here runs every state's processMessage. The context must provide
     * BLUETOOTH_SERVICE, since getAdapter is called on the result without a null check.
     */
    protected BluetoothStateMachine(Looper looper, Context context) {
        super(TAG, looper);
        // The isRegistered check keeps the machine from registering with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mContext = context;
        mUIHandler = new Handler(context.getMainLooper());
        mCurrentProduct = Common.Products.META_HELPER;
        mLocatorFlag.set(false);
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBTAdapter = bluetoothManager.getAdapter();
        // State tree: Base > Ready > BTConnected > BleConnected > ServiceDiscovered >
        // ReadyCommand, with CommunicateError and Scanning under Base. Messages ScanningState
        // returns false for are passed to BaseState.
        addState(mBaseState);
        addState(mReadyState, mBaseState);
        addState(mScanningState, mBaseState);
        addState(mBTConnectedState, mReadyState);
        addState(mBleConnectedState, mBTConnectedState);
        addState(mServiceFoundState, mBleConnectedState);
        addState(mReadyCommandState, mServiceFoundState);

        addState(mCommunicateErrorState, mBaseState);
        // The machine starts in BaseState and leaves it only on -2048, which start() sends when
        // the adapter is already on, or the state receiver sends when the adapter turns on.
        setInitialState(mBaseState);
    }

    @Override
    public void start() {
        super.start();
        // Clears the queue so replies are not matched to requests left over from an earlier run.
        mBTReadQueue.clear();
        Log.d(TAG, "Bluetooth State Machine start");
        // When the adapter is off, the machine stays in BaseState until
        // BluetoothStateBroadcastReceiver sees STATE_ON. That receiver must be registered by the
        // caller through getBTStateReceiver.
        if (mBTAdapter.isEnabled()) {
            sendMessage(-2048);
        }
    }

    @Override
    protected void onQuitting() {
        // shutdownNow interrupts a write task that is waiting on mCanWriteNext. Its sleep then
        // throws and the task returns.
        mWriteExecutor.shutdownNow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setActivityMessenger(Messenger messenger) {
        mActivityMessenger = messenger;
    }

    public boolean launchLocator() {
        // getAndSet returns the previous value, so the first call returns true and later calls
        // return false while the flag stays set.
        return !mLocatorFlag.getAndSet(true);
    }

    public boolean isBleConnected() {
        return mBleConnected;
    }

    public boolean isBTConnected() {
        return mBTConnected;
    }

    /**
     * Only clears the flag. The GATT connection is left untouched.
     */
    public void closeBTConnected() {
        mBTConnected = false;
    }

    /**
     * Does nothing unless a GATT client exists and the link is reported up. The machine keeps
     * running, unlike the -12 path.
     */
    private void closeBTProcess() {
        if (mBTGatt != null && mBleConnected) {
            Log.d(TAG, "Enter CLOSE CLOSE");
            // Clearing mBTConnected before disconnect matters. The disconnect callback arrives
            // with status 0 and newState 0, so with mBTConnected false onConnectionStateChange
            // ignores it. No -16 is sent, so BTConnectedState starts no reconnect.
            closeBTConnected();
            mBTGatt.disconnect();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {

            }
            mBTGatt.close();
            mBTReadQueue.clear();
            mBTGatt = null;
            // Releases a write task that may still be spinning for a callback that will not come
            // after close.
            mCanWriteNext.set(true);
        }
    }

    /**
     * The caller registers this for BluetoothAdapter.ACTION_STATE_CHANGED. It is the only path by
     * which the machine learns that the adapter turned on or off.
     */
    public BroadcastReceiver getBTStateReceiver() {
        return mBTStateListener;
    }

    /**
     *  Detect bluetooth adapter off/on
     */
    private final class BluetoothStateBroadcastReceiver extends BroadcastReceiver {
        private final String TAG = BluetoothStateBroadcastReceiver.class.getName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Reads the adapter's current state rather than the intent extra. STATE_TURNING_ON
                // and any other value fall through and are ignored.
                int state = mBTAdapter.getState();
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i(TAG, "Receive bluetooth turn off");
                        mBTDevice = null;
                        mBTConnected = false;
                        // Sent after the device and flag are cleared. BTConnectedState and its
                        // children pass -8 up and return to ReadyState, while BaseState and
                        // CommunicateErrorState consume it.
                        sendMessage(-8);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i(TAG, "Receive bluetooth turn on");
                        // In BaseState this moves to ReadyState. ReadyState passes it up to
                        // BaseState, which transitions to ReadyState again and sends -6 to the
                        // activity.
                        sendMessage(-2048);
                        break;
                }

            }
        }
    }

    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                device.getAddress();
                device.getBondState();
                mBTGatt = mBTDevice.connectGatt(mContext, false, mBTGattCallback);
            }
        }
    };

    /**
     * Runs on the Bluetooth binder thread. It never changes state directly: link events become
     * sendMessage codes, while reply data is sent straight to the requesting messenger.
     */
    private final class BTGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                int newState) {
            Log.d(TAG, "BT state change from " + status + " to " + newState);
            int oldStatus = status;
            // A drop reported with success status (0, the same value as STATE_DISCONNECTED) counts
            // while the link is meant to be up; after closeBTConnected it is the app's own close.
            if (oldStatus != newState || mBTConnected) {
                // -16 and -4 are handled by whichever state is current. A connect also clears the
                // scanned-device list, so a later -512 can no longer pick by an old index.
                switch (newState) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.d(TAG, " enter Gatt Disconnected");
                        mBleConnected = false;
                        sendMessage(-16);
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.d(TAG, " enter Gatt Connected");
                        mBleConnected = true;
                        mBTScannedDevice.clear();
                        sendMessage(-4);
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                    case BluetoothProfile.STATE_DISCONNECTING:
                        break;
                    // Any other newState is reported as InvalidBleStatus. CommunicateErrorState
                    // answers that with an adapter restart before reporting.
                    default:
                        LogUtil.info("onConnectionStateChange =======invalid status:"
                                + status);
                        sendMessage(-8192,
                                BluetoothMainService.BleErrorType.InvalidBleStatus.getValue());
                        break;

                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Cancelling the timer first drops any timeout pending on it. -1024 then moves
                // BleConnectedState to ServiceDiscoveredState.
                if (timer != null) {
                    timer.cancel();
                }
                sendMessage(-1024);
            } else {
                LogUtil.info("Service scan failed");
                sendMessage(-8192,
                        BluetoothMainService.BleErrorType.OtherError.getValue());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            String debugStr = "Has read raw data(onCharacteristicRead Hex): 0x"
                    + StringHelper.hexRepresentationWithSpaces(true,
                    characteristic.getValue());
            Log.d(TAG, debugStr);

            // With no reply expected, reads do not touch the queue, so pending requests keep their
            // place.
            if (!mBleConnected || !mNeedReturn.get()) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The head is polled even when it has no replyTo, so that request is consumed with
                // no reply sent.
                Message headMsg = mBTReadQueue.poll();
                if (headMsg != null && headMsg.replyTo != null) {
                    Log.d(TAG, "Reply messenger hash: " + headMsg.replyTo.hashCode());
                    Message replyMsg = new Message();
                    // copyFrom carries over the request's what, arguments and data, so the
                    // requester sees its own command id. Only obj is replaced with the
                    // product-filtered bytes.
                    replyMsg.copyFrom(headMsg);
                    replyMsg.obj = mCurrentProduct.dataFilter(replyMsg.what, characteristic.getValue());
                    try {
                        headMsg.replyTo.send(replyMsg);
                    } catch (RemoteException e) {
                        LogUtil.error(e, "Send reply failed. Message.what= " + headMsg.what);
                        e.printStackTrace();
                    }

                }
            } else {
                // A failed read leaves the queue as it is. CommunicateErrorState clears it on
                // entry.
                sendMessage(-8192, BluetoothMainService.BleErrorType.ReadError.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            String debugStr = "Has notify raw data(onCharacteristicChanged Hex): 0x"
                    + StringHelper.hexRepresentationWithSpaces(true,
                    characteristic.getValue());
            ExchangeLogHelper.i(TAG, debugStr);
            // Counted before the gate below, so ignored notifications still advance the progress
            // count.
            mReceiveBleMsgNotifyCount++;
            if (!mBleConnected || !mNeedReturn.get()) {
                return;
            }

            // Report progress to the activity every tenth notification
            if (mReceiveBleMsgNotifyCount % 10 == 0) {
                Message msgNotifyProcess = Message.obtain();
                msgNotifyProcess.what = -131072;
                try {
                    if (mActivityMessenger != null) {
                        mActivityMessenger.send(msgNotifyProcess);
                    }
                } catch (Exception ex) {
                    Log.i(TAG, "error notify process", ex);
                }
            }

            // Each notification is taken as the answer to the oldest pending request, whatever
            // characteristic it came from.
            Message headMsg = mBTReadQueue.poll();
            if (headMsg != null && headMsg.replyTo != null) {
                Log.d(TAG, "Reply messenger hash: " + headMsg.replyTo.hashCode());
                Message replyMsg = new Message();
                replyMsg.copyFrom(headMsg);
                replyMsg.obj = mCurrentProduct.dataFilter(replyMsg.what, characteristic.getValue());
                // The reply is sent even when the product helper rejects the data. arg1 is 1 for
                // valid and 0 for invalid, so the requester decides what to do.
                boolean validateCheckBit = mCurrentProduct
                        .isResponseDataValid(replyMsg.what, characteristic.getValue());
                if (!validateCheckBit) {
                    // Logs the command id in hex together with its name.
                    Log.w(TAG,
                            String.format("指令验证码无效：%x(%s)",
                                    replyMsg.what,
                                    BluetoothMainService.MessageId.getCommandName(replyMsg.what)));
                }
                replyMsg.arg1 = validateCheckBit ? 1 : 0;
                try {
                    headMsg.replyTo.send(replyMsg);
                } catch (RemoteException e) {
                    LogUtil.error(e, "Send reply failed. Message.what= " + headMsg.what);
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            // Both branches set mCanWriteNext so the executor thread can go on to the next queued
            // write. A failed write also raises WriteError.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogUtil.info("onCharacteristicWrite failed. status= " + status);
                mCanWriteNext.set(true);
                sendMessage(-8192,
                        BluetoothMainService.BleErrorType.WriteError.getValue());
            } else {
                Log.i(TAG, "Write raw data already (Hex): 0x"
                        + com.belmetor.getTogether.utility.StringHelper.hexRepresentationWithSpaces(true,
                        characteristic.getValue()));
                mCanWriteNext.set(true);
            }

            // Reply is in onCharacteristicChanged()
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.i(TAG, "rssi = " + rssi);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {

            Log.i(TAG, "--------onDescriptorWrite:set notify on-----"
                    + status
                    + ((status == BluetoothGatt.GATT_SUCCESS) ? " success"
                            : " failure"));

            // The -32768 carries the enabled characteristic as obj. ServiceDiscoveredState answers
            // it by moving to ReadyCommandState.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendMessage(-32768, descriptor.getCharacteristic());
            } else {
                sendMessage(-8192,
                        BluetoothMainService.BleErrorType.SetNotifyError.getValue());
            }
        }


    }

    public class timerTask extends TimerTask {
        @Override
        public void run() {
            if (timer != null) {
                timer.cancel();
            }
            if (mBTGatt != null) {
                Log.d(TAG, "Enter CLOSE Timer");
                mBTGatt.close();
            }
            mBTGatt = null;
            mBTGatt = mBTDevice.connectGatt(mContext, true, mBTGattCallback);
            timer = new Timer(true);
            timer.schedule(new timerTask(), 10000);
            mBTGatt.discoverServices();
        }
    }

    /**
     * Root state. It consumes every message, so nothing goes unhandled below it.
     */
    private class BaseState extends State {

        @Override
        public void enter() {
            Log.d(TAG, "Enter BaseState");
        }

        @Override
        public void exit() {
            Log.d(TAG, "Exit BaseState");
        }

        @Override
        public boolean processMessage(Message msg) {

            switch (msg.what) {
                // Adapter on: enter ReadyState and tell the activity with -6 that the machine can
                // take requests.
                case -2048:
                    transitionTo(mReadyState);
                    Message startMsg = obtainMessage(-6);
                    if (mActivityMessenger != null) {
                        try {
                            mActivityMessenger.send(startMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // These arrive from child states that pass them up, or while no link exists, and
                // need no action at the root.
                case -8:
                case -6:
                case -2:
                    break;
                // Closes the link but keeps the machine running, unlike -12.
                case -48:
                    closeBTProcess();
                    break;
                // Full shutdown: the link is closed and quit() stops the machine. onQuitting then
                // stops the write executor and leaves EventBus.
                case -12:
                    if (mBTGatt != null) {
                        Log.d(TAG, "Enter CLOSE SERVICE");
                        closeBTConnected();
                        mBTGatt.disconnect();
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {

                        }
                        mBTGatt.close();
                        mBTGatt = null;
                    }
                    quit();
                    break;
                default:
                    Log.w(TAG, "Unexpected message on BaseState. what= " + msg.what + ","
                            + BluetoothMainService.MessageId.getCommandName(msg.what));
                    break;
            }
            return true;
        }
    }

    private class ScanningState extends State {
        private final String TAG = ScanningState.class.getName();
        /**
         * Twenty seconds, used as the delay of the -128 scan timeout.
         */
        private final int SCANNING_TIMEOUT = 20 * 1000;

        @Override
        public void enter() {
            Log.d(TAG, "Enter ScanningState");
            // Nothing starts and no timeout is scheduled when no scanner was created. Only -64 in
            // ReadyState sets mBTScanner before coming here.
            if (mBTScanner != null) {
                // Service UUIDs from the SERVICE_R, SERVICE and SERVICE_DFU columns are passed to
                // startScan as a filter and are also checked again on each result below.
                List<UUID> serviceUUIDs = new ArrayList<>(mCurrentProduct.getUUIDTable().column(
                        IProductHelper.AttributeTableColumn.SERVICE_R).values());
                serviceUUIDs.addAll(mCurrentProduct.getUUIDTable().column(
                        IProductHelper.AttributeTableColumn.SERVICE).values());
                serviceUUIDs
                        .addAll(mCurrentProduct.getUUIDTable().column(IProductHelper.AttributeTableColumn.SERVICE_DFU).values());
                mBTScannedDevice.clear();

                mBTScanner.startScan(new BleScannerWrapper.ScanCallback() {
                    @Override
                    public void onResult(BluetoothScanResult scanResult) {
                        BluetoothDevice device = scanResult.getDevice();
                        String deviceName = device.getName();
                        Log.d(TAG, "Discover device: " + deviceName);

                        boolean validDevice = false;
                        // Only the device name is lowercased, so each prefix must be lowercase to
                        // match. For example, a name "ABC12" becomes "abc12" and matches a prefix
                        // "abc" but not "ABC". A device with no name is rejected.
                        if (!StringHelper.isNullOrEmpty(deviceName)) {
                            for (String prefix : Common.Products.DEVICE_PREFIX) {
                                if (deviceName.toLowerCase().startsWith(prefix)) {
                                    validDevice = true;
                                    break;
                                }
                            }
                        }
                        if (!validDevice) {
                            Log.d(TAG, "device:not valid product name");
                            return;
                        }

                        // With an empty UUID list the service check is skipped and the name check
                        // alone decides.
                        if (serviceUUIDs != null && serviceUUIDs.size() > 0) {
                            validDevice = false;

                            for (UUID uuid : serviceUUIDs) {
                                final ParcelUuid parcelUuid = new ParcelUuid(uuid);
                                if (scanResult.getServiceUuids().contains(parcelUuid)) {
                                    validDevice = true;
                                    break;
                                }
                            }
                            if (!validDevice) {
                                Log.d(TAG, "device has not required service");
                                return;
                            }
                        }
                        Log.d(TAG, "Valid device: " + deviceName);
                        if (!mScanForConnect) {

                            // The size before add is the new entry's index. For example, the third
                            // valid result gets arg1 2, which the activity later returns in -512.
                            // A device reported again is appended again under a new index.
                            int index = mBTScannedDevice.size();
                            mBTScannedDevice.add(device);

                            if (null != mActivityMessenger) {
                                Message msg = Message.obtain();
                                msg.what = -256;
                                msg.obj = device;
                                msg.arg1 = index;
                                try {
                                    mActivityMessenger.send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Connect mode compares the scanned address with the value from
                            // Common.CurrentAccount.getProductUUid().
                            String mHistoryDevice = Common.CurrentAccount.getProductUUid();
                            if (device.getAddress().equals(mHistoryDevice)) {
                                Log.d(TAG, "found selected device");
                                // Removing -128 cancels the scan timeout so it cannot also report
                                // failure after the device is found.
                                removeMessages(-128);
                                if (mBTScanner != null) {
                                    mBTScanner.stopScan();
                                }
                                mBTDevice = device;
                                // A device that advertises a DFU service is reported on EventBus
                                // as -5120 instead, and no connect result is sent to the machine.
                                boolean isDFUMode = false;
                                for (UUID uuid : mCurrentProduct.getUUIDTable().column(
                                        IProductHelper.AttributeTableColumn.SERVICE_DFU).values()) {
                                    final ParcelUuid parcelUuid = new ParcelUuid(uuid);
                                    if (scanResult.getServiceUuids().contains(parcelUuid)) {
                                        isDFUMode = true;
                                        break;
                                    }
                                }
                                if (isDFUMode) {
                                    Log.d(TAG, "found service dfu service");

                                    Message dfuMessage = Message.obtain();
                                    dfuMessage.what = -5120;
                                    EventBus.getDefault().post(dfuMessage);
                                    return;
                                }

                                // arg1 1 means found. ScanningState defers this and returns to
                                // ReadyState, which then moves to BTConnectedState.
                                Message notify = Message.obtain();
                                notify.arg1 = 1;
                                notify.what = -16384;
                                sendMessage(notify);
                            }
                        }
                    }

                    @Override
                    public void onScanError(int errorCode) {
                        LogUtil.info("Scanning error, error code: " + errorCode);
                        if (mScanForConnect) {
                            removeMessages(-128);
                            mBTDevice = null;
                            Message notify = Message.obtain();
                            // arg1 0 with the scanner's error code in arg2. ReadyState turns this
                            // into OtherError unless the code is -1.
                            notify.what = -16384;
                            notify.arg1 = 0;
                            notify.arg2 = errorCode;
                            sendMessage(notify);
                        } else {
                            transitionTo(mReadyState);
                        }
                    }

                }, serviceUUIDs);

                // Scheduled after startScan. Finding the saved device or a scan error in connect
                // mode removes it again.
                sendMessageDelayed(-128, SCANNING_TIMEOUT);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case -16384:
                    // Deferring hands -16384 to ReadyState, which handles it right after the
                    // transition and before any newer message.
                    deferMessage(msg);
                    transitionTo(mReadyState);
                    break;
                // A pick made during a scan stops the scan and is deferred so ReadyState resolves
                // the index.
                case -512:
                    if (mBTScanner != null) {
                        mBTScanner.stopScan();
                    }
                    deferMessage(msg);
                    transitionTo(mReadyState);
                    break;
                case -128:
                    if (mBTScanner != null) {
                        mBTScanner.stopScan();
                    }
                    // Listing mode forwards -128 to the activity as the end of the scan. Connect
                    // mode instead reports not found.
                    if (!mScanForConnect) {
                        if (mActivityMessenger != null) {
                            Message uiMsg = Message.obtain();
                            uiMsg.what = msg.what;
                            try {
                                mActivityMessenger.send(uiMsg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        removeMessages(-128);
                        transitionTo(mReadyState);
                    } else {
                        removeMessages(-128);
                        mBTDevice = null;
                        Message notify = Message.obtain();
                        notify.what = -16384;
                        notify.arg1 = 0;
                        // arg2 -1 marks a timeout. ReadyState turns it into NotFoundError, while
                        // other codes become OtherError.
                        notify.arg2 = -1;
                        deferMessage(notify);
                        transitionTo(mReadyState);
                    }
                    break;
                case -32:
                    transitionTo(mReadyState);
                    break;
                case -4:
                    // The common ancestor is BaseState, so ReadyState, BTConnectedState and
                    // BleConnectedState are entered in that order. mBTConnected is cleared by
                    // ReadyState and then set again by BTConnectedState before service discovery
                    // starts.
                    transitionTo(mBleConnectedState);
                    break;

                default:
                    // Anything returned false here is passed to BaseState.
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            Log.d(TAG, "Leave ScanningState");
        }
    }

    private class BTConnectedState extends State {

        @Override
        public void enter() {
            Log.d(TAG, "Enter BT Connect State");
            // Marks the link as meant to be up. onConnectionStateChange relies on this to treat a
            // later success-status disconnect as a real drop.
            mBTConnected = true;
        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case -8192:
                    transitionTo(mCommunicateErrorState);
                    break;
                case -4:
                    transitionTo(mBleConnectedState);
                    break;
                // Only handled here while BTConnectedState is the current leaf. BleConnectedState
                // and ReadyCommandState handle -16 themselves, so no retry starts from them.
                case -16:
                    Log.d(TAG, "Unexcpected BLE_DISCONNECTED,retry connect");
                    sendMessage(-24);
                    break;
                // Reconnects to mBTDevice. When no device is set, OtherError is raised instead.
                case -24:
                    if (mBTDevice != null) {
                        Log.d(TAG, "Enter BT Connect State CONNECT_BLE,Device valid");
                        // The connect call runs on the main looper. The previous GATT client is
                        // closed first, so at most one client stays open.
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mBTGatt != null) {
                                    mBTGatt.close();
                                }
                                if (mBTDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                    mBTGatt = mBTDevice.connectGatt(mContext, false,
                                            mBTGattCallback);
                                } else {
                                    mBTGatt = mBTDevice.connectGatt(mContext, false,
                                            mBTGattCallback);
                                }
                            }
                        });
                    } else {
                        Log.d(TAG, "Enter BT Connect State CONNECT_BLE,not valid device");
                        sendMessage(-8192,
                                BluetoothMainService.BleErrorType.OtherError.getValue());
                    }
                    break;
                case -48:
                    closeBTProcess();
                    break;

                case -8:
                    transitionTo(mReadyState);
                    break;

                case -12:
                    if (mBTGatt != null) {
                        Log.d(TAG, "Enter CLOSE SERVICE");
                        mBTGatt.close();
                        mBTGatt = null;
                    }
                    quit();
                    break;

                // -2 is deferred by ReadyState when a device is chosen. Here it only notifies the
                // activity. A failed send is treated as an error.
                case -2:
                    if (mActivityMessenger != null) {
                        Message notify = Message.obtain();
                        notify.what = -2;
                        try {
                            mActivityMessenger.send(notify);
                        } catch (RemoteException e) {
                            sendMessage(-8192,
                                    BluetoothMainService.BleErrorType.OtherError.getValue());
                        }
                    }
                    break;
                default:
                    Log.w(TAG, "Unknown msg in BTConnected state: ,"
                            + BluetoothMainService.MessageId.getCommandName(msg.what));
                    // Returning false passes the message on to ReadyState and then to BaseState.
                    return false;
            }
            return true;
        }

        @Override
        public void exit() {
            // unregisterReceiver throws when the receiver is not registered, and that exception is
            // swallowed here.
            try {
                mContext.unregisterReceiver(mBluetoothReceiver);
            } catch (Exception e) {
            }
            Log.d(TAG, "Leave BT Connect State");
        }

    }

    private class BleConnectedState extends State {
        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case -8192:
                    transitionTo(mCommunicateErrorState);
                    break;
                case -1024:
                    transitionTo(mServiceFoundState);
                    break;
                // A disconnect seen here or deeper is reported to the activity as -16 instead of
                // retried. It is only reported while mBTConnected is true, so a close started by
                // closeBTConnected stays silent.
                case -16:
                    if (mBTConnected && mActivityMessenger != null) {
                        try {
                            Message msgRead = new Message();
                            msgRead.copyFrom(msg);
                            mActivityMessenger.send(msgRead);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            transitionTo(mCommunicateErrorState);
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void enter() {
            Log.d(TAG, "Enter ConnectedState mGatt "
                    + String.valueOf(mBTGatt));
            // Discovery is started on the existing GATT. onServicesDiscovered answers with -1024
            // or an OtherError.
            if (mBTGatt != null) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer(true);
                mBTGatt.discoverServices();
            } else {
                if (timer != null) {
                    timer.cancel();
                }
                // With no GATT client yet, one is created with autoConnect true before discovery
                // is requested.
                mBTGatt = mBTDevice.connectGatt(mContext, true, mBTGattCallback);
                timer = new Timer(true);
                mBTGatt.discoverServices();
            }
        }

        @Override
        public void exit() {
            Log.d(TAG, "Leave ConnectedState");
        }
    }

    private class ServiceDiscoveredState extends State {
        @Override
        public boolean processMessage(Message msg) {
            boolean flag = true;
            switch (msg.what) {
                case -8192:
                    transitionTo(mCommunicateErrorState);
                    break;
                case -32768:
                    transitionTo(mReadyCommandState);
                    break;

                case -48:
                    closeBTProcess();
                    break;
                default:
                    flag = false;
            }
            return flag;
        }

        @Override
        public void enter() {
            // Stops any timeout left on the timer now that services are known.
            if (timer != null) {
                timer.cancel();
            }
            Log.d(TAG, "Enter ServiceDiscoveredState");
            Table<Integer, IProductHelper.AttributeTableColumn, UUID> uuidTable = mCurrentProduct.getUUIDTable();
            boolean found = false;
            // Each row of the UUID table describes one plain service, one _R service and one DFU
            // service with their characteristic UUIDs. Any row that yields a write or notify
            // characteristic sets found.
            for (int uuidIndex : uuidTable.rowKeySet()) {
                final UUID serviceUUID = uuidTable.get(uuidIndex, IProductHelper.AttributeTableColumn.SERVICE);
                final UUID serviceUUID_R = uuidTable.get(uuidIndex, IProductHelper.AttributeTableColumn.SERVICE_R);
                final UUID dfuServiceUUID = uuidTable.get(uuidIndex, IProductHelper.AttributeTableColumn.SERVICE_DFU);
                // A GATT closed concurrently ends the scan over rows. found stays false unless an
                // earlier row set it.
                if (mBTGatt == null) {
                    break;
                }
                for (final BluetoothGattService discoveredService : mBTGatt.getServices()) {
                    Log.i("get services", "service :  "
                            + discoveredService.getUuid().toString());
                    for (BluetoothGattCharacteristic characteristic : discoveredService
                            .getCharacteristics()) {
                        Log.i("found characteristic", characteristic
                                .getUuid().toString());
                    }
                }
                BluetoothGattService service = null;
                BluetoothGattCharacteristic characteristic = null;
                service = mBTGatt.getService(serviceUUID);
                if (service != null) {
                    UUID characterUUID = uuidTable.get(uuidIndex, IProductHelper.AttributeTableColumn.CHARACTER_WRITE);
                    service.getCharacteristics();
                    characteristic = service
                            .getCharacteristic(characterUUID);
                    if (characteristic != null) {
                        found = true;
                        Log.d(TAG, "Add character: " + characterUUID.toString());
                        Log.d(TAG, "UUID table index= " + uuidIndex);
                        mBTCharactersTable.put(uuidIndex, IProductHelper.AttributeTableColumn.CHARACTER_WRITE, characteristic);
                    }
                    characterUUID = uuidTable.get(uuidIndex, IProductHelper.AttributeTableColumn.CHARACTER_NOTIFY);
                    characteristic = service
                            .getCharacteristic(characterUUID);
                    if (characteristic != null) {
                        found = true;
                        Log.d(TAG, "Add notify character: " + characterUUID.toString());
                        Log.d(TAG, "UUID table index= " + uuidIndex);
                        mBTCharactersTable.put(uuidIndex, IProductHelper.AttributeTableColumn.CHARACTER_NOTIFY, characteristic);
                        // The plain notify characteristic is enabled only when the same row's _R
                        // service is absent. Otherwise the _R one below is enabled instead.
                        if (mBTGatt.getService(serviceUUID_R) == null) {
                            setCharacteristicNotification(characteristic, true);
                        }
                    }
                }
                // Values from the _R service are stored under the plain CHARACTER_WRITE and
                // CHARACTER_NOTIFY columns, so they win over the plain service within the same
                // row.
                service = mBTGatt.getService(serviceUUID_R);
                if (service != null) {
                    UUID characterUUID = uuidTable.get(uuidIndex, IProductHelper.AttributeTableColumn.CHARACTER_WRITE_R);
                    service.getCharacteristics();
                    characteristic = service
                            .getCharacteristic(characterUUID);
                    if (characteristic != null) {
                        found = true;
                        Log.d(TAG, "Add character: " + characterUUID.toString());
                        Log.d(TAG, "UUID table index= " + uuidIndex);
                        mBTCharactersTable.put(uuidIndex, IProductHelper.AttributeTableColumn.CHARACTER_WRITE, characteristic);
                    }
                    characterUUID = uuidTable.get(uuidIndex, IProductHelper.AttributeTableColumn.CHARACTER_NOTIFY_R);
                    characteristic = service
                            .getCharacteristic(characterUUID);
                    if (characteristic != null) {
                        found = true;
                        Log.d(TAG, "Add notify character: " + characterUUID.toString());
                        Log.d(TAG, "UUID table index= " + uuidIndex);
                        mBTCharactersTable.put(uuidIndex, IProductHelper.AttributeTableColumn.CHARACTER_NOTIFY, characteristic);
                        // Notifications are enabled for the _R notify characteristic, or for the
                        // plain one when no _R service exists.
                        // Its descriptor-write callback produces the -32768 that moves on to
                        // ReadyCommandState.
                        setCharacteristicNotification(characteristic, true);
                    }
                }
                // A DFU service tells the activity with -2048 and ends the scan right away. No
                // error is raised even if nothing was found.
                BluetoothGattService dfuService = mBTGatt.getService(dfuServiceUUID);
                if (dfuService != null) {
                    Log.d(TAG, "found service dfu service");
                    if (mActivityMessenger != null) {
                        Message msg = Message.obtain();
                        msg.what = -2048;
                        try {
                            mActivityMessenger.send(msg);
                        } catch (RemoteException e) {
                            Log.d(TAG, "send dfu message", e);
                        }
                    }
                    return;
                }

            }
            if (!found) {
                // The current message is still the -1024 that led here. Setting its arg1 makes
                // CommunicateErrorState.enter, which reads the same message, choose the restart
                // branch.
                Message communicateMsg = getCurrentMessage();
                communicateMsg.arg1 = BluetoothMainService.BleErrorType.InvalidBleStatus.getValue();
                Log.d(TAG, "No found service character,Enter BT Close Ready");
                transitionTo(mCommunicateErrorState);
            }
        }

        @Override
        public void exit() {
            Log.d(TAG, "Leave ServiceDiscoveredState");
        }

        /**
         * Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the
         * characteristic's first descriptor. Returns whether that descriptor write was started;
         * false when there is no GATT, adapter or descriptor.
         */
        public boolean setCharacteristicNotification(
                BluetoothGattCharacteristic characteristic, boolean enabled) {
            boolean flag = false;
            if (mBTAdapter == null || mBTGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
            } else {
                BluetoothGattDescriptor clientConfig = null;
                mBTGatt.setCharacteristicNotification(characteristic,
                        enabled);
                if (characteristic.getDescriptors() != null) {
                    clientConfig = characteristic.getDescriptors().get(0);
                } else {
                    clientConfig = null;
                }
                if (clientConfig != null) {
                    System.out.println("write descriptor");
                    clientConfig
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    flag = mBTGatt.writeDescriptor(clientConfig);

                }
            }
            return flag;
        }

    }

    private class ReadyState extends State {

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                // A scan timeout that arrives after the scan already ended is ignored.
                case -128:
                    break;
                case -16384:
                    // arg1 1 is a found device. The deferred -2 is handled by BTConnectedState
                    // right after the transition.
                    if (msg.arg1 == 1) {
                        Message m = obtainMessage(-2);
                        deferMessage(m);
                        transitionTo(mBTConnectedState);
                    } else if (msg.arg2 == -1) {
                        Message m = obtainMessage(
                                -8192,
                                BluetoothMainService.BleErrorType.NotFoundError);
                        sendMessage(m);
                    } else {
                        Message m = obtainMessage(
                                -8192,
                                BluetoothMainService.BleErrorType.OtherError);
                        sendMessage(m);
                    }
                    break;
                case -8192:
                    transitionTo(mCommunicateErrorState);
                    break;
                case -4096:
                    Log.d(TAG, "Bluetooth retrieve device");
                    try {
                        String mHistoryDevice = Common.CurrentAccount.getProductUUid();
                        // getRemoteDevice throws IllegalArgumentException for a malformed address.
                        // The catch below turns that into OtherError.
                        mBTDevice = mBTAdapter.getRemoteDevice(mHistoryDevice);
                        if (mBTDevice == null) {
                            Message m = obtainMessage(
                                    -8192,
                                    BluetoothMainService.BleErrorType.NotFoundError);
                            sendMessage(m);
                        } else {
                            Message m = obtainMessage(-2);
                            deferMessage(m);
                            transitionTo(mBTConnectedState);
                        }
                    } catch (Exception e) {
                        Message m = obtainMessage(
                                -8192,
                                BluetoothMainService.BleErrorType.OtherError);
                        sendMessage(m);
                    }
                    break;
                case -512:
                    Log.d(TAG, "Bluetooth pick device");
                    // arg1 is the index sent out with -256. The chosen address is saved through
                    // Common.bindDevice before connecting.
                    int deviceIndex = msg.arg1;
                    try {
                        mBTDevice = mBTScannedDevice.get(deviceIndex);
                        Common.bindDevice(mBTDevice.getAddress());
                        Message m = obtainMessage(-2);
                        deferMessage(m);
                        transitionTo(mBTConnectedState);
                    } catch (IndexOutOfBoundsException ioobe) {
                        // An index that no longer exists is only logged, and the machine stays in
                        // ReadyState.
                        LogUtil.error(ioobe, "No such device index: " + deviceIndex);
                    }
                    break;
                case -24:
                    // With no link, a connect request is answered with -8 to its replyTo.
                    if (msg.replyTo != null) {
                        Message reply = Message.obtain();
                        reply.what = -8;
                        try {
                            msg.replyTo.send(reply);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case -64:
                    // Listing mode: each matching device is sent to the activity instead of being
                    // connected.
                    mScanForConnect = false;
                    Log.d(TAG, "Request scanning");

                    mBTScanner = BleScannerWrapper.getScanner(mBTAdapter);
                    transitionTo(mScanningState);
                    break;
                case -48:
                    closeBTProcess();
                    break;
                case -12:
                    if (mBTGatt != null) {
                        Log.d(TAG, "Enter CLOSE SERVICE");
                        mBTGatt.close();
                        mBTGatt = null;
                    }
                    quit();
                    break;
                default:
                    Log.d(TAG, "ReadyState Unexpected message: ,"
                            + BluetoothMainService.MessageId.getCommandName(msg.what));
                    return false;
            }
            return true;
        }

        @Override
        public void enter() {
            Log.d(TAG, "Enter ReadyState");
            // Clears mBTConnected so a later disconnect callback with success status is ignored.
            closeBTConnected();
            mReceiveBleMsgNotifyCount = 0;
        }

        @Override
        public void exit() {
            Log.d(TAG, "Leave ReadyState");
        }

    }

    /**
     * Turns command codes into bytes through mCurrentProduct and writes them to the mapped write
     * characteristic. It also handles a few link-control codes on the way.
     */
    private class ReadyCommandState extends State {
        @Override
        public boolean processMessage(Message msg) {
            try {
                IProductHelper.CommandEntity commandEntity = null;
                Log.d(TAG, "ReadyCommandState Get user command: " + msg.what + ","
                        + BluetoothMainService.MessageId.getCommandName(msg.what));
                switch (msg.what) {
                    case -65536:
                        // Drops the oldest pending request, so the next reply goes to the request
                        // after it.
                        mBTReadQueue.poll();
                        break;
                    case -8192:
                        transitionTo(mCommunicateErrorState);
                        break;
                    case -4096:
                        // Deferred so that ReadyState performs the device lookup after the link
                        // states are exited.
                        deferMessage(msg);
                        transitionTo(mReadyState);
                        break;
                    case -288:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case -144:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case -48:
                        closeBTProcess();
                        // Returns before the write code below, since there is no command to send.
                        return true;
                    case -36: {
                        Bundle msgPayload = msg.getData();
                        long endTime = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(endTime));
                        break;
                    }
                    case -16:
                        if (mBTConnected && mActivityMessenger != null) {
                            try {
                                Message msgRead = new Message();
                                msgRead.copyFrom(msg);
                                mActivityMessenger.send(msgRead);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                transitionTo(mCommunicateErrorState);
                            }
                        }
                        break;
                    // Passed up: -12 reaches BTConnectedState, which quits. -8 reaches
                    // BTConnectedState, which returns to ReadyState.
                    case -12:
                    case -8:
                        return false;
                    case -6:
                        return false;
                    case 66:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 73:
                    case 182:
                    case 183:
                    case 184:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 75:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 76: {
                        Bundle msgPayload = msg.getData();
                        int index = msgPayload
                                .getInt(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(index));
                        break;
                    }
                    case 78: {
                        // This command is always encoded with the fixed argument 0 rather than a
                        // payload value.
                        int index = 0;
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(index));
                        break;
                    }
                    case 80:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 81:
                    case 82: {
                        Bundle msgPayload = msg.getData();
                        int index = msgPayload
                                .getInt(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(index));
                        break;
                    }
                    case 83:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 84:
                    case 85: {
                        Bundle msgPayload = msg.getData();
                        int index = msgPayload
                                .getInt(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(index));
                        break;
                    }
                    case 86:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 87:
                    case 88: {
                        Bundle msgPayload = msg.getData();
                        int index = msgPayload
                                .getInt(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(index));
                        break;
                    }
                    case 97:
                    case 111: {
                        Bundle msgPayload = msg.getData();
                        long mode = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        long value = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY1);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(mode, value));
                        break;
                    }
                    case 98: {
                        Bundle msgPayload = msg.getData();
                        long timeMode = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        long height = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY1);
                        long weight = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY2);
                        long hand = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY3);
                        long unit = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY4);
                        long age = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY5);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(timeMode, height, weight, hand, unit, age));
                        break;
                    }
                    case 101:
                    case 163:
                    case 166:
                    case 167:
                    case 168: {
                        Bundle msgPayload = msg.getData();
                        int goal = msgPayload.getInt(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(goal));
                        break;
                    }
                    case 105: {
                        Bundle msgPayload = msg.getData();
                        int setting = msgPayload.getInt(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        int timeSeconds = msgPayload.getInt(MESSAGE_PAYLOAD_BUNDLE_KAY1);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(setting, timeSeconds));
                        break;
                    }
                    case 106: {
                        Bundle msgPayload = msg.getData();
                        long endTime = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(endTime));
                        break;
                    }
                    case 160: {
                        Bundle msgPayload = msg.getData();
                        long time = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(time));
                        break;
                    }
                    case 161: {
                        Bundle msgPayload = msg.getData();
                        long mode = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(mode));
                        break;
                    }
                    case 164:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 169: {
                        Bundle msgPayload = msg.getData();
                        long groupIndex = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        long setting = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY1);
                        long seconds = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY2);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(groupIndex, setting, seconds));
                        break;
                    }
                    case 176:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 185: {
                        Bundle msgPayload = msg.getData();
                        int group = msgPayload
                                .getInt(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(group));
                        break;
                    }
                    case 187:
                        commandEntity = mCurrentProduct.encodeCommand(msg.what, null);
                        break;
                    case 192:
                    case 194:
                    case 208: {
                        Bundle msgPayload = msg.getData();
                        long time = msgPayload
                                .getLong(MESSAGE_PAYLOAD_BUNDLE_KAY);
                        commandEntity = mCurrentProduct.encodeCommand(msg.what,
                                ArrayUtils.toArray(time));
                        break;
                    }
                    default:
                        // Unknown codes are logged and consumed. commandEntity stays null, so
                        // nothing is written.
                        Log.w(TAG, "ReadyCommandState : Unrecognized command, msg.what= "
                                + msg.what + ":" + BluetoothMainService.MessageId.getCommandName(msg.what));
                        break;
                }
                if (commandEntity != null) {
                    final BluetoothGattCharacteristic characterSender =
                            mBTCharactersTable.get(commandEntity.uuidTableIndex,
                                    IProductHelper.AttributeTableColumn.CHARACTER_WRITE);
                    characterSender.setValue(commandEntity.rawCommand);
                    // A command that expects a reply queues a copy that holds its replyTo.
                    // Otherwise mNeedReturn stays true while older requests still wait. For
                    // example, A needs a reply and B does not: after B the queue still holds A, so
                    // A's reply is matched.
                    if (BluetoothMainService.MessageId.cmdNeedReturn(msg.what)) {
                        mNeedReturn.set(true);
                        Message msgRead = new Message();
                        msgRead.copyFrom(msg);
                        mBTReadQueue.add(msgRead);
                    } else {
                        mNeedReturn.set(!mBTReadQueue.isEmpty());
                    }

                    // A copy is needed because the looper recycles msg once processMessage
                    // returns, while the write task runs later on another thread.
                    final Message msgWrite = new Message();
                    msgWrite.copyFrom(msg);
                    // Writes are serialized: wait until onCharacteristicWrite allows the next one
                    mWriteExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Marked busy before the write so the wait below lasts until
                            // onCharacteristicWrite or a close sets it again.
                            mCanWriteNext.set(false);
                            ExchangeLogHelper.i(TAG, "Next send watch command: "
                                    + msgWrite.what + ","
                                    + BluetoothMainService.MessageId.getCommandName(msgWrite.what) + ",Hex:" +
                                    StringHelper.hexRepresentationWithSpaces(true, characterSender.getValue()));
                            final BluetoothGatt gatt = mBTGatt;
                            // mBTGatt is read once into a local, so a close on another thread
                            // cannot make it null between the check and the write.
                            if (gatt == null || !gatt.writeCharacteristic(characterSender)) {
                                LogUtil.info("Dispatch writing message failed. Message.what= " + msgWrite.what);
                                sendMessage(-8192,
                                        BluetoothMainService.BleErrorType.WriteError.getValue());
                            } else {
                                // Blocks the single executor thread in 10 ms steps. Later writes
                                // queue behind it until the callback arrives.
                                while (!mCanWriteNext.get()) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException ignored) {
                                        return;
                                    }
                                }
                            }
                        }
                    });

                }

            } catch (IllegalArgumentException iae) {
                // Covers encoder rejections. Every command path returns true, so commands never
                // reach parent states.
                LogUtil.error(iae, "Bluetooth message format seems to be wrong");
                iae.printStackTrace();
            }

            return true;
        }

        @Override
        public void enter() {
            Log.d(TAG, "Enter ReadyCommandState");
            mReceiveBleMsgNotifyCount = 0;
            if (mActivityMessenger != null) {
                Message msg = Message.obtain();
                // -4 tells the activity that characteristics are mapped and commands can be sent.
                msg.what = -4;
                try {
                    mActivityMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void exit() {
            Log.d(TAG, "Leave ReadyCommandState");
        }

    }

    /**
     * Entered on -8192, or from ServiceDiscoveredState when nothing was found. It drops the link
     * at once and reports after a delay, waiting for a request that restarts from ReadyState.
     */
    private class CommunicateErrorState extends State {

        @Override
        public void enter() {
            closeBTConnected();
            // Releases any write task that is waiting for a callback from the GATT that is closed
            // below.
            mCanWriteNext.set(true);

            if (mBTGatt != null) {
                mBTGatt.disconnect();
                mBTGatt.close();
                mBTGatt = null;
            }
            mBTReadQueue.clear();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // The message that led here: a -8192 carrying its error type in arg1, or the -1024
            // whose arg1 ServiceDiscoveredState changed.
            Message communicateMsg = getCurrentMessage();
            int misTime = 2 * 1000;
            // Notify setup failures and invalid link states get an adapter restart before the
            // report. In both branches the delay is 2000 ms.
            if (communicateMsg.arg1 == BluetoothMainService.BleErrorType.SetNotifyError.getValue()
                    || communicateMsg.arg1 == BluetoothMainService.BleErrorType.InvalidBleStatus
                    .getValue()) {
                final Message msg = Message.obtain();
                msg.copyFrom(communicateMsg);
                // arg2 1 tells the activity that an adapter restart ran before this report.
                msg.arg2 = 1;
                misTime = 2 * 1000;
                timer = new Timer(true);
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        restartBLE();
                        if (mActivityMessenger != null) {
                            try {
                                mActivityMessenger.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, misTime);
            } else {
                // Other errors are forwarded unchanged after the delay, with what and arg1 as
                // received.
                final Message msg = Message.obtain();
                msg.copyFrom(communicateMsg);

                timer = new Timer(true);
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (mActivityMessenger != null) {
                            try {
                                mActivityMessenger.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, misTime);
            }
        }

        /**
         * Runs on the Timer thread and blocks it: disable, wait 2 s (4 s if still on), enable,
         * wait 4 s (7 s if still off), 6 to 11 s in total. The adapter's own state broadcasts then
         * send -8 and -2048, which this state consumes.
         */
        public void restartBLE() {
            if (mBTGatt != null) {
                mBTGatt.disconnect();
                mBTGatt = null;
            }
            Log.i(TAG, "Restart BLE");
            mBTAdapter.disable();
            Log.i(TAG, "close BLE");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                LogUtil.error(e, "close BLE");
            }
            if (mBTAdapter.isEnabled()) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    LogUtil.error(e, "close BLE");
                }
            }
            mBTAdapter.enable();
            Log.i(TAG, "start BLE");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                Log.i(TAG, "start BLE");
            }
            if (!mBTAdapter.isEnabled()) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LogUtil.error(e, "close BLE");
                }
            }

        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                // Requests to connect, scan or look up a device are deferred and replayed in
                // ReadyState, which starts over from no link.
                case -4096:
                case -64:
                case -24:
                    deferMessage(msg);
                    transitionTo(mReadyState);
                    break;
                // -12 goes to BaseState, which tears down and stops the machine.
                case -12:
                    return false;
                // Everything else is consumed here, including -2048, so BaseState never sees it.
                default:
                    break;
            }
            return true;
        }

        @Override
        public void exit() {
            Log.d(TAG, "Leave CommunicateErrorState");
        }
    }

}
