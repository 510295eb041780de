/*
 * Builds byte command frames for a Bluetooth device, checks and trims the frames it answers with,
 * supplies the service and characteristic UUIDs used to reach it, and compares firmware version
 * strings. encodeCommand turns an integer command id and a params array into an opcode, a length
 * byte, a payload and, for many commands, a mod-256 checksum. It then appends the terminator 0x5a
 * and wraps the bytes in a CommandEntity. isResponseDataValid, preprocessData and dataFilter each
 * take the same command id to decide how a reply is checked, cleared of 0xff bytes or stripped of
 * its first and last byte. encodeCommand and isResponseDataValid both read the current account's
 * product type on every call, so their result for some ids follows the active account. The static
 * helpers normalize firmware names and compare their version parts.
 */
package com.lanralio.freebee.bluetooth;

import android.util.Log;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.util.ExchangeLogHelper;
import com.belmetor.getTogether.utility.DateHelper;
import com.belmetor.getTogether.utility.NumberHelper;
import com.belmetor.getTogether.utility.StringHelper;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds no instance state besides static constants, so one instance can encode and validate for
 * any number of calls; its results depend on the command id, the params, the account's product
 * type and the default time zone.
 */
public class FreebeeMETAHelper extends IProductHelper {
    /**
     * Row key of the UUID table; getUUIDTable stores every entry in this single row, so lookups
     * must use 0 as the row.
     */
    private static final  int DEFAULT_CHARACTER_INDEX = 0;
    /**
     * Fully qualified class name, used as the tag for both the exchange log and Android logcat
     * messages.
     */
    private static  final String TAG = FreebeeMETAHelper.class.getName();

    public FreebeeMETAHelper(){

    }

    @Override
    public String getName() {
        return "pollux";
    }

    @Override
    public Table<Integer, AttributeTableColumn, UUID> getUUIDTable() {
        // Builds a fresh HashBasedTable on each call, so a caller that edits the returned table
        // does not affect later calls; columns name the role of each UUID.
        Table<Integer, AttributeTableColumn, UUID> table = HashBasedTable.create();
        table.put(DEFAULT_CHARACTER_INDEX,AttributeTableColumn.SERVICE, UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
        // Each role has a plain column and an _R column; the _R entries form a second, complete
        // set of service, write and notify UUIDs, so a caller picks a set by column.
        table.put(DEFAULT_CHARACTER_INDEX,AttributeTableColumn.SERVICE_R, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        table.put(DEFAULT_CHARACTER_INDEX,AttributeTableColumn.CHARACTER_WRITE, UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
        table.put(DEFAULT_CHARACTER_INDEX,AttributeTableColumn.CHARACTER_WRITE_R, UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
        table.put(DEFAULT_CHARACTER_INDEX,AttributeTableColumn.CHARACTER_NOTIFY, UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"));
        table.put(DEFAULT_CHARACTER_INDEX,AttributeTableColumn.CHARACTER_NOTIFY_R, UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
        // The DFU service UUID is built from its most and least significant 64-bit halves instead
        // of from a string.
        table.put(DEFAULT_CHARACTER_INDEX,AttributeTableColumn.SERVICE_DFU, new UUID(23296205844446L, 1523193452336828707L));
        return table;
    }

    /**
     * Returns null for any id not listed in the switch. Most frames are opcode, length byte,
     * payload, optional checksum, then the 0x5a terminator added after the switch. params must be
     * the Long[] or Integer[] each case casts it to, or the cast throws ClassCastException. Only
     * some cases check params.length and throw IllegalArgumentException on an empty array; cases
     * that read params[0] without that check fail with ArrayIndexOutOfBoundsException instead.
     */
    @Override
    public CommandEntity encodeCommand(int commandId, Object[] params) throws IllegalArgumentException {
        ByteBuffer buffer = null;
        CommandEntity commandEntity = null;
        // Date fields below come from this Calendar, so they are in the JVM's default time zone;
        // MONTH is zero-based, hence the +1 wherever a month is written.
        Calendar calendar = Calendar.getInstance();
        final String productType = Common.CurrentAccount.getProductType();
        // Read on each call; only the history query for id 194 depends on it, choosing opcode 0xc2
        // for the scope and reflex product types and 0xc1 for all others.
        final boolean isSupportNewCommand = "scope".equals(productType) || "reflex".equals(productType);

        switch (commandId) {
            // Fixed frame with a hard-coded checksum: 0x66 + 0x04 + 0xd0 + 0x2d = 102 + 4 + 208 +
            // 45 = 359, and 359 mod 256 = 103 = 0x67. The 6-byte buffer then takes the 0x5a
            // terminator in its last slot.
            case -288:
                buffer = ByteBuffer.allocate(6);
                buffer.put((byte) 0x66);
                buffer.put((byte) 0x04);
                buffer.put((byte) 0xd0);
                buffer.put((byte) 0x2d);
                // precomputed check sum of the bytes above
                buffer.put((byte) 0x67);
                ExchangeLogHelper.i(TAG, String.format("取消手环定位"));
                break;
            // Same frame as id -288 except the third byte is 0xd1, which raises the sum to 360 and
            // the checksum to 0x68.
            case -144:
                buffer = ByteBuffer.allocate(6);
                buffer.put((byte) 0x66);
                buffer.put((byte) 0x04);
                buffer.put((byte) 0xd1);
                buffer.put((byte) 0x2d);
                // precomputed check sum of the bytes above
                buffer.put((byte) 0x68);
                ExchangeLogHelper.i(TAG, String.format("启动手环定位"));
                break;
            // Writes eight bytes here and the terminator after the switch, so 9 of the 11
            // allocated bytes are used; array() returns the whole backing array, so the frame ends
            // with two zero bytes after 0x5a. Shares opcode 0x6a and layout with id 106, differing
            // only in the third byte, 0x00 here and 0x01 there.
            case -36:
                if (params.length < 1) {
                    throw new IllegalArgumentException("BT_CMD_EVENT_SET Required 1 parameters");
                }
                buffer = ByteBuffer.allocate(11);
                buffer.put((byte) 0x6a);
                buffer.put((byte) 0x07);
                buffer.put((byte) 0x00);
                // Only the first Long is used, as epoch milliseconds; a params array that is not a
                // Long[] at runtime fails this cast.
                calendar.setTimeInMillis(ArrayUtils.toPrimitive((Long[]) params)[0]);
                buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
                buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
                buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
                buffer.put((byte) calendar.get(Calendar.MINUTE));
                // _getCheckSumBitForRequest sums the whole backing array, which still holds zeros
                // past the bytes written, so the result is the sum of the bytes put so far mod
                // 256; it must come after the last payload byte and before the terminator.
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("取消设置事件:%s", DateHelper.format(calendar.getTime(), DateHelper.DateFormatType.yyyyMMdddHHmm)));
                break;
            // Query frame of 3 bytes: opcode, length 0x01, and the terminator that fills the last
            // slot; no payload and no checksum.
            case 66:
                buffer = ByteBuffer.allocate(3);
                buffer.put((byte) 0x42);
                buffer.put((byte) 0x01);
                ExchangeLogHelper.i(TAG, String.format("获取电量信息"));
                break;
            // Same 3-byte query shape as id 66 for opcode 0x49; nothing is logged for it.
            case 73:
                buffer = ByteBuffer.allocate(3);
                buffer.put((byte) 0x49);
                buffer.put((byte) 0x01);
                break;
            case 75:
                buffer = ByteBuffer.allocate(3);
                buffer.put((byte) 0x4b);
                buffer.put((byte) 0x01);
                ExchangeLogHelper.i(TAG, String.format("获取睡眠最新索引位置,即下一个存放位置"));
                break;
            // 4-byte frame: opcode, length 0x02, one zero payload byte, terminator.
            case 78:
                buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 0x4e);
                buffer.put((byte) 0x02);
                buffer.put((byte) 0x00);
                ExchangeLogHelper.i(TAG, String.format("获取事件设置"));
                break;
            case 160:
                if (params.length < 1)
                    throw new IllegalArgumentException("BT_CMD_SET_TIME Required 1 parameters");
                // 9-byte frame with no length byte and no checksum: opcode, year as two bytes,
                // month, day, hour, minute, second, then the terminator.
                buffer = ByteBuffer.allocate(9);
                int year;
                byte UH, UL;
                buffer.put((byte) 0xa0);
                calendar.setTimeInMillis(ArrayUtils.toPrimitive((Long[]) params)[0]);
                // Splits the year into a high and low byte: for 2024, 2024 / 256 = 7 and 2024 %
                // 256 = 232 (0xe8), since 7 × 256 = 1792 and 2024 − 1792 = 232.
                UH = (byte) ((year = calendar.get(Calendar.YEAR)) / 256);
                UL = (byte) (year % 256);
                buffer.put(UH);
                buffer.put(UL);
                buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
                buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
                buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
                buffer.put((byte) calendar.get(Calendar.MINUTE));
                buffer.put((byte) calendar.get(Calendar.SECOND));
                ExchangeLogHelper.i(TAG, String.format("设置手环时间:%s", DateHelper.formatTime(calendar.getTime())));
                break;
            // The first Long is written as the mode byte unchanged; the log reads 1 as 12-hour and
            // any other value as 24-hour, but the frame carries whatever value was passed.
            case 161:
                if (params.length < 1)
                    throw new IllegalArgumentException("BT_CMD_SET_TIME_MODE Required 1 parameters");

                buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 0xa1);
                buffer.put((byte) 2);
                long[] tempArray = ArrayUtils.toPrimitive((Long[]) params);
                int hourMode = (int) (tempArray[0]);
                buffer.put((byte) hourMode);
                ExchangeLogHelper.i(TAG, String.format("手环时间模式:%s", tempArray[0] == 1 ? "12小時制" : "24小時制"));
                break;
            case 192:
                if (params.length < 1)
                    throw new IllegalArgumentException("BT_CMD_GET_HISTORY_C0 Required 1 parameters");
                // 6-byte frame without checksum: opcode 0xc0, length 4, then month, day and hour
                // of the given time; minutes are not sent.
                buffer = ByteBuffer.allocate(6);
                buffer.put((byte) 0xc0);
                buffer.put((byte) 4);
                calendar.setTimeInMillis(ArrayUtils.toPrimitive((Long[]) params)[0]);
                buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
                buffer.put((byte) (calendar.get(Calendar.DAY_OF_MONTH)));
                buffer.put((byte) (calendar.get(Calendar.HOUR_OF_DAY)));
                ExchangeLogHelper.i(TAG, String.format("BT手環历史计步睡眠数据指定小时記憶資料庫查詢:%s", DateHelper.format(calendar.getTime(), DateHelper.DateFormatType.yyyyMMdddHHmm)));
                break;
            // Same layout as id 192, but the opcode is 0xc2 or 0xc1 depending on the product type
            // read at the top of the method.
            case 194: {
                if (params.length < 1)
                    throw new IllegalArgumentException("BT_CMD_GET_HISTORY_C1 Required 1 parameters");

                buffer = ByteBuffer.allocate(6);
                if (isSupportNewCommand) {
                    buffer.put((byte) 0xc2);
                } else {
                    buffer.put((byte) 0xc1);
                }
                buffer.put((byte) 4);
                calendar.setTimeInMillis(ArrayUtils.toPrimitive((Long[]) params)[0]);
                buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
                buffer.put((byte) (calendar.get(Calendar.DAY_OF_MONTH)));
                buffer.put((byte) (calendar.get(Calendar.HOUR_OF_DAY)));
                ExchangeLogHelper.i(TAG, String.format("BT手環睡眠記憶指定小时資料庫查詢：%s", DateHelper.format(calendar.getTime(), DateHelper.DateFormatType.yyyyMMdddHHmm)));
            }
            break;
            case 208:
                if (params.length < 1)
                    throw new IllegalArgumentException("BT_CMD_GET_HISTORY_D0 Required 1 parameters");
                // 5-byte frame without checksum: opcode 0xd0, length 2, then only month and day;
                // the hour and minute of the passed time are ignored.
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0xd0);
                buffer.put((byte) 2);
                final Long day0 = ArrayUtils.toPrimitive((Long[])params)[0];
                calendar.setTimeInMillis(day0);
                buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
                buffer.put((byte) (calendar.get(Calendar.DAY_OF_MONTH)));
                ExchangeLogHelper.i(TAG, String.format("计步指定日期历史纪录%d月%d日", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                break;
            // Pattern shared by ids 76, 81, 82, 84, 85, 87 and 88: one Integer index written as a
            // single byte, so only its low 8 bits are sent (256 becomes 0), followed by the
            // checksum.
            case 76:
                if (params.length < 1) {
                    throw new IllegalArgumentException("BT_CMD_GET_SLEEP_INTERVAL_DATA Required 1 parameters");
                }
                final Integer[] params3 = (Integer[]) params;
                final int intervalIndex = ArrayUtils.toPrimitive(params3)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0x4c);
                buffer.put((byte) 0x03);
                buffer.put((byte) intervalIndex);
                // For index 5 the checksum is 0x4c + 0x03 + 0x05 = 76 + 3 + 5 = 84 = 0x54.
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("获取睡眠索引位置%d的数据", intervalIndex));
                break;
            // Same 3-byte query shape as id 66, for opcode 0x50; ids 75, 83 and 86 use it too.
            case 80:
                buffer = ByteBuffer.allocate(3);
                buffer.put((byte) 0x50);
                buffer.put((byte) 0x01);
                ExchangeLogHelper.i(TAG, String.format("获取跑步最新索引位置,即下一个存放位置"));
                break;
            // Unlike the date-based history cases, these index lookups cast params to Integer[],
            // so callers must pass Integer values here, not Long.
            case 81:
                if (params.length < 1) {
                    throw new IllegalArgumentException("BT_CMD_GET_RUN_INTERVAL Required 1 parameters");
                }
                final Integer[] paramsRun1 = (Integer[]) params;
                final int intervalRun1 = ArrayUtils.toPrimitive(paramsRun1)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0x51);
                buffer.put((byte) 0x03);
                buffer.put((byte) intervalRun1);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("获取索引位置%d跑步时间段", intervalRun1));
                break;
            case 82:
                if (params.length < 1) {
                    throw new IllegalArgumentException("BT_CMD_GET_RUN_INTERVAL_DATA Required 1 parameters");
                }
                final Integer[] paramsRun2 = (Integer[]) params;
                final int intervalRun2 = ArrayUtils.toPrimitive(paramsRun2)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0x52);
                buffer.put((byte) 0x03);
                buffer.put((byte) intervalRun2);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("获取索引位置%d跑步时间段的跑步数据",intervalRun2));
                break;
            // Swim queries come in two groups with the same shapes: 83 with 84 and 85, and 86 with
            // 87 and 88, each an index query followed by per-index lookups built like id 76.
            case 83:
                buffer = ByteBuffer.allocate(3);
                buffer.put((byte) 0x53);
                buffer.put((byte) 0x01);
                ExchangeLogHelper.i(TAG, String.format("获取游泳事件最新索引位置,即下一个存放位置"));
                break;
            case 84:
                if (params.length < 1) {
                    throw new IllegalArgumentException("BT_CMD_GET_SWIM_INTERVAL Required 1 parameters");
                }
                final Integer[] paramsSwim1 = (Integer[]) params;
                final int intervalSwim1 = ArrayUtils.toPrimitive(paramsSwim1)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0x54);
                buffer.put((byte) 0x03);
                buffer.put((byte) intervalSwim1);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("获取游泳事件位置%d游泳时间段",intervalSwim1));
                break;
            case 85:
                if (params.length < 1) {
                    throw new IllegalArgumentException("BT_CMD_GET_SWIM_INTERVAL_DATA Required 1 parameters");
                }
                final Integer[] paramsSwim2 = (Integer[]) params;
                final int intervalSwim2 = ArrayUtils.toPrimitive(paramsSwim2)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0x55);
                buffer.put((byte) 0x03);
                buffer.put((byte) intervalSwim2);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("获取游泳事件位置%d游泳时间段的数据",intervalSwim2));
                break;
            case 86:
                buffer = ByteBuffer.allocate(3);
                buffer.put((byte) 0x56);
                buffer.put((byte) 0x01);
                ExchangeLogHelper.i(TAG, String.format("获取游泳资料库最新索引位置,即下一个存放位置"));
                break;
            case 87:
                if (params.length < 1) {
                    throw new IllegalArgumentException("BT_CMD_GET_SWIM_INTERVAL Required 1 parameters");
                }
                final Integer[] paramsSwim3 = (Integer[]) params;
                final int intervalSwim3 = ArrayUtils.toPrimitive(paramsSwim3)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0x57);
                buffer.put((byte) 0x03);
                buffer.put((byte) intervalSwim3);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("获取游泳资料库位置%d游泳时间段",intervalSwim3));
                break;
            case 88:
                if (params.length < 1) {
                    throw new IllegalArgumentException("BT_CMD_GET_SWIM_INTERVAL_DATA Required 1 parameters");
                }
                final Integer[] paramsSwim4 = (Integer[]) params;
                final int intervalSwim4 = ArrayUtils.toPrimitive(paramsSwim4)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0x58);
                buffer.put((byte) 0x03);
                buffer.put((byte) intervalSwim4);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("获取游泳资料库位置%d游泳时间段的数据",intervalSwim4));
                break;
            // No params.length check, so an empty array fails at index 0. The single Integer goes
            // out as one byte, so values above 255 keep only their low 8 bits.
            case 163:
                final Integer[] paramsSwim5 = (Integer[]) params;
                final int stroke = ArrayUtils.toPrimitive(paramsSwim5)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0xa3);
                buffer.put((byte) 0x03);
                buffer.put((byte)stroke);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("泳池长度設定為%d米",stroke));
                break;
            // Ignores params and always sends payload 39; the checksum is 0xa4 + 0x03 + 39 = 164 +
            // 3 + 39 = 206 (0xce).
            case 164:
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0xa4);
                buffer.put((byte) 0x03);
                buffer.put((byte)39);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                break;
            // Ids 166, 167 and 168 send one Integer as a bit mask, logged in binary; the checksum
            // is put after the log call but still after the payload and before the terminator.
            case 166:
                final Integer[] paramsDaySteps = (Integer[]) params;
                final int daySteps = ArrayUtils.toPrimitive(paramsDaySteps)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0xa6);
                buffer.put((byte) 0x03);
                buffer.put((byte) daySteps);
                ExchangeLogHelper.i(TAG, String.format("計步显示設定:%s", Integer.toBinaryString(daySteps)));
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                break;
            case 167:
                final Integer[] paramsRunShow = (Integer[]) params;
                final int runShow = ArrayUtils.toPrimitive(paramsRunShow)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0xa7);
                buffer.put((byte) 0x03);
                buffer.put((byte) runShow);
                ExchangeLogHelper.i(TAG, String.format("跑步显示設定:%s", Integer.toBinaryString(runShow)));
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                break;
            case 168:
                final Integer[] paramsSwimShow = (Integer[]) params;
                final int swimShow = ArrayUtils.toPrimitive(paramsSwimShow)[0];
                buffer = ByteBuffer.allocate(5);
                buffer.put((byte) 0xa8);
                buffer.put((byte) 0x03);
                buffer.put((byte) swimShow);
                ExchangeLogHelper.i(TAG, String.format("游泳显示設定:%s", Integer.toBinaryString(swimShow)));
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                break;
            // Needs three Longs: params[0] is a group number, params[1] a flag logged as a booking
            // when it is 1 and a cancellation otherwise, and params[2] the alarm time in epoch
            // milliseconds, of which month, day, hour and minute are sent.
            case 169:
                final long[] alarmParams = ArrayUtils.toPrimitive((Long[]) params);
                buffer = ByteBuffer.allocate(10);
                buffer.put((byte) 0xa9);
                buffer.put((byte) 0x08);
                buffer.put((byte) alarmParams[0]);
                buffer.put((byte) alarmParams[1]);
                calendar.setTimeInMillis(alarmParams[2]);
                buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
                buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
                buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
                buffer.put((byte) calendar.get(Calendar.MINUTE));
                ExchangeLogHelper.i(TAG, String.format("%s特定组别:%d時間為%s警報提醒",
                        (int) alarmParams[1] == 1 ? "预约" : "解除",
                        (int) alarmParams[0],
                        DateHelper.formatTime(calendar.getTime())));
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                break;
            // Needs two Longs: a reminder mode and a target value sent big-endian in two bytes,
            // high = value / 256 and low = value % 256.
            case 97:
                final Long[] paramsSwimRemind = (Long[]) params;
                final long swimRemindMode = ArrayUtils.toPrimitive(paramsSwimRemind)[ 0];
                // For 1500, high = 5 and low = 220, since 5 × 256 = 1280 and 1500 − 1280 = 220;
                // values of 65536 or more lose their upper bits in the byte casts.
                final long swimRemindValueH = ArrayUtils.toPrimitive(paramsSwimRemind)[1]/256;
                final long swimRemindValueL = ArrayUtils.toPrimitive(paramsSwimRemind)[1]%256;

                buffer = ByteBuffer.allocate(7);
                buffer.put((byte) 0x61);
                buffer.put((byte) 0x05);
                buffer.put((byte) swimRemindMode);
                buffer.put((byte) swimRemindValueH);
                buffer.put((byte) swimRemindValueL);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                // Only the log text depends on the mode, matched against the Common.SwimReminders
                // values; a mode matching none of them is still sent but not logged.
                if (swimRemindMode == Common.SwimReminders.NO.intValue()) {
                    ExchangeLogHelper.i(TAG, String.format("預約游泳解除警報提醒。", paramsSwimRemind[1]));
                } else if (swimRemindMode == Common.SwimReminders.LAP.intValue()){
                    ExchangeLogHelper.i(TAG, String.format("預約游泳圈数达到%d圈警報提醒。", paramsSwimRemind[1]));
                } else if (swimRemindMode == Common.SwimReminders.DISTANCE.intValue()){
                    ExchangeLogHelper.i(TAG, String.format("預約游泳距离达到%d米警報提醒。", paramsSwimRemind[1]));
                } else if (swimRemindMode == Common.SwimReminders.TIME.intValue()){
                    ExchangeLogHelper.i(TAG, String.format("預約游泳时间达到%d秒警報提醒。", paramsSwimRemind[1]));
                }
                break;
            // Same layout as id 97 with opcode 0x6f; the log reads mode 0 as cancel, 1 as distance
            // in metres and 2 as time in seconds, and logs nothing for other modes.
            case 111:
                final Long[] paramsRunRemind = (Long[]) params;
                final long runRemindMode = ArrayUtils.toPrimitive(paramsRunRemind)[ 0];
                final long runRemindValueH = ArrayUtils.toPrimitive(paramsRunRemind)[1]/256;
                final long runRemindValueL = ArrayUtils.toPrimitive(paramsRunRemind)[1]%256;

                buffer = ByteBuffer.allocate(7);
                buffer.put((byte) 0x6f);
                buffer.put((byte) 0x05);
                buffer.put((byte) runRemindMode);
                buffer.put((byte) runRemindValueH);
                buffer.put((byte) runRemindValueL);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                if (runRemindMode == 0) {
                    ExchangeLogHelper.i(TAG, String.format("預約REMINDER为解除警報提醒。", paramsRunRemind[1]));
                } else if (runRemindMode == 1){
                    ExchangeLogHelper.i(TAG, String.format("預約REMINDER距离达到%d米警報提醒。", paramsRunRemind[1]));
                } else if (runRemindMode == 2){
                    ExchangeLogHelper.i(TAG, String.format("預約REMINDER时间达到%d秒警報提醒。", paramsRunRemind[1]));
                }
                break;
            case 98:
                // Needs six Longs in the order time mode, height, weight, hand, unit, age, but the
                // frame writes time mode, height, weight, 0, hand, age, unit, 0, so age and unit
                // swap places and two zero bytes pad the payload.
                final Long[] paramsUserData = (Long[]) params;
                final long timeMode = ArrayUtils.toPrimitive(paramsUserData)[0];
                final long height = ArrayUtils.toPrimitive(paramsUserData)[1];
                final long weight = ArrayUtils.toPrimitive(paramsUserData)[2];
                final long handWatch = ArrayUtils.toPrimitive(paramsUserData)[3];
                final long unit = ArrayUtils.toPrimitive(paramsUserData)[4];
                final long age = ArrayUtils.toPrimitive(paramsUserData)[5];

                buffer = ByteBuffer.allocate(12);
                buffer.put((byte) 0x63);
                buffer.put((byte) 0x0a);
                buffer.put((byte) timeMode);
                // Each value is cast to one byte, so only its low 8 bits go out: a height of 300
                // would be sent as 44.
                buffer.put((byte) height);
                buffer.put((byte) weight);
                buffer.put((byte) 0);
                buffer.put((byte) handWatch);
                buffer.put((byte) age);
                buffer.put((byte) unit);
                buffer.put((byte) 0);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("设置个人信息：時間模式為%d小時制/身高碼%dCM/體重%dKG/自動顯示設定碼%s/佩戴手%s/%d 歲/ %s",
                        timeMode == 0 ? 24 : 12,
                        height,
                        weight,
                        "scroll",
                        handWatch == 0 ? "自動判定" : handWatch == 1 ? "左手配載" : "右手配載",
                        age,
                        unit == 0 ? "Meter/KG" :"Feet/Lbs"));
                break;
            // The goal is sent as a 16-bit big-endian value: for 10000 steps, 10000 / 256 = 39 and
            // 10000 % 256 = 16, since 39 × 256 = 9984.
            case 101:
                final Integer[] paramsStepGoal = ((Integer[]) params);
                final int goal = ArrayUtils.toPrimitive(paramsStepGoal)[0];
                buffer = ByteBuffer.allocate(6);
                buffer.put((byte) 0x65);
                final int goalH = goal / 256;
                final int goalL = goal % 256;
                buffer.put((byte) 0x04);
                buffer.put((byte) goalH);
                buffer.put((byte) goalL);
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("計歩目標值設定為%d歩",goal));
                break;
            // Needs two Integers: a bit mask, and the alarm time as seconds, which is reduced to
            // whole hours and minutes; leftover seconds are dropped.
            case 105:
                final Integer[] paramsTime = (Integer[]) params;
                final int timeBinary = ArrayUtils.toPrimitive(paramsTime)[0];
                final int timeValue = ArrayUtils.toPrimitive(paramsTime)[1];
                buffer = ByteBuffer.allocate(7);
                buffer.put((byte) 0x69);
                buffer.put((byte) 0x05);
                buffer.put((byte) timeBinary);
                final int alarmSecond = timeValue;
                // For 27000 seconds, hour = 27000 / 3600 = 7 and minute = (27000 % 3600) / 60 =
                // 1800 / 60 = 30.
                int alarmHour = (int)(alarmSecond/3600);
                int alarmMinute = (int) (alarmSecond%3600 / 60);
                buffer.put((byte) alarmHour);
                buffer.put((byte) alarmMinute);
                ExchangeLogHelper.i(TAG, String.format("设置每天闹钟設定:%s,%d:%d",Integer.toBinaryString(timeBinary), alarmHour, alarmMinute));
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                break;
            // Same 11-byte frame as id -36 with third byte 0x01; it also ends with two zero bytes
            // after the terminator.
            case 106:
                if(params.length < 1){
                    throw new IllegalArgumentException("BT_CMD_EVENT_SET Required 1 parameters");
                }
                buffer = ByteBuffer.allocate(11);
                buffer.put((byte) 0x6a);
                buffer.put((byte) 0x07);
                buffer.put((byte) 0x01);
                Long[] times = ((Long[]) params);
                long startEventTimeInMillis = (ArrayUtils.toPrimitive(times))[0];
                calendar.setTimeInMillis(startEventTimeInMillis);
                buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
                buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
                buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
                buffer.put((byte) calendar.get(Calendar.MINUTE));
                buffer.put((byte) _getCheckSumBitForRequest(buffer.array()));
                ExchangeLogHelper.i(TAG, String.format("开始事件:%s", DateHelper.format(calendar.getTime(), DateHelper.DateFormatType.yyyyMMdddHHmm)));
                break;
            // Ids 176, 182, 183, 184 and 187 send the 4-byte frame opcode, 0x02, 0x00, terminator;
            // id 185 uses the same shape but puts one Integer from params in place of the zero,
            // with no length check and no checksum.
            case 176:
                buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 0xb0);
                buffer.put((byte) 0x02);
                buffer.put((byte) 0x00);
                ExchangeLogHelper.i(TAG, "当前实时计步睡眠数据");
                break;
            case 182:
                buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 0xb6);
                buffer.put((byte) 0x02);
                buffer.put((byte) 0x00);
                break;
            case 183:
                buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 0xb7);
                buffer.put((byte) 0x02);
                buffer.put((byte) 0x00);
                break;
            case 184:
                buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 0xb8);
                buffer.put((byte) 0x02);
                buffer.put((byte) 0x00);
                break;
            case 185:
                final Integer[] paramsDayTotal = (Integer[]) params;
                int dayTotal = ArrayUtils.toPrimitive(paramsDayTotal)[0];
                buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 0xb9);
                buffer.put((byte) 0x02);
                buffer.put((byte) dayTotal);
                break;
            case 187:
                buffer = ByteBuffer.allocate(4);
                buffer.put((byte) 0xbb);
                buffer.put((byte) 0x02);
                buffer.put((byte) 0x00);
                break;
            // Unknown ids leave buffer null, so no terminator is added and the method returns
            // null.
            default:
                break;
        }

        // Each case that built a buffer gets the 0x5a terminator here; each buffer was sized one
        // byte larger than what its case wrote, except ids -36 and 106, whose frames keep two zero
        // bytes after it.
        if (buffer != null) {
            // command postfix
            buffer.put((byte) 0x5a);
            commandEntity = new CommandEntity(0, buffer.array());
        }

        return commandEntity;
    }

    /**
     * Strips the first and last byte of a reply, e.g. 0x4b, 0x02, 0x10, 0x5a becomes 0x02, 0x10,
     * and returns a new array rather than changing the caller's. The three branches do the same
     * thing, so the command id only shows up in the failure log.
     */
    @Override
    public byte[] dataFilter(int commandId, byte[] data) {
        try {
            switch (commandId) {
                case 75:
                case 76:
                case 80:
                case 81:
                case 82:
                case 208:
                    // removeAll with an int argument removes by index, so this drops the element
                    // at position 0, not every zero byte; the next line drops the last element of
                    // the shortened array.
                    data = ArrayUtils.removeAll(data, 0);
                    data = ArrayUtils.remove(data, data.length - 1);
                    break;
                case 78:
                case 98:
                case 101:
                case 111:
                case 176:
                case 192:
                case 194:
                    data = ArrayUtils.removeAll(data, 0);
                    data = ArrayUtils.remove(data, data.length - 1);
                    break;
                default:
                    data = ArrayUtils.removeAll(data, 0);
                    data = ArrayUtils.remove(data, data.length - 1);
                    break;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            LogUtil.error(ex, "Failed filtering data. CommandId= "+ commandId);
        }


        return data;
    }

    /**
     * For the interval-data and history replies listed, replaces every byte that bytesToInt reads
     * as 0xff with 0 and returns the same array, so the change is made in place. Other ids pass
     * through untouched.
     */
    public byte[] preprocessData(int commandId, byte[] value) {
        switch (commandId) {
            case 82:
            case 85:
            case 88:
            case 176:
            case 192:
            case 194:
                // 0xff marks an empty value
                for (int i = 0; i < value.length; i++) {
                    if (bytesToInt(value[i]) == 0xff) {
                        value[i] = 0;
                    }
                }
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Returns true unless the id's rule fails; ids with no rule, and ids whose checksum rule
     * applies only to the scope and reflex product types while another type is active, are
     * accepted without any check.
     */
    @Override
    public boolean isResponseDataValid(int commandId, byte[] data) {
        boolean valid = true;
        final String productType = Common.CurrentAccount.getProductType();
        final boolean isNeedValidateDevice = "scope".equals(productType)
                || "reflex".equals(productType);

        switch (commandId) {
            // The checksum is checked for these ids whatever the product type.
            case 73:
            case 182:
            case 183:
            case 184:
            case 185:
                valid = _validateCheckSumBitForFreebee(data);
                break;
            // For the index and interval-data queries, the checksum is checked only when the
            // product type is scope or reflex; for other types the reply is accepted as is.
            case 75:
            case 76:
                if (isNeedValidateDevice) {
                    valid = _validateCheckSumBitForFreebee(data);
                }
                break;
            case 80:
                if (isNeedValidateDevice) {
                    valid = _validateCheckSumBitForFreebee(data);
                }
                break;
            case 81:
            case 82:
                if (isNeedValidateDevice) {
                    valid = _validateCheckSumBitForFreebee(data);
                }
                break;
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
                if (isNeedValidateDevice) {
                    valid = _validateCheckSumBitForFreebee(data);
                }
                break;
            // Settings replies: the byte at index 1 must equal 0x01 for ids 163, 164 and 166 to
            // 168.
            case 163:

            case 166:

            case 167:

            case 168:
                valid = _validateCheckSignBitForFreebee(data, 1);
                break;
            case 164:
                valid = _validateCheckSignBitForFreebee(data, 1);
                break;
            // For these settings replies the 0x01 status byte is expected at index 2 instead.
            case 97:

            case 98:

            case 101:

            case 111:

            case 169:
                valid = _validateCheckSignBitForFreebee(data, 2);
                break;
            case 105:
                valid = _validateCheckSignBitForFreebee(data, 2);
                break;
            // Checked like id 73, regardless of product type.
            case 187:
                valid = _validateCheckSumBitForFreebee(data);
                break;
            default:
                break;
        }

        return valid;
    }

    /**
     * True only when the byte at index reads as 0x01 through bytesToInt; a reply shorter than
     * index + 1 bytes throws ArrayIndexOutOfBoundsException rather than returning false.
     * Mismatches are logged to logcat.
     */
    private boolean _validateCheckSignBitForFreebee(byte[] data, int index) {
        boolean valid = false;
        final int responseSignBit = bytesToInt(data[index]);
        final int requestSignBit = 0x01;
        if (responseSignBit == requestSignBit) {
            valid = true;
        }



        if (!valid) {
            Log.d(TAG, String.format("request check signal bit:%d,response %d", requestSignBit, responseSignBit));
        }

        return valid;
    }

    /**
     * Expects the checksum in the second-to-last byte and the terminator in the last, with the
     * checksum covering every byte before it. For a 5-byte reply 0x42, 0x02, 0x10, cs, 0x5a, the
     * expected cs is 66 + 2 + 16 = 84.
     */
    private boolean _validateCheckSumBitForFreebee(byte[] data) {
        boolean valid = true;
        // A reply of fewer than 2 bytes gives a negative index here and throws.
        final int checkSumIndex = data.length - 2;
        final int requestSumBit = bytesToInt(data[checkSumIndex]);
        final int responseSumBit = _getCheckSumBitForResponse(data);

        if (requestSumBit != responseSumBit) {
            Log.d(TAG, String.format("request check sum bit:%d,response %d", responseSumBit, requestSumBit));
            valid = false;
        }

        return valid;
    }

    /**
     * Sums all bytes except the last two, the checksum slot and the terminator, and keeps the low
     * 8 bits of the sum.
     */
    private int _getCheckSumBitForResponse(byte[] response) {
        int sum = 0;
        int sumBIt;

        for (int i = 0; i < response.length - 2; i++) {
            sum += bytesToInt(response[i]);
        }
        sumBIt = sum % 256;

        return sumBIt;
    }

    /**
     * Sums the entire array, so it relies on callers passing a buffer whose unwritten slots are
     * still zero and on calling it before the terminator is put.
     */
    private int _getCheckSumBitForRequest(byte[] request) {
        int sum = 0;
        int sumBIt;

        for (int i = 0; i < request.length; i++) {
            sum += bytesToInt(request[i]);
        }
        // mod 256 keeps only the low byte; e.g. a sum of 359 gives 103.
        sumBIt = sum % 256;

        return sumBIt;
    }

    /**
     * @param watchVersionOriginal version reported by the watch
     * @param currentVersion current version(local version)
     * @return true if watchVersion is old, otherwise false
     * */
    public static boolean isWatchFirmwareVersionOld(String watchVersionOriginal, String currentVersion) {
        // Returns true only when both versions share the part before the first '-' and the watch's
        // second part is lower; different first parts, null or empty input, and equal versions all
        // give false.
        boolean isOld = false;

        if (StringHelper.isNullOrEmpty(watchVersionOriginal) || StringHelper.isNullOrEmpty(currentVersion)) {
            return false;
        }

        final String watchVersion = FreebeeMETAHelper.convertToWatchVersion(watchVersionOriginal);
        currentVersion = FreebeeMETAHelper.convertToWatchVersion(currentVersion);
        // Case is ignored because both strings are lowercased before splitting; each needs at
        // least one '-' after conversion, or reading index 1 below throws
        // ArrayIndexOutOfBoundsException.
        String[] arrWatchVersion = watchVersion.toLowerCase().split("-");
        String[] arrCurrentVersion = currentVersion.toLowerCase().split("-");

        if (arrWatchVersion[0].equals(arrCurrentVersion[0])) {
            String watchSecondVersion = arrWatchVersion[1];
            String mainVersionWatch;
            String subVersionWatch = null;
            // The second part is read as one leading character that is skipped, two characters
            // compared as a number, and an optional tail compared character by character; e.g.
            // "v12a" gives main "12" and tail "a". A second part shorter than 3 characters makes
            // substring throw.
            mainVersionWatch = watchSecondVersion.substring(1,3);
            if (watchSecondVersion.length() > 3) {
                subVersionWatch = watchSecondVersion.substring(3);
            }

            String currentSecondVersion = arrCurrentVersion[1];
            String mainVersionCurrent;
            String subVersionCurrent = null;
            mainVersionCurrent = currentSecondVersion.substring(1, 3);
            if (currentSecondVersion.length() > 3) {
                subVersionCurrent = currentSecondVersion.substring(3);
            }

            // Numbers that do not parse count as 0 through the default passed to
            // NumberHelper.ToInt; a higher watch main number leaves isOld false.
            if (NumberHelper.ToInt(mainVersionWatch, 0) < NumberHelper.ToInt(mainVersionCurrent, 0)) {
                isOld = true;
            } else {
                if (NumberHelper.ToInt(mainVersionWatch, 0) == NumberHelper.ToInt(mainVersionCurrent, 0)) {
                    // With equal main numbers and no watch tail, the watch is old exactly when the
                    // current version has a tail: v12 against v12a gives true.
                    if (subVersionWatch == null) {
                        isOld = subVersionCurrent != null;
                    }else{
                        // A watch tail with no current tail leaves isOld false.
                        if (subVersionCurrent != null) {
                            // Compares the tails as char codes: the first lower watch character
                            // makes it old and the first higher one makes it not old; e.g. tail a
                            // against b gives true and c against b gives false.
                            for (int i = 0; i < subVersionWatch.length(); i++) {
                                int watchVerPart = subVersionWatch.charAt(i);
                                // The current tail ended first with all compared characters equal,
                                // so the longer watch tail counts as newer.
                                if (subVersionCurrent.length() <= i) {
                                    isOld = false;
                                    break;
                                } else {
                                    int dataVerPart = subVersionCurrent.charAt(i);
                                    if (watchVerPart < dataVerPart) {
                                        isOld = true;
                                        break;
                                    }

                                    if (watchVerPart != dataVerPart) {
                                        isOld = false;
                                        break;
                                    }
                                }

                                // The watch tail ended with all characters equal while the current
                                // tail goes on, as in a against ab, so the watch is old; identical
                                // tails leave the loop with isOld still false.
                                if ((i+1) == subVersionWatch.length() && subVersionCurrent.length() > (i + 1)) {
                                    isOld = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return isOld;
    }

    /**
     * @param version firmware file name or version
     * @return version without ".hex" and firmware prefix, with "_" replaced by "-"
     * */
    public static String convertToWatchVersion(final String version) {
        // Drops every ".hex", turns every '_' into '-', then removes the configured firmware
        // prefix. The prefix gets the same '_' to '-' change first, because the underscores in
        // version are already replaced and the raw prefix would no longer match. With a prefix of
        // "fw_", "fw_x_v12a.hex" becomes "x-v12a". A null version throws NullPointerException.
        return version.replace(".hex", "")
                .replace("_", "-")
                .replace(AppConfig.getInstance().getSettings().firmwarePrefix.replace("_", "-"), "");
    }

    public static boolean checkBitSign(int bUseTimMode, int bitDigit) {
        // Tests a bit counted from 1 at the lowest: for 5 (binary 101), bitDigit 3 shifts by 2 to
        // get 1 and returns true, while bitDigit 2 shifts by 1 to get 2, whose low bit is 0, so it
        // returns false.
        return ((bUseTimMode >> (bitDigit - 1)) & 1) == 1;
    }
}
