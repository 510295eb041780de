/*
 * Runs a timed event screen: the user picks an end time 5 minutes to 4 hours ahead, starts the
 * event over Bluetooth, and afterwards sees steps, calories, distance and walk time, with an
 * optional photo and a shareable snapshot. State lives in the ISEVENTING preference, mirrored by
 * the static eventing value: 0 idle, 1 running, 2 ended. Each start, end or result fetch shows a
 * progress dialog, arms a 20-second watchdog, posts -18 on EventBus and connects to
 * BluetoothMainService. The service's -2 reply then runs a BluetoothRefreshThread chosen by that
 * state. Replies return through onEvent to eventHandler, while a one-second countdownTask counts
 * down and signals the end.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.BluetoothRefreshThread;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EventStartFragment extends Fragment implements IFragmentInfoProvider{
    private static final String TAG = EventStartFragment.class.getName();

    /**
     * The only id that createDialog recognises; any other id gives null.
     */
    static final int TIME_DIALOG_ID = 0;
    /**
     * Text shown by counterHandler. countdownTask writes it on the Timer thread and the handler
     * reads it on its looper, always in HH:MM:SS form.
     */
    private String countdownStr = "00:00:00";
    /**
     * While false, doConnectBTService starts the service with a reply Messenger instead of binding
     * to it directly.
     */
    private boolean mServiceStared = false;
    /**
     * Static, so every instance of this fragment shares one value. It is reloaded from ISEVENTING
     * at nearly every decision point, so the preference is what persists across screens and
     * restarts.
     */
    private static AtomicInteger eventing = new AtomicInteger(1); //0 not, 1 need sync, 2 checking
    /**
     * Set true once an attempt has an outcome, either a reply in eventHandler or the watchdog in
     * dialogHandler. It is reset to false when a new attempt starts, so only the first of those
     * can show a failure alert.
     */
    private boolean eventComplete = false;

    /**
     * Filled by ButterKnife.inject in onCreateView and cleared by the injector's reset; these
     * fields are null before injection.
     */
    @InjectView(R.id.imageViewPic) ImageView ivPic;
    @InjectView(R.id.event_control_button) Button btnEvent;
    @InjectView(R.id.button_photo) Button btnPhoto;
    @InjectView(R.id.rl_timer) RelativeLayout RLTimer;
    @InjectView(R.id.textViewCountDown) TextView tvCountDown;
    @InjectView(R.id.textViewPeriod) TextView tvPeriod;
    @InjectView(R.id.textViewPeriodStart) TextView tvPeriodStart;
    @InjectView(R.id.textViewPeriodEnd) TextView tvPeriodEnd;
    @InjectView(R.id.textViewDate) TextView tvDate;
    @InjectView(R.id.textViewTime) TextView tvTime;
    @InjectView(R.id.llSteps) LinearLayout llSteps;
    @InjectView(R.id.llCal) LinearLayout llCal;
    @InjectView(R.id.llDistance) LinearLayout llDistance;
    @InjectView(R.id.llBottom) LinearLayout llBottom;
    @InjectView(R.id.llWalkTime) LinearLayout llWalkTime;
    @InjectView(R.id.llUpperTime) LinearLayout llUpperTime;
    @InjectView(R.id.TextViewSteps)TextView tvSteps;
    @InjectView(R.id.TextViewCal)TextView tvCal;
    @InjectView(R.id.TextViewDistance)TextView tvDistance;
    @InjectView(R.id.TextViewWalkTime)TextView tvWalkTime;
    @InjectView(R.id.RLPic)RelativeLayout RLPic;
    @InjectView(R.id.textViewPowered)TextView tvPowered;

    /**
     * The 20-second watchdog for the current Bluetooth attempt. Every place that arms it cancels
     * the previous one first, so two watchdogs never run at once.
     */
    private Timer dialogTimer;
    /**
     * Runs countdownTask every second from onCreateView until onDestroy cancels it.
     */
    private Timer timerCountdown;
    private Timer countdownTimer;

    /**
     * End time of the latest or finished event. It is the right half of the tvTime range and the
     * value read back from END_TIME on restore.
     */
    private Calendar calLast;
    /**
     * Chosen end time of the event being set up or running. Null means there is no valid goal,
     * which blocks the start button and stops the countdown.
     */
    private Calendar calGoal;
    /**
     * Start time: the moment the time picker opened, or START_TIME restored from preferences.
     * Before the event starts, the countdown measures from this fixed value, not from the clock.
     */
    private Calendar calNow;

    /**
     * Request codes that onActivityResult tells apart, together with REQ_BT_ENABLE. All three
     * values differ, so each result takes exactly one branch.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int ALBUM_REQUEST = 1999;

    /**
     * Fills the map returned by onAttachGetInfo with key -1 mapped to the event string resource.
     * No arguments are needed, which is why newInstance just calls this.
     */
    public EventStartFragment() {
        mInfo.put(-1, R.string.event);
    }

    /**
     * Loads IMG/<filename> from external storage, downsampled and turned upright according to its
     * EXIF orientation. Returns null when the file is missing or loading fails.
     */
    public Bitmap loadFromFile(String filename){
        Bitmap bitmap=null;
        try {
            ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IMG");
            File mypath=new File(directory,filename);
            if(!mypath.exists()){
                return bitmap;
            }
            Log.i(TAG,"event "+ivPic.getWidth()+" "+ivPic.getHeight());

            DisplayMetrics displaymetrics = new DisplayMetrics();
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            /*get dpi*/
            Resources r = getActivity().getResources();
            // 200 dp converted to pixels and used as the target height. With a density of 3.0 this
            // is 600 px, so a taller image is sampled down by calculateBmpSampleSize.
            float px = 200 * (r.getDisplayMetrics().density);

            // If the file cannot be decoded, tmp is null. The rotation step then throws, the final
            // log line throws again, and the outer catch makes the method return null.
            Bitmap tmp = createScaledBitmap(mypath.getPath(),width,(int)px);

            try {
                // If reading EXIF or rotating throws, the catch below prints it and falls back to
                // the unrotated tmp.
                ExifInterface exif = new ExifInterface(mypath.getPath());
                // A file with no orientation tag reads as ORIENTATION_NORMAL and goes to default.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                Matrix matrix = new Matrix();
                // Only the three rotation tags turn the image. Mirrored orientations and the
                // normal value fall to default, which passes the bitmap through createBitmap with
                // an identity matrix and leaves it unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        // A 90 degree turn swaps the sides, so a 400x300 sample comes back as
                        // 300x400. The filter flag true smooths the rotated pixels.
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        bitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        bitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
                        break;
                    default:
                        bitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
                        break;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                bitmap = tmp;
            }

            Log.i(TAG,"event2 "+tmp.getWidth()+" "+tmp.getHeight());
        }
        catch (Exception e) {
            Log.i("LOL", e.toString());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Loads IMG/<filename> at full resolution, with no sampling and no EXIF rotation. It returns
     * null when the file is missing, when decodeFile cannot read it, or when the lookup throws.
     */
    public Bitmap loadFromFileScale(String filename){
        Bitmap bitmap=null;
        try {
            ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IMG");
            File mypath=new File(directory,filename);
            if(!mypath.exists()){
                return bitmap;
            }

            bitmap = BitmapFactory.decodeFile(mypath.getPath());
        }
        catch (Exception e) {
            Log.i("LOL", e.toString());
        }
        return bitmap;
    }

    /**
     * Writes to IMG on external storage and does not create that folder; the photo button's mkdir
     * does. PNG is lossless, so the 100 quality value has no effect. Failures are printed and
     * the file is removed.
     */
    private void saveToInternalSorage(String filename, Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IMG");
        File mypath = new File(directory, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // close runs inside the try, so a failure to flush counts as a failed write and
            // removes the file.
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            mypath.delete();
        }
    }

    public static EventStartFragment newInstance() {
        return new EventStartFragment();
    }

    /**
     * Handles the three request codes this fragment starts. Any other code, or a result other than
     * RESULT_OK, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // The camera app wrote its picture to IMG/eventpic.png through EXTRA_OUTPUT, so the
            // photo is read back from that file and not from data. loadFromFile then samples and
            // rotates it.
            Bitmap photo = loadFromFile("eventpic.png");
            ivPic.setImageBitmap(photo);

            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getString(R.string.app_name), Context.MODE_PRIVATE);
            // HASEVENTIMG tells onCreateView and onResume to reload eventpic.png.
            prefs.edit().putBoolean("HASEVENTIMG", true).commit();
        }
        else if(requestCode == ALBUM_REQUEST && resultCode == Activity.RESULT_OK){
            Uri selectedImage = data.getData();
            // Shown at the ImageView's current size. For example, a 4000x3000 photo in an 800x400
            // view samples at 5, the smaller of round(3000/400)=8 and round(4000/800)=5.
            Bitmap bitmap = createScaledBitmap(getImagePath(data,getActivity().getApplicationContext()), ivPic.getWidth(), ivPic.getHeight());
            ivPic.setImageBitmap(bitmap);

            String filename = "eventpic.png";

            // The full-size decode is what gets saved, so later loads through loadFromFile start
            // from the original resolution.
            Bitmap tmp = BitmapFactory.decodeFile(getImagePath(data,getActivity().getApplicationContext()));

            saveToInternalSorage(filename, tmp);

            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getString(R.string.app_name), Context.MODE_PRIVATE);
            // The flag follows whether the file exists. saveToInternalSorage deletes the file when
            // writing throws, so a failed save leaves HASEVENTIMG false.
            prefs.edit().putBoolean("HASEVENTIMG", new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IMG", filename).exists()).commit();
        }
        else if(requestCode == REQ_BT_ENABLE && resultCode == Activity.RESULT_OK) {
            // Bluetooth has just been switched on at the user's request, so the connection that
            // was skipped earlier is made now.
            renewBTServiceConnection();
            doConnectBTService();
        }
    }

    /**
     * Turns a gallery content Uri into a file path through the MediaStore DATA column, or into
     * null when the query gives no row or no such column.
     */
    public static String getImagePath(Intent data, Context context) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = context.getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String imgDecodableString = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();
        return imgDecodableString;
    }

    /**
     * Decodes pathName in two passes. The first, with inJustDecodeBounds, only fills outWidth and
     * outHeight; the second decodes the pixels with the sample size chosen from them. The same
     * Options object carries both passes, so inJustDecodeBounds must be cleared before the second
     * decode or no bitmap comes back.
     */
    public Bitmap createScaledBitmap(String pathName,int dstWidth, int dstHeight){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opt);

        opt.inSampleSize = calculateBmpSampleSize(opt, dstWidth, dstHeight);

        opt.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, opt);
    }

    /**
     * Returns the down-sampling factor: 1 when the image already fits on both sides, otherwise the
     * smaller of the two rounded ratios. For example, 4000x3000 to 1000x400 gives round(7.5)=8 for
     * height and 4 for width, so 4, which decodes to about 1000x750. Taking the smaller ratio
     * keeps the less-reduced side at or near its target.
     */
    public int calculateBmpSampleSize(BitmapFactory.Options opt, int dstWidth, int dstHeight) {
        int _ret = 1;
        final int _inHeight = opt.outHeight;
        final int _inWidth = opt.outWidth;
        if (_inHeight > dstHeight || _inWidth > dstWidth) {
            int _halfHeight = Math.round((float) _inHeight / dstHeight);
            int _halfWidth = Math.round((float) _inWidth / dstWidth);
            _ret = _halfHeight < _halfWidth ? _halfHeight : _halfWidth;
        }
        return _ret;
    }

    /**
     * Inflates and injects the layout, wires the three buttons, restores the event state from
     * preferences and starts the one-second countdown. The blocks for state 1 and state 2 are
     * separate ifs, so a state-1 event whose end has passed is promoted to 2 and handled by the
     * state-2 block in the same call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_start, container, false);
        // View injection with Butterknife
        ButterKnife.inject(this, rootView);
        // mHandler runs on the activity's main looper. It is handed to each BluetoothRefreshThread
        // and used to post the bind after the service sends -6.
        mHandler = new Handler(getActivity().getMainLooper());
        // mUIHandler's callback returns true for every message, so anything sent to it is consumed
        // there.
        mUIHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());

        // Until a time is picked, the period shows the current time as its start and 00:00 as its
        // end.
        calNow = Calendar.getInstance();
        String start = String.format("%02d:%02d",calNow.get(Calendar.HOUR_OF_DAY),calNow.get(Calendar.MINUTE));
        String end = "00:00";
        int hour = calNow.get(Calendar.HOUR_OF_DAY);
        tvPeriodStart.setText(start);
        tvPeriodEnd.setText(end);


        // Tapping the period opens the time picker. This listener is removed while an event runs
        // and set again when the event ends or is cancelled.
        tvPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog(TIME_DIALOG_ID).show();
            }
        });

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item order matters: index 0 takes a camera photo and any other index opens the
                // gallery.
                CharSequence[] shareItems = {
                        getText(R.string.camera),
                        getText(R.string.album)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.set_photo));
                builder.setItems(shareItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            SharedPreferences prefs = getActivity().getSharedPreferences(
                                    getString(R.string.app_name), Context.MODE_PRIVATE);
                            // Both values are committed before the camera app starts. In this
                            // class CAMERAING is cleared again only when no IMG folder can be
                            // made.
                            prefs.edit().putBoolean("CAMERAING", true).putInt("CAMERATYPE", Common.PhotoType.Event.intValue()).commit();

                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                            File imageFile = null;
                            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IMG");
                            // mkdir creates only the last folder. When it fails because the folder
                            // already exists, exists() passes; when parent folders are missing,
                            // mkdirs() is the fallback.
                            dir.mkdir();

                            if (dir.exists() || dir.mkdirs()) {
                                imageFile = new File(dir, "eventpic.png");
                            }
                            if (imageFile == null) {
                                prefs.edit().putBoolean("CAMERAING", false).commit();
                                return;
                            }

                            // The camera writes straight to IMG/eventpic.png, which
                            // onActivityResult reads for CAMERA_REQUEST.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                            startActivityForResult(cameraIntent, CAMERA_REQUEST);
                        } else {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(photoPickerIntent, ALBUM_REQUEST);
                        }
                    }
                });
                AlertDialog shareAlert = builder.create();
                shareAlert.show();
            }
        });

        // The action depends on ISEVENTING, read fresh on each tap. 0 starts a new event after
        // checking calGoal, 1 asks whether to cancel the running event, and any other value saves
        // a snapshot of the finished result and resets the screen without asking.
        btnEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences prefs = getActivity().getSharedPreferences(
                        getString(R.string.app_name), Context.MODE_PRIVATE);
                eventing.set(prefs.getInt("ISEVENTING", 0));

                if(eventing.get() == 0) {
                            // calGoal is null until a valid time is picked, and it is cleared
                            // again whenever a pick is rejected.
                            if(calGoal == null){
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.notice)
                                        .setMessage(R.string.set_time_first)
                                        .setPositiveButton(R.string.confirm, null)
                                        .show();
                            }
                            else if(calGoal.before(Calendar.getInstance())){
                                // A goal that is already in the past cannot start; this case shows
                                // the same message as a goal that is too close.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.notice)
                                        .setMessage(R.string.less_5)
                                        .setPositiveButton(R.string.confirm, null)
                                        .show();
                            }
                            else{
                                // The progress dialog also serves as a busy flag: a tap while it
                                // shows does nothing, so only one start attempt runs at a time.
                                if(progressDialog == null || !progressDialog.isShowing()) {
                                    progressDialog = ProgressDialog.show(getActivity(),
                                            getString(R.string.bt_connect), getString(R.string.set_data), true);

                                    eventComplete = false;
                                    if (dialogTimer != null) {
                                        dialogTimer.cancel();
                                        dialogTimer = null;
                                    }

                                    dialogTimer = new Timer(true);
                                    // If no reply settles the attempt within 20 s, timerTask makes
                                    // dialogHandler close the progress dialog and show the retry
                                    // alert.
                                    dialogTimer.schedule(new timerTask(), 20 * 1000);

                                    // The -18 message goes to the default EventBus before
                                    // connecting. This fragment's own onEvent receives it too but
                                    // has no case for it.
                                    Message msg = Message.obtain();
                                    msg.what = -18;
                                    EventBus.getDefault().post(msg);
                                    try {
                                        // Blocks the calling thread for 500 ms before the
                                        // Bluetooth connection starts.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // tvPeriod is hidden during the attempt; the watchdog and a
                                    // failure reply show it again.
                                    tvPeriod.setVisibility(View.INVISIBLE);

                                    // When the service sends -2 to the reply Messenger while
                                    // ISEVENTING is still 0, ActivityHandlerCallback stores the
                                    // times and runs SetEvent.
                                    BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                                    // Checks if Bluetooth is enabled on the device.
                                    if (mBluetoothAdapter.isEnabled()) {
                                        // Drops the previous attempt's binding and makes a
                                        // fresh connection. onDestroy unbinds the latest one.
                                        renewBTServiceConnection();
                                        doConnectBTService();
                                    /*
                                     * Ensures Bluetooth is enabled on the device. If Bluetooth is not currently enabled,
                                     * fire an intent to display a dialog asking the user to grant permission to enable it.
                                     */
                                    } else {
                                        // The result of the enable prompt returns as
                                        // REQ_BT_ENABLE, and onActivityResult makes the connection
                                        // then.
                                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(intent, REQ_BT_ENABLE);
                                    }
                                }
                            }
                }
                else if(eventing.get() == 1){
                    // Cancelling happens only after the user confirms; the negative button leaves
                    // every value unchanged.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notice)
                            .setMessage(R.string.cancel_this_event)
                            .setPositiveButton(R.string.cancel_this_event_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    tvCountDown.setText("00:00:00");
                                    btnPhoto.setVisibility(View.INVISIBLE);
                                    // Enabling the drawing cache lets getDrawingCache render RLPic
                                    // into a bitmap. btnPhoto is hidden during the capture and
                                    // shown again afterwards, so it is left out of the image if it
                                    // lies inside RLPic.
                                    RLPic.setDrawingCacheEnabled(true);
                                    Bitmap icon = RLPic.getDrawingCache();

                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                    icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                    // The snapshot is added to the MediaStore image collection
                                    // under a Freebee_ timestamp title. The same JPEG bytes are
                                    // also written to temporary_file.jpg in the external storage
                                    // root.
                                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), icon, "Freebee_"+timeStamp + ".jpg", "");
                                    File f = new File(Environment.getExternalStorageDirectory()
                                            + File.separator + "temporary_file.jpg");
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
                                    }

                                    // Disabling the cache after the writes frees it; icon is not
                                    // used after this point.
                                    RLPic.setDrawingCacheEnabled(false);
                                    btnPhoto.setVisibility(View.VISIBLE);

                                    // Resets to idle: clears the image, shows the countdown and
                                    // period controls, hides the result rows, and restores the
                                    // period click listener that was removed while the event ran.
                                    eventing.set(0);
                                    ivPic.setImageBitmap(null);
                                    tvCountDown.setVisibility(View.VISIBLE);
                                    tvPeriod.setVisibility(View.VISIBLE);
                                    RLTimer.setVisibility(View.VISIBLE);

                                    llBottom.setVisibility(View.INVISIBLE);
                                    llSteps.setVisibility(View.INVISIBLE);
                                    llDistance.setVisibility(View.INVISIBLE);
                                    llCal.setVisibility(View.INVISIBLE);
                                    llWalkTime.setVisibility(View.INVISIBLE);
                                    llUpperTime.setVisibility(View.INVISIBLE);

                                    tvPeriod.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            createDialog(TIME_DIALOG_ID).show();
                                        }
                                    });

                                    calNow = Calendar.getInstance();
                                    String start = String.format("%02d:%02d",calNow.get(Calendar.HOUR_OF_DAY),calNow.get(Calendar.MINUTE));
                                    int hour = calNow.get(Calendar.HOUR_OF_DAY);
                                    tvPeriodStart.setText(start);
                                    tvPeriodEnd.setText("00:00");
                                    // German uses text size 18 for the start and new labels and 11
                                    // for the cancel label, at every place the label changes.
                                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                                        btnEvent.setTextSize(18);
                                    }
                                    btnEvent.setText(getString(R.string.start));

                                    //save 2 preference
                                    calLast = calGoal;
                                    // calLast keeps the cancelled goal while calGoal is cleared,
                                    // which stops the countdown. EVENT_STEPS -1 marks the results
                                    // as not yet fetched, and END_TIME is removed.
                                    calGoal = null;
                                    prefs.edit().putInt("ISEVENTING",0)
                                            .putBoolean("HASEVENTIMG", false)
                                            .putInt("EVENT_STEPS", -1)
                                            .remove("END_TIME")
                                            .commit();

                                }
                            })
                            .setNegativeButton(R.string.cancel_this_event_no, null)
                            .show();
                }
                else{
                    // Any state other than 0 or 1 is handled as a finished event. The snapshot is
                    // saved, this time to a timestamped file in the external storage root, and the
                    // screen is reset the same way as a confirmed cancel.
                    tvCountDown.setText("00:00:00");
                    btnPhoto.setVisibility(View.INVISIBLE);
                    RLPic.setDrawingCacheEnabled(true);
                    Bitmap icon = RLPic.getDrawingCache();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), icon, "Freebee_"+timeStamp + ".jpg", "");
                    File f = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Freebee_"+timeStamp + ".jpg");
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
                    }

                    RLPic.setDrawingCacheEnabled(false);
                    btnPhoto.setVisibility(View.VISIBLE);

                    eventing.set(0);
                    ivPic.setImageBitmap(null);
                    tvCountDown.setVisibility(View.VISIBLE);
                    tvPeriod.setVisibility(View.VISIBLE);
                    RLTimer.setVisibility(View.VISIBLE);

                    llBottom.setVisibility(View.INVISIBLE);
                    llSteps.setVisibility(View.INVISIBLE);
                    llDistance.setVisibility(View.INVISIBLE);
                    llCal.setVisibility(View.INVISIBLE);
                    llWalkTime.setVisibility(View.INVISIBLE);
                    llUpperTime.setVisibility(View.INVISIBLE);

                    tvPeriod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createDialog(TIME_DIALOG_ID).show();
                        }
                    });

                    calNow = Calendar.getInstance();
                    String start = String.format("%02d:%02d",calNow.get(Calendar.HOUR_OF_DAY),calNow.get(Calendar.MINUTE));
                    int hour = calNow.get(Calendar.HOUR_OF_DAY);
                    tvPeriodStart.setText(start);
                    tvPeriodEnd.setText("00:00");
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                        btnEvent.setTextSize(18);
                    }
                    btnEvent.setText(getString(R.string.start));

                    calLast = calGoal;
                    calGoal = null;

                    prefs.edit().putInt("ISEVENTING",0)
                            .putBoolean("HASEVENTIMG",false)
                            .putInt("EVENT_STEPS", -1)
                            .remove("END_TIME")
                            .commit();
                }
            }
        });

        // Restores the screen from preferences. mHistoryDevice is the account's product id,
        // matched later against the addresses of scanned devices.
        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        mHistoryDevice = Common.CurrentAccount.getProductUUid();
        eventing.set(prefs.getInt("ISEVENTING", 0));

        /*init data*/
        /*timer display event need sync*/
        if(eventing.get() == 0){
        }

        // A running event: START_TIME and END_TIME rebuild the period, and calGoal is set to the
        // end time so the countdown resumes.
        if(eventing.get() == 1){
            boolean hasImg = prefs.getBoolean("HASEVENTIMG",false);
            if(hasImg) {
                ivPic.setImageBitmap(loadFromFile("eventpic.png"));
            }

            calLast = Calendar.getInstance();
            // A missing END_TIME reads as 0, the epoch, which lies in the past and so sends the
            // event to state 2 below.
            calLast.setTimeInMillis(prefs.getLong("END_TIME",0));
            calGoal = calLast;
            calNow = Calendar.getInstance();
            calNow.setTimeInMillis(prefs.getLong("START_TIME",0));

            String startTime = String.format("%02d:%02d",calNow.get(Calendar.HOUR_OF_DAY),calNow.get(Calendar.MINUTE));
            end = String.format("%02d:%02d",calLast.get(Calendar.HOUR_OF_DAY),calLast.get(Calendar.MINUTE));

            hour = calNow.get(Calendar.HOUR_OF_DAY);

            tvPeriodStart.setText(startTime);

            hour = calLast.get(Calendar.HOUR_OF_DAY);
            tvPeriodEnd.setText(end);

            // Still running: shows the cancel label, which countdownTask checks before counting
            // toward the end, and locks the period against new picks.
            if(calLast.after(Calendar.getInstance())){
                if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                    btnEvent.setTextSize(11);
                }
                btnEvent.setText(getString(R.string.cancel_event));
                tvPeriod.setOnClickListener(null);
            }
            else{
                // The end passed while the screen was gone, so the event is marked ended here and
                // the next block handles it.
                eventing.set(2); // need check
                prefs.edit().putInt("ISEVENTING",2).commit();
            }
        }

        // An ended event: shows the result layout with the New label. calGoal ends up null,
        // calLast comes from END_TIME and calNow from START_TIME.
        if(eventing.get() == 2){
            boolean hasImg = prefs.getBoolean("HASEVENTIMG",false);
            if(hasImg) {
                ivPic.setImageBitmap(loadFromFile("eventpic.png"));
            }

            if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                btnEvent.setTextSize(18);
            }
            btnEvent.setText(getString(R.string.new_btn));

            calLast = calGoal;
            calGoal = null;

            tvCountDown.setText("00:00:00");

            calLast = Calendar.getInstance();
            calLast.setTimeInMillis(prefs.getLong("END_TIME",0));
            calNow = Calendar.getInstance();
            calNow.setTimeInMillis(prefs.getLong("START_TIME",0));
            tvCountDown.setVisibility(View.INVISIBLE);
            tvPeriod.setVisibility(View.INVISIBLE);
            RLTimer.setVisibility(View.INVISIBLE);

            // -1 is the not-yet-fetched marker written on reset. Any other steps value means
            // results are stored and can be shown without Bluetooth.
            int steps = prefs.getInt("EVENT_STEPS", -1);
            int time = prefs.getInt("EVENT_TIME", -1);
            int cal = prefs.getInt("EVENT_CAL", -1);
            int dis = prefs.getInt("EVENT_DIS", -1);

            eventComplete = false;
            if (dialogTimer != null) {
                dialogTimer.cancel();
                dialogTimer = null;
            }

            // Results are missing, so the same watchdog, -18 post and connection as a start are
            // used. With ISEVENTING at 2, the service's -2 reply runs GetEvent.
            if(steps == -1) {
                dialogTimer = new Timer(true);
                dialogTimer.schedule(new timerTask(), 20 * 1000);

                Message msg = Message.obtain();
                msg.what = -18;
                EventBus.getDefault().post(msg);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                // Checks if Bluetooth is enabled on the device.
                if (mBluetoothAdapter.isEnabled()) {
                    // Any earlier progress dialog is dismissed before a new one replaces the
                    // reference, so no dialog is left on screen without a handle.
                    if (progressDialog != null) progressDialog.dismiss();
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.bt_connect), getString(R.string.loading_data), true);
                    renewBTServiceConnection();
                    doConnectBTService();
                                    /*
                                     * Ensures Bluetooth is enabled on the device. If Bluetooth is not currently enabled,
                                     * fire an intent to display a dialog asking the user to grant permission to enable it.
                                     */
                } else {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQ_BT_ENABLE);
                }
            }
            else{

                String nowTime = "";
                // Formats seconds as hours and minutes, minutes and seconds, or seconds alone.
                // 3725 gives 1h2m with the seconds dropped, 125 gives 2m5s, and exactly 3600 fails
                // time > 3600 and shows 60m.
                if (time > 3600) {
                    nowTime += (time / 3600) + "h";

                    if (time % 3600 > 0) {
                        nowTime += ((time - (time / 3600 * 3600)) / 60) + "m";
                    }
                } else if (time > 60) {
                    nowTime += (time / 60) + "m";
                    if (time % 60 > 0) {
                        nowTime += (time - (time / 60 * 60)) + "s";
                    }
                } else {
                    nowTime += (time) + "s";
                }

                llBottom.setVisibility(View.VISIBLE);

                llSteps.setVisibility(View.VISIBLE);
                llDistance.setVisibility(View.VISIBLE);
                llCal.setVisibility(View.VISIBLE);
                llWalkTime.setVisibility(View.VISIBLE);

                tvSteps.setText(steps+"");
                tvCal.setText(cal+"");
                tvWalkTime.setText(nowTime);
                // Distance is stored in metres and shown in kilometres with one decimal in the
                // default locale, so 1500 shows as 1.5.
                tvDistance.setText(String.format("%.1f",(float)dis/1000.0));

                llUpperTime.setVisibility(View.VISIBLE);

                // Shows the weekday, abbreviated month, day and year of the start, in the default
                // locale.
                tvDate.setText(String.format("%1$tA, %1$tb %1$te, %1$tY", calNow));
                SharedPreferences prefs1 = getActivity().getSharedPreferences(
                        getString(R.string.app_name), Context.MODE_PRIVATE);
                // getHourType selects a 12-hour range such as 9:05am-10:30am; otherwise the range
                // uses 24-hour time such as 09:05-10:30.
                if(Common.CurrentAccount.getHourType())
                    tvTime.setText(String.format("%1$tl"+":"+"%1$tM%1$tp",calNow)+"-"+String.format("%1$tl"+":"+"%1$tM%1$tp",calLast));
                else
                    tvTime.setText(String.format("%1$tR",calNow)+"-"+String.format("%1$tR",calLast));
            }
        }

        // The task starts at once and repeats every 1000 ms on the Timer's own background thread.
        // That is why countdownTask sends messages to counterHandler and timeEndHandler for view
        // changes.
        timerCountdown = new Timer();
        timerCountdown.schedule(countdownTask, 0, 1000);

        return rootView;
    }

    /**
     * Unbinds the previous attempt's connection and makes a fresh one, so that each bind reaches
     * onServiceConnected.
     */
    private void renewBTServiceConnection() {
        if (mBTServiceConnection != null) {
            try {
                getActivity().unbindService(mBTServiceConnection);
            } catch (IllegalArgumentException e) {
                // not bound yet: the service had not answered -6
            }
        }
        mBTServiceConnection = new BTServiceConnection();
    }

    /**
     * Either binds directly or starts BluetoothMainService with a Messenger under ui-messenger.
     * That Messenger's Handler uses ActivityHandlerCallback on the looper of the calling thread,
     * and in this path the bind happens later, when the service answers -6. mBTServiceConnection
     * must already be set; renewBTServiceConnection does this before every call in this class.
     */
    private void doConnectBTService(){
        Intent intent = new Intent(getActivity(), BluetoothMainService.class);

        if(mServiceStared) {
            /*already start service*/
            getActivity().bindService(intent, mBTServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            /*first time running*/
            Handler callbackHandler = new Handler(new ActivityHandlerCallback());
            Messenger messenger = new Messenger(callbackHandler);
            intent.putExtra("ui-messenger", messenger);

            getActivity().startService(intent);
        }
    }

    /**
     * For TIME_DIALOG_ID, resets calNow to now and calGoal to a fresh Calendar, clears the end
     * label, and returns a 12-hour picker preset six minutes ahead. The listener later fills in
     * calGoal's hour and minute.
     */
    public Dialog createDialog(int id) {
        TimePickerDialog dialog;
        switch(id) {
            case TIME_DIALOG_ID:
                calNow = Calendar.getInstance();
                calGoal = Calendar.getInstance();
                String start = String.format("%02d:%02d",calNow.get(Calendar.HOUR_OF_DAY),calNow.get(Calendar.MINUTE));
                int hour = calNow.get(Calendar.HOUR_OF_DAY);
                tvPeriodStart.setText(start);
                tvPeriodEnd.setText("00:00");

                // preselect now + 6 minutes
                hour = calNow.get(Calendar.HOUR_OF_DAY);
                // Adds 6 minutes with a carry: 14:57 gives 15:03, and 23:58 gives hour 24, which
                // wraps to 0, with minute 4.
                int minus = calNow.get(Calendar.MINUTE) + 6;
                if(minus >= 60) hour ++;
                minus %= 60;
                hour %= 24;
                dialog = new TimePickerDialog(getActivity(), mTimeSetListener, hour, minus, false);
                return dialog;
        }
        return null;
    }

    /**
     * Checks the picked end against calNow and keeps it only when it lies 5 minutes to 4 hours
     * ahead. On rejection calGoal becomes null and a notice says whether the time was too soon or
     * too far.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Log.i(TAG, "time ste");

                    // Seconds are zeroed on the goal, but calNow keeps its seconds, so the
                    // differences below are measured to the second.
                    calGoal.set(Calendar.HOUR_OF_DAY,hourOfDay );
                    calGoal.set(Calendar.MINUTE,minute);
                    calGoal.set(Calendar.SECOND,0);

                    Calendar calTmp = Calendar.getInstance();
                    calTmp.setTime(calNow.getTime());

                    // Same hour: only the minutes are compared, and at least 6 more are required.
                    // A minute fewer than 6 ahead gets the less_5 message, and an earlier minute
                    // in this hour gets exceed_4.
                    if(hourOfDay == calNow.get(Calendar.HOUR_OF_DAY)) {
                        if(minute >= calNow.get(Calendar.MINUTE)+6){
                            String startTime = String.format("%02d:%02d",calNow.get(Calendar.HOUR_OF_DAY),calNow.get(Calendar.MINUTE));
                            String end = String.format("%02d:%02d",calGoal.get(Calendar.HOUR_OF_DAY),calGoal.get(Calendar.MINUTE));

                            int hour = calNow.get(Calendar.HOUR_OF_DAY);
                            tvPeriodStart.setText(startTime);

                            hour = calGoal.get(Calendar.HOUR_OF_DAY);
                            tvPeriodEnd.setText(end);
                        }
                        else {
                            calGoal = null;
                            if(minute >= calNow.get(Calendar.MINUTE)) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.notice)
                                        .setMessage(R.string.less_5)
                                        .setPositiveButton(R.string.confirm, null)
                                        .show();
                            }
                            else{
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.notice)
                                        .setMessage(R.string.exceed_4)
                                        .setPositiveButton(R.string.confirm, null)
                                        .show();
                            }
                        }
                    }
                    else if(hourOfDay > calNow.get(Calendar.HOUR_OF_DAY)){
                        // Later hour today: with now at 10:50:30, picking 11:05 gives 870 s, which
                        // is inside the 300 to 14400 s window, so the goal is kept.
                        long diffInMs = calGoal.getTime().getTime() - calNow.getTime().getTime();
                        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                        if(diffInSec < 5*60 || diffInSec > 4*60*60) calGoal = null;

                        if(diffInSec < 5*60){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.notice)
                                    .setMessage(R.string.less_5)
                                    .setPositiveButton(R.string.confirm, null)
                                    .show();
                        }
                        else if(diffInSec > 4*60*60)
                        {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.notice)
                                    .setMessage(R.string.exceed_4)
                                    .setPositiveButton(R.string.confirm, null)
                                    .show();
                        }
                        else{
                            String startTime = String.format("%02d:%02d",calNow.get(Calendar.HOUR_OF_DAY),calNow.get(Calendar.MINUTE));
                            String end = String.format("%02d:%02d",calGoal.get(Calendar.HOUR_OF_DAY),calGoal.get(Calendar.MINUTE));

                            int hour = calNow.get(Calendar.HOUR_OF_DAY);
                            tvPeriodStart.setText(startTime);

                            hour = calGoal.get(Calendar.HOUR_OF_DAY);
                            tvPeriodEnd.setText(end);
                        }
                    }
                    else if(hourOfDay < calNow.get(Calendar.HOUR_OF_DAY)){
                        // an earlier hour means the next day
                        calGoal.set(Calendar.DAY_OF_MONTH, calGoal.get(Calendar.DAY_OF_MONTH)+1);
                        // With now at 22:30:00, picking 01:00 moves the goal to the next day and
                        // gives 9000 s, which is accepted. The lenient Calendar carries day 31 + 1
                        // into the next month.
                        long diffInMs = calGoal.getTime().getTime() - calNow.getTime().getTime();
                        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                        if(diffInSec < 5*60 || diffInSec > 4*60*60) calGoal = null;

                        if(diffInSec < 5*60){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.notice)
                                    .setMessage(R.string.less_5)
                                    .setPositiveButton(R.string.confirm, null)
                                    .show();
                        }
                        else if(diffInSec > 4*60*60)
                        {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.notice)
                                    .setMessage(R.string.exceed_4)
                                    .setPositiveButton(R.string.confirm, null)
                                    .show();
                        }
                        else{
                            String startTime = String.format("%02d:%02d",calNow.get(Calendar.HOUR_OF_DAY),calNow.get(Calendar.MINUTE));
                            String end = String.format("%02d:%02d",calGoal.get(Calendar.HOUR_OF_DAY),calGoal.get(Calendar.MINUTE));

                            int hour = calNow.get(Calendar.HOUR_OF_DAY);
                            tvPeriodStart.setText(startTime);

                            hour = calGoal.get(Calendar.HOUR_OF_DAY);
                            tvPeriodEnd.setText(end);
                        }
                    }
                }
            };

    /**
     * Runs every second on the Timer thread. While btnEvent does not show the cancel label, it
     * only previews the chosen duration, calGoal minus the fixed calNow. While it does, it counts
     * down from the clock to calGoal and signals the end through timeEndHandler.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            if(getActivity()!=null){
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        getString(R.string.app_name), Context.MODE_PRIVATE);
                eventing.set(prefs.getInt("ISEVENTING", 0));
            }

            // calGoal is read once into goal, so the null check and the arithmetic below use the
            // same object even if calGoal is cleared in between.
            final Calendar goal = calGoal;
            if(!btnEvent.getText().toString().equals(getString(R.string.cancel_event))){
                /*Update ui thread*/
                if(calNow == null || goal == null)
                {
                    countdownStr = "00:00:00";
                }
                else{
                    long diffInMs = goal.getTime().getTime() - calNow.getTime().getTime();
                    long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

                    // Only positive differences are shown, so a goal at or before calNow leaves
                    // the previous text in place.
                    if(diffInMs > 0){
                        int hour = (int)diffInSec/3600;
                        int minuse = (int)(diffInSec%3600)/60;
                        int secs = (int)diffInSec%60;
                        countdownStr = String.format("%02d:%02d:%02d",hour,minuse,secs);

                        Message msg = new Message();
                        msg.what = 1;
                        counterHandler.sendMessage(msg);
                    }
                }
            }
            else{
                if(calNow == null || goal == null) {
                    countdownStr = "00:00:00";
                    Message msg = new Message();
                    msg.what = 1;
                    counterHandler.sendMessage(msg);
                }
                else {
                    Calendar calNew = Calendar.getInstance();
                    // Measured from the clock on each tick; for example, 5025 s left shows
                    // 01:23:45.
                    long diffInMs = goal.getTime().getTime() - calNew.getTime().getTime();
                    long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

                    // toSeconds truncates toward zero, so any difference from -999 to 999 ms lands
                    // here. calLast takes the goal, and the end is signalled only while the label
                    // is still the cancel one.
                    if(diffInSec == 0){
                        calLast = goal;
                        if(btnEvent.getText().equals(getString(R.string.cancel_event))) {
                            Message msg0 = new Message();
                            msg0.what = 1;
                            timeEndHandler.sendMessage(msg0);
                        }

                        countdownStr = "00:00:00";
                        Message msg = new Message();
                        msg.what = 1;
                        counterHandler.sendMessage(msg);
                    }
                    else if(diffInSec > 0){
                        int hour = (int)diffInSec/3600;
                        int minuse = (int)(diffInSec%3600)/60;
                        int secs = (int)diffInSec%60;
                        countdownStr = String.format("%02d:%02d:%02d",hour,minuse,secs);

                        Message msg = new Message();
                        msg.what = 1;
                        counterHandler.sendMessage(msg);
                    }
                    else{
                        // More than a second past the goal: calGoal is cleared, so later ticks
                        // show 00:00:00, and the end is signalled without checking the label.
                        calLast = goal;
                        calGoal = null;
                        calNow = Calendar.getInstance();

                        Message msg = new Message();
                        msg.what = 1;
                        timeEndHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; requests from the Timer thread are handled there.
     */
    private Handler timeEndHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SharedPreferences prefs = getActivity().getSharedPreferences(
                            getString(R.string.app_name), Context.MODE_PRIVATE);
                    // Defaults to 1 when unset. The != 2 check makes the end handling run once:
                    // countdownTask can send case 1 on several ticks, but after the first one
                    // ISEVENTING is already 2.
                    eventing.set(prefs.getInt("ISEVENTING", 1));
                    if(eventing.get() != 2){
                        eventing.set(2);
                        prefs.edit().putInt("ISEVENTING",2).commit();

                        //event complete
                        eventComplete = false;
                        if(dialogTimer!=null){
                            dialogTimer.cancel();
                            dialogTimer = null;
                        }
                        dialogTimer = new Timer(true);
                        dialogTimer.schedule(new timerTask(), 20*1000);

                        Message msg0 = Message.obtain();
                        msg0.what = -18;
                        EventBus.getDefault().post(msg0);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Starts the result fetch. With ISEVENTING now 2, the service's -2 reply
                        // makes ActivityHandlerCallback run GetEvent.
                        if(progressDialog != null) progressDialog.dismiss();
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.bt_connect), getString(R.string.loading_data), true);

                        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                        if (mBluetoothAdapter.isEnabled()) {
                            renewBTServiceConnection();
                            doConnectBTService();
                        /*
                         * Ensures Bluetooth is enabled on the device. If Bluetooth is not currently enabled,
                         * fire an intent to display a dialog asking the user to grant permission to enable it.
                         */
                        } else {
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(intent, REQ_BT_ENABLE);
                        }
                    }

                    break;
                // Resets the period labels to now and 00:00 and asks the user to pick a time
                // again; calNow must be non-null here.
                case 2:
                    String start = String.format("%02d:%02d", calNow.get(Calendar.HOUR_OF_DAY), calNow.get(Calendar.MINUTE));
                    String end = "00:00";
                    int hour = calNow.get(Calendar.HOUR_OF_DAY);
                    tvPeriodStart.setText(start);
                    tvPeriodEnd.setText(end);

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notice)
                            .setMessage(R.string.time_again)
                            .setPositiveButton(R.string.confirm, null)
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Copies countdownStr into tvCountDown on this handler's looper; what 1 is the only code it
     * acts on.
     */
    private Handler counterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tvCountDown.setText(countdownStr);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Watchdog task that dialogTimer runs once after 20 s. It only forwards to dialogHandler, so
     * the dialog and alert are handled on that handler's looper and not on the Timer thread.
     */
    public class timerTask extends java.util.TimerTask{

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            dialogHandler.sendMessage(msg);
        }
    }

    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(progressDialog!=null) progressDialog.dismiss();
                    // eventComplete gates the alert, so an attempt that a reply already settled
                    // shows none. With no activity attached, the method returns before
                    // super.handleMessage.
                    if(!eventComplete){
                        eventComplete = true;
                        if(getActivity()!=null){
                            tvPeriod.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.notice)
                                    .setMessage(R.string.try_again)
                                    .setPositiveButton(R.string.confirm, null)
                                    .show();
                        }
                        else return;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Applies Bluetooth outcomes forwarded by onEvent: 1 marks the event running, 2 reports
     * failure, 3 shows the fetched results, and 4 captures and shares a snapshot. Cases 1 to 3 set
     * eventComplete, so a later watchdog fire shows no alert.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getActivity() must be non-null when any message arrives, because preferences are
            // read before the switch.
            SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            switch (msg.what) {
                case 1:
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                        btnEvent.setTextSize(11);
                    }
                    btnEvent.setText(getString(R.string.cancel_event));
                    if(progressDialog!=null) progressDialog.dismiss();
                    if(dialogTimer!=null){
                        dialogTimer.cancel();
                        dialogTimer = null;
                    }

                    eventComplete = true;
                    // Persists state 1, so the next tap asks to cancel, and the cancel label makes
                    // countdownTask count down to calGoal.
                    settings.edit().putInt("ISEVENTING",1).commit();
                    eventing.set(1);
                    break;
                case 2:
                    if(progressDialog!=null) progressDialog.dismiss();
                    if(!eventComplete){
                        if(dialogTimer!=null){
                            dialogTimer.cancel();
                            dialogTimer = null;
                        }
                        eventComplete = true;

                        tvPeriod.setVisibility(View.VISIBLE);
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Alert")
                                .setMessage("Something wrong... Please try again!")
                                .setPositiveButton("confirm", null)
                                .show();
                    }

                    // onEvent sets eventing to 0 just before sending case 2. Unless it has been
                    // reloaded from preferences since, a failed start drops the goal and the
                    // stored times.
                    if(eventing.get() == 0){
                        calLast = calGoal;
                        calGoal = null;

                        settings.edit().remove("END_TIME").remove("START_TIME").commit();
                    }
                    break;
                case 3:
                    if(progressDialog!=null) progressDialog.dismiss();
                    if(!eventComplete){
                        if(dialogTimer!=null){
                            dialogTimer.cancel();
                            dialogTimer = null;
                        }
                        eventComplete = true;
                    }
                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                        btnEvent.setTextSize(18);
                    }
                    btnEvent.setText(getString(R.string.new_btn));

                    tvCountDown.setVisibility(View.INVISIBLE);
                    tvPeriod.setVisibility(View.INVISIBLE);
                    RLTimer.setVisibility(View.INVISIBLE);

                    llBottom.setVisibility(View.VISIBLE);
                    llSteps.setVisibility(View.VISIBLE);
                    llDistance.setVisibility(View.VISIBLE);
                    llCal.setVisibility(View.VISIBLE);
                    llWalkTime.setVisibility(View.VISIBLE);

                    /*load setting*/
                    eventing.set(settings.getInt("ISEVENTING", 0));
                    // The -1 defaults appear on screen if a value is absent from preferences.
                    int steps = settings.getInt("EVENT_STEPS", -1);
                    int time = settings.getInt("EVENT_TIME", -1);
                    int cal = settings.getInt("EVENT_CAL",-1);
                    int dis = settings.getInt("EVENT_DIS",-1);

                    String nowTime = "";
                    // Same formatting as onCreateView: 59 shows 59s and 61 shows 1m1s.
                    if(time > 3600){
                        nowTime += (time/3600)+"h";

                        if(time%3600>0){
                            nowTime += ((time-(time/3600*3600))/60)+"m";
                        }
                    }
                    else if(time > 60){
                        nowTime += (time/60)+"m";
                        if(time%60>0){
                            nowTime += (time-(time/60*60))+"s";
                        }
                    }else{
                        nowTime += (time) + "s";
                    }

                    tvSteps.setText(steps+"");
                    tvCal.setText(cal+"");
                    tvWalkTime.setText(nowTime);
                    tvDistance.setText(String.format("%.1f",(float)dis/1000.0));

                    tvCountDown.setText("00:00:00");

                    llUpperTime.setVisibility(View.VISIBLE);
                    // The range runs from START_TIME to calLast, which countdownTask, the restore
                    // path or case 2 set earlier.
                    calNow = Calendar.getInstance();
                    calNow.setTimeInMillis(settings.getLong("START_TIME",0));

                    tvDate.setText(String.format("%1$tA, %1$tb %1$te, %1$tY", calNow));

                    if(Common.CurrentAccount.getHourType())
                        tvTime.setText(String.format("%1$tl"+":"+"%1$tM%1$tp",calNow)+"-"+String.format("%1$tl"+":"+"%1$tM%1$tp",calLast));
                    else
                        tvTime.setText(String.format("%1$tR",calNow)+"-"+String.format("%1$tR",calLast));

                    // With calGoal cleared and the New label showing, countdownTask no longer
                    // updates tvCountDown, so the 00:00:00 set above stays.
                    calGoal = null;
                    break;
                case 4:
                    // Acts only when the button shows the New label, meaning results are on
                    // screen. The JPEG goes to the public Pictures folder; on a write error the
                    // button is restored and the method stops without sharing.
                    if(btnEvent.getText().equals(getString(R.string.new_btn))) {
                        /*shot event screen shot*/
                        btnPhoto.setVisibility(View.INVISIBLE);
                        RLPic.setDrawingCacheEnabled(true);
                        Bitmap icon = RLPic.getDrawingCache();

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        File f = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),
                                "Freebee_" + timeStamp + ".jpg");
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
                            RLPic.setDrawingCacheEnabled(false);
                            btnPhoto.setVisibility(View.VISIBLE);
                            break;
                        }

                        RLPic.setDrawingCacheEnabled(false);
                        btnPhoto.setVisibility(View.VISIBLE);

                        /*next prepared for share*/
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
                        share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                        share.putExtra(Intent.EXTRA_TEXT, "text");
                        startActivity(Intent.createChooser(share, "Share Image"));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * EventBus delivers every posted Message here, on the posting thread by default, so each known
     * code is re-sent to eventHandler to run on its looper. -80 and -160 also set eventing first,
     * to 0 and 2. Unknown codes, including this fragment's own -18, are ignored.
     */
    public void onEvent(Message msg){
        switch (msg.what){
            case -20:
                Message msg0 = new Message();
                msg0.what = 1;
                eventHandler.sendMessage(msg0);
                break;
            case -80:
                eventing.set(0);
                Message msg1 = new Message();
                msg1.what = 2;
                eventHandler.sendMessage(msg1);
                break;
            case -160:
                eventing.set(2);
                Message msg2 = new Message();
                msg2.what = 3;
                eventHandler.sendMessage(msg2);
                break;
            case -2560:
                Message msg3 = new Message();
                msg3.what = 4;
                eventHandler.sendMessage(msg3);
                break;
        }

    }

    /**
     * Request code for the enable-Bluetooth prompt. It differs from CAMERA_REQUEST and
     * ALBUM_REQUEST, which onActivityResult relies on.
     */
    private static final int REQ_BT_ENABLE = 1;
    private Handler mHandler;
    private Handler mUIHandler;
    /**
     * Shown for each Bluetooth attempt. Before a new one is assigned, the old one is either
     * dismissed or found not showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Session object from onServiceConnected, null until the first bind completes.
     * ActivityHandlerCallback passes it to BluetoothRefreshThread and uses it to select a scanned
     * device.
     */
    private IBluetoothSession mBTStubSession;
    /**
     * The current connection object. renewBTServiceConnection replaces it before each attempt, and
     * onDestroy unbinds the last one.
     */
    private ServiceConnection mBTServiceConnection;
    private IBluetoothSession mBTSession;
    /**
     * The account's product id, compared with scanned device addresses in the -256 case.
     */
    private String mHistoryDevice;

    private class HandlerCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    };

    /**
     * The IBinder from the service is cast directly to IBluetoothSession, which requires the
     * service to return such an object from the same process. Once cast, retrieveDevice is called
     * on it.
     */
    private class BTServiceConnection implements ServiceConnection {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBTStubSession = (IBluetoothSession) service;
            if (mBTStubSession != null) {
                Log.d(TAG, "Bluetooth Stub Service Session connected");
                mBTStubSession.retrieveDevice();
            } else {
                Log.w(TAG, "Bluetooth Stub Service Session connected failed");
            }
        }

        // Called when the connection with the service disconnect unexpectedly
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Bluetooth Stub Service Session disconnected");
        }
    }

    /**
     * Handles messages the service sends to the ui-messenger: -6 triggers the bind, -256 offers
     * scanned devices, and -2 starts the Bluetooth task that matches ISEVENTING. Returning true
     * marks every message as handled.
     */
    private class ActivityHandlerCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -6:
                    // The bind is posted to mHandler, on the activity's main looper, instead of
                    // running inside this callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            /* Bind to BluetoothMainService */
                            Intent serviceIntent = new Intent(getActivity(), BluetoothMainService.class);
                            getActivity().bindService(serviceIntent, mBTServiceConnection, Context.BIND_AUTO_CREATE);
                        }
                    });
                    break;
                case -256:
                    // a scanned device; select it if it is the account's device
                    if(mHistoryDevice != null){
                        BluetoothDevice device = (BluetoothDevice) msg.obj;
                        if(device.getAddress().equals(mHistoryDevice)){
                            Log.i(TAG, "Found history device");
                            int index = msg.arg1;
                            // arg1 is the scan index the service sent with the device. The
                            // selection is skipped if the session is not bound yet.
                            if (mBTStubSession != null) mBTStubSession.selectScannedDevice(index);
                        }
                    }
                    break;
                case -2:
                    try {
                        // Sleeps 200 ms on this handler's thread before reading ISEVENTING.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences prefs = getActivity().getSharedPreferences(
                            getString(R.string.app_name), Context.MODE_PRIVATE);
                    eventing.set(prefs.getInt("ISEVENTING", 0));

                    // State 0 is a start: the chosen times are saved first so a restored screen
                    // can rebuild the period, then SetEvent runs. calGoal and calNow must be
                    // non-null, which the start button checked.
                    if(eventing.get() == 0){
                        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                        settings.edit()
                                .putLong("END_TIME", calGoal.getTime().getTime())
                                .putLong("START_TIME", calNow.getTime().getTime())
                                .commit();
                        BluetoothRefreshThread.create(mBTStubSession, mHandler,getActivity(), BluetoothMainService.BleLinkType.SetEvent).start();
                    }
                    else if(eventing.get() == 1){
                        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                        // State 1 is a cancel: ISEVENTING moves to 2 before CancelEvent runs.
                        settings.edit().putInt("ISEVENTING", 2).commit();
                        BluetoothRefreshThread.create(mBTStubSession, mHandler,getActivity(), BluetoothMainService.BleLinkType.CancelEvent).start();
                    }
                    else if(eventing.get() == 2){
                        // State 2 fetches the stored results with GetEvent.
                        BluetoothRefreshThread.create(mBTStubSession, mHandler,getActivity(), BluetoothMainService.BleLinkType.GetEvent).start();
                    }

                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        return mInfo;
    }

    /**
     * Info map returned by onAttachGetInfo; the constructor adds its only entry.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registers with EventBus on each resume unless already registered. Unregistering happens only
     * in onDestroy, so replies still arrive while the fragment is paused. The event picture is
     * reloaded when HASEVENTIMG is set, which also shows a camera result saved to file.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        boolean hasImg = getActivity().getSharedPreferences(getString(R.string.app_name),
                Context.MODE_PRIVATE).getBoolean("HASEVENTIMG", false);
        if(hasImg) {
            ivPic.setImageBitmap(loadFromFile("eventpic.png"));
        }
    }

    /**
     * Unregisters from EventBus and stops the countdown Timer. purge drops cancelled tasks from
     * its queue, cancel then ends the Timer thread, and the field is set to null.
     */
    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // Unbinds the latest attempt's connection; earlier ones were unbound by
        // renewBTServiceConnection.
        if (mBTServiceConnection != null) {
            getActivity().unbindService(mBTServiceConnection);
        }

        timerCountdown.purge();
        timerCountdown.cancel();
        timerCountdown = null;

        super.onDestroy();
    }
}
