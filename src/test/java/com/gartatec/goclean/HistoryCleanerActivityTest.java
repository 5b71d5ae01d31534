/*
 * Tests the history cleaner screen opened from the More tab: which browser and store rows it
 * lists, what a row's click starts, and how kill stops the checked apps and rebuilds the list. It
 * borrows install, openFromMore, list and loaded from ProcessNewActivity2Test. It starts real
 * processes on the host so the screen sees those packages running. It also replaces
 * ActivityManager's memory report with a fixed figure, so the freed amount in the toast can be
 * computed.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryCleanerActivityTest {

    private static String name(ListView list, int position) {
        // Reads a row's label from the laid-out child view, so the position counts only rows
        // currently drawn.
        return ((TextView) list.getChildAt(position).findViewById(R.id.text)).getText().toString();
    }

    /** Starts a process on this machine whose command line names it as the app's process. */
    private static Process running(String processName) throws Exception {
        // exec -a sets the process's argv[0] to the given name, so a process listing shows it
        // under the package name. sleep 60 keeps it alive through the test, and the caller must
        // destroy it. bash must be on the host.
        return new ProcessBuilder("bash", "-c", "exec -a " + processName + " sleep 60").start();
    }

    @Test
    public void listsKnownBrowsersAndStoresAndRowsOpenTheirHistoryOrSettings() throws Exception {
        // Notes is not a known browser or store and gets no row. The services package is shown
        // under a fixed name rather than its installed label, and the store package gives two
        // rows.
        ProcessNewActivity2Test.install("com.android.chrome", "Chrome", true);
        ProcessNewActivity2Test.install("com.android.vending", "Play Store", true);
        ProcessNewActivity2Test.install("com.google.android.gms", "GMS", false);
        ProcessNewActivity2Test.install("com.example.notes", "Notes", true);

        HistoryCleanerActivity cleaner = ProcessNewActivity2Test.openFromMore(R.id.historyCleanerButton, HistoryCleanerActivity.class);
        // The header counts rows, not packages: the notes app is missing and the store appears
        // twice, which still makes 4.
        assertEquals("Browsers and stores (4)", ((TextView) cleaner.findViewById(R.id.process_list_total_count)).getText().toString());
        ListView list = ProcessNewActivity2Test.list(cleaner);
        assertEquals("Chrome", name(list, 0));
        assertEquals("Google Play services", name(list, 1));
        assertEquals("Play Store", name(list, 2));
        assertEquals("Play Store (app)", name(list, 3));

        // The first row opens the browser's own main activity on its history URI.
        list.getChildAt(0).performClick();
        Intent history = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.chrome/com.google.android.apps.chrome.Main", history.getComponent().flattenToString());
        assertEquals(Uri.parse("chrome://history/"), history.getData());
        // The "(app)" row opens the system's app details screen for that package instead.
        list.getChildAt(3).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.android.vending"), details.getData());
    }

    /** The memory each process holds, which Robolectric's ActivityManager does not report: 2048 kB private dirty. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Builds one entry per pid in the same order as the pids, and only dalvikPrivateDirty
            // is set.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = 2048;
            }
            return infos;
        }
    }

    private static CheckBox box(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.checkbox);
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void killStopsEveryCheckedRunningAppAndARebuildKeepsEachRowsCheck() throws Exception {
        ProcessNewActivity2Test.install("com.android.chrome", "Chrome", true);
        ProcessNewActivity2Test.install("com.google.android.gms", "GMS", false);
        ProcessNewActivity2Test.install("com.android.vending", "Play Store", true);
        ProcessNewActivity2Test.install("com.google.android.youtube", "YouTube", true);
        // Three of the four packages get a live process; the store has none.
        Process chrome = running("com.android.chrome"), gms = running("com.google.android.gms"), youtube = running("com.google.android.youtube");
        try {
            HistoryCleanerActivity cleaner = ProcessNewActivity2Test.openFromMore(R.id.historyCleanerButton, HistoryCleanerActivity.class);
            // The first load checks every row, and a rebuild, as on coming back from a row's
            // screen, keeps each row's check.
            cleaner.findViewById(R.id.process_refresh_button).performClick();
            ProcessNewActivity2Test.loaded();
            ListView list = ProcessNewActivity2Test.list(cleaner);
            // Five rows: the three running apps and the store's two rows.
            for (int i = 0; i < 5; i++) assertTrue(box(list, i).isChecked());

            // Play Store is not running: the checked apps after it are still killed.
            cleaner.findViewById(R.id.process_kill_button).performClick();
            ActivityManager am = (ActivityManager) cleaner.getSystemService(Context.ACTIVITY_SERVICE);
            // The shadow keeps only the last package passed to killBackgroundProcesses, so this
            // sees the last checked running app.
            assertEquals("com.google.android.youtube", shadowOf(am).getBackgroundPackage());
            // Three killed processes at 2048 kB each make 3 * 2048 * 1024 bytes, formatted as the
            // screen formats them, at the start of the toast.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(Formatter.formatFileSize(cleaner, 3 * 2048 * 1024)));
            list = ProcessNewActivity2Test.list(cleaner);
            // Only the store's two rows stay, since it had no process to stop.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Play Store", name(list, 0));
            assertEquals("Play Store (app)", name(list, 1));

            // Select all, checked and then unchecked, leaves every row unchecked.
            cleaner.findViewById(R.id.process_select_all_checkbox).performClick();
            cleaner.findViewById(R.id.process_select_all_checkbox).performClick();
            list = ProcessNewActivity2Test.list(cleaner);
            for (int i = 0; i < 2; i++) assertFalse(box(list, i).isChecked());
        } finally {
            // The processes are destroyed in finally so the sleeps never outlive a failing test.
            chrome.destroy();
            gms.destroy();
            youtube.destroy();
        }
    }
}
