/*
 * Adapter-like contract giving an item count, each position's item and its View.
 */
package com.lanralio.freebee.views.linearListLayout;

import android.view.View;

public interface MyLinearLayoutInterface {
    public View getView(final int position);
    public int getCount();
    public Object getItem(int position);
}
