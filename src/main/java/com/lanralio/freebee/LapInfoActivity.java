/*
 * Shows a list of swim laps passed in through the starting intent, grouped under pool-length
 * header rows. initListViewDataSource replaces the empty list with the intent's lapList extra
 * before LapListAdapter is attached. The adapter reads that list on each call, draws headers and
 * lap rows from two layouts, and shades alternate lap groups. The close button stores isLapInfo as
 * true in preferences and finishes.
 */
package com.lanralio.freebee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.util.FormatHelper;
import com.belmetor.getTogether.utility.NumberHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class LapInfoActivity extends BaseActivity {
    @InjectView(R.id.list_view) ListView mListScannedDevice;
    @InjectView(R.id.button_close) Button mBtnClose;

    private static final String TAG = LapInfoActivity.class.getName();

    /**
     * Each map is one row: a non-blank tvPoolLength makes it a header; otherwise tvTime, tvLap,
     * tvLapTime and best describe a lap.
     */
    private ArrayList<HashMap<String, String>> lapList = new ArrayList<HashMap<String, String>>();
    /**
     * Scratch state for getView; each lap row recomputes it before use, so its value between calls
     * does not matter.
     */
    private boolean isChange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lap_info);
        ButterKnife.inject(this);

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                // Only this button writes the flag, so leaving by Back leaves the preference
                // unchanged.
                settings.edit().putBoolean("isLapInfo", true).apply();
                finish();
            }
        });


        initListViewDataSource();

        LapListAdapter listAdapter = new LapListAdapter();
        mListScannedDevice.setAdapter(listAdapter);

    }

    private class LapListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private class ViewHolder {
            public TextView tvLap;
            public TextView tvLapTime;
            public TextView tvTime;
            public TextView tvPoolLength;
        }

        public LapListAdapter() {
        }

        @Override
        public int getCount() {
            return lapList.size();
        }

        @Override
        public Object getItem(int i) {
            return lapList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            HashMap<String,String> hashMap = lapList.get(position);
            if(StringUtils.isNotBlank(hashMap.get("tvPoolLength"))){
                return false;
            }else{
                return super.isEnabled(position);
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            HashMap<String,String> hashMap = lapList.get(i);
            // A header shows the pool length parsed as an int, with 0 when unparsable, through
            // formatSwimDistance inside the long-course format string.
            if(StringUtils.isNotBlank(hashMap.get("tvPoolLength"))){
                view = mLayoutInflater.inflate(R.layout.lap_info_list_tag, viewGroup, false);
                viewHolder = new ViewHolder();
                view.setTag(viewHolder);
                isChange = true;
                viewHolder.tvPoolLength = (TextView)view.findViewById(R.id.text_poollength);

                viewHolder.tvPoolLength.setText(String.format(getString(R.string.long_course_format),
                        FormatHelper.formatSwimDistance(NumberHelper.ToInt(hashMap.get("tvPoolLength"),0))));

            }else{
                // rows are always inflated anew; the background depends on isChange
                view = mLayoutInflater.inflate(R.layout.lap_info_list_row, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.tvTime = (TextView)view.findViewById(R.id.text_lapinfo_starttime);
                viewHolder.tvLap = (TextView)view.findViewById(R.id.text_lapinfo_lap);
                viewHolder.tvLapTime = (TextView)view.findViewById(R.id.text_lapinfo_laptime);
                view.setTag(viewHolder);

                isChange = true;
                // Walks back from this row to the nearest header, flipping once per row that has a
                // start time. Example: with a header at 0, then rows 1 (time), 2 (no time), 3
                // (time), rows 1 and 2 flip once and come out false, while row 3 flips twice and
                // comes out true, so the second group is shaded.
                for (int j = i; j >= 0 && StringUtils.isBlank(lapList.get(j).get("tvPoolLength")); j--) {
                    if (StringUtils.isNotBlank(lapList.get(j).get("tvTime"))) {
                        isChange = !isChange;
                    }
                }
                // Rows without a start time leave the time text as inflated.
                if (StringUtils.isNotBlank(hashMap.get("tvTime"))) {
                    viewHolder.tvTime.setText(hashMap.get("tvTime"));
                }

                // The shading is worked out from the rows since the last header, so it does not
                // depend on the order in which getView is called.
                if (isChange) {
                    view.setBackgroundColor(getResources().getColor(R.color.theme_lapinfo_row_bg));
                }

                viewHolder.tvLap.setText(hashMap.get("tvLap"));
                viewHolder.tvLapTime.setText(hashMap.get("tvLapTime"));

                // A best value of "1", in any case, colours all three texts yellow; anything else,
                // including a missing key, gives white.
                if (hashMap.get("best") != null && hashMap.get("best").equalsIgnoreCase("1")) {
                    viewHolder.tvTime.setTextColor(Color.YELLOW);
                    viewHolder.tvLap.setTextColor(Color.YELLOW);
                    viewHolder.tvLapTime.setTextColor(Color.YELLOW);
                } else {
                    viewHolder.tvTime.setTextColor(getResources().getColor(R.color.theme_white));
                    viewHolder.tvLap.setTextColor(getResources().getColor(R.color.theme_white));
                    viewHolder.tvLapTime.setTextColor(getResources().getColor(R.color.theme_white));
                }
            }
            return view;
        }
    }

    public void onAskProductClick(View v){

    }

    private void initListViewDataSource() {
        Intent intent = getIntent();
        // Without the extra the list stays empty; with it, the value must be an ArrayList of
        // string maps or the cast fails, here or on first use.
        if (intent.getSerializableExtra("lapList") != null) {
            lapList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("lapList");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
