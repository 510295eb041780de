package com.lanralio.freebee.fragments;

import com.lanralio.freebee.R;

/**
 * Privacy policy screen. No policy text is kept in the app, so it shows a link to the maker's page.
 */
public class PrivacyFragment extends TermsFragment {

    public PrivacyFragment() {
        super(R.string.setting_privacy_policy, R.string.privacy_url);
    }

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }
}
