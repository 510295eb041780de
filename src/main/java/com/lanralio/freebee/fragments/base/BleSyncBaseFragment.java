/*
 * Runs a Bluetooth sync on behalf of a subclass fragment. beginBleTransfer checks the adapter,
 * starts a 30-second timeout, shows a progress dialog and starts BluetoothMainService with a
 * Messenger. The service's replies reach ActivityHandlerCallback, which binds the service,
 * auto-selects the remembered device and starts the refresh thread. Results arrive as EventBus
 * messages in onEvent, which ends the sync through updateResultProcess; timerTask ends it on
 * timeout instead. initAfterOnCreateView must run before beginBleTransfer, because it creates the
 * option object and the handlers that both paths use.
 */
package com.lanralio.freebee.fragments.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanralio.freebee.BluetoothRefreshThread;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.fragments.IFragmentInfoProvider;
import com.lanralio.freebee.util.ExchangeLogHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BleSyncBaseFragment extends BaseFragment implements IFragmentInfoProvider{

	private static final String TAG = BleSyncBaseFragment.class.getName();
	private ProgressDialog progressDialog;
	private static final int REQ_BT_ENABLE = 1;
    private ServiceConnection mBTServiceConnection;

	private IBluetoothSession mBTStubSession;
	private Handler mHandler;
	private BleSyncOption mSyncOption;
	/**
	 * Guards beginBleTransfer against a second start. It is set only when the adapter is enabled,
	 * and cleared by updateResultProcess or the timeout.
	 */
	private boolean mIsSyncing = false;
	/**
	 * True from the bind request in the -6 handler until unbindService, so the unbind runs at most
	 * once per bind.
	 */
	private boolean mBindService = false;
    /**
     * Address of the previously used device, taken from the account's product id; a scanned device
     * whose address matches it is selected without user input.
     */
    private String mHistoryDevice;
    
	protected  Timer dialogTimer;
	private boolean eventComplete = false;
 	private BleSyncCallback bleSyncCallbackHandler ;
 	/**
 	 * Returned to the host through onAttachGetInfo; key -1 holds the title resource id.
 	 */
 	protected final HashMap<Integer,Object> mInfo = new HashMap<Integer,Object>();
 	protected  Account mNewAccount ;
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public HashMap<Integer, Object> onAttachGetInfo() {
		return mInfo;
	}
	
	public void setFramentTitle(int resourceId) {
		mInfo.put(-1, resourceId);
	}
		
	protected Handler mUIHandler;
	/**
	 * Looks up the account row whose email matches the current account and remembers its product
	 * id as the device address to auto-select.
	 */
	public void initAfterOnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        mSyncOption = new BleSyncOption();
		mUIHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());
		mHandler = new Handler(getActivity().getMainLooper());
		mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
		this.mHistoryDevice = mNewAccount.getProductUUid();
    }

    /**
     * Returns true for every message, so the UI handler treats each one as handled; case 0 does no
     * work.
     */
    private class HandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 0:
				break;
			}
			return true;
		}
	}
    

     /**
      * The Messenger routes the service's replies to ActivityHandlerCallback. bindEventBus runs
      * before startService so the subscription exists by the time the service starts.
      */
     private void doConnectBTService() {
        Intent intent = new Intent(getActivity(), BluetoothMainService.class);
        Handler activityHandler = new Handler(new ActivityHandlerCallback());
        intent.putExtra("ui-messenger",new Messenger(activityHandler));

        bindEventBus(); 
        getActivity().startService(intent);
     }

    /**
     * Shared end of a sync. It cancels the timer so the timeout cannot also fire, tears down the
     * binding and the bus, and shows the alert only while an activity is attached and showMsgBox
     * is set.
     */
    private void updateResultProcess(int message)
    {
        mIsSyncing = false;
		if(dialogTimer != null)
		{
			dialogTimer.cancel();
			dialogTimer = null;
		}
        finishPreviousRefreshThread();

		if(progressDialog != null)
			progressDialog.dismiss();
        
		if(getActivity() != null)
		{
            if(mSyncOption.isShowMsgBox())
                new AlertDialog.Builder(getActivity()).setTitle(R.string.notice)
                .setMessage(message).setPositiveButton(R.string.confirm, null)
                .show();
        }
    }    
    
    /**
     * When the fragment is not visible, it unregisters itself and drops the event. Events that
     * arrive before any transfer has set a callback are ignored.
     */
    public void onEvent(Message event)
    {
    	if(!isVisible())
    	{
	        if(EventBus.getDefault().isRegistered(this))
	        	EventBus.getDefault().unregister(this);    	        	  	
	        return; 
    	}

       	if(bleSyncCallbackHandler == null)
    		return;
       	
        switch(event.what)
        {
        case -1280:
        	// A fail id above 0 from the options wins; otherwise arg1 equal to NotFoundError gives
        	// not_found, and anything else gives try_again.
        	int message = 0;
        	if(mSyncOption.getFailMsgId() > 0)
        		message = (int)mSyncOption.getFailMsgId();
        	else 
		        if (event.arg1 == BluetoothMainService.BleErrorType.NotFoundError.getValue()) {
		            message = R.string.not_found;		            
		        }
		        else
		        	message = R.string.try_again;        	
	
	        updateResultProcess(message);
	 
			bleSyncCallbackHandler.bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType.BleTranfferError);
			ExchangeLogHelper.processExchangeLog(getActivity(), false);
            break;
        // Same failure path as above, but with no not-found distinction and no exchange log.
        case -80:
        	message = R.string.try_again;        	
        	if(mSyncOption.getFailMsgId() > 0)
        		 message = (int)mSyncOption.getFailMsgId();
        	
	        updateResultProcess(message);
	        
			bleSyncCallbackHandler.bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType.BleTranfferError);
            break;
        // A success id above 0 replaces the default update_complete text.
        case -20:
        	message = R.string.update_complete;        	
           	if(mSyncOption.getSuccessMsgId() > 0)
           		 message = (int)mSyncOption.getSuccessMsgId(); 
	        updateResultProcess(message);

			bleSyncCallbackHandler.bleUpdateCompleteSuccess();
			ExchangeLogHelper.processExchangeLog(getActivity(), true);
			 
		   break;
		default:
			break;
        }
    }  
    
    private void unbindService() {
        if (mBindService) {
            mBindService = false;
            getActivity().unbindService(mBTServiceConnection);
        }
     }
    
    /**
     * Implemented by the subclass. setBleSyncOption is called at each start so it can set message
     * ids, and getBleLinkType chooses the link type handed to the refresh thread.
     */
    public interface BleSyncCallback {
    	public void blePrepareUpdate();
    	public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType resultType);
    	public void bleUpdateCompleteSuccess();
    	public BluetoothMainService.BleLinkType getBleLinkType();
    	public void setBleSyncOption(BleSyncOption option);
    }

    /**
     * Returns silently if a sync is running or there is no adapter. With Bluetooth off, it
     * requests enabling and reports BleNoEnable at once without starting. initSetting resets only
     * showMsgBox, so message ids set in an earlier transfer carry over.
     */
    protected void beginBleTransfer(BleSyncCallback bleSyncCallback) {
    	if(mIsSyncing)
    		return;
    	
    	mSyncOption.initSetting();
    	bleSyncCallback.setBleSyncOption(mSyncOption);
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
        	  return;
        }
        else {   
	        if (bluetoothAdapter.isEnabled()) { 
	    		mIsSyncing = true;
	    		eventComplete = false;
	    		
	        	// Daemon timer; after 30000 ms it runs timerTask unless updateResultProcess
	        	// cancels it first.
	        	dialogTimer = new Timer(true);
	        	dialogTimer.schedule(new timerTask(),30000);  //30 seconds timeout with timer

	        	bleSyncCallbackHandler
	        		= bleSyncCallback;

	            if (progressDialog != null && progressDialog.isShowing()) {
	                progressDialog.dismiss();
	            }
	            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.bt_connect),
	                    getString(R.string.set_data), true);
	            // Created once and reused for later binds.
	            if (mBTServiceConnection == null) {
	                mBTServiceConnection = new BTServiceConnection();
	            } 

	           doConnectBTService(); 
	        } else {
	            mIsSyncing = false;
	        	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            startActivityForResult(enableIntent, REQ_BT_ENABLE);
	            bleSyncCallback.bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType.BleNoEnable);
	        }
        }	
    }

    /**
     * Handles the messages the service sends through the Messenger passed in doConnectBTService.
     */
    private class ActivityHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            case -2:
            {
                try {
					// Blocks this handler's thread for 200 ms before notifying the callback and
					// starting the refresh thread with the bound session.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}        	
            	bleSyncCallbackHandler.blePrepareUpdate();
               	BluetoothRefreshThread.create(
               			mBTStubSession,	mHandler,
               			getActivity(),	bleSyncCallbackHandler.getBleLinkType()).start();
            	break;
            }
            case -256: {
            	// Auto-selection happens only when a device address is remembered; arg1 is the
            	// scan index passed to selectScannedDevice.
            	if(mHistoryDevice != null)
            	{
            		BluetoothDevice device = (BluetoothDevice)msg.obj;
            		if(device.getAddress().equals(mHistoryDevice))
            		{
                        Log.i(TAG, "Found history device");   
            			int selectDev = msg.arg1;
            			if (mBTStubSession != null)
            				mBTStubSession.selectScannedDevice(selectDev);
            		}
 
            	}
                break;
            }
            case -6:
            	
            	mHandler.post(new Runnable() {
        			@Override
        			public void run() {
        		        Intent intent = new Intent(getActivity(), BluetoothMainService.class);        	        
        		        // Set before bindService so a later unbindService call undoes this bind.
        		        mBindService = true;
        		        getActivity().bindService(intent, mBTServiceConnection, Context.BIND_AUTO_CREATE);
        			}
                });    	        	
    	       break;
            }
            return true;
        }
    }    
    
    /**
     * Runs on the timer thread. It clears mIsSyncing there, then moves dialog and callback work
     * onto the main looper.
     */
    public class timerTask extends TimerTask
    {
        public void run() {
        	mIsSyncing = false;
        	mUIHandler.post(new Runnable() {
                public void run() {
                    if(progressDialog != null)
                    	progressDialog.dismiss();

                    // eventComplete is reset when a transfer begins, so this timeout failure path runs
                    // at most once per transfer.
                    if(!eventComplete){
                    	eventComplete = true;
            	        if(getActivity() != null)
            	        {
            	            // Tears down like updateResultProcess, but shows the try_again alert
            	            // whatever showMsgBox says.
            	            finishPreviousRefreshThread();
                			bleSyncCallbackHandler.bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType.TimeoutError);
            	            new AlertDialog.Builder(getActivity()).setTitle(R.string.notice)
            	            .setMessage(R.string.try_again).setPositiveButton(R.string.confirm, null)
            	            .show();
            	        }
                    }
                 }
            });     
        }
    }
    
    /**
     * Receives the Bluetooth session binder once bound to BluetoothMainService
     * and asks it to retrieve the device.
     */
    private class BTServiceConnection implements ServiceConnection {  
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Kept for the -256 and -2 cases, which use this session to select a device and start
            // the refresh thread.
            mBTStubSession = (IBluetoothSession) service;

            if(mBTStubSession != null)
            {
                Log.d(TAG, "Bluetooth Stub Service Session connected");
                mBTStubSession.retrieveDevice();
            }
            else
                Log.w(TAG, "Bluetooth Stub Service Session connected failed");
            return;
        }
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Bluetooth Stub Service Session disconnected");
        }
    }

    /**
     * A message id of 0, the default, means the built-in text is used; only values above 0
     * override it.
     */
    public class BleSyncOption {   
    	private boolean showMsgBox;
     	private int failMsgId;
    	private int successMsgId;
    	
    	public BleSyncOption()
    	{
    		showMsgBox = true;
    	}
    	
    	public boolean isShowMsgBox() {
            return showMsgBox;
        }

        public void setShowMsgBox(boolean turnOn) {
        	showMsgBox = turnOn;
        }

        public int getSuccessMsgId() {
            return successMsgId;
        }

        public void setSuccessMsgId(int id) {
        	successMsgId = id;
        }
        
        public int getFailMsgId() {
            return failMsgId;
        }

        public void setFailMsgId(int id) {
        	failMsgId = id;
        }

        public void initSetting() {
    	    	showMsgBox = true;
        }
    }
    
    /**
     * Posts a message with what -18 on the default EventBus, then unbinds the service and the bus.
     * Both end paths call it.
     */
    private void finishPreviousRefreshThread() {
        Message msg = Message.obtain();
        msg.what = -18;
        EventBus.getDefault().post(msg); 

        unbindService();
        unbindEventBus();
    }
    
    @Override 
	public void onStop() {
		super.onStop();
		unbindService();
	}

}
