/*
 * Robolectric tests of the memory cleaner screen, ProcessNewActivity2, and its row adapter. Apps
 * are faked through the shadowed package manager and usage stats by install and used. The screen
 * is opened by clicking a button on GoClean's More tab. loaded waits on the progress dialog and
 * then runs what the worker posted to the main looper. The "Process" preferences hold packages the
 * user unchecked, and "App" holds a yyMMddHHmmss stamp per package; the tests check both. install,
 * openFromMore, loaded and list are static because other test classes call them,
 * ProcessActivityTest among them.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessNewActivity2Test {

    /**
     * Read once per test instance, so the timestamps set by used and stamp(now) refer to the same
     * moment.
     */
    private final long now = System.currentTimeMillis();

    /** Installs an app with a label, and a launcher activity when launchable. */
    static void install(String packageName, String label, boolean launchable) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, app.getDrawable(R.drawable.ic_launcher));
        // Apps that are not launchable stop here without a launcher activity, and the last test
        // expects that to keep them off the list.
        if (!launchable) return;
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its MAIN/LAUNCHER filter together make the package resolve for
        // launcher-intent queries.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** An installed app last used a minute ago. */
    private void used(String packageName, String label, boolean launchable) {
        install(packageName, label, launchable);
        UsageStatsManager usage = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        // The app was first used ten minutes ago (600000 ms) and last used one minute ago (60000
        // ms), recorded under the daily interval.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 600000).setLastTimeStamp(now - 60000).build());
    }

    /** Presses the More tab's button and runs the screen it starts, once its list has loaded. */
    static <T extends Activity> T openFromMore(int button, Class<T> screen) throws InterruptedException {
        GoClean goClean = GoCleanTest.start(true, null);
        // The click only records the started intent in the shadow; the next line builds and sets
        // up the screen from it, and loaded then waits for its list.
        shadowOf(shadowOf(goClean.getTabHost()).getSpecByTag("more")).getContentView().findViewById(button).performClick();
        T activity = Robolectric.buildActivity(screen, shadowOf(goClean).getNextStartedActivity()).setup().get();
        loaded();
        return activity;
    }

    /** Waits while the latest progress dialog shows, then runs what the worker posted back. */
    static void loaded() throws InterruptedException {
        // The dialog is taken once, at call time; if it is null, the do-while still makes one 20
        // ms pass and one idle before returning.
        Dialog busy = ShadowDialog.getLatestDialog();
        // A 60-second cap keeps a dialog that never closes from hanging the test; the loop then
        // just returns and later assertions fail.
        long end = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(20);
            // The sleep gives the worker thread time, and idle runs what it posted to the main
            // thread; the loop ends early only once that work has closed the dialog.
            shadowOf(Looper.getMainLooper()).idle();
        } while (busy != null && busy.isShowing() && System.currentTimeMillis() < end);
    }

    static ListView list(Activity activity) {
        return BatteryActivityTest.tall((ListView) activity.findViewById(R.id.process_list));
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.text)).getText().toString();
    }

    private static CheckBox box(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.checkbox);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String stamp(long time) {
        // The stamps are equal-length digit strings ordered from year to second, so compareTo
        // orders them as the times they stand for, to the second.
        return new SimpleDateFormat("yyMMddHHmmss").format(time);
    }

    @Test
    public void listsRecentAppsExcludesByCheckboxAndKillsTheSelected() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1,500,000,000 bytes are free, and the header must show that amount formatted by
        // Formatter.formatFileSize.
        memory.availMem = 1500000000L;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        used("com.example.game", "Game", true);
        used("com.example.mail", "Mail", true);

        ProcessNewActivity2 cleaner = openFromMore(R.id.ProcessButton, ProcessNewActivity2.class);
        String header = ((TextView) cleaner.findViewById(R.id.process_list_total_count)).getText().toString();
        // The failure message is the header itself; "Apps: 2" counts Game and Mail.
        assertTrue(header, header.startsWith("Memory used: ") && header.contains("Free: " + Formatter.formatFileSize(app, 1500000000L)) && header.endsWith("Apps: 2"));
        ListView list = list(cleaner);
        assertEquals("Game", name(list, 0));
        assertEquals("Mail", name(list, 1));
        // Rows start checked, which marks them for killing.
        assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked());

        // Unchecking a row stores it as excluded; a refresh keeps it unchecked.
        box(list, 1).performClick();
        // Unchecking writes "true" under the package name in Process, and the refresh below keeps
        // that row unchecked.
        assertEquals("true", prefs("Process").getString("com.example.mail", null));
        cleaner.findViewById(R.id.process_refresh_button).performClick();
        loaded();
        assertFalse(box(list(cleaner), 1).isChecked());

        // Only the checked Game is killed, and the shadow records it as the last background
        // package; Mail gets no App stamp.
        cleaner.findViewById(R.id.process_kill_button).performClick();
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        String blocked = prefs("App").getString("com.example.game", "");
        // The stamp written for Game must be later than now, to the second; a stamp equal to
        // stamp(now) fails.
        assertTrue(blocked, blocked.compareTo(stamp(now)) > 0);
        assertNull(prefs("App").getString("com.example.mail", null));
        // The toast reports a fixed freed amount in the same format, and the killed row leaves the
        // list.
        assertEquals(Formatter.formatFileSize(app, 909312) + " freed", ShadowToast.getTextOfLatestToast());
        list = list(cleaner);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mail", name(list, 0));

        // Mail is still unchecked, so a second kill finds nothing selected, shows a toast and
        // leaves the list as it was.
        cleaner.findViewById(R.id.process_kill_button).performClick();
        assertEquals("Nothing is selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aRowNotMarkedForKillingShowsUncheckedAndATapChecksIt() {
        Context app = RuntimeEnvironment.getApplication();
        // The fourth argument is false, which gives a row not marked for killing; the third is
        // null.
        List<ProcessNewData> items = Arrays.asList(new ProcessNewData("com.example.mail", "Mail", null, false));
        ProcessNewArrayAdapter adapter = new ProcessNewArrayAdapter(app, R.layout.process_new_listitem_layout, items);
        // A FrameLayout stands in as the parent the row is inflated for.
        View row = adapter.getView(0, null, new FrameLayout(app));
        CheckBox box = row.findViewById(R.id.checkbox);
        assertFalse(box.isChecked());
        // A click on the row itself, not on the box, sets the data's kill field and checks the
        // box.
        row.performClick();
        assertTrue(items.get(0).kill && box.isChecked());
    }

    @Test
    public void listsOnlyLaunchableAppsNotExcludedByNameAndUsedSinceTheirBlockTime() throws Exception {
        // All five apps were used a minute ago, and only Back is expected to stay listed.
        used("com.example.blocked", "Blocked", true);
        used("com.example.back", "Back", true);
        used("com.kakao.talk", "Talk", true);
        used("com.example.launcher", "Home", true);
        used("com.example.hidden", "Hidden", false);
        // Blocked's stamp is an hour ahead (3600000 ms), so its use a minute ago falls before its
        // block time and it is dropped. Back's stamp is an hour back, so its use comes after and
        // it is listed. Talk and Home are dropped by package name, and Hidden is dropped for
        // having no launcher activity.
        prefs("App").edit().putString("com.example.blocked", stamp(now + 3600000)).putString("com.example.back", stamp(now - 3600000)).commit();

        ListView list = list(openFromMore(R.id.ProcessButton, ProcessNewActivity2.class));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Back", name(list, 0));
    }
}
