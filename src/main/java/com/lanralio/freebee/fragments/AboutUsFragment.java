/*
 * Shows the about screen and its two outgoing links. onCreateView inflates the layout, binds the
 * views through the generated injector, widens the mail title for German, and makes the website
 * text open a URL. A tap on the feedback button goes through the injector's binding to
 * setReminderOnClick, which opens an email chooser. The host reads the screen's title resource
 * from the map that onAttachGetInfo returns.
 */
package com.lanralio.freebee.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.IBluetoothSession;

import java.util.HashMap;
import java.util.Locale;

public class AboutUsFragment extends Fragment implements IFragmentInfoProvider
{
    private static final String TAG = AboutUsFragment.class.getName();
    /**
     * Key -1 carries the title string resource id. onAttachGetInfo returns this same map instance,
     * not a copy.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();
    private Handler mHandler;
    private Handler mUIHandler;
    private IBluetoothSession mBTSession;
    @InjectView(R.id.but_feedback)
    Button mNtnfeedBack;
    @InjectView(R.id.textView4)
    TextView mTvMailTitle;
    @InjectView(R.id.textWebsite)
    TextView mWebsite;

    /**
     * Android recreates fragments through this no-argument constructor, so the title entry has to
     * be placed here rather than in newInstance.
     */
    public AboutUsFragment()
    {
        // Required empty public constructor
        mInfo.put(-1, R.string.about_us);
    }

    public static AboutUsFragment newInstance()
    {
        AboutUsFragment fragment = new AboutUsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        // Must run before the fields are used below; until then mTvMailTitle and mWebsite are
        // null.
        ButterKnife.inject(this, rootView);

        // Compares only the language code, so every German-language locale (de_DE, de_AT and so
        // on) gets the fixed 70dp width.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("de"))
        {
            ViewGroup.LayoutParams params = mTvMailTitle.getLayoutParams();
            params.width = (int) convertDpToPixel(70, getActivity());
            mTvMailTitle.setLayoutParams(params);
        }

        mWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.website_url));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * Scales by densityDpi / 160, 160 dpi being the baseline density. For example, 70dp at 480 dpi
     * gives 70 * 3 = 210 px, and at 160 dpi it stays 70 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @OnClick(R.id.but_feedback)
    protected void setReminderOnClick()
    {
        // EXTRA_EMAIL takes an array of addresses, so the single receiver is wrapped in one.
        String[] receiver = {getResources().getString(R.string.email_receiver)};

        Intent email = new Intent(Intent.ACTION_SEND, Uri.parse(
                "mailto:"));
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, receiver);
        email.putExtra(Intent.EXTRA_SUBJECT, "Fit Arc Feedback");
        try
        {
            startActivity(Intent.createChooser(email, "Choose an email client"));
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(getActivity(),
                    "No email client installed.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo()
    {
        return mInfo;
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }
}
