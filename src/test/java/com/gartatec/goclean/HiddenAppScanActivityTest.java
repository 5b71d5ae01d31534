/*
 * Tests the hidden-app tab and its permission mode through static helpers shared with
 * AdScanActivityTest. install registers a package with a system flag, a launcher flag and its
 * permissions, used records how long ago the package was used, tab opens a tab's screen, and list,
 * row and text read what that screen shows. The hidden list holds user apps with no launcher
 * entry, ordered by time since use. The permission list holds apps that ask for GET_TASKS and at
 * least two sensitive permissions, with the most such permissions first.
 */
package com.gartatec.goclean;

import static com.gartatec.goclean.AdScanActivityTest.install;
import static com.gartatec.goclean.AdScanActivityTest.list;
import static com.gartatec.goclean.AdScanActivityTest.loaded;
import static com.gartatec.goclean.AdScanActivityTest.row;
import static com.gartatec.goclean.AdScanActivityTest.s;
import static com.gartatec.goclean.AdScanActivityTest.tab;
import static com.gartatec.goclean.AdScanActivityTest.text;
import static com.gartatec.goclean.AdScanActivityTest.used;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppScanActivityTest {

    /**
     * Also imported by PermissionScanActivityTest. snoop below asks for it in upper case and is
     * still listed, so the match ignores case.
     */
    static final String GET_TASKS = "android.permission.GET_TASKS";

    @Before
    public void setUp() throws Exception {
        // The helpers keep their state in statics shared with other test classes, so that state is
        // cleared before each test.
        AdScanActivityTest.reset();
    }

    @Test
    public void hiddenTabListsUserAppsWithoutLauncherEntryWithTimeSinceUse() {
        // Only helper and quiet are neither system apps nor launchable, which gives the count of
        // 2: game has a launcher entry and service is a system app.
        install("com.example.helper", false, false, null);
        install("com.example.quiet", false, false, null);
        install("com.example.game", false, true, null);
        install("com.example.service", true, false, null);
        // 3 * 3600000 + 60000 ms is three hours and one minute, shown as "3 hours".
        used("com.example.helper", 3 * 3600000L + 60000);
        used("com.example.game", 60000);

        HiddenAppScanActivity hidden = tab("hidden_app_scan", HiddenAppScanActivity.class).get();
        // replace puts the count before each line break, so a description with one break gets "
        // (2)" at the end of its first line.
        assertEquals(s(R.string.hidden_app_scan_description_text).replace("\n", " (2)\n"), text(hidden, R.id.app_list_count));
        assertEquals(2, list(hidden).getAdapter().getCount());
        // The longest unused first; an app with no use in the last 24 hours shows no time.
        assertEquals("helper | 3 hours", row(hidden, 0));
        assertEquals("quiet | ", row(hidden, 1));

        // Removing the first row opens helper's settings, after which GoClean.HiddenAppScan is
        // expected to be 0.
        AdScanActivityTest.removeOpensSettings(hidden, 0, "com.example.helper");
        assertEquals(0, GoClean.HiddenAppScan);
    }

    @Test
    public void permissionChoiceListsAppsWithGetTasksAndTwoSensitivePermissionsMostFirst() {
        // Only spy and snoop qualify: one has a single sensitive permission besides INTERNET,
        // notasks lacks GET_TASKS, the system app is left out, and the com.samsung package is left
        // out although its permissions match.
        install("com.example.spy", false, true, null, "android.permission.CAMERA", GET_TASKS, "android.permission.SEND_SMS", "android.permission.READ_CONTACTS");
        install("com.example.snoop", false, false, null, "ANDROID.PERMISSION.GET_TASKS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");
        install("com.example.one", false, true, null, GET_TASKS, "android.permission.CAMERA", "android.permission.INTERNET");
        install("com.example.notasks", false, true, null, "android.permission.SEND_SMS", "android.permission.CAMERA", "android.permission.READ_CONTACTS");
        install("com.samsung.example", false, true, null, GET_TASKS, "android.permission.SEND_SMS", "android.permission.CAMERA");
        install("com.example.system", true, true, null, GET_TASKS, "android.permission.SEND_SMS", "android.permission.CAMERA");

        HiddenAppScanActivity hidden = tab("hidden_app_scan", HiddenAppScanActivity.class).get();
        hidden.findViewById(R.id.countRadioButton).performClick();
        // loaded lets the reload that the radio button starts finish before the list is read.
        loaded();
        assertEquals(s(R.string.permission_scan_description_text).replace("\n", " (2)\n"), text(hidden, R.id.app_list_count));
        assertEquals(2, list(hidden).getAdapter().getCount());
        // Names in the scan's own order, whatever the order the app asks in.
        String[] row = row(hidden, 0).split(" \\| ");
        assertEquals("spy", row[0]);
        // spy, with three sensitive permissions, comes before snoop, which has two.
        assertEquals(s(R.string.permission_scan_detector_text) + ":SMS, Contacts, Camera", row[row.length - 1]);
        row = row(hidden, 1).split(" \\| ");
        assertEquals("snoop", row[0]);
        assertEquals(s(R.string.permission_scan_detector_text) + ":Camera, Location", row[row.length - 1]);

        // Switching back shows the hidden list again, where only snoop has no launcher entry; with
        // no recorded use it shows no time.
        hidden.findViewById(R.id.sizeRadioButton).performClick();
        loaded();
        assertEquals(s(R.string.hidden_app_scan_description_text).replace("\n", " (1)\n"), text(hidden, R.id.app_list_count));
        assertEquals("snoop | ", row(hidden, 0));
    }
}
