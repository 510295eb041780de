/*
 * Maps two service kinds to the int codes 1 and 2 and back again.
 */
package com.lanralio.freebee.core.ble;

public enum BleSvcType {
    BleSvcDataPedometer(1),
    BleSvcDataHeartRate(2);

    private int code;
    private BleSvcType(int nCode) {
        this.code = nCode;
    }
    public int getValue() {
        return this.code;
    }
    @Override
    public String toString() {
        // Prints the code, not the constant name, so BleSvcDataHeartRate shows as "2".
        return String.valueOf(this.code);
    }
    /**
     * Overloads the built-in valueOf(String) with an int lookup. Any code other than 1 or 2
     * returns null, so callers must check the result.
     */
    public static BleSvcType valueOf(int nValue){
        BleSvcType ret = null;
        switch (nValue){
            case 1 :
                ret = BleSvcDataPedometer;
                break;
            case 2 :
                ret = BleSvcDataHeartRate;
                break;
        }
        return ret;
    }

    public int value() {
        return this.code;
    }
}
