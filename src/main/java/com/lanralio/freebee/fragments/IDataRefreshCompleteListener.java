/*
 * Callback with a single method that signals a refresh has finished.
 */
package com.lanralio.freebee.fragments;

public interface IDataRefreshCompleteListener {
    public void refreshComplete();
}
