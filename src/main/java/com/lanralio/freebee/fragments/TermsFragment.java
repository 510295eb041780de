/*
 * Shows a URL string resource as an underlined, link-coloured TextView with 16dp padding, and a
 * tap opens that URL through an ACTION_VIEW intent. The title resource id sits under key -1 of the
 * map onAttachGetInfo returns. Subclasses pass their own title and URL through the package-private
 * constructor, as PrivacyFragment does.
 */
package com.lanralio.freebee.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanralio.freebee.R;
import com.lanralio.freebee.util.UnitHelper;

import java.util.HashMap;

/**
 * Terms of use screen. No terms text is kept in the app, so it shows a link to the maker's page,
 * which opens in the browser as the About us website does.
 */
public class TermsFragment extends Fragment implements IFragmentInfoProvider {
    /**
     * Returned by onAttachGetInfo; key -1 holds the title string resource id.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();
    /**
     * String resource id of the URL, used both as the shown text and as the address the tap opens.
     */
    private final int mUrl;

    public TermsFragment() {
        this(R.string.setting_terms_of_use, R.string.terms_url);
    }

    TermsFragment(int title, int url) {
        mInfo.put(-1, title);
        mUrl = url;
    }

    public static TermsFragment newInstance() {
        return new TermsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        // 16dp on each side; at 320 dpi this gives 32px.
        int padding = (int) UnitHelper.convertDpToPixel(16, getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(mUrl);
        textView.setTextColor(textView.getLinkTextColors());
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(mUrl))));
            }
        });
        return textView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        return mInfo;
    }
}
