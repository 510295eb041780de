/*
 * Shows the swim style page, whose rows depend on the mode field. With mode below 4 there are 12
 * rows: a summary row, ten plain style rows, and a button row that opens LapInfoActivity. With
 * mode 4 or higher there are 10 rows: a medley header, four stroke rows with fixed figures, a lap
 * header, and four lap rows named by stroke. changeMode stores the mode and sets the adapter
 * again, and the adapter reads mode live in getCount and getView. Pull-to-refresh is disabled and
 * every row shares one sticky header.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanralio.freebee.LapInfoActivity;
import com.lanralio.freebee.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SwimTimeBarStyleManager extends SleepTimeBarListManager {

    private static final String TAG = SwimTimeBarStyleManager.class.getName();

    /**
     * Starts at 0, so the list first shows the 12-row layout; any value of 4 or more, however
     * large, selects the medley layout, and negative values count as below 4.
     */
    private int mode = 0;

    public SwimTimeBarStyleManager(Context ctx) {
        super(ctx);
    }

    public void changeMode(int m) {
        mode = m;
        // Setting the same adapter again makes the list ask for getCount and getView afresh. For
        // example, going from mode 0 to 4 shrinks the list from 12 rows to 10. mListAdapter is the
        // one inflateRootView last created.
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onEvent(Message msg) {
        int what = msg.what;
    }


    @Override
    public View inflateRootView(ViewGroup container) {
        // The base class builds the root view first; this adapter then replaces the list's adapter
        // and the divider is removed.
        View rootView = super.inflateRootView(container);

        mListAdapter = new SwimStyleListAdapter(mContext);
        mListView.setAdapter(mListAdapter);
        mListView.setDivider(null);
        mListView.setOnStickyHeaderOffsetChangedListener((SwimStyleListAdapter) mListAdapter);

        // Disabling the layout stops the swipe gesture from starting a refresh.
        mRefreshLayout.setEnabled(false);

        return rootView;
    }

    /**
     * Holds the button of the final row in the 12-row layout.
     */
    protected class SwimItemViewHolder {
        public Button btnGoLapInfo;
    }

    /**
     * Holds the six text fields of one stroke row in the medley layout; the values are filled only
     * for positions 1 to 4.
     */
    protected class SwimMadlayItemViewHolder {
        public TextView tvTime;
        public TextView tvStroke;
        public TextView tvCalo;
        public TextView tvDistance;
        public TextView tvSwimTime;
        public TextView tvSpeed;
    }

    protected class SwimLapItemViewHolder {
        public TextView tvTime;
    }

    /**
     * Builds a new view for every position and ignores convertView, so no row is recycled and each
     * holder lives only during its getView call.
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

            // Every position returns header id 0, so the list shows a single sticky header.
            return 0;

        }

        @Override
        public int getCount() {
            // For example, mode 2 gives 12 rows (positions 0 to 11, with 11 as the button row),
            // and mode 5 gives 10 rows (positions 0 to 9, ending with the four lap rows).
            int count = 12;
            if (mode >= 4) {
                count = 10;
            }
            return count;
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
            View view = null;
            SwimItemViewHolder itemViewHolder;
            SwimMadlayItemViewHolder itemViewHolder2;
            SwimLapItemViewHolder itemViewHolder3;
            // The medley branch covers position 0 (top), 1 to 4 (stroke rows), 5 (lap top) and 6
            // to 9 (lap rows), so a count of 10 reaches every case.
            if (mode >= 4) {
                if (position == 0) {
                    view = mInflater.inflate(R.layout.layout_swim_bar_medlay_top, parent, false);
                } else if (position == 5) {
                    view = mInflater.inflate(R.layout.layout_swim_bar_medlay_lap_top, parent, false);
                } else if (position > 5) {
                    view = mInflater.inflate(R.layout.layout_swim_bar_medlay_lap, parent, false);
                    itemViewHolder3 = new SwimLapItemViewHolder();
                    itemViewHolder3.tvTime = (TextView) view.findViewById(R.id.tvTime);
                    // setTextSize with a plain float is in scaled pixels, so this is 10sp.
                    itemViewHolder3.tvTime.setTextSize(10);
                    // Lap rows use the same stroke order as the stroke rows, shifted by five
                    // positions: 6 is Butterfly and 9 is Freestyle.
                    switch (position)
                    {
                        case 6:
                            itemViewHolder3.tvTime.setText("Butterfly");
                            break;
                        case 7:
                            itemViewHolder3.tvTime.setText("BreastStroke");
                            break;
                        case 8:
                            itemViewHolder3.tvTime.setText("BackStroke");
                            break;
                        case 9:
                            itemViewHolder3.tvTime.setText("Freestyle");
                            break;
                        default:
                            break;
                    }

                } else {
                    view = mInflater.inflate(R.layout.layout_swim_bar_style, parent, false);
                    itemViewHolder2 = new SwimMadlayItemViewHolder();
                    itemViewHolder2.tvTime = (TextView) view.findViewById(R.id.tvTime);
                    itemViewHolder2.tvStroke = (TextView) view.findViewById(R.id.tvStroke);
                    itemViewHolder2.tvCalo = (TextView) view.findViewById(R.id.tvCalo);
                    itemViewHolder2.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
                    itemViewHolder2.tvSwimTime = (TextView) view.findViewById(R.id.tvSwimTime);
                    itemViewHolder2.tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);

                    itemViewHolder2.tvTime.setTextSize(10);
                    switch (position)
                    {
                        case 1:
                            itemViewHolder2.tvTime.setText("Butterfly");
                            break;
                        case 2:
                            itemViewHolder2.tvTime.setText("BreastStroke");
                            break;
                        case 3:
                            itemViewHolder2.tvTime.setText("BackStroke");
                            break;
                        case 4:
                            itemViewHolder2.tvTime.setText("Freestyle");
                            break;
                        default:
                            break;
                    }
                    // All four stroke rows show the same stroke, calorie, distance, time and speed
                    // figures; only the stroke name differs.
                    itemViewHolder2.tvStroke.setText("60");
                    itemViewHolder2.tvCalo.setText("70");
                    itemViewHolder2.tvDistance.setText("50");
                    itemViewHolder2.tvSwimTime.setText("3m");
                    itemViewHolder2.tvSpeed.setText("4.8");
                }
            } else {
                if (position == 0) {
                    view = mInflater.inflate(R.layout.layout_swim_bar_style_sum, parent, false);
                } else if (position == 11) {
                    // The last row of the 12-row layout carries the button, and a new click
                    // listener is attached each time the row is inflated.
                    view = mInflater.inflate(R.layout.layout_swim_bar_style_button, parent, false);
                    itemViewHolder = new SwimItemViewHolder();

                    itemViewHolder.btnGoLapInfo = (Button)view.findViewById(R.id.btnGoLapInfo);

                    itemViewHolder.btnGoLapInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity is started from mContext, the same context passed to
                            // the manager's constructor.
                            Intent intent = new Intent(mContext, LapInfoActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    // Positions 1 to 10 use the style layout with no text set, so they show
                    // whatever that layout defines.
                    view = mInflater.inflate(R.layout.layout_swim_bar_style, parent, false);
                }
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
