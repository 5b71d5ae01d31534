/*
 * Checks the data usage tab (DataStatActivity) and the monitor service that fills its two tables.
 * One table holds day summaries keyed "yyyyMMdd" (AppSummaryStatDBAdapter). The other holds
 * per-app hour rows keyed "yyyyMMddHH00" (AppStatDBAdapter). Tests seed rows with summary and
 * appStat, install fake packages, and open the tab as GoClean's child; they then read what the
 * graphs draw, the month totals and the list rows. The tab loads behind a progress dialog, so each
 * action is followed by settle. Before each test the adapters' static state is cleared by
 * reflection so the tables start empty. Service tests move TrafficStats counters through shadows
 * and poll the tables with waitFor, because sampling runs on its own thread.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.TrafficStats;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataStatActivityTest.UidTraffic.class)
public class DataStatActivityTest {

    /** Per-uid counters, which Robolectric's TrafficStats shadow does not keep. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Static because shadow methods are static. It is keyed by uid, a uid never put here reads
         * as 0, and freshDatabases empties it.
         */
        static final Map<Integer, Long> rx = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx.containsKey(uid) ? rx.get(uid) : 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Transmitted bytes are always 0, so per-app usage in these tests comes from received
            // bytes alone.
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabases() throws Exception {
        // Nulling the helper, the database handle and the singleton of the adapter's first nested
        // class makes the next open() build them again for this test's application. Without this,
        // rows and handles from an earlier test would carry over. It relies on that helper being
        // the first declared nested class.
        for (Class<?> adapter : new Class<?>[] {AppStatDBAdapter.class, AppSummaryStatDBAdapter.class}) {
            clear(adapter, "mDbHelper");
            clear(adapter, "mDb");
            clear(adapter.getDeclaredClasses()[0], "mInstance");
        }
        UidTraffic.rx.clear();
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * daysAgo(0) is the current moment. Larger values cross month and year ends through
     * Calendar.add.
     */
    static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    /**
     * Day 10 exists in every month, so the result always falls inside the month monthsAgo back.
     * For example, from 31 March with monthsAgo 1 it is 10 February.
     */
    static Calendar tenthOf(int monthsAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, -monthsAgo);
        c.set(Calendar.DATE, 10);
        return c;
    }

    private void summary(Calendar day, long data, long wifi) {
        // Only the day's mobile data and Wi-Fi totals are set, in the last two arguments; every
        // other column is 0.
        new AppSummaryStatDBAdapter(app).open().addData(new SimpleDateFormat("yyyyMMdd").format(day.getTime()), 0, 0, 0, 0, 0, data, wifi);
    }

    private void appStat(Calendar hour, String pkg, long data, long wifi) {
        // Minutes are fixed at 00, so two calls in the same hour share one key.
        new AppStatDBAdapter(app).open().addData(new SimpleDateFormat("yyyyMMddHH00").format(hour.getTime()), pkg, 0, 0, 0, data, wifi);
    }

    /**
     * The uid is what the service's per-uid counters are read by. The label and icon are what the
     * tab's rows show.
     */
    private void install(String pkg, String label, int uid) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.processName = pkg;
        info.uid = uid;
        info.nonLocalizedLabel = label;
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
    }

    /** Opens the data usage tab as GoClean's child and waits for its first load. */
    private static DataStatActivity open() {
        return start().get();
    }

    private static ActivityController<DataStatActivity> start() {
        GoClean goClean = GoCleanTest.start(true, null);
        // Uses the intent GoClean's tab host holds for "data_stat", so the tab starts with the
        // same extras as in the app. Setting the parent makes it behave as an embedded child.
        Intent intent = shadowOf(shadowOf(goClean.getTabHost()).getSpecByTag("data_stat")).getContentAsIntent();
        ActivityController<DataStatActivity> c = Robolectric.buildActivity(DataStatActivity.class, intent);
        shadowOf(c.get()).setParent(goClean);
        // setup runs create, start and resume, which begins the first load. settle then waits for
        // it.
        c.setup();
        settle();
        return c;
    }

    /** Waits until the load's progress dialog closes, then runs what it posted. */
    private static void settle() {
        // Captures the dialog shown by the load. It idles every 20 ms while that dialog shows, for
        // at most 10 s. The last idle runs whatever the worker posted as it finished.
        long end = System.currentTimeMillis() + 10000;
        Dialog progress = ShadowDialog.getLatestDialog();
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (progress.isShowing() && System.currentTimeMillis() < end && pause(20));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption becomes an unchecked failure. Returning true lets the call sit at the
            // end of the loop condition.
            throw new RuntimeException(e);
        }
        return true;
    }

    private static void click(DataStatActivity tab, int id) {
        tab.findViewById(id).performClick();
        settle();
    }

    private static String text(DataStatActivity tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** What the graph draws: dates and value texts, with "bar" for each bar. */
    private static List<String> drawn(GraphWidget graph) {
        final List<String> out = new ArrayList<>();
        // Overriding Canvas records the graph's calls instead of pixels. The bitmap only gives the
        // canvas the view's laid-out size.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Empty labels are skipped, so only visible text counts.
                if (!text.isEmpty()) out.add(text);
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                out.add("bar");
            }
        });
        return out;
    }

    private static List<String> graph() {
        List<String> dates = new ArrayList<>();
        // Labels run from six days back to yesterday as days of the month, then "Today". On the
        // 3rd of a month after a 30-day one, this gives 27, 28, 29, 30, 1, 2, Today.
        for (int i = 6; i > 0; i--) dates.add(String.valueOf(daysAgo(i).get(Calendar.DATE)));
        dates.add("Today");
        return dates;
    }

    private static String month(int monthsAgo, String usage) {
        // The short month name of that month, followed by the label the tab puts before each
        // month's total.
        return new DateFormatSymbols().getShortMonths()[tenthOf(monthsAgo).get(Calendar.MONTH)] + " usage : " + usage;
    }

    /** Each row as "name usage progress". */
    private static List<String> rows(DataStatActivity tab) {
        // Only rows laid out as children of the list are read.
        ListView list = BatteryActivityTest.tall((ListView) tab.findViewById(R.id.data_stat_list));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text1)).getText() + " " + ((TextView) row.findViewById(R.id.usage)).getText()
                    + " " + ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        }
        return rows;
    }

    private static String dayText(Calendar day) {
        // For example "5 Mar", the form the search date takes for a single day.
        return day.get(Calendar.DATE) + " " + new SimpleDateFormat("MMM").format(day.getTime());
    }

    @Test
    public void dateTabGraphsTheLastSevenDaysAndTotalsThreeMonths() {
        summary(daysAgo(0), 2000000, 5000000);
        summary(daysAgo(3), 1000000, 0);
        // Seven days back is outside the seven graphed days but still counts toward its month.
        summary(daysAgo(7), 3000, 0);
        summary(tenthOf(1), 700000, 0);
        summary(tenthOf(2), 400000, 100000);
        // Three months back is outside both the graph and the three month totals.
        summary(tenthOf(3), 9000000, 9000000);
        DataStatActivity tab = open();

        List<String> data = graph();
        // Each day with usage adds "bar", the value and the unit after its label. Index 4 follows
        // the fourth label, which is three days back (labels for 6, 5, 4, 3 days back come first).
        data.addAll(4, Arrays.asList("bar", "1.0", "MB"));
        data.addAll(Arrays.asList("bar", "2.0", "MB"));
        assertEquals(data, drawn((GraphWidget) tab.findViewById(R.id.data_stat_data_graph)));
        List<String> wifi = graph();
        wifi.addAll(Arrays.asList("bar", "5.0", "MB"));
        assertEquals(wifi, drawn((GraphWidget) tab.findViewById(R.id.data_stat_wifi_graph)));

        // The row three days back (and the one seven days back) falls in this month or the last.
        boolean thisMonth = daysAgo(3).get(Calendar.MONTH) == daysAgo(0).get(Calendar.MONTH);
        boolean sevenThisMonth = daysAgo(7).get(Calendar.MONTH) == daysAgo(0).get(Calendar.MONTH);
        // For example, on the 20th both older rows fall in this month: now is 3,003,000 bytes and
        // last is 700,000. On the 2nd, both fall in last month.
        long now = 2000000 + (thisMonth ? 1000000 : 0) + (sevenThisMonth ? 3000 : 0);
        long last = 700000 + (thisMonth ? 0 : 1000000) + (sevenThisMonth ? 0 : 3000);
        assertEquals(month(2, "400 kB"), text(tab, R.id.data_stat_data_month_usage_1));
        assertEquals(month(1, Formatter.formatFileSize(app, last)), text(tab, R.id.data_stat_data_month_usage_2));
        assertEquals(month(0, Formatter.formatFileSize(app, now)), text(tab, R.id.data_stat_data_month_usage_3));
        assertEquals(month(2, "100 kB"), text(tab, R.id.data_stat_wifi_month_usage_1));
        // A month with no Wi-Fi shows an empty value, not a zero.
        assertEquals(month(1, ""), text(tab, R.id.data_stat_wifi_month_usage_2));
        assertEquals(month(0, "5.00 MB"), text(tab, R.id.data_stat_wifi_month_usage_3));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.data_stat_graph_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.data_stat_list_layout).getVisibility());
    }

    @Test
    public void dataAndWifiTabsListAppsOfTheDayWithRemovedAppsAndSystemMerged() {
        install("android", "Android System", 1000);
        install("com.android.phone", "Phone", 1001);
        install("com.android.settings", "Settings", 1000);
        install("com.example.big", "Big", 10051);
        install("com.example.small", "Small", 10052);
        Calendar earlier = daysAgo(0);
        earlier.add(Calendar.HOUR_OF_DAY, -1);
        // At midnight's hour, one hour back would be yesterday, so it falls back to now. Both rows
        // then share an hour key. addData must add to the existing row for Big to reach 2.00 MB
        // either way.
        if (earlier.get(Calendar.DATE) != daysAgo(0).get(Calendar.DATE)) earlier = daysAgo(0);
        appStat(daysAgo(0), "android", 300000, 0);
        appStat(daysAgo(0), "com.android.phone", 400000, 0);
        appStat(earlier, "com.example.big", 1500000, 0);
        appStat(daysAgo(0), "com.example.big", 500000, 0);
        appStat(daysAgo(0), "com.example.small", 500000, 0);
        appStat(earlier, "com.example.small", 0, 1000000);
        appStat(daysAgo(0), "com.gone.one", 100000, 0);
        appStat(daysAgo(0), "com.gone.two", 50000, 0);
        // Yesterday's row is outside the shown day and must change no row or total.
        appStat(daysAgo(1), "com.example.small", 900000, 900000);
        // 3.10 MB is deliberately not the sum of the list, so the usage text shows which source it
        // comes from.
        summary(daysAgo(0), 3100000, 0);
        DataStatActivity tab = open();

        click(tab, R.id.dataUsageRadioButton);
        // Rows are sorted by usage, and progress is truncated as a percent of the top row: 500 of
        // 2000 kB is 25, 300 is 15, and 150 is 7. The android package becomes System. The two
        // uninstalled packages add up to Removed apps. The phone's 400 kB appears in no row.
        assertEquals(Arrays.asList("Big 2.00 MB 100", "Small 500 kB 25", "System 300 kB 15", "Removed apps 150 kB 7"), rows(tab));
        // The day's total comes from the summary table when it has one.
        assertEquals("Usage:3.10 MB", text(tab, R.id.data_stat_usage));
        assertEquals(View.GONE, tab.findViewById(R.id.data_stat_graph_layout).getVisibility());

        click(tab, R.id.wifiUsageRadioButton);
        // Only Small's 1 MB from the earlier hour was Wi-Fi today.
        assertEquals(Arrays.asList("Small 1.00 MB 100"), rows(tab));
        // No Wi-Fi total in the summary table: the list's own sum.
        assertEquals("Usage:1.00 MB", text(tab, R.id.data_stat_usage));
    }

    private static ViewGroup popup(DataStatActivity tab) {
        // The returned children are the popup's entries in order: Today, This month, the two
        // previous periods, then Change cycle.
        tab.findViewById(R.id.periodButton).performClick();
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String range(Calendar from, Calendar to) {
        // Calendar.MONTH is 0-based, hence the +1. For example, 10 March to 31 March gives
        // "3/10~3/31".
        return (from.get(Calendar.MONTH) + 1) + "/" + from.get(Calendar.DATE) + "~" + (to.get(Calendar.MONTH) + 1) + "/" + to.get(Calendar.DATE);
    }

    private static Calendar day(Calendar c, int date) {
        // Changes and returns the same calendar, so callers pass a fresh one when they need the
        // original kept.
        c.set(Calendar.DATE, date);
        return c;
    }

    @Test
    public void prevNextAndPeriodPopupChangeTheRangeAndReload() {
        install("com.example.big", "Big", 10051);
        appStat(daysAgo(0), "com.example.big", 1000000, 0);
        appStat(daysAgo(1), "com.example.big", 250000, 0);
        appStat(tenthOf(1), "com.example.big", 700000, 0);
        DataStatActivity tab = open();
        click(tab, R.id.dataUsageRadioButton);
        // Next on today stays on today; the day view does not step into the future.
        click(tab, R.id.nextButton);
        assertEquals(dayText(daysAgo(0)), text(tab, R.id.searchDateTextView));
        assertEquals(Arrays.asList("Big 1.00 MB 100"), rows(tab));

        click(tab, R.id.prevButton);
        assertEquals(dayText(daysAgo(1)), text(tab, R.id.searchDateTextView));
        assertEquals(Arrays.asList("Big 250 kB 100"), rows(tab));
        click(tab, R.id.prevButton);
        // Two days back has no rows, so the list is empty and the empty view shows instead.
        assertEquals(Arrays.asList(), rows(tab));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.data_stat_empty_view).getVisibility());
        click(tab, R.id.nextButton);
        click(tab, R.id.nextButton);
        assertEquals(dayText(daysAgo(0)), text(tab, R.id.searchDateTextView));

        // Yesterday's row belongs to this month, or to the last one on the 1st.
        boolean yesterdayThisMonth = daysAgo(1).get(Calendar.MONTH) == daysAgo(0).get(Calendar.MONTH);
        Calendar lastMonth = tenthOf(1), monthBefore = tenthOf(2);
        // The last day of each of the two previous months closes their ranges, whatever their
        // length.
        int lastDay = lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH), dayBefore = monthBefore.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> titles = new ArrayList<>();
        ViewGroup items = popup(tab);
        for (int i = 0; i < items.getChildCount(); i++) titles.add(((TextView) items.getChildAt(i)).getText().toString());
        // The popup's titles separate the range with " - ", while the search date view uses "~".
        assertEquals(Arrays.asList("Today", "This month", range(day(lastMonth, 1), day(tenthOf(1), lastDay)).replace("~", " - "),
                range(day(monthBefore, 1), day(tenthOf(2), dayBefore)).replace("~", " - "), "Change cycle"), titles);

        items.getChildAt(1).performClick();
        settle();
        assertEquals(range(day(daysAgo(0), 1), daysAgo(0)), text(tab, R.id.searchDateTextView));
        // This month runs from the 1st to today, so yesterday's 250 kB adds to it unless today is
        // the 1st.
        assertEquals(Arrays.asList(yesterdayThisMonth ? "Big 1.25 MB 100" : "Big 1.00 MB 100"), rows(tab));

        popup(tab).getChildAt(2).performClick();
        settle();
        assertEquals(range(day(tenthOf(1), 1), day(tenthOf(1), lastDay)), text(tab, R.id.searchDateTextView));
        // Last month holds the 700 kB from its 10th, plus yesterday's 250 kB when today is the
        // 1st.
        assertEquals(Arrays.asList(yesterdayThisMonth ? "Big 700 kB 100" : "Big 950 kB 100"), rows(tab));

        // In a period the previous button reads "today" and goes back to today's day view.
        click(tab, R.id.prevButton);
        assertEquals(dayText(daysAgo(0)), text(tab, R.id.searchDateTextView));
        assertEquals(Arrays.asList("Big 1.00 MB 100"), rows(tab));

        // After the today button a billing period still covers the whole period.
        popup(tab).getChildAt(2).performClick();
        settle();
        assertEquals(range(day(tenthOf(1), 1), day(tenthOf(1), lastDay)), text(tab, R.id.searchDateTextView));
        assertEquals(Arrays.asList(yesterdayThisMonth ? "Big 700 kB 100" : "Big 950 kB 100"), rows(tab));

        // A chosen period, then Today: reopening the popup does not move the day that next steps from.
        popup(tab).getChildAt(0).performClick();
        settle();
        popup(tab).getChildAt(4).performClick();
        // Choosing position 14 of the cycle list stores 15 as the cycle day, one more than the
        // position.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 14, 14);
        assertEquals(15, GoCleanTest.settings().getInt("AppUsageCycle", 0));
        click(tab, R.id.nextButton);
        assertEquals(dayText(daysAgo(0)), text(tab, R.id.searchDateTextView));
        String cycle = ((TextView) popup(tab).getChildAt(2)).getText().toString();
        // With cycle day 15, the previous period starts on the 15th of last month.
        assertTrue(cycle, cycle.startsWith((tenthOf(1).get(Calendar.MONTH) + 1) + "/15 - "));
    }

    private static List<String> periods(DataStatActivity tab) {
        ViewGroup items = popup(tab);
        return Arrays.asList(((TextView) items.getChildAt(2)).getText().toString(), ((TextView) items.getChildAt(3)).getText().toString());
    }

    @Test
    public void aCycleDayPastTheMonthsEndStartsOnItsLastDayAndAPeriodEndsTheDayBeforeTheNext() throws Exception {
        // The cycle day is set before open(), so the tab reads it on creation. setDate fixes
        // "today" so the clamping cases are exact.
        GoCleanTest.settings().edit().putInt("AppUsageCycle", 31).commit();
        try {
            GoCleanTest.setDate("2026-11-18");
            // September has 30 days, so cycle day 31 starts there on 9/30. That period ends 10/30,
            // the day before the next one starts on 10/31.
            assertEquals(Arrays.asList("10/31 - 11/18", "9/30 - 10/30"), periods(open()));
            GoCleanTest.setDate("2026-03-31");
            // February 2026 has 28 days, so its period starts 2/28. The period before it starts
            // 1/31 and ends 2/27.
            assertEquals(Arrays.asList("2/28 - 3/30", "1/31 - 2/27"), periods(open()));
        } finally {
            // Clears the fixed date even when an assertion fails, so later tests see the real
            // clock.
            GoCleanTest.setDate(null);
        }
    }

    @Test
    public void aResumeWhileALoadRunsStartsNoSecondLoadBesideIt() {
        install("com.example.big", "Big", 10051);
        appStat(daysAgo(0), "com.example.big", 1000000, 0);
        ActivityController<DataStatActivity> c = start();
        DataStatActivity tab = c.get();
        // Holding the database helper keeps the load's worker waiting while the screen is left and
        // opened again.
        synchronized (ReflectionHelpers.getStaticField(AppStatDBAdapter.class.getDeclaredClasses()[0], "mInstance")) {
            tab.findViewById(R.id.dataUsageRadioButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().restart().start().resume();
            // No second load's progress dialog is showing after the resume.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Leaving the lock lets the held load finish and post its rows, which waitFor polls for.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !rows(tab).isEmpty();
        });
        // One row with Big's single hour shows the list was filled once, with today's data.
        assertEquals(Arrays.asList("Big 1.00 MB 100"), rows(tab));
    }

    /**
     * A one-method interface, so conditions can be written as lambdas. waitFor checks one every
     * 100 ms and fails after 30 s.
     */
    interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(100);
        }
    }

    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the detailed and the plain state follow the connected flag, so the monitor sees the
        // type as fully up or fully down.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Starts the service as ServiceMonitor's alarm receiver does. */
    private ServiceController<DataStatMonitorService> startMonitor() {
        // Broadcasting like the alarm makes the receiver start its services. The loop skips other
        // started services until it reaches DataStatMonitorService.
        new ServiceMonitor.GoCleanServiceMonitor().onReceive(app, new Intent());
        Intent started;
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(DataStatMonitorService.class.getName()));
        // create then startCommand with flags 0 and start id 1, as the system would deliver the
        // start.
        return Robolectric.buildService(DataStatMonitorService.class, started).create().startCommand(0, 1);
    }

    /** Destroys the service and waits for its sampling thread to end. */
    private static void stop(ServiceController<DataStatMonitorService> service) throws InterruptedException {
        service.destroy();
        // Joins every live DataStatThread for at most 10 s each, so the assertions read rows that
        // no sampler is still writing.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof DataStatMonitorService.DataStatThread) t.join(10000);
    }

    private AppSummaryStatData today() {
        AppSummaryStatData data = new AppSummaryStatData();
        // Null when no day row exists yet. Tests use this to tell whether the first sample has
        // run.
        return new AppSummaryStatDBAdapter(app).open().getData(new SimpleDateFormat("yyyyMMdd").format(new Date()), data) ? data : null;
    }

    /** The app's row for this hour, or null. */
    private AppStatData hour(String pkg) {
        AppStatData hour = new AppStatData();
        return new AppStatDBAdapter(app).open().getData(new SimpleDateFormat("yyyyMMddHH00").format(new Date()), pkg, hour) ? hour : null;
    }

    @Test
    public void monitorServiceRecordsTheDayAndTheHourPerAppAndTheTabShowsThem() throws Exception {
        install("com.example.app", "App", 10077);
        network(ConnectivityManager.TYPE_WIFI, true);
        network(ConnectivityManager.TYPE_MOBILE, false);
        ShadowTrafficStats.setTotalRxBytes(10000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        UidTraffic.rx.put(10077, 4000L);
        ServiceController<DataStatMonitorService> service = startMonitor();
        // The first sample only takes the counters as baselines and writes an empty day row.
        waitFor(() -> today() != null);
        // Screen on restarts the sampling on one thread and does not interrupt the receiving one.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Thread.interrupted also clears the flag, so a stray interrupt cannot leak into later
        // waits.
        assertFalse(Thread.interrupted());
        int samplers = 0;
        // A count of exactly one shows the screen-on restart did not leave an old sampler running
        // beside the new one.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof DataStatMonitorService.DataStatThread && t.isAlive()) samplers++;
        assertEquals(1, samplers);
        ShadowTrafficStats.setTotalRxBytes(16000);
        UidTraffic.rx.put(10077, 7000L);
        // The day's Wi-Fi use is 16000 minus 10000, which is 6000. The sent total stayed at 1000,
        // so it adds nothing.
        waitFor(() -> today().wifiUsage == 6000);
        stop(service);
        assertEquals(0, today().dataUsage);
        AppStatData hour = hour("com.example.app");
        assertNotNull(hour);
        // The app's uid moved from 4000 to 7000, so 3000 bytes land in this hour's row, all as
        // Wi-Fi.
        assertEquals(3000, hour.wifiUsage);
        assertEquals(0, hour.dataUsage);

        DataStatActivity tab = open();
        List<String> wifi = graph();
        // 6000 bytes are drawn as "6.0" and "kB".
        wifi.addAll(Arrays.asList("bar", "6.0", "kB"));
        assertEquals(wifi, drawn((GraphWidget) tab.findViewById(R.id.data_stat_wifi_graph)));
        click(tab, R.id.wifiUsageRadioButton);
        assertEquals(Arrays.asList("App 3.00 kB 100"), rows(tab));
        assertEquals("Usage:6.00 kB", text(tab, R.id.data_stat_usage));
    }

    @Test
    public void anAppAtZeroWhenFirstSampledAndAnAppInstalledWhileRunningGetAllTheirBytes() throws Exception {
        install("com.example.notes", "Notes", 10078);
        network(ConnectivityManager.TYPE_WIFI, true);
        network(ConnectivityManager.TYPE_MOBILE, false);
        ShadowTrafficStats.setTotalRxBytes(10000);
        ServiceController<DataStatMonitorService> service = startMonitor();
        waitFor(() -> today() != null);
        // Notes had moved nothing at the first sample; the new app has moved 50 kB by its first.
        UidTraffic.rx.put(10078, 200000L);
        install("com.example.new", "New", 10079);
        UidTraffic.rx.put(10079, 50000L);
        ShadowTrafficStats.setTotalRxBytes(260000);
        // The package-added broadcast makes the service start counting the new uid. All 50000
        // bytes from before its first sample count as well.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        shadowOf(Looper.getMainLooper()).idle();
        // The day's total is 260000 minus the 10000 baseline, which is 250000.
        waitFor(() -> hour("com.example.notes") != null && hour("com.example.notes").wifiUsage == 200000
                && hour("com.example.new") != null && hour("com.example.new").wifiUsage == 50000 && today().wifiUsage == 250000);
        stop(service);
    }

    @Test
    public void onMobileARestartedServiceCountsWhatMovedSinceTheLastRunAsMobileData() throws Exception {
        install("com.example.app", "App", 10077);
        network(ConnectivityManager.TYPE_WIFI, false);
        network(ConnectivityManager.TYPE_MOBILE, true);
        // Mobile and total counters move together, so with only mobile connected the whole change
        // counts as data.
        ShadowTrafficStats.setMobileRxBytes(2000);
        ShadowTrafficStats.setTotalRxBytes(2000);
        UidTraffic.rx.put(10077, 4000L);
        ServiceController<DataStatMonitorService> service = startMonitor();
        waitFor(() -> today() != null);
        stop(service);

        // The baselines of the last run are kept in the day row and in the app's files.
        ShadowTrafficStats.setMobileRxBytes(9000);
        ShadowTrafficStats.setTotalRxBytes(9000);
        UidTraffic.rx.put(10077, 7000L);
        service = startMonitor();
        // The day total is 9000 minus the 2000 kept from the first run, which is 7000.
        waitFor(() -> today().dataUsage == 7000);
        stop(service);
        assertEquals(0, today().wifiUsage);
        AppStatData hour = hour("com.example.app");
        assertNotNull(hour);
        // The app moved from 4000 to 7000 since the last run, so 3000 bytes count as its mobile
        // data.
        assertEquals(3000, hour.dataUsage);
        assertEquals(0, hour.wifiUsage);
    }
}
