/*
 * Callback that reloads a component from a map of integer-keyed info.
 */
package com.lanralio.freebee.fragments;

import java.util.Map;

public interface IFragmentReloadHandle {
    public void reload(Map<Integer, Object> info);
}
