package com.lanralio.freebee.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanralio.freebee.R;
import com.lanralio.freebee.util.UnitHelper;

import java.util.HashMap;

/**
 * Privacy policy screen. No policy text is kept in the app, so it shows the row's own title text.
 */
public class PrivacyFragment extends Fragment implements IFragmentInfoProvider {
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();

    public PrivacyFragment() {
        mInfo.put(-1, R.string.setting_privacy_policy);
    }

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        int padding = (int) UnitHelper.convertDpToPixel(16, getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.setting_privacy_policy);
        return textView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        return mInfo;
    }
}
