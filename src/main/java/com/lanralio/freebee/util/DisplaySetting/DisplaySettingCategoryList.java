/*
 * Finds a display-setting category by type. The list adds one lookup that scans for the first
 * entry whose int type equals the enum's value, and gives null when none matches.
 */
package com.lanralio.freebee.util.DisplaySetting;

import com.lanralio.freebee.Common;

import java.util.ArrayList;

public class DisplaySettingCategoryList extends ArrayList<DisplaySettingCategory> {

    public DisplaySettingCategory getByType(Common.DisplaySettingType type) {
        DisplaySettingCategory ret = null;
        for (DisplaySettingCategory category : this) {
            if (category.getType() == type.intValue()) {
                ret = category;
                break;
            }
        }
        return ret;
    }

}
