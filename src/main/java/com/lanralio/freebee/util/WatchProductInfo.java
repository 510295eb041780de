package com.lanralio.freebee.util;

/** A watch product: its key ("pollux", "reflex", ...), display name, and whether it is the demo */
public class WatchProductInfo {
    private String key;
    private String name;
    private boolean demo;

    public WatchProductInfo(String key, String name) {
        this(key, name, false);
    }

    public WatchProductInfo(String key, String name, boolean demo) {
        this.key = key;
        this.name = name;
        this.demo = demo;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isDemo() {
        return demo;
    }
}
