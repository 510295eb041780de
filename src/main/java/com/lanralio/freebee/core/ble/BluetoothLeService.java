package com.lanralio.freebee.core.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE helpers for the legacy scan API, which hands over the raw advertisement bytes.
 */
public class BluetoothLeService {
    /** Low half of the Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    /**
     * Service UUIDs listed in an advertisement (AD types 0x02-0x07: complete or incomplete lists of
     * 16, 32 or 128-bit UUIDs, little-endian). 16 and 32-bit ones are expanded on the base UUID.
     * An advertisement without such a list gives an empty list.
     */
    public static List<UUID> parseUUIDs(final byte[] scanRecord) {
        List<UUID> uuids = new ArrayList<>();
        int i = 0;
        while (i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0)
                break;
            int type = scanRecord[i + 1] & 0xff;
            int end = Math.min(i + 1 + length, scanRecord.length);
            int size = (type == 0x02 || type == 0x03) ? 2 : (type == 0x04 || type == 0x05) ? 4 : (type == 0x06 || type == 0x07) ? 16 : 0;
            for (int p = i + 2; size > 0 && p + size <= end; p += size) {
                if (size == 16) {
                    ByteBuffer buffer = ByteBuffer.wrap(scanRecord, p, 16).order(ByteOrder.LITTLE_ENDIAN);
                    long lsb = buffer.getLong();
                    long msb = buffer.getLong();
                    uuids.add(new UUID(msb, lsb));
                } else {
                    long value = 0;
                    for (int k = size - 1; k >= 0; k--)
                        value = (value << 8) | (scanRecord[p + k] & 0xff);
                    uuids.add(new UUID((value << 32) | 0x1000L, BASE_UUID_LSB));
                }
            }
            i += length + 1;
        }
        return uuids;
    }
}
