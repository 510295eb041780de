/*
 * Mutable state for one data exchange: sleep and walk records keyed by string, two connection
 * flags, the exchange kind starting at ExchangeTypeNone, and two indexes.
 */
package com.lanralio.freebee.core.ble;

import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.WalkData;

import java.util.HashMap;

public class BleExchangeDataContainer {

    public HashMap<String, SleepData> sleepData = new HashMap<>();
    public HashMap<String,WalkData> pedoData = new HashMap<>();

    public boolean isConnectingStart = true;
    public boolean isConnectingEnd = false;
    public ExchangeDataType exchageType= ExchangeDataType.ExchangeTypeNone;
    public int pedoDataIndex;
    public int sleepDataIndex;

    public BleExchangeDataContainer(){
        // Both indexes start at -1 rather than the int default 0, so index 0 stays distinct from
        // an index never assigned.
        this.pedoDataIndex = -1;
        this.sleepDataIndex =-1;
    }
}
