/*
 * Holds one icon entry of a display-setting category. bleBit is the bit position that
 * DisplaySettingCategory reads and writes for this icon. show is the 0 or 1 flag that those byte
 * conversions set from a single byte and sum back into it.
 */
package com.lanralio.freebee.util.DisplaySetting;

public class DisplaySettingIconData {
    private String discrptionInfo;
    private int key;
    private String iconName;
    private int isPlainIcon;
    private int bleBit;
    private int show;

    public String getDiscrptionInfo() {
        return discrptionInfo;
    }

    public void setDiscrptionInfo(String discrptionInfo) {
        this.discrptionInfo = discrptionInfo;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getIsPlainIcon() {
        return isPlainIcon;
    }

    public void setIsPlainIcon(int isPlainIcon) {
        this.isPlainIcon = isPlainIcon;
    }

    public int getBleBit() {
        return bleBit;
    }

    public void setBleBit(int bleBit) {
        this.bleBit = bleBit;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }
}
