/*
 * On creation the application records itself as the static instance and initializes the Facebook
 * SDK. It opens the main database and publishes one DAO per table in static fields of Common. The
 * static network helpers reach the connectivity service through that instance, so they need
 * onCreate to have run first. requireNetwork only shows an alert asking for a connection.
 */
package com.lanralio.freebee;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanralio.freebee.core.ui.ProjectApplication;
import com.lanralio.freebee.dao.DaoMaster;
import com.lanralio.freebee.dao.DaoSession;
import com.facebook.FacebookSdk;
import com.belmetor.getTogether.android.ui.UIHelper;

public class App extends ProjectApplication {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so code run from the parent's onCreate can already call
        // getInstance.
        instance = this;
        super.onCreate();
        // Before any layout with a Facebook LoginButton inflates.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // One writable database and one session serve all the DAOs assigned below.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, Common.MAIN_DB_NAME, null).getWritableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();
        Common.AccountDB = daoSession.getAccountDao();
        Common.WalkDataDB = daoSession.getWalkDataDao();
        Common.WalkDataDayDB = daoSession.getWalkDataDayDao();
        Common.SleepDataDB = daoSession.getSleepDataDao();
        Common.SleepIntervalDB = daoSession.getSleepIntervalDataDao();
        Common.SleepDataDailyDB = daoSession.getSleepDataDayDao();
        Common.RunIntervalDB = daoSession.getRunIntervalDao();
        Common.RunIntervalDataDB = daoSession.getRunIntervalDataDao();
        Common.RunDataDayDB = daoSession.getRunDataDayDao();
        Common.SwimIntervalDB = daoSession.getSwimPeriodDao();
        Common.SwimDataDayDB = daoSession.getSwimDataDayDao();
        Common.SwimSegmentIntervaDB = daoSession.getSwimSegmentPeriodDao();
        Common.DailyAlarmDataDB = daoSession.getDailyAlarmDataDao();
        Common.ScheduleAlarmDataDB = daoSession.getScheduleAlarmDataDao();
        Common.SwimDataBestDB = daoSession.getSwimDataBestDao();
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active; both callers treat null as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvail() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isUseWifi() {
        NetworkInfo info = activeNetwork();
        // True only for a connected network whose type is TYPE_WIFI, so mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void requireNetwork(Context context) {
        // Shows the alert with the context's strings; it neither checks the network nor waits for
        // it.
        UIHelper.showAlert(context, context.getString(R.string.notice), context.getString(R.string.network_need),
                context.getString(R.string.OK), null);
    }
}
