/*
 * Drives AppDeleteActivity, GoClean's first tab, against a Robolectric package manager, appstat
 * database, usage stats, storage stats and memory info that the helpers fill. setUp gives each
 * test a fresh database in db, and row writes hourly rows into it. open starts GoClean and builds
 * the current tab's screen with GoClean as parent; press and choose click a control, then wait in
 * loaded until the progress dialog is gone. column and text read what the screen drew, and popup
 * opens the period QuickAction. The tests cover the graph, the lists, periods, billing cycles, the
 * booster and which apps count.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppDeleteActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppStatDBAdapter db;

    /** A fresh appstat database: the adapter's static helper and handle still hold the previous test's. */
    static AppStatDBAdapter freshDb() {
        ReflectionHelpers.setStaticField(AppStatDBAdapter.class, "mDb", null);
        ReflectionHelpers.setStaticField(AppStatDBAdapter.class, "mDbHelper", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppStatDBAdapter.class.getClassLoader(),
                AppStatDBAdapter.class.getName() + "$AppStatDBHelper"), "mInstance", null);
        return new AppStatDBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @Before
    public void setUp() {
        db = freshDb();
    }

    static void install(String pkg, String label, int flags, boolean launcher) {
        ApplicationInfo info = new ApplicationInfo();
        // The chained assignment gives the process the same name as the package.
        info.packageName = info.processName = pkg;
        info.flags = flags;
        info.nonLocalizedLabel = label;
        info.sourceDir = "/data/app/" + pkg + "/base.apk";
        PackageInfo pkgInfo = new PackageInfo();
        pkgInfo.packageName = pkg;
        pkgInfo.applicationInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkgInfo);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
        if (launcher) {
            // Only apps given this MAIN/LAUNCHER filter count as launcher apps in the booster
            // test.
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private static Calendar daysBack(int days, int hour) {
        // Moves the date back and sets the hour but keeps the current minutes; row drops the
        // minutes anyway by writing 00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c;
    }

    private static Calendar monthsBack(int months, int day) {
        Calendar c = Calendar.getInstance();
        // The tests pass days 1 to 20, which exist in every month; because Calendar is lenient by
        // default, a day past the month's end would roll into the next month.
        c.add(Calendar.MONTH, -months);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /** One appstat row as AppMonitorService writes it: the hour of the run, runs and run time in ms. */
    private void row(Calendar when, String pkg, long count, long seconds) {
        // Seconds times 1000 stores the run time in ms, so 95 * 60 seconds become 5,700,000 ms.
        db.addData(new SimpleDateFormat("yyyyMMddHH00").format(when.getTime()), pkg, count, seconds * 1000, 0, 0, 0);
    }

    private static <T> T loaded(T screen) throws InterruptedException {
        // Up to 1500 rounds of 10 ms, about 15 seconds, run before the "still loading" failure;
        // each round first runs queued main-thread work so the worker's dismiss can land.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog wait = ShadowDialog.getLatestDialog();
            if (wait == null || !wait.isShowing()) return screen;
            Thread.sleep(10);
        }
        throw new AssertionError("still loading");
    }

    /** GoClean's first tab, run as the tab host runs it. */
    private AppDeleteActivity open() throws InterruptedException {
        GoClean goClean = GoCleanTest.start(true, null);
        // At start the current tab is the first one added, so this intent must name
        // AppDeleteActivity.
        Intent tab = shadowOf(shadowOf(goClean.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(AppDeleteActivity.class.getName(), tab.getComponent().getClassName());
        ActivityController<AppDeleteActivity> c = Robolectric.buildActivity(AppDeleteActivity.class, tab);
        shadowOf(c.get()).setParent(goClean);
        // setup takes the screen from create to resume, and loaded waits out the first load.
        return loaded(c.setup().get());
    }

    private static AppDeleteActivity press(AppDeleteActivity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        // Returning the screen lets calls chain, as in press(press(usage, a), b).
        return loaded(screen);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        // Searching the decor view finds an id anywhere in the window.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static ListView list(AppDeleteActivity screen) {
        return BatteryActivityTest.tall((ListView) screen.findViewById(R.id.app_list));
    }

    private static List<String> column(AppDeleteActivity screen, int id) {
        ListView list = list(screen);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    private static String day(Calendar c) {
        // Gives the day of the month, a space and the short month name, the form
        // searchDateTextView shows for a single day.
        return c.get(Calendar.DATE) + " " + new SimpleDateFormat("MMM").format(c.getTime());
    }

    private static String month(Calendar c) {
        // The short month array is indexed from 0, like Calendar.MONTH, so the index needs no
        // shift.
        return new DateFormatSymbols().getShortMonths()[c.get(Calendar.MONTH)];
    }

    @Test
    public void usageTabShowsSevenDayGraphMonthlyDailyAveragesAndRamInUse() throws Exception {
        install("com.example.mail", "Mail", 0, false);
        // Today has 95 minutes in three runs. The last bar reads 9.5, so a bar holds minutes
        // divided by 10, and its two text rows split the time into "1h" and "35m".
        row(daysBack(0, 0), "com.example.mail", 3, 95 * 60);
        row(monthsBack(1, 10), "com.example.mail", 1, 3600);
        row(monthsBack(1, 12), "com.example.mail", 1, 7200);
        row(monthsBack(2, 5), "com.example.mail", 1, 1800);
        // MemTotal, in kB, is the first line of /proc/meminfo; the split takes its number and
        // times 1024 gives bytes, so this reads the host's own meminfo.
        long total = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]) * 1024;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With a quarter of memory free, the booster text reads 75.00% in use.
        memory.availMem = total / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        AppDeleteActivity usage = open();
        GraphWidget graph = usage.findViewById(R.id.app_date_graph);
        // There are seven bars, oldest first, with today last at index 6.
        assertEquals("[0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 9.5]", Arrays.toString((float[]) ReflectionHelpers.getField(graph, "m_itemData")));
        String[] dates = ReflectionHelpers.getField(graph, "m_itemDate");
        assertEquals("Today", dates[6]);
        assertEquals(String.valueOf(daysBack(1, 0).get(Calendar.DATE)), dates[5]);
        assertEquals("1h", ((String[]) ReflectionHelpers.getField(graph, "m_itemDataRow1Text"))[6]);
        assertEquals("35m", ((String[]) ReflectionHelpers.getField(graph, "m_itemDataRow2Text"))[6]);

        // Two months back, last month (180 minutes over the 10th to the 12th), this month.
        assertEquals("■ " + month(monthsBack(2, 1)) + " - daily average", text(usage, R.id.app_date_desc_1));
        // Two months back holds 30 minutes on a single day, which averages 30m.
        assertEquals("30m", text(usage, R.id.app_date_desc_value1));
        assertEquals("■ " + month(monthsBack(1, 1)) + " - daily average", text(usage, R.id.app_date_desc_2));
        // The 180 minutes divided by three days average 60 minutes, shown as "1h 0m" with the zero
        // minutes kept.
        assertEquals("1h 0m", text(usage, R.id.app_date_desc_value2));
        assertEquals("■ " + month(monthsBack(0, 1)) + " - daily average", text(usage, R.id.app_date_desc_3));
        // This month so far holds only today's 95 minutes.
        assertEquals("1h 35m", text(usage, R.id.app_date_desc_value3));
        assertTrue(text(usage, R.id.booster_text), text(usage, R.id.booster_text).startsWith("RAM in use 75.00%"));

        // A reload after the day's usage is gone clears Today's bar and texts.
        db.updateData(new SimpleDateFormat("yyyyMMddHH00").format(daysBack(0, 0).getTime()), "com.example.mail", 0, 0, 0, 0, 0);
        // Switching to the runs list and back to the usage tab loads the usage tab again from the
        // database, where today's row is now zero.
        press(press(usage, R.id.countRadioButton), R.id.useDateRadioButton);
        // A zero bar also clears both of its text rows.
        assertEquals(0f, ((float[]) ReflectionHelpers.getField(graph, "m_itemData"))[6], 0f);
        assertEquals("", ((String[]) ReflectionHelpers.getField(graph, "m_itemDataRow1Text"))[6]);
        assertEquals("", ((String[]) ReflectionHelpers.getField(graph, "m_itemDataRow2Text"))[6]);
    }

    @Test
    public void mostRunTabListsTheDaysAppsByRunTimeAndMergesRemovedApps() throws Exception {
        install("com.example.mail", "Mail", 0, false);
        install("com.example.maps", "Maps", 0, false);
        // mail's two hour rows, 600 s and 300 s, merge into one entry of 15 minutes and 3 runs.
        row(daysBack(0, 0), "com.example.mail", 2, 600);
        row(daysBack(0, 1), "com.example.mail", 1, 300);
        row(daysBack(0, 0), "com.example.maps", 1, 1800);
        // The two uninstalled packages make one "Removed apps" row: 60 + 120 seconds give 3
        // minutes, and 1 + 2 runs give 3.
        row(daysBack(0, 0), "com.gone.one", 1, 60);
        row(daysBack(0, 0), "com.gone.two", 2, 120);

        AppDeleteActivity usage = press(open(), R.id.countRadioButton);
        // The totals are 30 + 15 + 3 = 48 minutes, shown as hours and minutes 00:48, and 1 + 3 + 3
        // = 7 runs over 3 rows.
        assertEquals("Run time 00:48   Runs 7   Apps 3", text(usage, R.id.app_list_count));
        assertEquals(Arrays.asList("Maps", "Mail", "Removed apps"), column(usage, R.id.text1));
        assertEquals(Arrays.asList("Run time:00:30:00", "Run time:00:15:00", "Run time:00:03:00"), column(usage, R.id.text2_time));
        assertEquals(Arrays.asList("Runs:1", "Runs:3", "Runs:3"), column(usage, R.id.text2));
        ListView list = list(usage);
        // Mail's 15 minutes against the 30 of the top row, Maps, fill the bar to 50.
        assertEquals(50, ((android.widget.ProgressBar) list.getChildAt(1).findViewById(R.id.progressBar)).getProgress());
        // The top row's Remove is disabled in this list.
        assertFalse(list.getChildAt(0).findViewById(R.id.delete).isEnabled());
    }

    @Test
    public void recentlyRunTabListsTheNewestRowsFirstWithTheirTime() throws Exception {
        install("com.example.mail", "Mail", 0, false);
        install("com.example.maps", "Maps", 0, false);
        row(daysBack(0, 8), "com.example.mail", 1, 60);
        row(daysBack(0, 9), "com.example.maps", 1, 60);
        row(daysBack(0, 10), "com.example.mail", 1, 60);
        // The newest row belongs to GoClean's own package and is left out of the list.
        row(daysBack(0, 11), app.getPackageName(), 1, 60);

        AppDeleteActivity usage = press(open(), R.id.installDateRadioButton);
        assertEquals("Newest runs first", text(usage, R.id.app_list_count));
        assertEquals(Arrays.asList("Mail", "Maps", "Mail"), column(usage, R.id.text1));
        // Each hour row is an entry of its own, so Mail appears twice, and each entry shows its
        // row's hour.
        assertEquals(Arrays.asList("10:00", "09:00", "08:00"), column(usage, R.id.text2));
    }

    private static void size(Context screen, StorageVolume volume, String pkg, long appBytes, long dataBytes) {
        StorageStats stats = new StorageStats();
        stats.codeBytes = appBytes;
        stats.dataBytes = dataBytes;
        // Stats are keyed by the volume's UUID, the package and the current user.
        shadowOf(screen.getSystemService(StorageStatsManager.class)).addStorageStats(UUID.fromString(volume.getUuid()), pkg, Process.myUserHandle(), stats);
    }

    private AppDeleteActivity largestApps() throws Exception {
        StorageVolume volume = new StorageVolumeBuilder("emulated", new File("/storage/emulated/0"), "Internal",
                Process.myUserHandle(), "mounted").setIsPrimary(true).build();
        // A primary internal volume is registered so that there is storage to query for sizes.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        install("com.example.game", "Game", 0, false);
        install("com.example.maps", "Maps", 0, false);
        install("com.example.notes", "Notes", 0, false);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, false);
        AppDeleteActivity usage = open();
        // Sizes are set after the first load and are read when the size button is pressed below.
        size(usage, volume, "com.example.game", 3_000_000_000L, 0);
        size(usage, volume, "com.example.maps", 200_000_000L, 50_000_000L);
        size(usage, volume, "com.example.notes", 0, 100_000_000L);
        size(usage, volume, "com.example.system", 5_000_000_000L, 0);
        return press(usage, R.id.sizeRadioButton);
    }

    @Test
    public void largestAppsTabListsNonSystemAppsBySize() throws Exception {
        AppDeleteActivity usage = largestApps();
        // GoClean itself is an installed non-system app. It and Notes both show 0 B, and the
        // system app is left out despite its 5 GB.
        assertEquals(Arrays.asList("Game", "Maps", "GoClean", "Notes"), column(usage, R.id.text1));
        // Code bytes of 0 count the whole app as 0.
        assertEquals(Arrays.asList("Size:3.00 GB", "Size:250 MB", "Size:0 B", "Size:0 B"), column(usage, R.id.text2));
        // Game's 3,000,000,000 bytes read as 3.00 GB, so the units step by 1000, and Maps' 200 MB
        // of code plus 50 MB of data read as 250 MB. Against Game's 3000 MB, that fills Maps' bar
        // to about 8.3, which reads as 8.
        assertEquals(8, ((android.widget.ProgressBar) list(usage).getChildAt(1).findViewById(R.id.progressBar)).getProgress());
        // The count names the four listed apps.
        assertEquals("Apps 4", text(usage, R.id.app_list_count));
    }

    @Test
    public void removeOpensTheAppsDetailsSettings() throws Exception {
        ListView list = list(largestApps());
        View remove = list.getChildAt(0).findViewById(R.id.delete);
        // The row's button is labelled "Remove", and a click opens the details settings for that
        // row's package.
        assertEquals("Remove", ((TextView) remove).getText().toString());
        remove.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.game", details.getDataString());
    }

    private List<String> popup(AppDeleteActivity usage) {
        usage.findViewById(R.id.periodButton).performClick();
        // The content view is QuickAction's LinearLayout, whose children are the TextView items in
        // the order they were added.
        ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) titles.add(((TextView) items.getChildAt(i)).getText().toString());
        return titles;
    }

    private AppDeleteActivity choose(AppDeleteActivity usage, int item) throws InterruptedException {
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) window.getContentView()).getChildAt(item).performClick();
        // QuickAction dismisses the popup on every item tap.
        assertFalse(window.isShowing());
        return loaded(usage);
    }

    private static String period(int monthsBack) {
        Calendar c = monthsBack(monthsBack, 1);
        int month = c.get(Calendar.MONTH) + 1;
        // With cycle day 1 a period runs from the 1st to the month's last day, which
        // getActualMaximum gives as 28 to 31, so a 30-day month M reads "M/1 - M/30".
        return month + "/1 - " + month + "/" + c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void prevNextAndThePeriodPopupMoveTheRangeAndChangeCycleIsStored() throws Exception {
        install("com.example.mail", "Mail", 0, false);
        install("com.example.maps", "Maps", 0, false);
        install("com.example.news", "News", 0, false);
        row(daysBack(0, 0), "com.example.mail", 1, 60);
        row(daysBack(1, 0), "com.example.maps", 1, 60);
        // news has a row on the 20th two months back, inside the oldest period the popup offers.
        row(monthsBack(2, 20), "com.example.news", 1, 60);
        AppDeleteActivity usage = press(open(), R.id.countRadioButton);
        assertEquals(day(daysBack(0, 0)), text(usage, R.id.searchDateTextView));

        press(usage, R.id.prevButton);
        assertEquals(day(daysBack(1, 0)), text(usage, R.id.searchDateTextView));
        // Yesterday shows only Maps, the one app with a row that day.
        assertEquals(Arrays.asList("Maps"), column(usage, R.id.text1));
        press(usage, R.id.nextButton);
        assertEquals(Arrays.asList("Mail"), column(usage, R.id.text1));
        // Days after today have no data: next stays on today.
        press(usage, R.id.nextButton);
        assertEquals(day(daysBack(0, 0)), text(usage, R.id.searchDateTextView));

        // With the default cycle day 1 the billing periods are the last two months.
        assertEquals(Arrays.asList("Today", "This month", period(1), period(2), "Change cycle"), popup(usage));
        // Index 3 is period(2), the month two months back.
        choose(usage, 3);
        // A chosen period shows with "~" between its two ends instead of " - ".
        assertEquals(period(2).replace(" - ", "~"), text(usage, R.id.searchDateTextView));
        assertEquals(Arrays.asList("News"), column(usage, R.id.text1));
        // In a period, prev goes back to today.
        press(usage, R.id.prevButton);
        assertEquals(Arrays.asList("Mail"), column(usage, R.id.text1));

        popup(usage);
        // Index 4 is Change cycle, which opens a day picker.
        choose(usage, 4);
        Dialog cycle = null;
        // The progress dialog can also be among the shown dialogs, so the last dialog of another
        // kind is taken as the picker.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (!(d instanceof ProgressDialog)) cycle = d;
        ListView days = ((AlertDialog) cycle).getListView();
        // The picker has one entry per possible cycle day, 1 to 31.
        assertEquals(31, days.getCount());
        // Behind the dialog the range is still today's, which the popup's refill did not move.
        assertEquals(day(daysBack(0, 0)), text(usage, R.id.searchDateTextView));
        assertEquals(Arrays.asList("Mail"), column(usage, R.id.text1));
        // Position 9 is day 10, which is stored under AppUsageCycle in the settings.
        days.performItemClick(null, 9, 9);
        assertEquals(10, GoCleanTest.settings().getInt("AppUsageCycle", 0));
        // With cycle day 10, the third popup item, last month's period, now starts on that month's
        // 10th.
        assertTrue(popup(usage).get(2).startsWith((monthsBack(1, 1).get(Calendar.MONTH) + 1) + "/10 - "));
    }

    @Test
    public void aCycleDayPastTheMonthsEndStartsOnItsLastDayAndAPeriodEndsTheDayBeforeTheNext() throws Exception {
        // commit writes day 31 before any screen opens, so the popup's periods are built with it.
        GoCleanTest.settings().edit().putInt("AppUsageCycle", 31).commit();
        try {
            GoCleanTest.setDate("2026-11-18");
            // Here the previous month has 31 days, so the current period starts on its 31st and
            // ends today; the one before starts on the 30th, its month's last day, and ends on the
            // 30th, the day before the current period starts.
            assertEquals(Arrays.asList("10/31 - 11/18", "9/30 - 10/30"), popup(open()).subList(2, 4));
            GoCleanTest.setDate("2026-03-31");
            // Here the previous month has 28 days, so the current period starts on its 28th and
            // ends the day before today; the one before starts on the 31st and ends on the 27th,
            // the day before the 28th.
            assertEquals(Arrays.asList("2/28 - 3/30", "1/31 - 2/27"), popup(open()).subList(2, 4));
        } finally {
            // The finally block calls setDate(null) even when an assertion above fails, so later
            // tests are not left on these dates.
            GoCleanTest.setDate(null);
        }
    }

    private static void used(String pkg, long lastMillisAgo) {
        long now = System.currentTimeMillis();
        // The stats span ten minutes (600,000 ms) that end lastMillisAgo before now, and
        // lastTimeUsed is set to that end.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - lastMillisAgo - 600_000)
                        .setLastTimeStamp(now - lastMillisAgo).setLastTimeUsed(now - lastMillisAgo).build());
    }

    @Test
    public void ramBoosterKillsRecentLauncherAppsNotExcludedThenWaitsThreeMinutes() throws Exception {
        for (String pkg : new String[] {"com.example.mail", "com.example.maps", "com.kakao.talk", "com.example.old", "com.example.blocked"}) {
            install(pkg, pkg, 0, true);
            // old was last used an hour ago; every other launcher app was used a minute ago.
            used(pkg, pkg.endsWith("old") ? 3_600_000 : 60_000);
        }
        // widget is recent but has no launcher entry.
        install("com.example.widget", "Widget", 0, false);
        used("com.example.widget", 60_000);
        // A "true" entry in the Process preferences keeps maps from being killed.
        app.getSharedPreferences("Process", Context.MODE_PRIVATE).edit().putString("com.example.maps", "true").commit();
        // Killed at a time after its last use: stays blocked until used again.
        String blockedUntil = new SimpleDateFormat("yyMMddHHmmss").format(System.currentTimeMillis() + 60_000);
        // The App preferences map a package to a time in yyMMddHHmmss form; blocked's time is set
        // a minute ahead of now.
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putString("com.example.blocked", blockedUntil).commit();

        AppDeleteActivity usage = press(open(), R.id.booster);
        // Only mail is killed. maps is excluded, old is not recent, widget has no launcher entry,
        // blocked is still blocked, and the remaining launcher app is passed over too.
        // getBackgroundPackage gives the last package whose background processes were killed.
        assertEquals("com.example.mail", shadowOf((ActivityManager) usage.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // Killing mail adds its own entry beside blocked's, and no other package is written.
        assertEquals(new java.util.HashSet<>(Arrays.asList("com.example.mail", "com.example.blocked")),
                app.getSharedPreferences("App", Context.MODE_PRIVATE).getAll().keySet());
        // blocked's entry keeps its time unchanged.
        assertEquals(blockedUntil, app.getSharedPreferences("App", Context.MODE_PRIVATE).getString("com.example.blocked", ""));
        // The toast reports the memory freed, in MB with two decimals.
        assertEquals("0.91 MB freed", ShadowToast.getTextOfLatestToast());

        // A second press right away falls within the three-minute wait: its toast replaces the
        // freed message, and the count reaches two.
        press(usage, R.id.booster);
        assertEquals("RAM was just boosted. Try again in a few minutes.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void runTimeCountsUserAppsAndListedSystemAppsOnlyAndOldRowsArePruned() throws Exception {
        install("com.example.mail", "Mail", 0, false);
        // Two of these system apps are counted; com.example.system, the third, is not.
        install("com.android.chrome", "Chrome", ApplicationInfo.FLAG_SYSTEM, false);
        install("com.android.calculator2", "Calculator", ApplicationInfo.FLAG_SYSTEM, false);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, false);
        // This user app's rows are not counted, and zero has a row with no runs.
        install("com.kakao.home", "Kakao Home", 0, false);
        install("com.example.zero", "Zero", 0, false);
        row(daysBack(0, 0), "com.example.mail", 1, 600);
        row(daysBack(0, 0), "com.android.chrome", 1, 300);
        row(daysBack(0, 0), "com.android.calculator2", 1, 120);
        row(daysBack(0, 0), "com.example.system", 1, 6000);
        row(daysBack(0, 0), "com.kakao.home", 1, 6000);
        row(daysBack(0, 0), "com.example.zero", 0, 6000);
        row(daysBack(0, 0), "com.gone.app", 1, 60);
        // This row is 101 days old, and the load deletes it.
        row(daysBack(101, 0), "com.example.mail", 1, 60);

        AppDeleteActivity usage = open();
        // 600 + 300 + 120 seconds are 17 minutes; removed apps do not count in the graph.
        assertEquals(1.7f, ((float[]) ReflectionHelpers.getField(usage.findViewById(R.id.app_date_graph), "m_itemData"))[6], 0.001f);
        press(usage, R.id.countRadioButton);
        assertEquals(Arrays.asList("Mail", "Chrome", "Calculator", "Removed apps"), column(usage, R.id.text1));
        // getData returns false because the load has pruned the 101-day-old row.
        assertFalse(db.getData(new SimpleDateFormat("yyyyMMddHH00").format(daysBack(101, 0).getTime()), "com.example.mail", new AppStatData()));
    }
}
