package com.lanralio.freebee;

import android.widget.TextView;

import com.lanralio.freebee.fragments.SetPoolLengthFragment;
import com.lanralio.freebee.watch.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The pool length screen sets 25 m, 50 m or a custom length on the watch and the account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class})
public class PoolLengthJobTest {
    private final WatchSettingsUser user = new WatchSettingsUser();

    @After
    public void close() {
        user.close();
    }

    @Test
    public void presetAndCustomLengthsReachTheWatchAndTheAccount() throws Exception {
        user.openMain();
        user.drawer(3);
        user.fragment(SetPoolLengthFragment.class);

        user.click(R.id.btn_pool_length_50);
        user.click(R.id.but_set_reminder);
        user.notice(R.string.update_complete);
        assertEquals(50, user.watch.poolLength);
        assertEquals(50, (int) user.stored().getPoolLength());
        // the frame is as long as its length byte says: id, length, value, checksum, postfix
        byte[] frame = null;
        for (byte[] written : user.watch.written) {
            if ((written[0] & 0xff) == 0xa3) frame = written;
        }
        assertEquals(5, frame.length);
        assertEquals(0x5a, frame[4] & 0xff);

        // a custom length takes the first slot
        user.pick(R.id.btn_pool_length_10, "17m");
        assertEquals("17m", ((TextView) user.main.findViewById(R.id.text_pool_length_10)).getText().toString());
        user.click(R.id.but_set_reminder);
        user.notice(R.string.update_complete);
        assertEquals(17, user.watch.poolLength);
        assertEquals(17, (int) user.stored().getPoolLength());
    }
}
