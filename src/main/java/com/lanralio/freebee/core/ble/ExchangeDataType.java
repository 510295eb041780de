/*
 * Names the kind of data an exchange handles; BleExchangeDataContainer starts at ExchangeTypeNone.
 */
package com.lanralio.freebee.core.ble;

public enum ExchangeDataType {
    ExchangeTypeNone,
    ExchangeTypePedoData,
    ExchangeTypeSleepData,
    ExchangeTypeCurrentData
}
