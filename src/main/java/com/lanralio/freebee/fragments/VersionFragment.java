/*
 * Builds a TextView with 16dp padding that reads the account_version string, a space and
 * BuildConfig.VERSION_NAME. The same string's resource id sits under key -1 of the map
 * onAttachGetInfo returns, the key TermsFragment also uses for its title.
 */
package com.lanralio.freebee.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanralio.freebee.BuildConfig;
import com.lanralio.freebee.R;
import com.lanralio.freebee.util.UnitHelper;

import java.util.HashMap;

/**
 * Shows the app's version name.
 */
public class VersionFragment extends Fragment implements IFragmentInfoProvider {
    /**
     * Filled once in the constructor and never replaced, so each call to onAttachGetInfo returns
     * the same map.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();

    public VersionFragment() {
        mInfo.put(-1, R.string.account_version);
    }

    public static VersionFragment newInstance() {
        return new VersionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        int padding = (int) UnitHelper.convertDpToPixel(16, getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(getString(R.string.account_version) + " " + BuildConfig.VERSION_NAME);
        return textView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        return mInfo;
    }
}
