/*
 * Shows the settings menu as a list of fixed rows and sends each tap to MainActivity.goToSetting
 * with the row position. The inner adapter both builds the rows and handles clicks, and styles
 * each row by its position, adding section headers at positions 1 and 2. The row count depends on
 * Facebook login state: 9 rows without a current access token and 8 with one, so the last row,
 * change password, appears only without a Facebook session. The title string id is exposed to the
 * host under key -1 through onAttachGetInfo.
 */
package com.lanralio.freebee.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.MainActivity;
import com.lanralio.freebee.R;
import com.facebook.AccessToken;

import java.util.HashMap;

public class SettingsFragment extends Fragment implements IFragmentInfoProvider {

    @InjectView(R.id.listView) ListView listView;
    @InjectView(R.id.textViewVersion) TextView tvVersion;

    //-----------------common---------------------
    private static final String TAG = SettingsFragment.class.getName();
    /**
     * Maps key -1 to the title string id and is handed as-is to the host in onAttachGetInfo.
     */
    private final HashMap<Integer,Object> mInfo = new HashMap<>();
    private FragmentManager mFragmentManager = null;

    public SettingsFragment() {

        mInfo.put(-1, R.string.setting);
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.inject(this, rootView);



        // A single instance serves as both the list's adapter and its item-click listener.
        SettingsListAdapter listAdapter = new SettingsListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);

        mFragmentManager = getFragmentManager();
        return rootView;
    }

    @Override
    public HashMap<Integer,Object> onAttachGetInfo() {
        return mInfo;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {


            return true;
        }
    }

    private class SettingsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Caches the header view's padding from the freshly inflated layout, so a recycled row can
         * undo the custom padding that position 1 applies.
         */
        private class ViewHolder {
            public TextView text;
            public ImageView img;
            public TextView headTitle;
            public View line;
            private final int padLeft;
            private final int padTop;
            private final int padRight;
            private final int padBottom;

            public ViewHolder(TextView text, ImageView img, TextView headTitle, View line) {
                this.text = text;
                this.img = img;
                this.headTitle = headTitle;
                this.line = line;
                this.padLeft = headTitle.getPaddingLeft();
                this.padTop = headTitle.getPaddingTop();
                this.padRight = headTitle.getPaddingRight();
                this.padBottom = headTitle.getPaddingBottom();
            }
        }

        private LayoutInflater mLayoutInflater;

        public SettingsListAdapter() {
            // This reads getActivity(), so the adapter must be created while the fragment is
            // attached, as it is in onCreateView.
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // With a Facebook token, position 8 (change password) is simply not requested, because
            // getView maps rows by fixed positions.
            return AccessToken.getCurrentAccessToken() == null ? 9 : 8;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data; the position alone identifies the row for getView and
            // onItemClick.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows may have come from position 0, 1 or 2, so the image, header, header
            // padding and divider are returned to their defaults before this position's styling is
            // applied.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
                holder.img.setVisibility(View.GONE);
                holder.headTitle.setVisibility(View.GONE);
                holder.headTitle.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
                holder.line.setVisibility(View.VISIBLE);

            } else {
                convertView = mLayoutInflater.inflate(R.layout.layout_account_menu_item, parent, false);

                TextView text = (TextView) convertView.findViewById(R.id.text_product);
                ImageView img = (ImageView) convertView.findViewById(R.id.img_product);
                TextView head = (TextView) convertView.findViewById(R.id.text_header_title);
                View line = convertView.findViewById(R.id.imgLine);
                img.setVisibility(View.GONE);
                head.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
                holder = new ViewHolder(text, img, head, line);
                convertView.setTag(holder);
            }

            // Position 0 hides its divider.
            if (position == 0) {
                holder.text.setText(R.string.account_settings);
                holder.line.setVisibility(View.GONE);
            } else if (position == 1) {
                // Position 1 uses a blank header with resource-defined padding as a spacer above
                // the unit row, and that row also hides its divider.
                holder.headTitle.setText(" ");
                holder.headTitle.setVisibility(View.VISIBLE);
                int pix = getResources().getDimensionPixelSize(R.dimen.account_setting_head_padding);
                holder.headTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.account_setting_head_padding_left),
                        pix,
                        pix,
                        pix);
                holder.text.setText(R.string.account_unit);
                holder.line.setVisibility(View.GONE);
            } else if (position == 2) {
                // Position 2 opens a titled section with a visible header; rows 3 through 8 set
                // only their text and keep the defaults restored above.
                holder.headTitle.setVisibility(View.VISIBLE);
                holder.headTitle.setText(R.string.about_us_head);
                holder.text.setText(R.string.listmenu_smartcalibrate);
            } else if (position == 3) {
                holder.text.setText(R.string.listmenu_about_us);
            } else if (position == 4) {
                holder.text.setText(R.string.account_version);
            } else if (position == 5) {
                holder.text.setText(R.string.setting_terms_of_use);
            } else if (position == 6) {
                holder.text.setText(R.string.setting_privacy_policy);
            } else if (position == 7) {
                holder.text.setText(R.string.change_device);
            } else if (position == 8) {
                holder.text.setText(R.string.change_password);
            }

            return convertView;
        }

        /**
         * The raw position is forwarded, so reordering rows here requires the same change in
         * goToSetting. The cast requires the host activity to be a MainActivity.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((MainActivity)getActivity()).goToSetting(position);
        }
    }


}
