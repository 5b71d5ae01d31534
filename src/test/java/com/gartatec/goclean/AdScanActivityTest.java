/*
 * Drives AdScanActivity as GoClean's ad_scan tab on a Robolectric device whose packages, usage
 * events, usage stats and appstat rows the helpers set up. Before each test, reset zeroes the scan
 * counters, drops the appstat adapter's static handles so a new database is made, and opens the
 * app_delete tab first. tab builds a screen from the tab host's own intent with GoClean as parent,
 * loaded waits for its worker thread, and row reads back what a list row shows. The tests cover
 * the time list, the ad and background lists, help, Remove and reload on return.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AdScanActivityTest {

    /**
     * GregorianCalendar counts months from 0, so months 0 and 5 are the first and sixth; the full
     * ad row prints these two times as its installed and updated dates.
     */
    static final long INSTALLED = new GregorianCalendar(2024, 0, 15).getTimeInMillis();
    static final long UPDATED = new GregorianCalendar(2024, 5, 1).getTimeInMillis();

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh scan counters and appstat DB; the maps the scans read from AppDeleteActivity. */
    static void reset() throws Exception {
        // The chained assignment sets all three counters to 0, so every scan screen loads on its
        // first resume.
        GoClean.AdScan = GoClean.HiddenAppScan = GoClean.PermissionScan = 0;
        for (String[] f : new String[][] {{"AppStatDBAdapter", "mDbHelper"}, {"AppStatDBAdapter", "mDb"},
                {"AppStatDBAdapter$AppStatDBHelper", "mInstance"}}) {
            // Class.forName with the "$" name reaches the nested AppStatDBHelper. Setting its
            // mInstance and the adapter's mDbHelper and mDb to null makes the next open create a
            // new database instead of reusing the one from the previous test.
            Field field = Class.forName("com.gartatec.goclean." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // GoClean's first tab, AppDeleteActivity, fills these in its onCreate.
        tab("app_delete", AppDeleteActivity.class);
    }

    /** Installs a package; a launchable one gets a MAIN/LAUNCHER activity. */
    static PackageInfo install(String pkg, boolean system, boolean launchable, String[] activities, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = INSTALLED;
        info.lastUpdateTime = UPDATED;
        // An empty permission list becomes null, as for a package that requests nothing.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // The label is the text after the last dot, so "com.example.chat" shows as "chat"; a name
        // without a dot keeps its whole text, since lastIndexOf then returns -1.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        if (activities != null) {
            info.activities = new ActivityInfo[activities.length];
            for (int i = 0; i < activities.length; i++) {
                info.activities[i] = new ActivityInfo();
                info.activities[i].name = activities[i];
                info.activities[i].packageName = pkg;
                info.activities[i].applicationInfo = info.applicationInfo;
            }
        }
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, app().getDrawable(R.drawable.ic_launcher));
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Home");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return info;
    }

    static void used(String pkg, long agoMillis) {
        // The event is a move to the foreground stamped agoMillis before now, and the time list
        // shows the time since such events: 5 * 60000 ms reads "5 min".
        usage().addEvent(pkg, System.currentTimeMillis() - agoMillis, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    static ShadowUsageStatsManager usage() {
        return shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE));
    }

    /** Usage stats of today that show these packages in use until a minute ago. */
    static void usedRecently(String... pkgs) {
        // Each package gets one daily record that starts an hour (3600000 ms) ago and ends a
        // minute (60000 ms) ago, inside the background list's window of the last 20 minutes.
        long now = System.currentTimeMillis();
        for (String pkg : pkgs)
            usage().addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(pkg).setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - 60000).build());
    }

    /** A row of this hour in the appstat DB, as AppMonitorService writes it. */
    static void ran(String pkg, long count, long exeTimeMillis) {
        // The key is the current hour with its minutes written as 00, so every row added within
        // one hour gets the same key; the three trailing zeros fill columns these tests do not
        // read.
        new AppStatDBAdapter(app()).open().addData(new SimpleDateFormat("yyyyMMddHH00").format(new Date()), pkg, count, exeTimeMillis, 0, 0, 0);
    }

    /** Opens a tab of GoClean as the tab host's child. */
    static <T extends Activity> ActivityController<T> tab(String tag, Class<T> screen) {
        GoClean goClean = GoCleanTest.start(true, null);
        // The tab spec holds the intent GoClean gave this tab, so the screen runs with exactly
        // that intent.
        Intent intent = shadowOf(shadowOf(goClean.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        // A tag that points at another screen fails here, before any list is read.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        shadowOf(c.get()).setParent(goClean);
        c.setup();
        // setup takes the screen through create to resume, which starts its load, and loaded waits
        // for that load before the caller reads anything.
        loaded();
        return c;
    }

    /** Waits for the worker thread's load: its progress dialog is dismissed when it ends. */
    static void loaded() {
        // Each round runs the main looper's queued work and then sleeps 10 ms, so the wait lasts
        // at most about 10 seconds and stops as soon as no dialog is showing. Unlike
        // AppDeleteActivityTest's loaded, it returns quietly when time runs out and leaves the
        // failure to the assertions.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) break;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One more idle runs any work posted after the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView list(Activity a) {
        return BatteryActivityTest.tall((ListView) a.findViewById(R.id.app_list));
    }

    /** A row's texts that are shown, joined by " | ". */
    static String row(Activity a, int position) {
        StringBuilder sb = new StringBuilder();
        View row = list(a).getChildAt(position);
        // Read in this order, the ids give a full ad row as title, run time, runs, installed,
        // updated and detected libraries, as the large assertion in the second test shows.
        for (int id : new int[] {R.id.text1, R.id.text2_time, R.id.text2, R.id.text3_install, R.id.text3_update, R.id.text4_adscan}) {
            TextView t = row.findViewById(id);
            boolean shown = true;
            // A text counts as shown only when it and every parent up to the row are VISIBLE, so
            // texts inside a hidden container are skipped.
            for (View v = t; v != row; v = (View) v.getParent()) shown &= v.getVisibility() == View.VISIBLE;
            if (shown) sb.append(sb.length() > 0 ? " | " : "").append(t.getText());
        }
        return sb.toString();
    }

    static String s(int id) {
        return app().getString(id);
    }

    /** Presses a row's Remove and checks that the app's details settings page was asked for. */
    static void removeOpensSettings(Activity a, int position, String pkg) {
        list(a).getChildAt(position).findViewById(R.id.delete).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI must be "package:" followed by the package name.
        assertEquals(Uri.parse("package:" + pkg), settings.getData());
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void adTabOpensOnTimeSinceLastUseOfTheLast24Hours() {
        install("com.example.chat", false, true, null);
        install("com.example.maps", false, true, null);
        // radio is a system package with no launcher entry, yet it still appears in the time list.
        install("com.example.radio", true, false, null);
        // old has a launcher entry, but its use lies 30 hours back, outside the last 24 hours.
        install("com.example.old", false, true, null);
        install("com.example.launcher", false, true, null);
        used("com.example.maps", 2 * 3600000L + 60000);
        used("com.example.chat", 5 * 60000L);
        used("com.example.radio", 45000);
        used("com.example.old", 30 * 3600000L);
        used("com.example.launcher", 60000);
        // gone was used a minute ago but is never installed.
        used("com.example.gone", 60000);

        // Opening the tab runs the time list at once; no radio button is pressed first.
        AdScanActivity ad = tab("ad_scan", AdScanActivity.class).get();
        // Launchers, packages no longer installed and use before the last 24 hours are left out;
        // the most recent use comes first.
        assertEquals(s(R.string.ad_scan_time_description_text) + " (3)", text(ad, R.id.app_list_count));
        assertEquals(3, list(ad).getAdapter().getCount());
        // radio was used 45 seconds before the scan; the pattern allows 40 to 59 seconds because
        // time passes between used and the scan.
        assertTrue(row(ad, 0), row(ad, 0).matches("radio \\| [45]\\d sec"));
        assertEquals("chat | 5 min", row(ad, 1));
        // maps was used 2 hours and 1 minute (7,260,000 ms) ago and reads "2 hours", so at this
        // size the minutes are dropped.
        assertEquals("maps | 2 hours", row(ad, 2));
        // The time list is the one tied to sizeRadioButton, which is already checked when the tab
        // opens.
        assertTrue(((android.widget.RadioButton) ad.findViewById(R.id.sizeRadioButton)).isChecked());
    }

    @Test
    public void adScanListsAppsWithAdActivitiesAndBackgroundListsRecentLaunchableApps() {
        // Of the four activities, one is the AdMob AdActivity and two come from MoPub; the row
        // later names each library once, as "Admob, Mopub".
        String[] ads = {"com.example.game.Main", "com.google.android.gms.ads.AdActivity", "com.mopub.mobileads.MoPubActivity",
                "com.mopub.mobileads.MoPubFullscreen"};
        install("com.example.game", false, true, ads);
        install("com.example.notes", false, true, new String[] {"com.example.notes.Main", "com.example.notes.Edit"});
        // single carries an ad activity but has only one activity, so it is not scanned.
        install("com.example.single", false, false, new String[] {"com.google.android.gms.ads.AdActivity"});
        // This package and the next have the same ad activities, but the first is a system app and
        // the second has an excluded package prefix.
        install("com.example.system", true, true, ads);
        install("com.sec.example", false, true, ads);
        install("com.example.hidden", false, false, null);
        // Three runs totalling 125000 ms show as 00:02:05, that is two minutes and five seconds.
        ran("com.example.game", 3, 125000);
        usedRecently("com.example.notes", "com.example.hidden");

        AdScanActivity ad = tab("ad_scan", AdScanActivity.class).get();
        // The count button switches to the ad scan; the expected header puts " (1)" before the
        // description's line break.
        ad.findViewById(R.id.countRadioButton).performClick();
        loaded();
        // Only non-system apps with more than one activity are scanned, com.sec. ones are not.
        assertEquals(s(R.string.ad_scan_description_text).replace("\n", " (1)\n"), text(ad, R.id.app_list_count));
        assertEquals(1, list(ad).getAdapter().getCount());
        assertEquals("game | " + s(R.string.execute_time) + ":00:02:05 | " + s(R.string.execute_count) + ":3 | "
                + s(R.string.installed_date) + ":Jan-15-2024 | " + s(R.string.ad_scan_update_text) + ":Jun-01-2024 | "
                + s(R.string.ad_scan_detector_text) + ":Admob, Mopub", row(ad, 0));

        // The install-date button switches to the background list, which reloads through loaded.
        ad.findViewById(R.id.installDateRadioButton).performClick();
        loaded();
        // Apps active in the last 20 minutes that have a launcher entry.
        assertEquals(s(R.string.ad_scan_background_description_text).replace("\n", " (1)\n"), text(ad, R.id.app_list_count));
        assertEquals(1, list(ad).getAdapter().getCount());
        // notes has stats from a minute ago and a launcher entry. hidden has the stats but no
        // launcher entry, and game has a launcher entry but no stats, so neither of those is
        // listed. notes has no appstat rows, so its runs read 0.
        assertEquals("notes | " + s(R.string.execute_count) + ":0", row(ad, 0));
    }

    @Test
    public void backgroundListOrdersAppsByTheirOwnUpdateDate() {
        // The first name occurs inside the second; each app keeps its own dates.
        install("com.example.notes", false, true, null);
        install("com.example.notes.pro", false, true, null);
        // The stored package info is changed in place after install, giving pro an update one day
        // (86400000 ms) later than notes.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.example.notes.pro").lastUpdateTime = UPDATED + 86400000L;
        usedRecently("com.example.notes", "com.example.notes.pro");

        AdScanActivity ad = tab("ad_scan", AdScanActivity.class).get();
        ad.findViewById(R.id.installDateRadioButton).performClick();
        loaded();
        // The later update comes first.
        assertEquals("pro | " + s(R.string.execute_count) + ":0", row(ad, 0));
        // notes, with the earlier update, comes second.
        assertEquals("notes | " + s(R.string.execute_count) + ":0", row(ad, 1));
    }

    @Test
    public void choosingTheTimeListAgainLoadsIt() {
        // Two activities, one of them from MoPub, make chat a scanned app with one library.
        install("com.example.chat", false, true, new String[] {"a.Main", "com.mopub.mobileads.MoPubView"});
        used("com.example.chat", 5 * 60000L);
        AdScanActivity ad = tab("ad_scan", AdScanActivity.class).get();
        ad.findViewById(R.id.countRadioButton).performClick();
        loaded();
        assertEquals(s(R.string.ad_scan_description_text).replace("\n", " (1)\n"), text(ad, R.id.app_list_count));

        // Pressing the size button again loads the time list anew, and it no longer holds the ad
        // scan's row.
        ad.findViewById(R.id.sizeRadioButton).performClick();
        loaded();
        assertEquals(s(R.string.ad_scan_time_description_text) + " (1)", text(ad, R.id.app_list_count));
        assertEquals("chat | 5 min", row(ad, 0));
    }

    @Test
    public void helpOpensTheVideoAndRemoveOpensSettingsAndTheTabReloadsOnReturn() {
        install("com.example.chat", false, true, null);
        used("com.example.chat", 5 * 60000L);
        ActivityController<AdScanActivity> c = tab("ad_scan", AdScanActivity.class);
        AdScanActivity ad = c.get();

        ad.findViewById(R.id.btn_help).performClick();
        Intent help = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help button starts a plain VIEW intent for the video.
        assertEquals("http://youtu.be/RsW6GxBxSzI", help.getDataString());

        removeOpensSettings(ad, 0, "com.example.chat");
        // After Remove the ad counter is 0, so the next resume passes GoClean's below-1 check and
        // reloads the list.
        assertEquals(0, GoClean.AdScan);
        install("com.example.maps", false, true, null);
        used("com.example.maps", 60000);
        // Pausing, stopping and restarting brings the screen back as a return from settings would.
        c.pause().stop().restart().start().resume();
        loaded();
        assertEquals(2, list(ad).getAdapter().getCount());
        // maps, used a minute ago, now sorts above chat.
        assertEquals("maps | 1 min", row(ad, 0));

        // Without a Remove, a return keeps the list as it was.
        used("com.example.radio", 1000);
        // radio is now used and installed, but with no Remove in between the counter stays above
        // 0, and the list keeps its two rows.
        install("com.example.radio", false, true, null);
        c.pause().stop().restart().start().resume();
        loaded();
        assertEquals(2, list(ad).getAdapter().getCount());
    }
}
