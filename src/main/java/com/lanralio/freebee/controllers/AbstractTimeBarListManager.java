/*
 * Base for managers that own one lazily built root view and a sticky-header list adapter.
 * getRootView calls the subclass's inflateRootView only while no view is cached. On every call it
 * also registers the manager with the default EventBus unless it is already registered, so
 * subclasses receive Message events in onEvent from the first view request onward. removeRootView
 * drops only the cached view; the registration stays, and the next getRootView inflates a fresh
 * view.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralio.freebee.views.IPagerViewInteraction;
import com.lanralio.freebee.views.IPagerViewSelectedListener;
import com.lanralio.freebee.views.ListValueBarView;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import de.greenrobot.event.EventBus;

import org.joda.time.MutableDateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 抽象出与activity list相关的业务
 */
public abstract class AbstractTimeBarListManager implements IPagerViewSelectedListener
{
    protected Context mContext;
    protected View mRootView = null;
    /**
     * Starts at construction time; because it is a MutableDateTime, subclasses can shift it in
     * place.
     */
    protected MutableDateTime mCommonDateTime = MutableDateTime.now();
    protected IPagerViewInteraction<Integer, String> mTabTextCallback;

    public AbstractTimeBarListManager(Context context)
    {
        this.mContext = context;
    }

    public void setTabTextCallback(IPagerViewInteraction<Integer, String> clientCallback)
    {
        mTabTextCallback = clientCallback;
    }

    public View getRootView(ViewGroup parent)
    {
        if (null == mRootView)
        {
            mRootView = inflateRootView(parent);
        }

        // register for event bus messages if not yet registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mRootView;
    }

    public void removeRootView() {
        mRootView = null;
    }

    protected abstract View inflateRootView(ViewGroup container);

    // event bus callback
    @SuppressWarnings("unused")
    public abstract void onEvent(Message ev);

    public static abstract class ListAdapter extends BaseAdapter implements StickyListHeadersAdapter
    {
        /**
         * Guava's MD5 function is stateless, so subclasses can reuse this one instance across
         * calls.
         */
        protected final HashFunction mHeadHasher = Hashing.md5();
        protected LayoutInflater mInflater;
        protected Context mContext;

        public ListAdapter(Context context)
        {
            this.mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public abstract int getCount();

        @Override
        public abstract long getHeaderId(int position);

        @Override
        public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

        @Override
        public abstract Object getItem(int position);

        @Override
        public abstract long getItemId(int position);

        @Override
        public abstract View getView(int position, View convertView, ViewGroup parent);
    }

    public static final class HeaderViewHolder
    {
        public TextView TextTime;
        /**
         * Package-private, unlike TextTime, so only code in this package can set it.
         */
        int position;
    }

    public static final class NormalListItemViewHolder
    {
        public ImageView ImgStar;
        public TextView TextTime;
        public TextView TextValue;
        public ListValueBarView BarValue;

    }

}
