package com.lanralio.freebee.util.DisplaySetting;

import java.util.List;

public class DisplaySettingCategory {
    // type : get by DisplaySettingType
    private int type;

    private String displayName;

    private List<DisplaySettingIconData> icons;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<DisplaySettingIconData> getIcons() {
        return icons;
    }

    public void setIcons(List<DisplaySettingIconData> icons) {
        this.icons = icons;
    }

    /**
     * Bit n of value sets show on the icon whose bleBit is n. For example, 5 is "101" after
     * reversing, so bits 0 and 2 get show 1 and bit 1 gets 0. Icons whose bleBit is at or beyond
     * the string length keep their previous show value.
     */
    public void setSettingByteValue(byte value) {
        // convert byte value to binary string, then reverse string
        String byteStr = new StringBuffer(Integer.toBinaryString(value)).reverse().toString();
        for (DisplaySettingIconData data : icons) {
            if (data.getBleBit() < byteStr.length()) {
                if (byteStr.charAt(data.getBleBit()) == '1') {
                    data.setShow(1);
                } else {
                    data.setShow(0);
                }
            }
        }
    }

    /**
     * Adds 2^bleBit for each shown icon, so icons on bits 0 and 2 give 5. The compound assignment
     * narrows the double sum back to a byte.
     */
    public byte getSettingByteValue() {
        byte sum = 0;
        for (DisplaySettingIconData data : icons) {
            sum += Math.pow(2, data.getBleBit()) * data.getShow();
        }
        return sum;
    }
}
