/*
 * Shows a fixed smart-feature screen. onCreateView inflates the layout and binds its views with
 * ButterKnife, makes the "more" text open the smart_url address in a viewer, and widens the second
 * icon for German. The fragment passes its info map, filled in the constructor, to its host
 * through onAttachGetInfo.
 */
package com.lanralio.freebee.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * @description Smart Fragment
 * 
 */
public class SmartFragment extends Fragment implements IFragmentInfoProvider {

    private final static String TAG = SmartFragment.class.getName();
    
    /**
     * Returned as-is by onAttachGetInfo, so callers see and can change this same map; key -1 is
     * set once in the constructor.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();
    
    @InjectView(R.id.text_more)
    TextView textViewMore;
    
    @InjectView(R.id.icon2)
    ImageView imageViewIcon2;

    public SmartFragment() {
        mInfo.put(-1, R.string.smart_calibrate);
    }

    public static SmartFragment newInstance() {
        SmartFragment fragment = new SmartFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smart,
                container, false);
        
        // Must run before the listener and width code below, or textViewMore and imageViewIcon2
        // are still null.
        ButterKnife.inject(this, rootView);
        
        textViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.smart_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        
        // Only the German locale changes icon2's width, to 113 dp; other languages keep the width
        // from the layout.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
            imageViewIcon2.getLayoutParams().width = (int) convertDpToPixel(113, getActivity());
        }

        return rootView;
    }
    
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is Android's baseline density, so 113 dp on a 480 dpi screen gives 113 × 3 = 339
        // px; the result is not rounded, and the caller truncates it with an int cast.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        return mInfo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
