/*
 * Shows the swim records page as a list of four fixed rows, each with a title, a date and a value,
 * under one sticky header on a dark blue background, with pull-to-refresh turned off. shareRecord
 * sets the isLapInfo preference, captures the list's drawing cache as a JPEG, and writes it to a
 * fixed file in the public Pictures directory. It then opens a share chooser whose ACTION_SEND
 * intent points at that file. inflateRootView swaps in its own adapter after the base class builds
 * the root view.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanralio.freebee.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SwimTimeBarRecordsManager extends SleepTimeBarListManager {

    private static final String TAG = SwimTimeBarRecordsManager.class.getName();

    public SwimTimeBarRecordsManager(Context ctx) {
        super(ctx);
    }

    public void shareRecord() {
        // Preferences are opened under the app_name string in mode 0 (private), and isLapInfo is
        // set to true before the capture starts.
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0);
        settings.edit().putBoolean("isLapInfo", true).apply();

        // The drawing cache holds only what the list currently draws, so rows scrolled out of view
        // are not in the image. The cache is turned off again on both the failure path and the
        // success path.
        mListView.setDrawingCacheEnabled(true);
        Bitmap icon = mListView.getDrawingCache();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, and the whole compressed image is held in
        // memory before being written.
        icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // The name is always the same, so each share writes over the previous image in the
        // Pictures directory.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temporary_file" + ".jpg");
        try {

            // createNewFile returns false when the file already exists, and FileOutputStream then
            // truncates it anyway, so an old file does not block the write.
            f.deleteOnExit();
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            // The inner finally closes the stream even if write throws; the outer catch then turns
            // off the cache and returns without sharing.
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mListView.setDrawingCacheEnabled(false);
            return;
        }
        mListView.setDrawingCacheEnabled(false);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
        share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        share.putExtra(Intent.EXTRA_TEXT, "text");

        // Wrapping the intent in createChooser asks the user to pick a target on every share.
        mContext.startActivity(Intent.createChooser(share, "Share Image"));
    }

    @Override
    public void onEvent(Message msg) {
        int what = msg.what;
    }


    @Override
    public View inflateRootView(ViewGroup container) {
        // The base class builds the root view first; only after that is the adapter replaced and
        // the list restyled.
        View rootView = super.inflateRootView(container);

        mListAdapter = new SwimStyleListAdapter(mContext);
        mListView.setAdapter(mListAdapter);

        mListView.setDivider(null);
        mListView.setBackgroundResource(R.color.theme_dark_blue);
        // The adapter also acts as the sticky-header offset listener, but its handler does
        // nothing.
        mListView.setOnStickyHeaderOffsetChangedListener((SwimStyleListAdapter) mListAdapter);

        // Disabling the layout stops the swipe gesture from starting a refresh on this page.
        mRefreshLayout.setEnabled(false);

        return rootView;
    }

    /**
     * Holds the three text fields of one record row; getView creates a new holder for every row it
     * builds.
     */
    protected class SwimMadlayItemViewHolder {
        public TextView tvTitle;
        public TextView tvDate;
        public TextView tvValue;
    }

    protected class SwimLapItemViewHolder {
        public TextView tvTime;
    }

    /**
     * Supplies exactly four record rows, all under the same header id, so the list shows one
     * sticky header.
     */
    private class SwimStyleListAdapter extends ListAdapter implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

        public SwimStyleListAdapter(Context ctx) {
            super(ctx);
            // Calls the empty offset handler once with a null header and offset 0, which has no
            // effect.
            onStickyHeaderOffsetChanged(mListView, null, 0);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return mInflater.inflate(R.layout.layout_time_bar_swim_list_header, parent, false);
        }

        @Override
        public long getHeaderId(int position) {

            // Returning 0 for every position puts all rows into a single header group.
            return 0;

        }

        @Override
        public int getCount() {
            // The count of 4 matches cases 0 to 3 in getView, so the default branch is never
            // reached.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call inflates a fresh row instead of recycling one.
            View view = mInflater.inflate(R.layout.layout_swim_record_list, parent, false);
            SwimMadlayItemViewHolder holder = new SwimMadlayItemViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.tvValue = (TextView) view.findViewById(R.id.tvValue);


            // Each position gets its own fixed title, date and value text.
            switch (position) {
                case 0:
                    holder.tvTitle.setText("Ave.speed");
                    holder.tvDate.setText("29 Mar, 2015");
                    holder.tvValue.setText("6.5");
                    break;
                case 1:
                    holder.tvTitle.setText("Distance");
                    holder.tvDate.setText("8 Apr, 2015");
                    holder.tvValue.setText("2000");
                    break;
                case 2:
                    holder.tvTitle.setText("Lap time 50m");
                    holder.tvDate.setText("15 May, 2015");
                    holder.tvValue.setText("1'02\"");
                    break;
                case 3:
                    holder.tvTitle.setText("Lap time 25m");
                    holder.tvDate.setText("12 Mar, 2015");
                    holder.tvValue.setText("25\"");
                    break;
                default:
                    break;
            }


            return view;
        }

        @Override
        public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        }
    }

    /**
     * Selecting this page does nothing here; the pager adapter still calls notifyDataSetChanged
     * afterward.
     */
    @Override
    public void onPageSelected() {
    }

    private class RefreshCallBack implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
        }
    }
}
