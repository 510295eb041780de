/*
 * Pairs each message header constant with its int code and maps a code back to its constant.
 * Requests mostly carry codes with the high bit set, 0x82 to 0x91, while responses sit at 0x02 to
 * 0x11. The setting request 0x01 and the alert request 0x20 are the low-valued requests.
 */
package com.lanralio.freebee.core.ble;

public enum DataHeaderType {
    DATA_HEADER_PEDO_SETTING_RQ (1),
    DATA_HEADER_PEDO_SETTING_TARGET_RS(2),

    DATA_HEADER_PEDO_CURRENT_DATA_RQ (0x82),
    DATA_HEADER_PEDO_CURRENT_DATA_RS(3),

    DATA_HEADER_PEDO_DATA_1_RQ(0x83),
    DATA_HEADER_PEDO_DATA_1_RS(4),

    DATA_HEADER_PEDO_DATA_7_RQ(0x89),
    DATA_HEADER_PEDO_DATA_7_RS(0x0A),

    DATA_HEADER_SLEEP_DATA_1_RQ(0x8A),//发送睡眠
    DATA_HEADER_SLEEP_DATA_1_RS(0x0B),//返回的睡眠数据

    DATA_HEADER_SLEEP_DATA_7_RQ(0x8F),
    DATA_HEADER_SLEEP_DATA_7_RS(0x11),

    DATA_HEADER_END_CONNECT_RQ(0x91),

    DATA_HEADER_SEND_ALERT_RQ(0x20);




    private int code;
    private DataHeaderType(int nCode) {
        this.code = nCode;
    }
    public int getValue() {
        return this.code;
    }
    @Override
    public String toString() {
        // Gives the decimal code, so DATA_HEADER_PEDO_CURRENT_DATA_RQ prints "130", not "0x82".
        return String.valueOf(this.code);
    }
    /**
     * The codes are all distinct, so at most one case matches; e.g. valueOf(0x8A), which is 138,
     * gives DATA_HEADER_SLEEP_DATA_1_RQ. Thirteen codes have cases, and any other int, 0x20
     * included, returns null.
     */
    public static DataHeaderType valueOf(int nValue){
        DataHeaderType ret = null;
        switch (nValue){
            case 0x82 :
                ret = DATA_HEADER_PEDO_CURRENT_DATA_RQ;
                break;
            case 0x83 :
                ret = DATA_HEADER_PEDO_DATA_1_RQ;
                break;
            case 0x89 :
                ret = DATA_HEADER_PEDO_DATA_7_RQ;
                break;
            case 0x8A:
                ret = DATA_HEADER_SLEEP_DATA_1_RQ;
                break;

            case 0x8F :
                ret = DATA_HEADER_SLEEP_DATA_7_RQ;
                break;
            case 0x91:
                ret = DATA_HEADER_END_CONNECT_RQ;
                break;
            case 0x01 :
                ret = DATA_HEADER_PEDO_SETTING_RQ;
                break;
            case 0x02 :
                ret = DATA_HEADER_PEDO_SETTING_TARGET_RS;
                break;
            case 0x03 :
                ret = DATA_HEADER_PEDO_CURRENT_DATA_RS;
                break;
            case 0x04:
                ret = DATA_HEADER_PEDO_DATA_1_RS;
                break;
            case 0x0A :
                ret = DATA_HEADER_PEDO_DATA_7_RS;
                break;
            case 0x0B:
                ret = DATA_HEADER_SLEEP_DATA_1_RS;
                break;
            case 0x11 :
                ret = DATA_HEADER_SLEEP_DATA_7_RS;
                break;
        }
        return ret;
    }

    public int value() {
        return this.code;
    }
}
