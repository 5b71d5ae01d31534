/*
 * Tests the permission scan screen reached through the More tab's permission button, using
 * AdScanActivityTest's shared helpers. It installs four apps and records runs for one. It then
 * starts the main screen with the notice dismissed and builds the scan screen from the intent the
 * button started. Finally it checks the listed apps, one row's full text, removal, the ad view and
 * the back button.
 */
package com.gartatec.goclean;

import static com.gartatec.goclean.AdScanActivityTest.install;
import static com.gartatec.goclean.AdScanActivityTest.list;
import static com.gartatec.goclean.AdScanActivityTest.loaded;
import static com.gartatec.goclean.AdScanActivityTest.ran;
import static com.gartatec.goclean.AdScanActivityTest.row;
import static com.gartatec.goclean.AdScanActivityTest.s;
import static com.gartatec.goclean.AdScanActivityTest.text;
import static com.gartatec.goclean.HiddenAppScanActivityTest.GET_TASKS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionScanActivityTest {

    @Before
    public void setUp() throws Exception {
        // The shared helpers keep static state, so it is cleared before each test.
        AdScanActivityTest.reset();
    }

    @Test
    public void moreTabPermissionButtonListsAppsAskingForGetTasksAndTwoSensitivePermissions() {
        // spy and snoop ask for GET_TASKS and at least two sensitive permissions; one has only
        // one, and notasks lacks GET_TASKS.
        install("com.example.spy", false, true, null, "android.permission.READ_CALL_LOG", GET_TASKS, "android.permission.GET_ACCOUNTS",
                "android.permission.RECORD_AUDIO");
        install("com.example.snoop", false, true, null, GET_TASKS, "android.permission.READ_CALENDAR", "android.permission.READ_CALL_LOG");
        install("com.example.one", false, true, null, GET_TASKS, "android.permission.CAMERA");
        install("com.example.notasks", false, true, null, "android.permission.SEND_SMS", "android.permission.CAMERA");
        // Four runs totalling 61000 ms, which the row shows as 00:01:01, one minute and one
        // second.
        ran("com.example.spy", 4, 61000);

        GoClean goClean = GoCleanTest.start(true, null);
        View more = shadowOf(shadowOf(goClean.getTabHost()).getSpecByTag("more")).getContentView();
        more.findViewById(R.id.PermissionButton).performClick();
        Intent started = shadowOf(goClean).getNextStartedActivity();
        // Robolectric records starts without running them, so the started intent is built by hand.
        PermissionScanActivity permission = Robolectric.buildActivity(PermissionScanActivity.class, started).setup().get();
        loaded();

        assertEquals(s(R.string.permission_scan_description_text).replace("\n", " (2)\n"), text(permission, R.id.app_list_count));
        assertEquals(2, list(permission).getAdapter().getCount());
        // The permissions appear in the scan's own order, not spy's: READ_CALL_LOG, asked for
        // first, is shown second.
        assertEquals("spy | " + s(R.string.execute_time) + ":00:01:01 | " + s(R.string.execute_count) + ":4 | "
                + s(R.string.installed_date) + ":Jan-15-2024 | " + s(R.string.ad_scan_update_text) + ":Jun-01-2024 | "
                + s(R.string.permission_scan_detector_text) + ":Microphone, Call log, Accounts", row(permission, 0));
        String[] row = row(permission, 1).split(" \\| ");
        assertEquals("snoop", row[0]);
        assertEquals(s(R.string.permission_scan_detector_text) + ":Calendar, Call log", row[row.length - 1]);

        // Removing the second row, snoop, opens its settings, after which GoClean.PermissionScan
        // is expected to be 0.
        AdScanActivityTest.removeOpensSettings(permission, 1, "com.example.snoop");
        assertEquals(0, GoClean.PermissionScan);
        // The ad slot must be the ad library's view.
        assertTrue(permission.findViewById(R.id.adview) instanceof MoPubView);
        // Pressing the back view finishes the screen.
        permission.findViewById(R.id.back).performClick();
        assertTrue(permission.isFinishing());
    }
}
