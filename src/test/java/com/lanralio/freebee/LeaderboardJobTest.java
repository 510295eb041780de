/*
 * Fills the cloud with three users' best swim times in the shared SwimDataBest bucket and one
 * profile photo. It then saves the third user as the app's account, adds one unsynced best on the
 * phone and opens drawer row 1. The world board is checked for ranking by stroke and distance and
 * for photos. The friends board is checked to stay empty without a linked friends source, and the
 * personal board for the user's own best. Stroke 0 is freestyle and 1 is breaststroke, as the
 * asserts show.
 */
package com.lanralio.freebee;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.SwimDataBest;
import com.lanralio.freebee.util.FormatHelper;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiObject;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.resumabletransfer.KiiRTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static com.lanralio.freebee.AppUser.*;
import static com.lanralio.freebee.CloudJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer 1 opens the swim leaderboard: world, friends and personal boards from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobTest {
    /**
     * One fixed timestamp in milliseconds, put on every best in the cloud and on the phone, so all
     * records share the same day.
     */
    private static final long DAY = 1480000000000L;

    @Test
    public void worldFriendsAndPersonalBoards() throws Exception {
        KiiUser.logOut();
        // Each user is registered just before its own uploads, since photo needs the owner to be
        // the current user; the last logOut clears that before savedAccount.
        KiiUser ann = registerCloudUser("ann@example.com", "secret1");
        best(ann, "Ann", 0, 50, 40);
        best(ann, "Ann", 0, 100, 80);
        photo(ann, "Ann");
        KiiUser bob = registerCloudUser("bob@example.com", "secret1");
        best(bob, "Bob", 0, 50, 35);
        best(bob, "Bob", 1, 50, 50);
        KiiUser me = registerCloudUser("me@example.com", "secret1");
        best(me, "Me", 1, 100, 120);
        KiiUser.logOut();
        Account account = savedAccount(me, "Me", "secret1");
        // my freestyle 50 m best is on this phone only, not yet synced
        Common.SwimDataBestDB.insert(new SwimDataBest(account.getId(), null, 50L, 0L, 45L, false, new Date(DAY)));

        MainActivity main = startFromEntry(MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.list_drawer_menu);
        drawer.performItemClick(drawer, 1, 1);
        await("the leaderboard", () -> main.findViewById(R.id.listViewWorld) != null);

        main.findViewById(R.id.but_world).performClick();
        ListView world = (ListView) main.findViewById(R.id.listViewWorld);
        await("the world board", () -> world.getAdapter().getCount() == 3);
        // Freestyle 50 m ranks Bob's 35 s, Ann's 40 s and then Me's 45 s. Me has no cloud time at
        // that distance, so the third row comes from the local, unsynced best.
        assertEquals("freestyle 50 m", "#1 Bob,#2 Ann,#3 Me", rows(world));
        // Photos load asynchronously: Ann's row is awaited until it leaves the default logo, while
        // Bob, with nothing uploaded, keeps it.
        await("Ann's photo", () -> !isDefaultLogo(row(world, 1)));
        assertTrue("Bob has no photo", isDefaultLogo(row(world, 0)));

        // The next-distance button moves to 100 m, where only Ann has a freestyle time; Me's 100 m
        // is breaststroke.
        main.findViewById(R.id.view_distance_picker_world).findViewById(R.id.but_next_date).performClick();
        assertEquals("freestyle 100 m", "#1 Ann", rows(world));
        main.findViewById(R.id.but_swim_type_breaststroke_world).performClick();
        // After the stroke switch the board shows breaststroke 50 m, where Bob alone has a time;
        // Me's breaststroke 100 m is not listed.
        assertEquals("breaststroke 50 m", "#1 Bob", rows(world));

        main.findViewById(R.id.but_facebook).performClick();
        ListView friends = (ListView) main.findViewById(R.id.listViewFacebook);
        // The wait is for the loading dialog to close rather than for rows, since an empty board
        // has no rows to wait on.
        await("the friends board", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("no Facebook: an empty board", 0, friends.getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());

        main.findViewById(R.id.but_self).performClick();
        main.findViewById(R.id.but_swim_type_breaststroke).performClick();
        ListView personal = (ListView) main.findViewById(R.id.listViewPersonal);
        // The personal breaststroke board has Me's one cloud best of 120 s, formatted by the app's
        // own FormatHelper.
        assertEquals(1, personal.getAdapter().getCount());
        View mine = personal.getAdapter().getView(0, null, personal);
        assertEquals(FormatHelper.formatSwimTime(120), ((TextView) mine.findViewById(R.id.text_time)).getText().toString());
    }

    /** A best time as the owner's app uploads it to the shared bucket. */
    private static void best(KiiUser owner, String name, int stroke, long meters, long seconds) throws Exception {
        // The fields mirror a best as the app stores it, with an empty photo, and
        // saveAllFields(true) writes them all at once.
        KiiObject record = Kii.bucket("SwimDataBest").object();
        record.set("email", owner.getEmail());
        record.set("name", name);
        record.set("gender", true);
        record.set("distance", meters);
        record.set("swimType", (long) stroke);
        record.set("second", seconds);
        record.set("photo", "");
        record.set("country", "NZ");
        record.set("timeDay", DAY);
        record.saveAllFields(true);
    }

    /** A profile photo as the owner's app uploads it (the current user is the owner). */
    private static void photo(KiiUser owner, String name) throws Exception {
        File png = new File(app().getCacheDir(), name + ".png");
        // A 20×20 red PNG, so that the logo loaded for Ann is not the default drawable.
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KiiObject photo = Kii.bucket("UserPhoto").object();
        photo.set("title", name);
        photo.set("email", owner.getEmail());
        // The file length is read after the stream has closed, so it is the full size of the PNG.
        photo.set("fileSize", png.length());
        photo.uploader(app(), png).transfer((KiiRTransfer operator, long done, long total) -> {
        });
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Joins the rows as rank, a space and the name, separated by commas, for example "#1 Bob,#2
     * Ann,#3 Me"; an empty list gives "".
     */
    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            text.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.text_rank)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.text_userName)).getText());
        }
        return text.toString();
    }

    /**
     * True only when the logo drawable was created from default_user_logo; a row with no drawable
     * yet counts as not default.
     */
    private static boolean isDefaultLogo(View row) {
        Drawable logo = ((ImageView) row.findViewById(R.id.img_logo)).getDrawable();
        return logo != null && shadowOf(logo).getCreatedFromResId() == R.drawable.default_user_logo;
    }
}
