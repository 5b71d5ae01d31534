/*
 * Drives AppMonitorService under Robolectric with fake usage stats, a 100 ms poll interval and
 * screen on/off broadcasts, then checks its ongoing notification, the rows it writes for each
 * foreground run and that it stops polling while the screen is off. usage registers a package's
 * stats dated a day ahead, and toFront later rewrites those same objects to now to bring the
 * package forward. today reads the results back through the database query, and await re-checks a
 * condition for up to 10 s because the service polls and posts on its own thread.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Usage stats of a package that is not yet used; {@link #toFront} brings it to the front. */
    private UsageStats usage(String pkg) {
        // All three stamps sit one day (86,400,000 ms) ahead, so a query window ending at the
        // current time should leave the package out until toFront moves them to now.
        long later = System.currentTimeMillis() + 86_400_000L;
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(later).setLastTimeStamp(later).setLastTimeUsed(later).build();
        // The shadow keeps this same object and the method returns it, so later changes through
        // toFront are what the running service reads.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
        return stats;
    }

    /** Changes the stats in place, as the service polls them from its own thread. */
    private static void toFront(UsageStats stats) {
        long now = System.currentTimeMillis();
        // UsageStats has no public setters, so the fields are written by reflection; setting
        // begin, end and last-used to now places the entry in the current window as the most
        // recent package.
        ReflectionHelpers.setField(stats, "mBeginTimeStamp", now);
        ReflectionHelpers.setField(stats, "mEndTimeStamp", now);
        ReflectionHelpers.setField(stats, "mLastTimeUsed", now);
    }

    /** Today's runs and run time (seconds) of a package, as the usage tab reads them. */
    private static long[] today(AppStatDBAdapter db, String pkg) {
        List<AppDeleteData> rows = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Both bounds are the current time, which this helper reads as today's totals.
        db.getExeUsageDataList(rows, now, now, new ArrayList<>());
        for (AppDeleteData row : rows)
            if (row.processName.equals(pkg)) return new long[] {row.count, row.executeTime};
        // A package with no row reads as zero runs, which lets the screen-off check tell "nothing
        // written" from a missing entry.
        return new long[] {0, 0};
    }

    /**
     * 1000 tries with a 10 ms sleep each give the 10 s limit in the failure message; the condition
     * runs on the test thread while the service works elsewhere.
     */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (done.call()) return;
            Thread.sleep(10);
        }
        fail("not reached in 10 s");
    }

    private void screen(boolean on) {
        // Both the PowerManager state and the broadcast are set, and idling the main looper
        // delivers the broadcast before the method returns.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notification's title; the service cancels and posts it again on its own thread. */
    private String title() {
        // Id 1000 is the foreground id checked below; a missing notification gives null, so await
        // keeps polling instead of throwing while the service re-posts.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void recordsEachForegroundRunPostsTodaysTotalAndPausesWhileTheScreenIsOff() throws Exception {
        final AppStatDBAdapter db = AppDeleteActivityTest.freshDb();
        // Earlier runs this hour: 59 minutes 58 seconds.
        db.addData(new SimpleDateFormat("yyyyMMddHH00").format(new Date()), "com.example.mail", 5, 3_598_000, 0, 0, 0);
        toFront(usage("com.example.mail"));
        UsageStats maps = usage("com.example.maps"), news = usage("com.example.news");
        // updateInterval is static, so the finally block restores 3000 for other tests.
        AppMonitorService.updateInterval = 100;
        final ServiceController<AppMonitorService> service = Robolectric.buildService(AppMonitorService.class).create().startCommand(0, 1);
        try {
            assertEquals(1000, shadowOf(service.get()).getLastForegroundNotificationId());
            assertTrue((shadowOf(service.get()).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
            // 3,598 s truncates to 59 whole minutes, shown as 00:59.
            await(() -> "Run time today:00:59".equals(title()));
            // Waiting until Mail is the running package makes sure its run is being timed before
            // Maps takes the front.
            await(() -> "com.example.mail".equals(ReflectionHelpers.getField(service.get(), "mLastRunningPackage")));

            // Maps comes to the front: the Mail run (2 s are added to each run) joins this hour's row.
            toFront(maps);
            // 3,598 s plus the measured run plus the 2 s added reaches at least 3,600 s, so the
            // title turns to 01:00.
            await(() -> "Run time today:01:00".equals(title()));
            long[] mail = today(db, "com.example.mail");
            assertEquals(6, mail[0]);
            // Run time is in seconds: 3,600 at least, with under 10 s allowed for the real time
            // Mail spent in front.
            assertTrue(mail[1] >= 3600 && mail[1] < 3610);

            screen(false);
            toFront(news);
            // One second is ten 100 ms intervals, so any poll would have had time to record Maps'
            // run.
            Thread.sleep(1000);
            // News came to the front while the screen was off: nothing polled, nothing written.
            assertEquals(0, today(db, "com.example.maps")[0]);

            screen(true);
            // Once polling resumes, News replaces Maps and Maps' run is written; its time is at
            // least the 2 s added to every run.
            await(() -> today(db, "com.example.maps")[0] == 1);
            assertTrue(today(db, "com.example.maps")[1] >= 2);
        } finally {
            service.destroy();
            AppMonitorService.updateInterval = 3000;
        }
    }
}
