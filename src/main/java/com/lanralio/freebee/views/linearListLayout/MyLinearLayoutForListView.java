package com.lanralio.freebee.views.linearListLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows one view per adapter item, in order, like a ListView that does not
 * scroll. A tap on an item's view calls the OnItemClickListener with that view, its item and its
 * position.
 */
public class MyLinearLayoutForListView extends LinearLayout {
    private LinearLayoutBaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(View v, Object obj, int position);
    }

    public MyLinearLayoutForListView(Context context) {
        super(context);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the shown views with one view for each of the adapter's items.
     */
    public void setAdapter(LinearLayoutBaseAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(i, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(v, MyLinearLayoutForListView.this.adapter.getItem(position), position);
                    }
                }
            });
            addView(view);
        }
    }

    public LinearLayoutBaseAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
