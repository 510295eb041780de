/*
 * onCreateView inflates the layout, binds the list through the generated injector and installs one
 * adapter that both draws the rows and handles taps. The adapter's rows are fixed: each position
 * has its own text, and the icons are set but kept hidden. The title resource is exposed through
 * the map that onAttachGetInfo returns.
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

import java.util.HashMap;

/**
 * Lists four activity goal rows. Tapping one hands its position to MainActivity.goToActivityGoal.
 */
public class ActivityFragment extends Fragment implements IFragmentInfoProvider
{
    private static final String TAG = ActivityFragment.class.getName();
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();
    private FragmentManager mFragmentManager = null;
    @InjectView(R.id.listView)     ListView listView;

    public ActivityFragment()
    {
        // Required empty public constructor
        mInfo.put(-1, R.string.activity_goal);
    }

    public static ActivityFragment newInstance()
    {
        ActivityFragment fragment = new ActivityFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_activity, container, false);
        ButterKnife.inject(this, rootView);

        SettingsListAdapter listAdapter = new SettingsListAdapter();
        listView.setAdapter(listAdapter);
        // The same adapter instance is also the click listener, so the row positions it draws are
        // the positions passed to onItemClick.
        listView.setOnItemClickListener(listAdapter);

        mFragmentManager = getFragmentManager();

        return rootView;
    }

    // Notice: implementation Handler.Callback
    private class HandlerCallback implements Handler.Callback
    {
        /**
         * Reports every message as handled without acting on it.
         */
        @Override
        public boolean handleMessage(Message msg)
        {
            return true;
        }
    }

    private class SettingsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        /**
         * This initializer runs when the adapter is constructed inside onCreateView; the fragment
         * is attached then, so getActivity is non-null.
         */
        private LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public SettingsListAdapter()
        {
            // Do nothing
        }

        @Override
        public int getCount()
        {
            // Always four rows, one for each of the position branches 0 to 3 in getView.
            return 4;
        }

        @Override
        public Object getItem(int position)
        {
            // The item is just the boxed position, so callers get an Integer, not a data object.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A view without a tag was not inflated here, so it is inflated fresh rather than
            // cast; recycled views reuse their cached holder and skip the findViewById lookups.
            if(convertView == null || convertView.getTag() == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.layout_settings_item,
                        parent, false);

                TextView text = (TextView) convertView.findViewById(R.id.text_product);
                ImageView img = (ImageView) convertView.findViewById(R.id.img_product);

                holder = new ViewHolder(text, img);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is hidden on every row, so the images set below never show. INVISIBLE still
            // reserves the icon's space, which keeps the text aligned across rows.
            holder.img.setVisibility(View.INVISIBLE);

            if(position == 0)
            {
                holder.text.setText(R.string.walk_goal);
                holder.img.setImageResource(R.drawable.activitygoal_icon1_step);
            }
            else if(position == 1)
            {
                holder.text.setText(R.string.run_reminder);
                holder.img.setImageResource(R.drawable.activitygoal_icon2_run);
            }
            else if(2 == position)
            {
                holder.text.setText(R.string.set_swim_reminder);
                // The swim row reuses the run icon.
                holder.img.setImageResource(R.drawable.activitygoal_icon2_run);
            }
            else if(3 == position)
            {
                // No image is set for this row, so a recycled view keeps its previous image; it
                // stays hidden anyway.
                holder.text.setText(R.string.locator);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            ((MainActivity) getActivity()).goToActivityGoal(position);
        }

        private class ViewHolder
        {
            public TextView text;
            public ImageView img;

            public ViewHolder(TextView text, ImageView img)
            {
                this.text = text;
                this.img = img;
            }
        }
    }

    /**
     * Returns the live map holding only the -1 title entry put in the constructor.
     */
    @Override
    public HashMap<Integer, Object> onAttachGetInfo()
    {
        return mInfo;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }
}
