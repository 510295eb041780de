/*
 * Contract to get or send a Message by index and to report an item click with its index and a
 * date.
 */
package com.lanralio.freebee.fragments;

import android.os.Message;

import java.util.Date;

public interface IFragmentInteraction {
    public Message get(int index);
    public void send(int index, Message msg);
    public void onClickListener(Object item, int index, Date now);
}
