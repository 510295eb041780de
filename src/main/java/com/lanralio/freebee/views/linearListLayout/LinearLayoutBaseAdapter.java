package com.lanralio.freebee.views.linearListLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters a MyLinearLayoutForListView shows: a list of items and a view for each.
 * Subclasses build the view in getView(position, parent).
 */
public abstract class LinearLayoutBaseAdapter implements MyLinearLayoutInterface {
    private Context context;
    private List<? extends Object> list;

    public LinearLayoutBaseAdapter() {
        this.list = new ArrayList<Object>();
    }

    public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
        this.context = context;
        this.list = list;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The view of the item at position, with no parent to take layout parameters from.
     */
    @Override
    public View getView(int position) {
        return getView(position, null);
    }

    /**
     * The view of the item at position; parent is the layout it will be added to.
     */
    public abstract View getView(int position, ViewGroup parent);
}
