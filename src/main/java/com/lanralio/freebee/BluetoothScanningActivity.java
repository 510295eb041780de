/*
 * Runs a two-step pairing screen: the user picks a watch product from a list, then the screen
 * scans over Bluetooth for devices of that product and picks one. `onCreate` starts
 * `BluetoothMainService` with a `Messenger` wrapping `mUIHandler`. Every message from the service
 * is routed to `ScannedDeviceListAdapter.handleMessage` on the main thread. That handler binds to
 * the service, which yields `mBTSession`; collects and groups found devices; and picks a device
 * when only one matches. On the save message it hands over to `MainActivity`. `goToMain` decides
 * whether `onDestroy` stops the service or leaves it running for the next screen.
 */
package com.lanralio.freebee;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.lanralio.freebee.util.WatchProductDataSource;
import com.lanralio.freebee.util.WatchProductInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothScanningActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener{

	private static final String TAG =  BluetoothScanningActivity.class.getName();
	private static final int CURRENT_VIEW_PRODUCT = 0;
	private static final int CURRENT_VIEW_WATCH = 1;
    /**
     * Static, so the value is shared by every instance of this activity. It is written by
     * `initProductPanel`, `switchToWatchPanel` and `switchToProductPanel`.
     */
    private static int mCurrentViewType = CURRENT_VIEW_PRODUCT;

    @InjectView(R.id.but_back) ImageView vButBack;
	@InjectView(R.id.text_header_title) TextView textViewTitle; 
	
    @InjectView(R.id.panel_product_list) View mProductPanel;
    @InjectView(R.id.panel_watch_list) View mWatchPanel;
    
    @InjectView(R.id.but_ask_buy_product) Button mBtnBuyProduct; 
    @InjectView(R.id.list_watch_product) ListView mListProducts;
    
    @InjectView(R.id.list_view_scanned_device) ListView mListScannedDevice;
    @InjectView(R.id.layout_bt_scan_refresher) SwipeRefreshLayout mLayoutSwipeRefresh;
    @InjectView(R.id.layout_chosen_product) View mLayoutProductChosen;
    @InjectView(R.id.img_product_chosen) ImageView mImgProductChosen;
    
    @InjectView(R.id.but_ask_buy) Button mBtnBuy;
   
    @InjectView(R.id.text_connect_title) TextView mTextConnectTittle;
    @InjectView(R.id.connect_error_tip_panel) View mErrorTipPanel;
    @InjectView(R.id.connect_error_tip_erorr) TextView		mErrorTipText;
    @InjectView(R.id.text_connect_detail) TextView mConnectDetailText;
    @InjectView(R.id.btn_retry) Button mBtnRetry;

    ProductListAdapter productListAdapter;
    ScannedDeviceListAdapter deviceListAdapter;
    /**
     * Set only by a product-list click. It must be non-null before `switchToWatchPanel` runs and
     * before device messages arrive, since both read its key.
     */
    WatchProductInfo currentProductType;
	
    SharedPreferences mSettings;
    
    /**
     * Matched in `onActivityResult` to recognise the answer to the enable-Bluetooth request.
     */
    private final int BT_ENABLE_REQ_CODE = 1;
    BluetoothAdapter btAdapter;
    BluetoothManager btManager;
    /**
     * Gates scanning in `onRefresh`. It is read from the adapter in `startBleSearch` and set to
     * true when the user accepts the enable request.
     */
    private boolean mIsBTEnabled = false;
    
    private Intent mBTServiceIntent;

    private final ServiceConnection mBTServiceConnection = new ServiceConnectionCallback();
    

    /**
     * Set only when the delayed bind actually runs, so `onDestroy` unbinds only a connection that
     * was requested.
     */
    private boolean mBndService;

    /**
     * When true, `onDestroy` leaves the Bluetooth service running so `MainActivity` can keep using
     * it.
     */
    private boolean goToMain;
    private Handler mUIHandler;
    /**
     * Null until `ServiceConnectionCallback` connects and again after a disconnect. Callers skip
     * `requestScan` while it is null.
     */
    private IBluetoothSession mBTSession = null;
    
    
    /**
     * Holds device addresses rather than names. It drops repeat reports of a device already listed
     * in the current scan.
     */
    private final Set<String> mDeviceNameSet = new HashSet<String>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scanning);
        // Injection must come before the init calls, because both of them touch injected views.
        ButterKnife.inject(this);
        
        // Mode 0 is private mode. This is the same preferences file, keyed by the app name, that
        // `doPickDevice` writes into.
        mSettings = getSharedPreferences(getString(R.string.app_name), 0);
        
        goToMain = false;
        initProductPanel();
        // `initWatchPanel` runs second, so its title text replaces the one `initProductPanel` set.
        initWatchPanel();
    
    }
    
    private void initProductPanel(){
    	mCurrentViewType = CURRENT_VIEW_PRODUCT;
    	mProductPanel.setVisibility(View.VISIBLE);
    	productListAdapter = new ProductListAdapter();
    	mListProducts.setAdapter(productListAdapter);
    	mListProducts.setOnItemClickListener(productListAdapter);
        textViewTitle.setText(getString(R.string.connect_find));
    }
    
    private void initWatchPanel(){
    	
    	textViewTitle.setText(getString(R.string.connect));
    	mWatchPanel.setVisibility(View.INVISIBLE);
        deviceListAdapter = new ScannedDeviceListAdapter();
        mListScannedDevice.setAdapter(deviceListAdapter);
        mListScannedDevice.setOnItemClickListener(deviceListAdapter);
		mLayoutSwipeRefresh.setOnRefreshListener(this);
		mLayoutSwipeRefresh.setColorSchemeResources(R.color.theme_light_blue,
				R.color.theme_dark_gray);
		// The adapter is the handler's callback, so service messages and the delayed runnables
		// posted below all run on the main thread.
		mUIHandler = new Handler(deviceListAdapter);
		mLayoutSwipeRefresh.setProgressBackgroundColorSchemeColor(0x88FFFFFF);

		mBtnBuy.setVisibility(View.INVISIBLE);

        // Create bluetooth service
        mBTServiceIntent = new Intent(this, BluetoothMainService.class);
        // The service receives this messenger as an intent extra and uses it to message the
        // screen. Binding happens later, when the service asks for it through the bind message.
        Messenger uiMessenger = new Messenger(mUIHandler);
        mBTServiceIntent.putExtra("ui-messenger", uiMessenger);
        startService(mBTServiceIntent);
    }
    
    /**
     * Resets the watch panel to its scanning state and rereads the adapter's enabled state. If
     * Bluetooth is off it asks the user to enable it; that answer comes back asynchronously in
     * `onActivityResult`. `onRefresh` still runs at once, and with `mIsBTEnabled` false it shows
     * the Bluetooth-off error until the user answers.
     */
    private void startBleSearch(){
  	
    	setProcessingConnectTitle(getString(R.string.scanning));
    	deviceListAdapter.initDisplay();
 		
    	btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE); 
     	btAdapter = btManager.getAdapter(); 
     	mIsBTEnabled = btAdapter.isEnabled();

     	if (!mIsBTEnabled) {
     		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
     		startActivityForResult(intent, BT_ENABLE_REQ_CODE);
     	} 
		
         mDeviceNameSet.clear();
    	
         onRefresh();
     
    }
    
    /**
     * Shared by both buy buttons. Rescan restarts the search only when the tap came from the watch
     * panel's `but_ask_buy`; from the product panel it just closes the dialog.
     */
    @OnClick(value ={R.id.but_ask_buy_product, R.id.but_ask_buy})
    public void onNoProductClick(final View v){
    	
    	new AlertDialog.Builder(this).setMessage(R.string.not_found)
		   .setNegativeButton(R.string.rescan, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				if (v.getId() == R.id.but_ask_buy)
					retrySearch();
			}
		}).setPositiveButton(R.string.preview, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set before leaving so that `onDestroy` keeps the service alive.
				goToMain = true;

				mUIHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getApplication(), MainActivity.class);
						// `CLEAR_TASK` with `NEW_TASK` starts `MainActivity` in a fresh task,
						// which removes this activity from the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("bt-service_intent", true);
						startActivity(intent);
					}
				}, 500);
			}
		}).show();
 
    }
    
    @Override
	public void onActivityResult(int reqCode, int result, Intent intent) {
		// Only the enable-Bluetooth request code is handled; any other result is ignored.
		switch (reqCode) {
		case BT_ENABLE_REQ_CODE:
			if (result != RESULT_OK) {
				setBluetoothOffError();
			}
			else {
				mIsBTEnabled = true;
				
				// With no bound session yet, no scan is requested here.
				if (mBTSession != null) {
					onRefresh();
				}
			}
			break;
		}
	}
    
    /**
     * Needs `currentProductType`. For a product key `k` it shows the drawable named
     * `connect_img_k`, then starts a fresh scan.
     */
    public void switchToWatchPanel(){
    	vButBack.setVisibility(View.VISIBLE);
    	mCurrentViewType = CURRENT_VIEW_WATCH;
    	mWatchPanel.setVisibility(View.VISIBLE);
    	mProductPanel.setVisibility(View.INVISIBLE);
        textViewTitle.setText(getString(R.string.connect));
        int resId = MainApplicationBase.getImageResIdByName("connect_img_" + currentProductType.getKey());
        mImgProductChosen.setImageResource(resId);

        startBleSearch();
    }
    
    /**
     * Only swaps the visible panels and title; it does not cancel a scan that is already running.
     */
    public void switchToProductPanel(){
    	vButBack.setVisibility(View.INVISIBLE);
    	mCurrentViewType = CURRENT_VIEW_PRODUCT;
        textViewTitle.setText(getString(R.string.connect_find));
    	mProductPanel.setVisibility(View.VISIBLE);
    	mWatchPanel.setVisibility(View.INVISIBLE);
    	productListAdapter.notifyDataSetChanged();
    }
    
    @OnClick(R.id.but_back)
    public void backButtonClick(){
    	switchToProductPanel();
    }
    
    @OnClick(R.id.btn_retry)
    public void retrySearch(){
    	startBleSearch();
    }

	@Override
	public void onRefresh() {
        // The displayed rows, mScannedDeviceTable and mDeviceNameSet are all reset, so every
        // device reported by the new scan is listed again.
        deviceListAdapter.clearData();
        deviceListAdapter.initDisplay();
        deviceListAdapter.notifyDataSetChanged();
		// When Bluetooth is off nothing is scanned. The spinner set here is turned off by the
		// scan-finished message.
		if (mIsBTEnabled)
		{
			mLayoutSwipeRefresh.setRefreshing(true);
			Log.d(TAG, "Refreshing...");
			if (mBTSession != null)
				mBTSession.requestScan();
		}
		else {
			setBluetoothOffError();
		}
	}
    
    public void onAskProductClick(final View v){

    }
    
    /**
     * Unbinds before a possible `stopService`. Without `goToMain` it stops the service and clears
     * the service's static start flag so a later visit starts it again.
     */
    @Override
    public void onDestroy() {

        if (mBndService) {
            unbindService(mBTServiceConnection);
        }

        if (!goToMain) {
            if (BluetoothMainService.mServiceStart) {
                Intent intent = new Intent(this, BluetoothMainService.class);
                stopService(intent);
                BluetoothMainService.mServiceStart = false;
            }
        }

        super.onDestroy();
    }
    
    /**
     * The baseline watch-panel state: only the title is shown. The other state setters start from
     * this one or set every view themselves.
     */
    private void  setProcessingConnectTitle(String text){
    	
    	mTextConnectTittle.setText(text);
    	mTextConnectTittle.setVisibility(View.VISIBLE);
    	mErrorTipPanel.setVisibility(View.INVISIBLE);
    	mBtnRetry.setVisibility(View.INVISIBLE);
    	mConnectDetailText.setVisibility(View.INVISIBLE);
    	mLayoutSwipeRefresh.setVisibility(View.INVISIBLE);
    	mBtnBuy.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Reveals the device list on top of the baseline state while the user chooses.
     */
    private void  setWaitForSelectDevice(){
    	
    	setProcessingConnectTitle(getString(R.string.connct_select_list));
    	mLayoutSwipeRefresh.setVisibility(View.VISIBLE);
    	mBtnBuy.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Error states hide the title and list but show the error panel, the retry button and the buy
     * button.
     */
    private void setNoDeviceFoundError(){
    	
    	mErrorTipText.setText(R.string.no_deveice);
    	mTextConnectTittle.setVisibility(View.INVISIBLE);
    	mErrorTipPanel.setVisibility(View.VISIBLE);
    	mBtnRetry.setVisibility(View.VISIBLE);
    	mConnectDetailText.setVisibility(View.INVISIBLE);
    	mLayoutSwipeRefresh.setVisibility(View.INVISIBLE);
    	mBtnBuy.setVisibility(View.VISIBLE);

    }
    
    private void setConnetOtherError(String errorInfo){
    	
    	mErrorTipText.setText(errorInfo);
    	mTextConnectTittle.setVisibility(View.INVISIBLE);
    	mErrorTipPanel.setVisibility(View.VISIBLE);
    	mBtnRetry.setVisibility(View.VISIBLE);
    	mConnectDetailText.setVisibility(View.INVISIBLE);
    	mLayoutSwipeRefresh.setVisibility(View.INVISIBLE);
    	mBtnBuy.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reuses the title view for the Bluetooth-off message and shows the detail text with the
     * turn-on tip.
     */
    private void setBluetoothOffError(){
    	mTextConnectTittle.setText(R.string.connect_ble_off);
    	mTextConnectTittle.setVisibility(View.VISIBLE);
    	mErrorTipPanel.setVisibility(View.INVISIBLE);
    	mConnectDetailText.setVisibility(View.VISIBLE);
    	mConnectDetailText.setText(R.string.connect_ble_turn_on_tip);
    	mLayoutSwipeRefresh.setVisibility(View.INVISIBLE);
    	mBtnRetry.setVisibility(View.VISIBLE);
    	mBtnBuy.setVisibility(View.VISIBLE);
    }
    
    /**
     * Lists the products taken from `WatchProductDataSource` when the adapter is constructed. A
     * click stores the chosen product and opens the watch panel.
     */
    private class ProductListAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener{
		
		private List<WatchProductInfo> products = new ArrayList<WatchProductInfo>();
	    private LayoutInflater mLayoutInflater;
	
	    public ProductListAdapter()
	    {
	    	mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			products = WatchProductDataSource.getInstance().getAvailProducts();
	    }
	
	    @Override
	    public int getCount()
	    {
	         return products.size();
	    }
	
	    @Override
	    public Object getItem(int position)
	    {
	         return position;
	    }
	
	    @Override
	    public long getItemId(int position)
	    {
	         return position;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	View layout_view;
	    	// Inflates a fresh row on every call, so `convertView` is never reused.
	    	layout_view = mLayoutInflater.inflate(R.layout.layout_watch_product_item,parent, false);
	    	TextView text = (TextView)layout_view.findViewById(R.id.text_product);
	    	ImageView img = (ImageView)layout_view.findViewById(R.id.img_product);
	    	WatchProductInfo productInfo = (WatchProductInfo)products.get(position);
	    	ViewHolder holder = new ViewHolder(text, img);
	    	layout_view.setTag(holder);
	    	String name = productInfo.getName();
	    	holder.text.setText(name);
	    	// Builds a drawable name from the product key, e.g. key `k` gives `finddevice_img_k`.
	    	int res_id = MainApplicationBase.getImageResIdByName("finddevice_img_" + productInfo.getKey());
	    	holder.img.setImageResource(res_id);
	    	return layout_view;
	    }
	    
	    private class ViewHolder {
            public TextView text;
            public ImageView img;

            public ViewHolder(TextView t, ImageView i) {
                text = t;
                img = i;
            }
        }
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			WatchProductInfo productInfo = (WatchProductInfo)products.get(position);
			currentProductType = productInfo;
			switchToWatchPanel();
		}
	}
    
    /**
     * Keeps two lists. `mScannedDeviceTable` holds raw entries of service index to device.
     * `mScannedDeviceTableSort` is the displayed list: header entries whose key is a product-key
     * string and whose value is null, each followed by that product's device entries. The raw
     * `Map.Entry` type lets both kinds share one list.
     */
    private class ScannedDeviceListAdapter extends BaseAdapter implements Handler.Callback, AdapterView.OnItemClickListener {

        private List<Map.Entry<Integer, BluetoothDevice>> mScannedDeviceTable = new ArrayList<Map.Entry<Integer, BluetoothDevice>>();
        private List<Map.Entry> mScannedDeviceTableSort = new ArrayList<Map.Entry>();
         
        private LayoutInflater mLayoutInflater;

        
        /**
         * Replaces only the displayed list. The raw table and the address set are cleared by
         * `initDisplay`, and `onRefresh` calls both.
         */
        public void clearData(){
        	mScannedDeviceTableSort = new ArrayList<Map.Entry>();
        }
        public ScannedDeviceListAdapter() {
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
             return mScannedDeviceTableSort.size();
        }

        @Override
        public Object getItem(int position) {
             return position;
        }

        @Override
        public long getItemId(int position) {
             return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

        	View layout_view;
        	// A null value marks a group header row.
        	if (mScannedDeviceTableSort.get(position).getValue() != null)
        	{
        		layout_view = mLayoutInflater.inflate(R.layout.layout_bt_scanned_item, parent, false);
        		TextView text = (TextView)layout_view.findViewById(R.id.text_product);
            	ImageView img = (ImageView)layout_view.findViewById(R.id.img_product);

                ViewHolder holder = new ViewHolder(text, img);
                layout_view.setTag(holder);

                BluetoothDevice device = (BluetoothDevice) mScannedDeviceTableSort.get(position).getValue();
                String name = device.getName();
                String address = device.getAddress();
                
                // Names are matched in lower case. Every branch shows the address; only a name
                // containing "gamma" gets a different image, and the "pollux" branch and the
                // fallback both use `meta_png`.
                if (name.toLowerCase().contains("pollux"))
                {
                	holder.text.setText(address);
                	holder.img.setImageResource(R.drawable.meta_png);
                }
                else if (name.toLowerCase().contains("gamma"))
                {
                	holder.text.setText(address);
                	holder.img.setImageResource(R.drawable.gamma_png);
                }
                else
                {
                	holder.text.setText(address);
                	holder.img.setImageResource(R.drawable.meta_png);
                }
                
        	}
        	else
        	{
	        	// Group header row: the key holds the product name
	        	layout_view = mLayoutInflater.inflate(R.layout.layout_bt_scanned_header, parent, false);
	        	TextView text = (TextView)layout_view.findViewById(R.id.text_product);
	        	ViewHolder holder = new ViewHolder(text, null);
	        	layout_view.setTag(holder);	        	
	        	
	        	String name = (String) mScannedDeviceTableSort.get(position).getKey();
	    	
	        	holder.text.setText(name);   

        	}

             return layout_view;
        }


        private class ViewHolder {
            public TextView text;
            public ImageView img;

            public ViewHolder(TextView t, ImageView i) {
                text = t;
                img = i;
            }
        }
        
        /**
         * Acts only when exactly one device has been collected. It selects that device, records
         * the model flag and product type, and fades in the chosen-product panel in place of the
         * list.
         */
        private void checkOneProduct(){
			if (mScannedDeviceTable.size() == 1)
            {
        		Map.Entry<Integer, BluetoothDevice> device = mScannedDeviceTable.get(0);

                mBTSession.selectScannedDevice(device.getKey());
                
                SharedPreferences settings = getSharedPreferences(getString(R.string.app_name), 0);
                
                final String deviceName = device.getValue().getName();

                device.getValue().getAddress();
                
                // Remember whether the watch is an A07 or A09 model
                if(deviceName.endsWith("A07") || deviceName.endsWith("A09"))
                {
                	settings.edit().putBoolean("is-a07-a09", true).apply();
                }else{
                	settings.edit().putBoolean("is-a07-a09", false).apply();
                }
                WatchProductInfo product = WatchProductDataSource.getInstance().getProductByWatchName(deviceName);
                Common.CurrentAccount.setProductType(product.getKey());
                
	        	Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_login_alpha_appear);
	        	mLayoutProductChosen.startAnimation(animation);
	        	mLayoutProductChosen.setVisibility(View.VISIBLE);
	        	mLayoutSwipeRefresh.setVisibility(View.GONE);
	        	Common.AccountDB.update(Common.CurrentAccount);
            }
		}
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Header rows carry a null value, so taps on them are ignored and only device rows
        	// reach `doPickDevice`.
        	Map.Entry<Integer, BluetoothDevice> device = mScannedDeviceTableSort.get(position);

            if (device == null) {
            	Log.w(TAG, "No such device");
            } else {
            	if (mScannedDeviceTableSort.get(position).getValue() != null)
            	{
                	doPickDevice(device.getKey(), device.getValue().getName(), device.getValue().getAddress());
            	}
            }
        	
        }

        /**
         * `index` is the service's own index for the device, taken from `msg.arg1` when it was
         * reported. The session is told first, then the model flag and product type are stored and
         * the account is saved.
         */
        private void doPickDevice(int index, String deviceName, String address) {
            mBTSession.selectScannedDevice(index);
            
            SharedPreferences settings = getSharedPreferences(getString(R.string.app_name), 0);
            // Remember whether the watch is an A07 or A09 model, judged by the device name suffix
            if(deviceName.endsWith("A07") || deviceName.endsWith("A09"))
            {
            	settings.edit().putBoolean("is-a07-a09", true).apply();
            }else{
            	settings.edit().putBoolean("is-a07-a09", false).apply();
            }
            WatchProductInfo product = WatchProductDataSource.getInstance().getProductByWatchName(deviceName);
            Common.CurrentAccount.setProductType(product.getKey());
        	Common.AccountDB.update(Common.CurrentAccount);
       }
        
        /**
         * Rebuilds the display list from the raw table on every call. Because groups come out of a
         * `HashMap`, group order is unspecified, while devices keep their arrival order within a
         * group. For example, d1(key p), d2(q), d3(p) gives [p, d1, d3, q, d2], or the q group
         * first.
         */
        void sortScanedTable(){
        	mScannedDeviceTableSort.clear();
        	
        	// Group scanned devices by product key, each group led by a header entry
        	HashMap<String, List> set = new HashMap<String, List>();
        	for (int i = 0; i < mScannedDeviceTable.size(); ++i){
        		Map.Entry<Integer, BluetoothDevice> entry = mScannedDeviceTable.get(i);
        		String name = entry.getValue().getName();
        		name = WatchProductDataSource.getInstance().getProductByWatchName(name).getKey();
        		// A fresh list is made each pass but replaced by the stored one when the key
        		// already has a group.
        		List<Map.Entry<Integer, BluetoothDevice>> table = new ArrayList<Map.Entry<Integer, BluetoothDevice>>();
        		if (set.containsKey(name))
        			table = set.get(name);
        		
        		table.add(entry);
        		set.put(name, table);
        	}
        	
        	for (String key:set.keySet())
        	{
        		AbstractMap.SimpleImmutableEntry<String, BluetoothDevice> entry = new AbstractMap.SimpleImmutableEntry<String, BluetoothDevice>
                (key, null);
        		mScannedDeviceTableSort.add(entry);
        		
        		List<Map.Entry<Integer, BluetoothDevice>> table = set.get(key);
        		for (int j = 0; j < table.size(); ++j){
        			mScannedDeviceTableSort.add(table.get(j));
        		}
        	}
        }
        
        
        /**
         * Clears the dedupe set and the raw table, while the displayed list is left for
         * `clearData`.
         */
        public void initDisplay() {
        	mDeviceNameSet.clear();
            mScannedDeviceTable.clear();
            notifyDataSetChanged();
		}


        @SuppressWarnings("unchecked")
		@Override
        public boolean handleMessage(Message msg) {
            boolean retVal = false;

            // Returns true for the four handled codes. Any other code returns false, so the
            // `Handler`'s own `handleMessage` is called for it.
            switch (msg.what) {
                // A device was found during the scan
                case -256:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    int index = msg.arg1;

                    // Repeat reports of an address already listed are skipped. A device is kept
                    // only when its product key equals the chosen one, ignoring case. Devices of
                    // other products are never added to the set, so each of their reports is
                    // checked again.
                    if (!mDeviceNameSet.contains(device.getAddress())) {
                    	
                    	if(WatchProductDataSource.getInstance().getProductByWatchName(device.getName()).
                    			getKey().equalsIgnoreCase(currentProductType.getKey())){
                    		Map.Entry<Integer, BluetoothDevice> entry = new AbstractMap.SimpleImmutableEntry<Integer, BluetoothDevice>
                            (index, device);
                    		mDeviceNameSet.add(device.getAddress());
                    		mScannedDeviceTable.add(entry);
                    		// Each newly kept device regroups the list and switches the panel to
                    		// the selection state.
                    		sortScanedTable();
                    		notifyDataSetChanged();
                    		 setWaitForSelectDevice();
                    		retVal = true;
                    	}
                    }
                    
                    
                    break;
                // Scan finished
                case -128:
                	mLayoutSwipeRefresh.setRefreshing(false);
                    retVal = true;
                    // Zero devices shows the not-found error, exactly one is picked automatically,
                    // and two or more wait for the user to choose.
                    if (mScannedDeviceTable.size() == 0)
                    	setNoDeviceFoundError();
                    else{
                    	if (mScannedDeviceTable.size() == 1){
                    		// Reuses the `device` variable declared in the first case, which a
                    		// `switch` scope allows.
                    		device = mScannedDeviceTable.get(0).getValue();
                    		doPickDevice(mScannedDeviceTable.get(0).getKey(), device.getName(), device.getAddress());
                    	}
                    	else	
                    		setWaitForSelectDevice();
                	
                    }
                    break;

                // Bind to the bluetooth service
                case -6:
    				// Binding is delayed by 100 ms, and `mBndService` becomes true only when the
    				// bind runs. Meanwhile the found-device state is cleared.
    				mUIHandler.postDelayed(new Runnable() {   
    					@Override   
    					public void run() {   
    						bindService(mBTServiceIntent, mBTServiceConnection, Context.BIND_AUTO_CREATE);
    						mBndService = true;
    					}   
    				}, 100);   
                    mDeviceNameSet.clear();
                    mScannedDeviceTable.clear();
                    notifyDataSetChanged();
                    break;
                // Save the account and go to the main screen
                case -2:
                    goToMain = true;    // Otherwise service would be stopped

                    try{

                        // Saves the account locally, then pushes the profile to the server. A
                        // failure is only logged, and the hand-off below happens either way.
                        Common.CurrentAccount.setProductUUid(Common.CurrentAccount.getProductUUid());
                        Common.AccountDB.update(Common.CurrentAccount);
                        new ProfileManager().UpdateUserProfile(Common.CurrentAccount, new KiiTaskHandler() {
                            @Override
                            public void onResult(KiiResult response) {
                                // Logs one of two texts depending on `response.isSuccess()`.
                                LogUtil.info("Sync clear bind device to kii:" + (response.isSuccess() ? "成功" : "失败"));
                            }
                        });
                    }catch (Exception ex){
                        LogUtil.error(ex, "KII update user profile");
                    }
                	AppConfig.getInstance().setNeedTestFirmwareVersion(true);
                	// Starts `MainActivity` one second later in a fresh task, which clears this
                	// screen.
                	mUIHandler.postDelayed(new Runnable() {   
    					@Override   
    					public void run() {   
    						Intent intent = new Intent(getApplication(), MainActivity.class);
    						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    						intent.putExtra("bt-service_intent", true);
    						startActivity(intent);
    					}   
    				}, 1000);
                	retVal = true;
                	break;
            }

            return retVal;
        }
    }

    /**
     * Receives the service's binder as an `IBluetoothSession`, then replaces it with a new session
     * tied to `mUIHandler`'s messenger. Session messages therefore also reach `handleMessage`.
     */
    private class ServiceConnectionCallback implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mBTSession = (IBluetoothSession) service;

            if (mBTSession != null) {
                mBTSession = mBTSession.newSession(new Messenger(mUIHandler));
                Log.i(TAG, "IBluetoothSession bound");
                if (mIsBTEnabled) {
                }
            } else {
                Log.w(TAG, "IBluetoothSession binding failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Nulling the session makes `onRefresh` and `onActivityResult` skip scan requests
            // until it is bound again.
            mBTSession = null;
            Log.i(TAG, "IBluetoothSession unbind");
        }
    }

}
