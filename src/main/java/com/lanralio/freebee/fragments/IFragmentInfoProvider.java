/*
 * Lets a fragment give its host a map of display information keyed by the negative constants
 * below; EventWalkFragment fills only the title key.
 */
package com.lanralio.freebee.fragments;

import java.util.HashMap;

public interface IFragmentInfoProvider {
    final int INFO_TITLE_TEXT = -1;
    final int INFO_POPUP_TOOL_BAR_COLOR = -2;
    final int INFO_EXPAND_BUTTON_TEXT = -3;
    final int INFO_POPUP_TITLE_TEXT = -4;
    final int INFO_POPUP_TITLE_COLOR = -5;
    final int INFO_EXPAND_BUTTON_COLOR = -6;
    final int OBJ_POPUP_FRAGMENT = -7;
    final int INFO_CURRENT_DATE = -8;

    public HashMap<Integer,Object> onAttachGetInfo();
}
