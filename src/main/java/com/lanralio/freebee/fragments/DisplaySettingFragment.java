/*
 * Shows the watch's display settings as a list of categories, each row holding a strip of icons
 * that can be tapped on or off. onCreateView loads the settings from DisplaySettingDataSource,
 * binds the outer list adapter, and starts a GetDisplaySetting BLE transfer that refreshes the
 * list on success. The Set button starts a SetDisplaySetting transfer. Before either transfer,
 * Common.displaySettingCategories is pointed at the same displaySettings object that both adapters
 * read and that icon taps change, so the taps are visible through that shared field when Set runs.
 */
package com.lanralio.freebee.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.util.DisplaySetting.DisplaySettingCategory;
import com.lanralio.freebee.util.DisplaySetting.DisplaySettingCategoryList;
import com.lanralio.freebee.util.DisplaySetting.DisplaySettingDataSource;
import com.lanralio.freebee.util.DisplaySetting.DisplaySettingIconData;
import com.lanralio.freebee.views.linearListLayout.LinearLayoutBaseAdapter;
import com.lanralio.freebee.views.linearListLayout.MyLinearLayoutForListView;

import java.util.List;

public class DisplaySettingFragment extends BleSyncBaseFragment {
    private static final String TAG = DisplaySettingFragment.class.getName();

    @InjectView(R.id.layout_list_display)
    ListView list_display;

    /**
     * Kept as a field so the load callback can call notifyDataSetChanged on it after a successful
     * read.
     */
    DisplaySettingCategoryListAdapter categoryListAdapter;

    /**
     * Set in onCreateView before any adapter exists; getCount and getItem read it directly, so it
     * must not be null when the list first draws.
     */
    private DisplaySettingCategoryList displaySettings;

    public static DisplaySettingFragment newInstance() {
        DisplaySettingFragment fragment = new DisplaySettingFragment();
        return fragment;
    }

    public DisplaySettingFragment() {
    	// Stores the display-setting title string under key -1 in mInfo, which comes from the base
    	// fragment.
    	mInfo.put(-1, R.string.listmenu_display_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_display_setting, container, false);
        // Must come before initListLayout, which uses list_display through setAdapter.
        ButterKnife.inject(this, rootView);

        // Loaded before initListLayout so the adapter's size and rows are backed by data from the
        // first draw.
        displaySettings = DisplaySettingDataSource.getDisplaySetting(MainApplicationBase.getContext());
        super.initAfterOnCreateView(inflater, container, savedInstanceState);
        initListLayout();
        
        return rootView;
    }

    private void initListLayout(){
        categoryListAdapter = new DisplaySettingCategoryListAdapter();
        list_display.setAdapter(categoryListAdapter);
        list_display.setOnItemClickListener(categoryListAdapter);

        // Starts the read as soon as the list is bound; until it succeeds, the rows show what the
        // data source returned.
        loadWatchDisplaySetting();
    }

    private void loadWatchDisplaySetting(){
        beginBleTransfer(new BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.GetDisplaySetting;
            }
            @Override
            public void blePrepareUpdate() {
                // Points the shared Common field at this fragment's list just before the transfer
                // runs.
                Common.displaySettingCategories = displaySettings;
            }
            @Override
            public void bleUpdateCompleteSuccess() {
            	// Redraws every row with the current contents of displaySettings. On failure
            	// nothing is redrawn.
            	categoryListAdapter.notifyDataSetChanged();
            }
            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {
            }

            @Override
            public void setBleSyncOption(BleSyncOption option) {
                // This automatic load suppresses the message box; the Set transfer leaves the
                // option unchanged.
                option.setShowMsgBox(false);
            }
        });
    }

    /**
     * Click Set will perform set watch setting.
     */
    @OnClick(R.id.but_set_reminder)
    protected void setGoalOnClick(){
        beginBleTransfer(new BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.SetDisplaySetting;
            }
            @Override
            public void blePrepareUpdate() {
                // Shares the same list object, so Common sees any show flags toggled by icon taps.
                Common.displaySettingCategories = displaySettings;
            }
            @Override
            public void bleUpdateCompleteSuccess() {
            }
            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {
            }

            @Override
            public void setBleSyncOption(BleSyncOption option) {
            }
        });
    }

    /**
     * Builds one icon cell per DisplaySettingIconData in a category; getItem(position) returns
     * entries from the list passed to the constructor.
     */
    private class DisplaySettingCategoryItemAdapter extends LinearLayoutBaseAdapter {
        public DisplaySettingCategoryItemAdapter(){
            super();
        }
        
        public DisplaySettingCategoryItemAdapter(Context context, List<? extends Object> dataSource){
        	super(context, dataSource);
        }

        @Override
        public View getView(final int position, ViewGroup parent) {
            // A new cell is inflated on every call, so each cell starts with fresh state.
            View convertView = getLayoutInflater().inflate( R.layout.display_setting_icon_item, parent, false );
            ImageButton btnIcon = (ImageButton) convertView.findViewById( R.id.btn_icon );
            TextView textView = (TextView) convertView.findViewById( R.id.container_remark );

            DisplaySettingIconData iconData = (DisplaySettingIconData) getItem( position );

            // A plain icon (getIsPlainIcon()==1) is never highlighted; otherwise it is highlighted
            // only when getShow()==1.
            boolean highLight;
            if (iconData.getIsPlainIcon() == 1){
                highLight = false;
            }else{
                if (iconData.getShow() == 1){
                    highLight = true;
                }else{
                	highLight = false;
                }
            }
            final int positionIndex = position;
            // The image name gets the suffix "_s" when highlighted: an icon named x with show 1
            // uses x_s, with show 0 it uses x.
            btnIcon.setImageResource( MainApplicationBase.getImageResIdByName(iconData.getIconName() + (highLight ? "_s" : "")));
            btnIcon.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the clicked button, and View.findViewById returns the view itself when
                    // its id matches, so this is the same button.
                    ImageButton btnIcon = (ImageButton) v.findViewById( R.id.btn_icon );
                    DisplaySettingIconData iconData = (DisplaySettingIconData) getItem( positionIndex );
                    boolean highLight;
                    if (iconData.getIsPlainIcon() == 1){
                        highLight = false;
                    }else{
                        // Flips show between 1 and 0; any value other than 1, such as 2, becomes
                        // 1. Plain icons never change.
                        iconData.setShow( iconData.getShow() == 1 ? 0 : 1 );
                        if (iconData.getShow() == 1){
                            highLight = true;
                        }else{
                            highLight = false;
                        }
                    }
                    // Re-resolves the image after the toggle, so a shown icon x switches from x_s
                    // to x.
                    btnIcon.setImageResource( MainApplicationBase.getImageResIdByName(iconData.getIconName() + (highLight ? "_s" : "")));
                }
            });
            textView.setText(iconData.getDiscrptionInfo());

            return convertView;
        }
    }

    /**
     * Outer adapter over displaySettings, with one row per category. onItemClick is registered but
     * does nothing.
     */
    private class DisplaySettingCategoryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater mLayoutInflater;
        public DisplaySettingCategoryListAdapter() {
            // Needs an attached activity. The adapter is built from onCreateView, where the
            // fragment is attached.
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }
        private class ViewHolder {
             TextView text;
             MyLinearLayoutForListView listView;
             ImageView imgLine;

            public ViewHolder(TextView textView, MyLinearLayoutForListView listView, ImageView imgLine){
                this.text     = textView;
                this.listView = listView;
                this.imgLine  = imgLine;
            }
        }

        @Override
        public int getCount() {
            return displaySettings.size();
        }

        @Override
        public Object getItem(int position) {
            return displaySettings.get( position );
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// convertView is ignored and a new row is inflated each time. The ViewHolder is stored
        	// as the tag but never read back.
        	View view = mLayoutInflater.inflate(R.layout.display_setting_list_row, parent, false);

            TextView text = (TextView) view.findViewById( R.id.text_category );
            MyLinearLayoutForListView listView = (MyLinearLayoutForListView)view.findViewById( R.id.list_type );
            ImageView imgLine = (ImageView)view.findViewById( R.id.imgLine );

            ViewHolder holder = new ViewHolder(text ,listView, imgLine);
            view.setTag(holder);

            DisplaySettingCategory productInfo = (DisplaySettingCategory) displaySettings.get( position );
            final String name = productInfo.getDisplayName();
            List<DisplaySettingIconData> iconDatas = productInfo.getIcons();
            holder.text.setText( name );
            
            // Each row gets its own icon adapter over that category's icon list, so icon taps
            // change the category objects in displaySettings.
            DisplaySettingCategoryItemAdapter adapter = new DisplaySettingCategoryItemAdapter(MainApplicationBase.getContext(), iconDatas);
            
            // Only the first row's category label drops its padding.
            if (position == 0){
                holder.text.setPadding(0,0,0,0);
            }
            // Rows alternate backgrounds: positions 1, 3, 5 use the zoom background colour, and 0,
            // 2, 4 use white.
            if (position % 2 == 1){
                view.setBackgroundColor(getResources().getColor(R.color.theme_activity_zoom_bg));
            }else{
                view.setBackgroundColor(getResources().getColor(R.color.theme_white));
            }
            // Hides the divider under the last row. Because rows are never reused, other rows keep
            // their divider visible.
            if (position == getCount() - 1){
                holder.imgLine.setVisibility(View.INVISIBLE);
            }
            // Taps are handled by each icon button's own listener, so this row-level listener is
            // left empty.
            holder.listView.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
                @Override
                public void onItemClicked(View v, Object obj, int position) {
                }
            });

            holder.listView.setAdapter(adapter);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
