/*
 * Checks the app's start screen and its notice screen under Robolectric: whether starting goes on
 * to the notice, how the notice records that it was dismissed, which screen each More-tab button
 * starts, and which page the notice loads with and without a network. The helpers share one
 * "Settings" preferences file, where "appTime" holds the day of the year on which the notice was
 * last dismissed. start writes today's value there before building the activity, so the notice is
 * skipped. Each test then reads the next started intent from the activity it built.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoCleanTest {

    /**
     * Returns the day of the year as the "D" pattern formats it, 1 to 366, which is the same form
     * stored under appTime, so the two compare directly.
     */
    static int today() {
        return Integer.parseInt(new SimpleDateFormat("D").format(new Date()));
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** Moves the clock to noon of a day such as "2026-02-10" through libfaketime (pom.xml); null gives the real one back. */
    static void setDate(String day) throws Exception {
        // A null day writes "+0", an offset of zero, and any other day writes an absolute "@day
        // 12:00:00" time. The path is relative to the working directory.
        java.nio.file.Files.write(java.nio.file.Paths.get("target/faketime"), (day == null ? "+0" : "@" + day + " 12:00:00").getBytes());
    }

    /** Starts GoClean as the launcher does; the notice is marked as dismissed today unless asked. */
    static GoClean start(boolean noticeDismissed, Intent intent) {
        // commit writes synchronously, so the value is in place before setup runs the activity's
        // lifecycle and reads it.
        if (noticeDismissed) settings().edit().putInt("appTime", today()).commit();
        // setup runs the whole start-up lifecycle, so any screen started during it is already
        // queued as the next started activity.
        return Robolectric.buildActivity(GoClean.class, intent).setup().get();
    }

    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started; getNextStartedActivity also takes the intent off
        // the queue, so each call sees only later starts.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startShowsIntroUnlessDismissedToday() {
        // today() % 366 + 1 is always a different day: day 40 stores 41, and day 366 wraps to 1,
        // so the notice counts as not dismissed today.
        settings().edit().putInt("appTime", today() % 366 + 1).commit();
        assertEquals(Intro.class.getName(), nextScreen(start(false, null)));
        // This second start stores today first, so no screen follows.
        assertNull(nextScreen(start(true, null)));
    }

    @Test
    public void showFunctionBatteryOpensBatteryOnCreateAndOnNewIntent() {
        Intent battery = new Intent(RuntimeEnvironment.getApplication(), GoClean.class).putExtra("showFunction", "battery");
        assertEquals(BatteryActivity.class.getName(), nextScreen(start(true, battery)));

        // Started with no extra, the activity starts nothing; the same extra arriving later
        // through onNewIntent must still open the battery screen.
        ActivityController<GoClean> controller = Robolectric.buildActivity(GoClean.class).setup();
        assertNull(nextScreen(controller.get()));
        controller.newIntent(battery);
        assertEquals(BatteryActivity.class.getName(), nextScreen(controller.get()));
    }

    @Test
    public void eachMoreButtonStartsItsScreen() {
        GoClean goClean = start(true, null);
        // The More tab's content is a view, not an intent, so its buttons can be clicked in place
        // without starting a child activity.
        View more = shadowOf(shadowOf(goClean.getTabHost()).getSpecByTag("more")).getContentView();
        assertTrue(more instanceof MoreLayout);
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.batteryButton, BatteryActivity.class);
        screens.put(R.id.settingsButton, SettingsActivity.class);
        screens.put(R.id.fileManagerButton, FileManagerActivity.class);
        screens.put(R.id.historyCleanerButton, HistoryCleanerActivity.class);
        screens.put(R.id.PermissionButton, PermissionScanActivity.class);
        screens.put(R.id.ProcessButton, ProcessNewActivity2.class);
        // LinkedHashMap keeps insertion order, and each click is checked right after it because
        // nextScreen pops one intent per call.
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            more.findViewById(e.getKey()).performClick();
            assertEquals(e.getValue().getName(), nextScreen(goClean));
        }
    }

    @Test
    public void introOkStoresTodayOnlyWhenCheckedAndCloses() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // The box starts checked, so pressing OK without touching it stores today.
        assertTrue(((CheckBox) intro.findViewById(R.id.intro_cb1)).isChecked());
        intro.findViewById(R.id.intro_ok).performClick();
        assertEquals(today(), settings().getInt("appTime", 0));
        assertTrue(intro.isFinishing());

        // Clearing the settings means any later appTime can only come from the second run.
        settings().edit().clear().commit();
        intro = Robolectric.buildActivity(Intro.class).setup().get();
        ((CheckBox) intro.findViewById(R.id.intro_cb1)).setChecked(false);
        intro.findViewById(R.id.intro_ok).performClick();
        assertTrue(intro.isFinishing());
        // With the box unchecked nothing is stored, so appTime reads its default 0, never a day of
        // the year, and the next start shows the notice again.
        assertEquals(0, settings().getInt("appTime", 0));
        assertEquals(Intro.class.getName(), nextScreen(start(false, null)));
    }

    @Test
    public void introBackStoresTodayLikeOk() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Back arrives through onKeyDown rather than a button, yet it records the dismissal the
        // same way.
        intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(today(), settings().getInt("appTime", 0));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introShowsNoticeOnlineAndOfflinePageOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the notice load its remote page.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        String url = shadowOf((WebView) intro.findViewById(R.id.webview_intro)).getLastLoadedUrl();
        // Only the scheme and the file name are checked, so the host may change without failing
        // the test.
        assertTrue(url, url.startsWith("https://") && url.endsWith("noti_eng.html"));

        // Both Wi-Fi and mobile are marked disconnected so no network type reads as connected, and
        // the page then comes from the app's assets.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        intro = Robolectric.buildActivity(Intro.class).setup().get();
        assertEquals("file:///android_asset/offline.html", shadowOf((WebView) intro.findViewById(R.id.webview_intro)).getLastLoadedUrl());
    }
}
