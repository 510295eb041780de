/*
 * Shows the current account's best running day for steps, calories, distance and activity time,
 * each with its date, plus a photo and a shareable snapshot. onCreateView binds the views, wires
 * the photo button and loads one record per day into mDayRunDataList. It then shows zero defaults
 * dated today, lets updateView overwrite them with the maxima, and loads any stored photo.
 * onActivityResult saves camera or gallery results under the same name that initEventPhoto reads.
 * A Message received by onEvent is forwarded to eventHandler, which renders the share container to
 * a JPEG file and opens a share chooser.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunDataDayDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.util.PhotoHelper;
import com.lanralio.freebee.util.ResourceHelper;
import com.lanralio.freebee.util.UnitHelper;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EventRunBestFragment extends Fragment 
	implements IFragmentInfoProvider {
	private static final String TAG = EventRunBestFragment.class.getName();

	@InjectView(R.id.text_performance_run) TextView mTextStep;
	@InjectView(R.id.text_performance_calories) TextView mTextCalories;
	@InjectView(R.id.text_performance_distance) TextView mTextDistance;
	@InjectView(R.id.text_performance_activitytime) TextView mTextActivityTime;
	
	@InjectView(R.id.text_performance_run_date) TextView mTextBestStepDate;
	@InjectView(R.id.text_performance_calories_date) TextView mTextBestCaloriesDate;
	@InjectView(R.id.text_performance_distance_date) TextView mTextBestDistanceDate;
	@InjectView(R.id.text_performance_activitytime_date) TextView mTextBestActivityTimeDate;
	
	@InjectView(R.id.imagev_event_pic) ImageView ivPic;
	@InjectView(R.id.btn_event_photo) Button btnPhoto;
	
	@InjectView(R.id.imagev_event_performance_icon) ImageView mImgVPerformanceIcon;
	@InjectView(R.id.text_event_poweredby_remark) TextView mTextPoweredbyRemark;
	@InjectView(R.id.view_share_container) LinearLayout llEventShareContent;
	
	/**
	 * Today's date with its time cut off. Formatted, it is the date shown for all four best values
	 * when there is no data.
	 */
	private final Date mToday = Common.truncateTime(new Date());
	private SimpleDateFormat mDateFormat = null;	
	/**
	 * Keys are days formatted by mDateFormat. Insertion order follows initData's ascending query,
	 * so updateView iterates from the oldest day to the newest.
	 */
	private LinkedHashMap<String, RunDataDay> mDayRunDataList  = new LinkedHashMap<String, RunDataDay>();	
	
	private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();

	{
		// The instance initializer fills the map before any constructor body runs. onAttachGetInfo
		// hands the same map back unchanged.
		mInfo.put(-1, R.string.run);		
	}

	/**
	 * Returns a new instance of this fragment.
	 */
	public static EventRunBestFragment newInstance() {
		EventRunBestFragment fragment = new EventRunBestFragment();
		return fragment;
	}

	public EventRunBestFragment() {
	}
	
	/**
	 * Must run after ButterKnife.inject, because it uses btnPhoto. In the dialog, item 0 opens the
	 * camera and any other index opens the gallery picker. Request codes 1888 and 1999 are the
	 * values onActivityResult matches.
	 */
	private void initPhoneView() {
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = { getText(R.string.camera), getText(R.string.album) };
    	        
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle(getText(R.string.set_photo));
		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int item) {
		            	if(item==0){
			            	Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			            	File tempFile = null;
			            	File path = PhotoHelper.getPhotoDirectory();
			            	
			        		// If the photo directory neither exists nor can be created, tempFile
			        		// stays null and the camera is not launched. Otherwise the camera
			        		// writes straight to the file whose name onActivityResult later reads.
			        		if (path.exists() || path.mkdirs())
			        			tempFile = new File(path, FormatHelper.fromatEventPhotoName4Best(Enums.ActivityType.EVENTRUN));
			        		if (tempFile == null)
			        			return;
			        		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			            	startActivityForResult(cameraIntent, 1888);
			    	    }else{
			    	    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			    	 		startActivityForResult(photoPickerIntent, 1999);
			    	    }
		            }
		        });
		        AlertDialog shareAlert = builder.create();
		        shareAlert.show();
			}
		});
	}	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches use this same name, so a gallery pick replaces a camera photo and vice
		// versa, and initEventPhoto finds whichever was saved last. Other request codes, or
		// results other than RESULT_OK, change nothing.
		String photoName = FormatHelper.fromatEventPhotoName4Best(Enums.ActivityType.EVENTRUN);
		if (requestCode == 1888
				&& resultCode == Activity.RESULT_OK) {
			// The camera has already written the image under photoName. Here it is rescaled to 360
			// by 270 dp converted to pixels (720 by 540 at a density factor of 2), then reloaded
			// at the ImageView's layout height.
			PhotoHelper.saveScaledBitmap(photoName, 
					(int)UnitHelper.convertDpToPixel(360, getActivity()), 
					(int)UnitHelper.convertDpToPixel(270, getActivity()));
			Bitmap thumbnail = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
			if(thumbnail != null)
				ivPic.setImageBitmap(thumbnail);
		} else if (requestCode == 1999
				&& resultCode == Activity.RESULT_OK) {
			data.getData();
			// The picked content Uri is resolved to a file path and scaled to 100 by 100. The
			// result is saved under photoName and read back. If scaling returns null, the
			// displayed image stays as it was.
			String path = PhotoHelper.getImagePath(data, getActivity().getApplicationContext());
			Bitmap thumbnail = PhotoHelper.createScaledBitmap(path, 100, 100);
			
			if(thumbnail != null){
				PhotoHelper.saveToInternalSorage(photoName, thumbnail);
				thumbnail = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
				ivPic.setImageBitmap(thumbnail);
			}
		}
	}
	/**
	 * Uses the ImageView's layout width and height as the target size, so it needs the inflated,
	 * injected view. Falls back to the placeholder drawable when no photo has been saved.
	 */
	private void initEventPhoto() {
		Bitmap pic = PhotoHelper.loadFromFile(FormatHelper.fromatEventPhotoName4Best(Enums.ActivityType.EVENTRUN),
				ivPic.getLayoutParams().width, ivPic.getLayoutParams().height);
		if(pic != null)
			ivPic.setImageBitmap(pic);
		else
			ivPic.setImageResource(R.drawable.event_img_photograph_org);
	}
	/**
	 * Created along with the fragment, so it dispatches on the looper of the thread that
	 * constructed the fragment. Only what == 1 does any work.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					// The photo button is hidden before the drawing cache is taken so it does not
					// appear in the shared image. Both exit paths below show the button again and
					// disable the cache.
					btnPhoto.setVisibility(View.INVISIBLE);
					llEventShareContent.setDrawingCacheEnabled(true);
					Bitmap icon = llEventShareContent.getDrawingCache();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					
					// The file name uses the local time to the second, so two shares within the
					// same second target the same file.
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());    				
					if(!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).exists()){
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdir();
					}
					File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							"FirArc_"+timeStamp+".jpg");
					
					// An IOException while creating or writing the file stops the share. The cache
					// is disabled, the button is shown again and no chooser opens.
					try {
						f.deleteOnExit();
						f.createNewFile();
						FileOutputStream fo = new FileOutputStream(f);    						
						try {
							fo.write(bytes.toByteArray());
						} finally {
							fo.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						llEventShareContent.setDrawingCacheEnabled(false);
						btnPhoto.setVisibility(View.VISIBLE);
						break;
					}
					llEventShareContent.setDrawingCacheEnabled(false);
					btnPhoto.setVisibility(View.VISIBLE);
					Intent share = new Intent(Intent.ACTION_SEND);  
			        share.setType("image/jpeg");  
			        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+f.getPath()));  
			        startActivity(Intent.createChooser(share, "Share Image")); 
					break;					
			}
			super.handleMessage(msg);
		}
	};	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_run_best,
				container, false);
		
		ButterKnife.inject(this, rootView);
		
		//init 
		initPhoneView();
		
    	// Dates use the fixed pattern "dd MMM,yyyy" in the en-US locale. mDateFormat must be set
    	// before initData and updateView, because both format with it.
    	Locale provider0 = new Locale ("en", "US");
		mDateFormat = new SimpleDateFormat("dd MMM,yyyy", provider0);
		
		initData();

		// The current account's product type fills the powered-by text, capitalized. It also names
		// the performance icon drawable through event_performance_icon_format, which
		// ResourceHelper resolves by name.
		mTextPoweredbyRemark.setText(String.format(getString(R.string.powered_by_format), StringUtils.capitalize(Common.CurrentAccount.getProductType())));
		mImgVPerformanceIcon.setBackground(getResources().getDrawable(ResourceHelper.getDrawableId(getActivity(),
				String.format(getString(R.string.event_performance_icon_format), Common.CurrentAccount.getProductType()))));

		// Zero values and today's date are shown first. updateView replaces them only when at
		// least one day of data exists, so an account with no records keeps these defaults.
		mTextStep.setText(String.format(getResources().getString(R.string.steps_format), 0));
		mTextDistance.setText(FormatHelper.formatDistance((double)0));
		mTextCalories.setText(String.format(getResources().getString(R.string.calories_format), 0));
		mTextActivityTime.setText(FormatHelper.formatTime(0L));		
		mTextBestStepDate.setText(mDateFormat.format(mToday));
		mTextBestDistanceDate.setText(mDateFormat.format(mToday));
		mTextBestCaloriesDate.setText(mDateFormat.format(mToday));
		mTextBestActivityTimeDate.setText(mDateFormat.format(mToday));	
		updateView();
		
		initEventPhoto();
		
		return rootView;
	}
	
	@Override
	public HashMap<Integer, Object> onAttachGetInfo() {
		return mInfo;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The registration check is needed because onResume runs on every return to the
		// foreground. The fragment stays registered while paused and is unregistered only in
		// onDestroy.
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}
	
	/**
	 * Scans every day and keeps, for each metric separately, the largest value and its date key.
	 * Comparisons use >=, so a later day equal to the current best replaces it. For example, 500
	 * steps on day A and then 500 on day B shows day B. The work is posted to the UI thread
	 * through getActivity, so an attached activity is required.
	 */
	private void updateView() {
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(mDayRunDataList != null && mDayRunDataList.size() > 0){
					long bestStepValue = 0;
					float bestDistanceValue = 0;
					long bestCaloriesValue = 0;
					long bestActivityTimeValue = 0;
					String bestStepsDateStr = mDateFormat.format(mToday);
					String bestDistanceDateStr = bestStepsDateStr;
					String bestCaloriesDateStr = bestStepsDateStr;
					String bestActivityTimeDateStr = bestStepsDateStr;					
					RunDataDay data = null;
					
					for(Map.Entry<String, RunDataDay> entry : mDayRunDataList.entrySet()) {
						data = entry.getValue();
						if(data.getSteps() >= bestStepValue){
							bestStepValue = data.getSteps();
							bestStepsDateStr = entry.getKey();
						}
							
						if(data.getBurned() >= bestCaloriesValue){
							bestCaloriesValue = data.getBurned();
							bestCaloriesDateStr = entry.getKey();
						}
						
						if(data.getDurationSec() >= bestActivityTimeValue){
							bestActivityTimeValue = data.getDurationSec();
							bestActivityTimeDateStr = entry.getKey();
						}
						
						// Distance in meters is compared and kept as a whole number via longValue,
						// then divided by 1000 for display: 5432 m is shown as 5.432.
						if(data.getDistanceMeter().longValue() >= bestDistanceValue){
							bestDistanceValue = data.getDistanceMeter().longValue();
							bestDistanceDateStr = entry.getKey();
						}
					}
					
					mTextStep.setText(String.format(getString(R.string.steps_format), (int)bestStepValue));
					mTextDistance.setText(FormatHelper.formatDistance((double)bestDistanceValue/1000.0));
					mTextCalories.setText(String.format(getString(R.string.calories_format), (int)bestCaloriesValue));
					mTextActivityTime.setText(FormatHelper.formatTime((int)bestActivityTimeValue));
					
					mTextBestStepDate.setText(bestStepsDateStr);
					mTextBestDistanceDate.setText(bestDistanceDateStr);
					mTextBestCaloriesDate.setText(bestCaloriesDateStr);
					mTextBestActivityTimeDate.setText(bestActivityTimeDateStr);

				}
			}
		});
	}
	
	/**
	 * Queries only the current account's rows, ordered by TimeDay ascending. When several rows
	 * format to the same day, only the first, earliest one is kept. An empty result leaves the map
	 * empty, and updateView then changes nothing.
	 */
	private void initData() {
		mDayRunDataList =  new LinkedHashMap<String, RunDataDay>();

		List<RunDataDay> runDataDailyDataList = Common.RunDataDayDB.queryBuilder()
				.where(RunDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
				.orderAsc(RunDataDayDao.Properties.TimeDay)
				.listLazy();

		if(runDataDailyDataList != null && runDataDailyDataList.size() > 0){
			String dateKey = null;
			for(RunDataDay dataDay : runDataDailyDataList){
				dateKey = mDateFormat.format(dataDay.getTimeDay());
				
				if(!mDayRunDataList.containsKey(dateKey))
					mDayRunDataList.put(dateKey, dataDay);
			}
		}
	}
	
	/**
	 * EventBus calls this on the posting thread for each posted Message while the fragment is
	 * registered. Only what -2560 with arg1 1 triggers a share. It sends a new Message with what 1
	 * to eventHandler, so the view capture runs on the handler's looper.
	 */
	@SuppressWarnings("unused")
	public void onEvent(Message msg) {
		switch(msg.what){
			case -2560:
				if(msg.arg1  == 1){
					Message msg0 = new Message();
					msg0.what = 1;
					eventHandler.sendMessage(msg0);
				}				
				break;				
		}
	}
}
