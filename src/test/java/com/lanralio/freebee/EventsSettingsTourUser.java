package com.lanralio.freebee;

import android.app.Fragment;
import android.widget.ListView;

import com.brivelor.cloud.storage.KiiUser;
import com.lanralio.freebee.dao.Account;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the events, settings and app tour job tests: a cloud user with a saved account
 * bound to a watch, signed in through the launcher as the app does it, on the main screen.
 */
class EventsSettingsTourUser {
    static final String EMAIL = "swimmer@example.com";
    static final String PASSWORD = "secret1";

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    Account account;
    MainActivity main;

    /** Registers the cloud user and saves the account row, bound to a watch, as the login stores it. */
    EventsSettingsTourUser() throws Exception {
        AppUser.resetStatics();
        KiiUser registered = AppUser.registerCloudUser(EMAIL, PASSWORD);
        KiiUser.logOut();
        account = AppUser.boundAccount("Mia", EMAIL, PASSWORD, registered.getAccessToken(), "C0:FF:EE:00:00:01");
        account.setCountry("US");
        account.setHeight(170);
        account.setWeight(60);
        account.setInstallTime(Common.truncateTime(new Date()));
        AppUser.saveAndLogIn(account);
    }

    /** Starts the launcher and follows it to the main screen. */
    MainActivity openMain() throws Exception {
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        controllers.add(entry);
        ActivityController<MainActivity> controller = AppUser.open(AppUser.afterSplash(entry.get()), MainActivity.class);
        controllers.add(controller);
        main = controller.get();
        AppUser.idle();
        // with Bluetooth off (the host's default) the sync only asks to turn it on
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** A new main screen, as the system makes it again after it was ended in the background. */
    MainActivity recreateMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        main = controller.get();
        AppUser.idle();
        return main;
    }

    /** The shown fragment of this class. */
    <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the drawer with the toolbar's menu button and taps the row at this position. */
    void drawer(int position) {
        AppUser.openDrawer(main);
        AppUser.idle();
        AppUser.tapRow((ListView) main.findViewById(R.id.list_drawer_menu), position);
        AppUser.idle();
    }

    /**
     * Ends every screen opened, as the end of the app's process would: their fragments leave the
     * event bus, and the main screen, which stays subscribed, is taken off it.
     */
    void close() {
        AppUser.closeScreens(controllers);
    }
}
