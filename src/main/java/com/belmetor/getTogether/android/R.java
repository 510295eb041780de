package com.belmetor.getTogether.android;

public final class R {
    public static final class string {
        public static final int No=0x7f0601a2;
        public static final int OK=0x7f0601a3;
        public static final int Yes=0x7f0601a4;
        public static final int app_name=0x7f060039;
    }
}
