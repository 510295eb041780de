/*
 * Screen for switching a locator feature on or off, built in onCreateView: the RadioGroup starts
 * from the stored "LOCATOR" flag, changing it only updates locatorOn in memory, and the set button
 * writes that value to shared preferences. Pressing set also posts an EventBus message when the
 * locator is on, then shows a progress dialog that a one-second timer replaces with a completion
 * alert. The fragment binds to BluetoothMainService and opens a session whose replies go to
 * mUIHandler. onCreateView must run before onDestroy, because onDestroy uses the handler created
 * there.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.core.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LocatorFragment extends Fragment
        implements IFragmentInfoProvider {
    private static final String TAG = LocatorFragment.class.getName();
    @InjectView(R.id.seg_button_locator)
    RadioGroup mSegLocatorToggle;
    @InjectView(R.id.text_locator_description)
    TextView mTVdes;
    @InjectView(R.id.but_set)
    Button mBtnLocator;
    private boolean locatorOn;
    private String desStr = "When  Connect  is choosen, your Bluetooth will be open. Your device will vibrate once when the Bluetooth is not connect to your phone.\n\nPlease be reminded that using the LOCATOR will allow more power consumption of your phone.";
    private ProgressDialog progressDialog;
    /**
     * Runs on the main looper through mUIHandler and expects progressDialog to have been set by
     * the click handler first.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            new AlertDialog.Builder(getActivity()).setTitle(R.string.notice)
                    .setMessage(R.string.update_complete)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
        }
    };
    private IBluetoothSession mBTSession;
    /**
     * The binder is cast to IBluetoothSession, and a session is opened with a Messenger around
     * mUIHandler, so service replies arrive in HandlerCallback.
     */
    private final ServiceConnection mBTServiceConnection
            = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IBluetoothSession btService = (IBluetoothSession) service;

            if (btService != null) {
                mBTSession = btService.newSession(new Messenger(
                        mUIHandler));
                if (mBTSession != null) {
                    Log.d(TAG, "BT Service " + "connect");
                }
            } else {
                LogUtil.info("BT Service " + "connect failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "BT Service disconnect");
        }
    };

    //--- Handler ---//
    private Handler mUIHandler;

    /**
     * Field initializers run before this body, so mInfo already exists here; key -1 maps to the
     * locator title string.
     */
    public LocatorFragment() {
        mInfo.put(-1, R.string.locator);
    }

    public static LocatorFragment newInstance() {
        return new LocatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_locator, container,
                false);
        ButterKnife.inject(this, rootView);
        SpannableStringBuilder sb = new SpannableStringBuilder(desStr);
        BackgroundColorSpan bcs = new BackgroundColorSpan(Color.rgb(0, 204, 255));
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(255, 255, 255));
        // The range [5, 14) covers indices 5 to 13 of desStr, the space-padded " Connect ", so
        // editing the leading text of desStr shifts the highlight.
        sb.setSpan(bcs, 5, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(fcs, 5, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTVdes.setText(sb);
        // Created before bindService so that onServiceConnected always has a handler to wrap in
        // its Messenger.
        mUIHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());
        Intent BTServiceintent = new Intent(getActivity(), BluetoothMainService.class);
        getActivity().bindService(BTServiceintent, mBTServiceConnection,
                Activity.BIND_AUTO_CREATE);
        // The preferences file is named by the app_name string, and a missing "LOCATOR" key reads
        // as off.
        boolean locator = getActivity().getSharedPreferences(
                getString(R.string.app_name), Activity.MODE_PRIVATE)
                .getBoolean("LOCATOR", false);
        locatorOn = locator ;
        // The listener is attached only after this initial check, so locatorOn is set directly
        // above rather than through the listener.
        if (locator) {
            mSegLocatorToggle.check(R.id.but_on);
        } else {
            mSegLocatorToggle.check(R.id.but_off);
        }
        mSegLocatorToggle
                .setOnCheckedChangeListener(new SegButtonsOnCheckedChanged());
        mBtnLocator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getActivity().getSharedPreferences(
                        getString(R.string.app_name), Activity.MODE_PRIVATE);
                // commit writes synchronously; the stored value changes only here, not when the
                // toggle moves.
                preferences.edit().putBoolean("LOCATOR", locatorOn).commit();
                if (locatorOn) {
                    // broadcast the locator-enabled event
                    Message msg = Message.obtain();
                    // The message goes only to EventBus subscribers, and turning the locator off
                    // posts nothing at all.
                    msg.what = -56;
                    EventBus.getDefault().post(msg);
                }
                progressDialog = ProgressDialog.show(getActivity(),
                        getString(R.string.bt_connect),
                        getString(R.string.set_data), true);
                // Posted on the main looper, so checkRunnable may touch dialogs; onDestroy drops it.
                // The dialog is dismissed on a fixed one-second timer, and the completion notice
                // follows regardless of any Bluetooth reply.
                mUIHandler.postDelayed(checkRunnable, 1000);
            }
        });
        return rootView;
    }

    //--- callback ---//
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks every session reply as handled, even though none of them is
            // acted on.
            return true;
        }
    }

    //--- IFragmentInfoProvider ---//
    @Override
    public HashMap<Integer,Object> onAttachGetInfo() {
        // Returns the fragment's own map, so callers share and can change its entries.
        return mInfo;
    }

    final private HashMap<Integer,Object> mInfo = new HashMap<Integer,Object>();

    private class SegButtonsOnCheckedChanged implements
            RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the on and off buttons change locatorOn; any other id leaves it as it was.
            switch (checkedId) {
                case (R.id.but_on):
                    locatorOn = true;
                    break;
                case (R.id.but_off):
                    locatorOn = false;
                    break;
                default:
                    break;
            } // switch
        } // onCheckedChanged
    } // SegButtonsOnCheckedChanged

    @Override
    public void onDestroy() {
        // Unbinds the session service, then drops a pending completion alert so it cannot run
        // after the fragment is gone.
        getActivity().unbindService(mBTServiceConnection);
        mUIHandler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }
}
