/*
 * Adapts the navigation drawer's fixed menu to a ListView. The constructor fills a static Guava
 * table keyed by row position, with an img column and a text column holding drawable and string
 * resource ids. getCount is the number of rows, and getView binds a row's icon and label into a
 * recycled or newly inflated item view through a ViewHolder tag. On-screen order follows the
 * PositionId values, not the order of the puts.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralio.freebee.R;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

public class DrawerMenuAdapter extends BaseAdapter
{
    private static final String ITEM_COLUMN_IMG_KEY = "img";
    private static final String ITEM_COLUMN_TEXT_KEY = "text";
    /**
     * Static, so all adapters share it. Each constructor puts the same cells again, which
     * overwrites rather than adds, so the row count stays at ten.
     */
    private static final Table<Integer, String, Integer> mItemData = HashBasedTable.create();
    private LayoutInflater mInflater;
    Context mContext;

    public DrawerMenuAdapter(Context context)
    {
        this.mContext = context;
        this.mInflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // initial the local item list
        mItemData.put(PositionId.MAIN_BOARD, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_mainboard);
        mItemData.put(PositionId.MAIN_BOARD, ITEM_COLUMN_TEXT_KEY, R.string.main_board);

        mItemData.put(PositionId.SWIM_LEADERSHIP_BOARD, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_swimleadershipboard);
        mItemData.put(PositionId.SWIM_LEADERSHIP_BOARD, ITEM_COLUMN_TEXT_KEY, R.string.listmenu_swim);

        mItemData.put(PositionId.ACTIVITY_GOAL, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_activitygoal);
        mItemData.put(PositionId.ACTIVITY_GOAL, ITEM_COLUMN_TEXT_KEY, R.string.listmenu_activity_goal);

        mItemData.put(PositionId.SET_POOL_LENGTH, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_setpoollength);
        mItemData.put(PositionId.SET_POOL_LENGTH, ITEM_COLUMN_TEXT_KEY, R.string.listmenu_set_pool_length);

        mItemData.put(PositionId.DISPLAY_SETTING, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_displaysetting);
        mItemData.put(PositionId.DISPLAY_SETTING, ITEM_COLUMN_TEXT_KEY, R.string.listmenu_display_setting);

        mItemData.put(PositionId.ALARM, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_alarm);
        mItemData.put(PositionId.ALARM, ITEM_COLUMN_TEXT_KEY, R.string.listmenu_alarm);

        // EVENT is put after ALARM, but its position 5 is lower than ALARM's 6, so Event appears
        // above Alarm.
        mItemData.put(PositionId.EVENT, ITEM_COLUMN_IMG_KEY, R.drawable.menubar_icon3);
        mItemData.put(PositionId.EVENT, ITEM_COLUMN_TEXT_KEY, R.string.event);

        mItemData.put(PositionId.ACCOUNT, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_account);
        mItemData.put(PositionId.ACCOUNT, ITEM_COLUMN_TEXT_KEY, R.string.listmenu_account);

        mItemData.put(PositionId.APP_TOUR, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_apptour);
        mItemData.put(PositionId.APP_TOUR, ITEM_COLUMN_TEXT_KEY, R.string.listmenu_apptour);

        mItemData.put(PositionId.LOG_OUT, ITEM_COLUMN_IMG_KEY, R.drawable.leftbar_logout);
        mItemData.put(PositionId.LOG_OUT, ITEM_COLUMN_TEXT_KEY, R.string.listmenu_logout);
    }

    @Override
    public int getCount()
    {
        // Ten rows, positions 0 to 9, are filled, so every position the list asks for has both
        // cells. ABOUT_US, SHOP_FREEBEE and SMART_CALIBRATE get no row and so never show.
        return mItemData.rowKeySet().size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the row as a map from column key to resource id; for example, position 0 maps
        // img to leftbar_mainboard and text to main_board.
        return mItemData.row(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View returnView = convertView;
        // A convertView carrying a ViewHolder tag is reused, which skips inflation and
        // findViewById; a null or untagged one leads to a fresh inflate.
        if (returnView != null && returnView.getTag() != null) {
            ViewHolder holder = (ViewHolder)returnView.getTag();
            holder.imgView.setImageResource(mItemData.get(position, ITEM_COLUMN_IMG_KEY));
            // The Integer from the table unboxes to int, which selects TextView.setText(int), and
            // that call looks the id up as a string resource.
            holder.textView.setText(mItemData.get(position, ITEM_COLUMN_TEXT_KEY));
        } else {
            // attachToRoot is false because the ListView attaches the returned row itself; parent
            // is still passed so the layout's params apply.
            returnView = mInflater.inflate(R.layout.layout_item_drawer_menu, parent,false);
            ImageView imgView = (ImageView)returnView.findViewById(R.id.img_drawer_item_icon);
            TextView textView = (TextView)returnView.findViewById(R.id.text_drawer_item_text);
            imgView.setImageResource(mItemData.get(position, ITEM_COLUMN_IMG_KEY));
            textView.setText(mItemData.get(position, ITEM_COLUMN_TEXT_KEY));
            ViewHolder holder = new ViewHolder(imgView, textView);
            returnView.setTag(holder);
        }
        return returnView;
    }

    private class ViewHolder {
        public ImageView imgView;
        public TextView textView;
        public ViewHolder(ImageView imgView, TextView textView) {
            this.imgView = imgView;
            this.textView = textView;
        }
    }

    // list item positions of the drawer menu
    public final static class PositionId
    {
        public final static int MAIN_BOARD = 0;
        public final static int SWIM_LEADERSHIP_BOARD = 1;
        public final static int ACTIVITY_GOAL = 2;
        public final static int SET_POOL_LENGTH = 3;
        public final static int DISPLAY_SETTING = 4;
        public final static int EVENT = 5;
        public final static int ALARM = 6;
        public final static int ACCOUNT = 7;
        public final static int APP_TOUR = 8;
        public final static int LOG_OUT = 9;
        public final static int ABOUT_US = 10;
        public final static int SHOP_FREEBEE = 12;
        public final static int SMART_CALIBRATE = 13;
    }
}
