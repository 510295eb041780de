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
     * Bit n of value sets show on the icon whose bleBit is n. For example, 5 gives show 1 to bits
     * 0 and 2 and show 0 to bits 1 and 3 to 7.
     */
    public void setSettingByteValue(byte value) {
        // convert byte value to binary string (bit 8 set, so bits 0-7 are all there), then reverse string
        String byteStr = new StringBuffer(Integer.toBinaryString(value & 0xff | 0x100)).reverse().toString();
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
