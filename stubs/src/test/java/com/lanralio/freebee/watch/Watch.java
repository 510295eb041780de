/*
 * A stand-in for the watch: no device can be had here, so this plays ONE watch to the app's own
 * Bluetooth code (BluetoothMainService, BluetoothStateMachine, BleScannerWrapper, FreebeeMETAHelper,
 * BluetoothRefreshThread) under Robolectric. It is found in a scan (BluetoothLeScanner, the path
 * BleScannerWrapper takes from API 21) with the service UUID FreebeeMETAHelper names and a name the
 * product filter accepts, connects, offers the service with its write and notify characteristics,
 * and answers each command frame the app writes with the reply frame the app's parser reads, built
 * from the records a test hands it and from what the app wrote before. Nothing else is canned.
 *
 * How a test uses it:
 *   @Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class}) on the test class.
 *   shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);    // the phone's Bluetooth
 *   Watch watch = Watch.put("Reflex_T1", "C0:FF:EE:00:00:01", 80, "reflex-v12"); // name, address,
 *                                                    // battery %, firmware version; in range
 *   watch.inRange = false;                           // out of range: not found, no connection
 *   Hand it records, oldest first (times are java.util.Date in the default time zone):
 *   watch.hour(hourStart, steps, walkSeconds, calories, meters);      // walking in one hour
 *   watch.sleep(start, end, sleepSeconds); watch.awake(hourStart, count, seconds, statics);
 *   watch.run(start, end, steps, seconds, meters, calories);
 *   watch.swim(start, end).lap(start, stroke, poolLength, strokes, seconds, meters, calories, continued);
 *   watch.eventTotals(steps, seconds, calories, meters);              // what 0x4e reports
 *   watch.garbleNext(0x4c);       // the next reply to that command byte fails the app's check
 *   Watch.Host does the host's part Robolectric leaves out: the app's services really start, bind
 *   and stop. Drive the screens as a user does, and wait with Watch.runUntil(() -> condition,
 *   millis): it idles the main looper, moving Robolectric's clock on with real time (jump it with
 *   shadowOf(getMainLooper()).idleFor, e.g. past the 20 s scan timeout).
 *   The watch answers 0xc0 with the running totals of the day up to the hour asked, 0xd0 with a
 *   day's totals, 0xb0 with today's; its stores (sleep 0x4b/0x4c, runs 0x50-0x52, swims 0x53-0x55,
 *   laps 0x56-0x58) keep records in the order handed, and a slot never written reads as a record of
 *   zeros dated 1 January 00:00, where the app's walk back through a store ends.
 *   Read back what the app wrote: watch.time, timeMode, basicData {timeMode, height, weight, hand,
 *   age, unit}, walkGoal, runReminder / swimReminder {mode, value}, poolLength, display {step, run,
 *   swim}, dailyAlarm {days mask, hour, minute}, scheduleAlarms group -> {flag, month, day, hour,
 *   minute}, event {flag, month, day, hour, minute}, locator, dfuMode, and every frame in written.
 *   After the DFU command (0xa4) it stays in DFU mode: it advertises and offers the DFU service only.
 *   watch.restartOnDfu() makes it restart into DFU mode at once: it drops the link with no answer.
 */
package com.lanralio.freebee.watch;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Watch {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID DFU_SERVICE = new UUID(23296205844446L, 1523193452336828707L);
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long HOUR = 3600 * 1000L;

    private static volatile Watch current;
    private static final List<Watch> others = new ArrayList<>();
    private static Application serviceHost;
    private static final Map<String, Service> services = new HashMap<>();
    private static int startId;

    private final Application app = RuntimeEnvironment.getApplication();
    public final String name;
    public final String address;
    public volatile boolean inRange = true;
    public int battery;
    public String firmware;

    // what the app wrote
    public Date time;
    public int timeMode;
    public int[] basicData;
    public int walkGoal;
    public int[] runReminder;
    public int[] swimReminder;
    public int poolLength;
    public final int[] display = new int[3];
    public int[] dailyAlarm = new int[3];
    public final Map<Integer, int[]> scheduleAlarms = new HashMap<>();
    public int[] event;
    public boolean locator;
    public boolean dfuMode;
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    // what it measured
    private final List<long[]> hours = new ArrayList<>();
    private final List<long[]> sleeps = new ArrayList<>();
    private final List<long[]> awakes = new ArrayList<>();
    private final List<long[]> runs = new ArrayList<>();
    private final List<Swim> swims = new ArrayList<>();
    private final List<long[]> laps = new ArrayList<>();
    private int[] eventTotals = new int[4];
    private final Set<Integer> garbled = new HashSet<>();
    private boolean restartOnDfu;

    private Watch(String name, String address, int battery, String firmware) {
        this.name = name;
        this.address = address;
        this.battery = battery;
        this.firmware = firmware;
    }

    /** Puts the one watch near the phone (in range) and forgets any earlier one. */
    public static Watch put(String name, String address, int battery, String firmware) {
        current = new Watch(name, address, battery, firmware);
        others.clear();
        return current;
    }

    /** Puts another watch in range that only advertises; a scan sees it before the one put. */
    public static void alsoInRange(String name, String address) {
        others.add(new Watch(name, address, 80, ""));
    }

    private static Watch here() {
        Watch watch = current;
        return watch != null && watch.app == RuntimeEnvironment.getApplication() ? watch : null;
    }

    public synchronized Watch hour(Date hourStart, int steps, int walkSeconds, int calories, int meters) {
        hours.add(new long[]{hourStart.getTime(), steps, walkSeconds, calories, meters});
        return this;
    }

    public synchronized Watch sleep(Date start, Date end, int sleepSeconds) {
        sleeps.add(new long[]{start.getTime(), end.getTime(), sleepSeconds});
        return this;
    }

    public synchronized Watch awake(Date hourStart, int count, int seconds, int statics) {
        awakes.add(new long[]{hourStart.getTime(), count, seconds, statics});
        return this;
    }

    public synchronized Watch run(Date start, Date end, int steps, int seconds, int meters, int calories) {
        runs.add(new long[]{start.getTime(), end.getTime(), steps, seconds, meters, calories});
        return this;
    }

    public synchronized Swim swim(Date start, Date end) {
        Swim swim = new Swim(swims.size(), start.getTime(), end.getTime());
        swims.add(swim);
        return swim;
    }

    public synchronized Watch eventTotals(int steps, int seconds, int calories, int meters) {
        eventTotals = new int[]{steps, seconds, calories, meters};
        return this;
    }

    public synchronized Watch garbleNext(int commandByte) {
        garbled.add(commandByte);
        return this;
    }

    public synchronized Watch restartOnDfu() {
        restartOnDfu = true;
        return this;
    }

    /** One swim: its laps (segments) are kept in the watch's segment store in the order handed. */
    public class Swim {
        final int index;
        final long start, end;
        int lapCount, strokes, meters, calories;

        Swim(int index, long start, long end) {
            this.index = index;
            this.start = start;
            this.end = end;
        }

        /** stroke: 0 freestyle, 1 breaststroke, 2 backstroke, 3 butterfly. */
        public Swim lap(Date start, int stroke, int poolLength, int strokes, int seconds, int meters, int calories, boolean continued) {
            synchronized (Watch.this) {
                laps.add(new long[]{start.getTime(), index, ++lapCount, continued ? 1 : 0, poolLength, stroke, strokes, seconds, meters, calories});
                this.strokes += strokes;
                this.meters += meters;
                this.calories += calories;
            }
            return this;
        }
    }

    /** Answers one command frame (cmd, ..., 0x5a) with its reply frame, or null when none is due. */
    synchronized byte[] answer(byte[] q) {
        written.add(q.clone());
        int cmd = u(q, 0);
        Reply r = new Reply(cmd);
        switch (cmd) {
            case 0xa0: {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(u(q, 1) * 256 + u(q, 2), u(q, 3) - 1, u(q, 4), u(q, 5), u(q, 6), u(q, 7));
                time = c.getTime();
                r.b(1);
                break;
            }
            case 0xa1:
                timeMode = u(q, 2);
                return null;
            case 0x42:
                r.b(1, battery);
                break;
            case 0xbb:
                r.b(firmware.getBytes(Charset.forName("US-ASCII"))).sum();
                break;
            case 0x63:
                basicData = new int[]{u(q, 2), u(q, 3), u(q, 4), u(q, 6), u(q, 7), u(q, 8)};
                r.b(1);
                break;
            case 0x65:
                walkGoal = u(q, 2) * 256 + u(q, 3);
                r.b(1);
                break;
            case 0x6f:
                runReminder = new int[]{u(q, 2), u(q, 3) * 256 + u(q, 4)};
                r.b(1);
                break;
            case 0x61:
                swimReminder = new int[]{u(q, 2), u(q, 3) * 256 + u(q, 4)};
                r.b(1);
                break;
            case 0x69:
                dailyAlarm = new int[]{u(q, 2), u(q, 3), u(q, 4)};
                r.b(1);
                break;
            case 0x49:
                r.b(dailyAlarm).sum();
                break;
            case 0xa9:
                scheduleAlarms.put(u(q, 2), new int[]{u(q, 3), u(q, 4), u(q, 5), u(q, 6), u(q, 7)});
                r.b(1);
                break;
            case 0xb9: {
                int[] alarm = scheduleAlarms.get(u(q, 2));
                r.b(u(q, 2)).b(alarm != null ? alarm : new int[]{0xff, 0xff, 0xff, 0xff, 0xff}).sum();
                break;
            }
            case 0x6a:
                event = new int[]{u(q, 2), u(q, 3), u(q, 4), u(q, 5), u(q, 6)};
                r.b(1);
                break;
            case 0x4e:
                r.w(eventTotals[0]).w(eventTotals[1]).w(eventTotals[2]).w(eventTotals[3]);
                break;
            case 0x66:
                locator = u(q, 2) == 0xd1;
                r.b(u(q, 2), 1);
                break;
            case 0xa3:
            case 0xa4:
            case 0xa6:
            case 0xa7:
            case 0xa8:
                // these are answered with a status byte (1: done) in place of a length
                if (cmd == 0xa3) {
                    poolLength = u(q, 2);
                } else if (cmd == 0xa4) {
                    dfuMode = true;
                    if (restartOnDfu) {
                        return null;
                    }
                } else {
                    display[cmd - 0xa6] = u(q, 2);
                }
                return done(cmd, new byte[]{(byte) cmd, 1, 0x5a});
            case 0xb6:
            case 0xb7:
            case 0xb8:
                r.b(display[cmd - 0xb6]).sum();
                break;
            case 0xb0: {
                long day = dayStart(clock().getTimeInMillis());
                totals(r, day, day + 24 * HOUR);
                break;
            }
            case 0xc0: {
                // the hour that ends at the asked time, counted from the start of its day
                long end = asked(u(q, 2), u(q, 3), u(q, 4));
                totals(r, dayStart(end - HOUR), end);
                break;
            }
            case 0xd0: {
                long day = asked(u(q, 2), u(q, 3), 0);
                totals(r, day, day + 24 * HOUR);
                break;
            }
            case 0xc1:
            case 0xc2: {
                long hour = asked(u(q, 2), u(q, 3), u(q, 4)) - HOUR;
                long[] awake = find(awakes, hour);
                r.w(awake != null ? (int) awake[1] : 0).w(awake != null ? (int) awake[2] : 0).w(awake != null ? (int) awake[3] : 0);
                break;
            }
            case 0x4b:
                r.b(sleeps.size()).sum();
                break;
            case 0x4c: {
                long[] s = slot(sleeps, u(q, 2), new long[]{empty(), empty(), 0});
                r.b(u(q, 2)).date(s[0], false, 1).date(s[1], false, 1).w((int) s[2]).sum();
                break;
            }
            case 0x50:
                r.b(runs.size()).sum();
                break;
            case 0x51:
            case 0x52: {
                long[] run = slot(runs, u(q, 2), new long[]{empty(), empty(), 0, 0, 0, 0});
                r.b(u(q, 2));
                if (cmd == 0x51) {
                    r.date(run[0], false, 1).date(run[1], false, 1);
                } else {
                    r.w((int) run[2]).w((int) run[3]).w((int) run[4]).w((int) run[5]);
                }
                r.sum();
                break;
            }
            case 0x53:
                r.b(swims.size()).sum();
                break;
            case 0x54:
            case 0x55: {
                Swim swim = u(q, 2) < swims.size() ? swims.get(u(q, 2)) : new Swim(u(q, 2), empty(), empty());
                r.b(u(q, 2));
                if (cmd == 0x54) {
                    r.date(swim.start, true, 1).date(swim.end, true, 1);
                } else {
                    r.b(swim.lapCount).w(swim.strokes).w((int) ((swim.end - swim.start) / 1000)).w(swim.meters).w(swim.calories);
                }
                r.sum();
                break;
            }
            case 0x56:
                r.b(laps.size()).sum();
                break;
            case 0x57:
            case 0x58: {
                long[] lap = slot(laps, u(q, 2), new long[]{empty(), 0, 0, 0, 0, 0, 0, 0, 0, 0});
                r.b(u(q, 2));
                if (cmd == 0x57) {
                    // segment dates count month and day from 0
                    r.b((int) lap[1]).date(lap[0], true, 0).b((int) lap[2], (int) lap[3], (int) lap[4], (int) lap[5]);
                } else {
                    r.w((int) lap[6]).w((int) lap[7]).w((int) lap[8]).w((int) lap[9]);
                }
                r.sum();
                break;
            }
            default:
                return null;
        }
        return done(cmd, r.end());
    }

    private byte[] done(int cmd, byte[] reply) {
        if (garbled.remove(cmd)) {
            reply[reply.length - 2] ^= 0xff;
        }
        return reply;
    }

    /** Walking totals (steps, walk seconds, calories, meters) of the hours starting in [from, to), and the sleep ending then. */
    private void totals(Reply r, long from, long to) {
        int[] t = new int[5];
        for (long[] h : hours) {
            if (h[0] >= from && h[0] < to) {
                for (int i = 0; i < 4; i++) {
                    t[i] += h[i + 1];
                }
            }
        }
        for (long[] s : sleeps) {
            if (s[1] >= from && s[1] < to) {
                t[4] += s[2];
            }
        }
        for (int v : t) {
            r.w(v);
        }
    }

    private Calendar clock() {
        Calendar c = Calendar.getInstance();
        c.setTime(time != null ? time : new Date());
        return c;
    }

    /** A month, day and hour the app asks for, in the latest year that does not put it after the watch's clock. */
    private long asked(int month, int day, int hour) {
        Calendar now = clock();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(now.get(Calendar.YEAR), month - 1, day, hour, 0, 0);
        if (c.getTimeInMillis() > now.getTimeInMillis() + 24 * HOUR) {
            c.add(Calendar.YEAR, -1);
        }
        return c.getTimeInMillis();
    }

    private static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long[] find(List<long[]> records, long start) {
        for (long[] record : records) {
            if (record[0] == start) {
                return record;
            }
        }
        return null;
    }

    /** A slot of a store; a slot never written holds a record of zeros dated 1 January 00:00. */
    private static long[] slot(List<long[]> records, int index, long[] empty) {
        return index < records.size() ? records.get(index) : empty;
    }

    private long empty() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(clock().get(Calendar.YEAR), Calendar.JANUARY, 1);
        return c.getTimeInMillis();
    }

    private static int u(byte[] b, int i) {
        return b[i] & 0xff;
    }

    /** A reply frame: command, length of what follows it, payload, optional checksum, 0x5a. */
    private static final class Reply {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private boolean sum;

        Reply(int cmd) {
            out.write(cmd);
            out.write(0);
        }

        Reply b(int... values) {
            for (int v : values) {
                out.write(v);
            }
            return this;
        }

        Reply b(byte[] values) {
            out.write(values, 0, values.length);
            return this;
        }

        Reply w(int v) {
            return b(v >> 8, v);
        }

        /** Month, day, hour, minute (and second); base 1 counts month and day from 1, base 0 from 0. */
        Reply date(long t, boolean seconds, int base) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            b(c.get(Calendar.MONTH) + base, c.get(Calendar.DAY_OF_MONTH) - 1 + base, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            return seconds ? b(c.get(Calendar.SECOND)) : this;
        }

        Reply sum() {
            sum = true;
            return this;
        }

        byte[] end() {
            byte[] a = out.toByteArray();
            a[1] = (byte) (a.length - 2 + (sum ? 2 : 1));
            int check = 0;
            for (byte x : a) {
                check += x & 0xff;
            }
            if (sum) {
                out.reset();
                out.write(a, 0, a.length);
                out.write(check % 256);
                a = out.toByteArray();
            }
            a = Arrays.copyOf(a, a.length + 1);
            a[a.length - 1] = 0x5a;
            return a;
        }
    }

    private BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        return device;
    }

    /** The advertisement: the flags, the one service UUID (128 bit, little endian) and the name. */
    private ScanResult advertisement() {
        byte[] nameBytes = name.getBytes(Charset.forName("UTF-8"));
        ByteBuffer ad = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        UUID uuid = dfuMode ? DFU_SERVICE : SERVICE;
        ad.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        ad.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        ad.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return new ScanResult(device(), ScanRecord.parseFromBytes(ad.array()), -60, SystemClock.elapsedRealtimeNanos());
    }

    private BluetoothGattService gattService() {
        if (dfuMode) {
            return new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return service;
    }

    /** The scan path: a scan started while the watch is in range sees its advertisement. */
    @Implements(BluetoothLeScanner.class)
    public static class Scanner extends ShadowBluetoothLeScanner {
        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            super.startScan(filters, settings, callback);
            for (Watch other : others) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, other.advertisement());
            }
            Watch watch = here();
            if (watch != null && watch.inRange) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, watch.advertisement());
            }
        }
    }

    /** The link: a GATT opened to the watch's address while it is in range connects and talks to it. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt gatt;
        private Watch watch;
        private volatile boolean notifying;

        @Override
        public void setGattCallback(BluetoothGattCallback callback) {
            super.setGattCallback(callback);
            watch = here();
            if (watch != null && watch.inRange && watch.address.equals(gatt.getDevice().getAddress())) {
                addDiscoverableService(watch.gattService());
                // the link comes up after connectGatt has returned, as on a phone
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyConnection(watch.address);
                    }
                });
            }
        }

        @Implementation
        @Override
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            if (NOTIFY.equals(descriptor.getCharacteristic().getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            return super.writeDescriptor(descriptor);
        }

        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            boolean written = super.writeCharacteristic(characteristic);
            byte[] reply = written && watch != null ? watch.answer(characteristic.getValue()) : null;
            if (reply != null && notifying) {
                BluetoothGattCharacteristic notify = characteristic.getService().getCharacteristic(NOTIFY);
                notify.setValue(reply);
                getGattCallback().onCharacteristicChanged(gatt, notify);
            }
            if (watch != null && watch.dfuMode && watch.restartOnDfu) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDisconnection(watch.address);
                    }
                });
            }
            return written;
        }
    }

    /**
     * The host's part that Robolectric leaves out for the app's own services: a service is created
     * when first started or bound (and its binder handed to bindService), a start reaches its
     * onStartCommand through the main looper, and a stop destroys it.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Host extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(final Intent intent) {
            if (ours(intent)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        service(intent).onStartCommand(intent, 0, ++startId);
                    }
                });
            }
            return super.startService(intent);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (ours(intent)) {
                service(intent);
            }
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            Service service = ours(intent) ? services.remove(intent.getComponent().getClassName()) : null;
            if (service != null) {
                service.onDestroy();
            }
            return super.stopService(intent);
        }

        private static boolean ours(Intent intent) {
            return intent.getComponent() != null
                    && RuntimeEnvironment.getApplication().getPackageName().equals(intent.getComponent().getPackageName());
        }

        private static Service service(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            if (serviceHost != app) {
                serviceHost = app;
                services.clear();
            }
            Service service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(intent.getComponent().getClassName(), service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
            }
            return service;
        }
    }

    /** Idles the main looper, moving Robolectric's clock on with real time, until done holds. */
    public static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in " + millis + " ms");
            }
            Thread.sleep(20);
        }
    }
}
