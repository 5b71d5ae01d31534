/*
 * Tests BatteryActivity against a sticky ACTION_BATTERY_CHANGED broadcast sent before launch. The
 * checks cover the temperature label, the remaining-time rows worked out from the level as a
 * percent of scale, and the redraw when a second broadcast arrives. The saving list's rows are
 * also tested: they write brightness and screen timeout through choice dialogs, toggle Wi-Fi and
 * rotation, and show a permission dialog without writing anything when the WRITE_SETTINGS app op
 * is denied. start sends the broadcast, builds the activity and idles the main looper. tall lays a
 * list out so every row exists as a child, and choose taps an item in the latest alert dialog.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private BatteryActivity start(int level, int scale, int temperature) {
        // Sticky, and sent before the activity is built, so the intent is already present when the
        // activity registers for it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        // Idling runs the broadcast delivery and other posted work before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return battery;
    }

    /** Lays a list out tall enough that every row is a child view. */
    static <T extends android.view.View> T tall(T list) {
        // An exact 320 by 2000 layout is tall enough for every row, and getChildAt returns null
        // for rows that were never laid out.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    private static String row(ListView list, int position) {
        // Name and value texts joined by one space, e.g. "Calls 18h 0m".
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText() + " "
                + ((TextView) list.getChildAt(position).findViewById(R.id.value)).getText();
    }

    private static void choose(int item) {
        // The item index is passed as both position and id; no row view is needed for the click.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    }

    @Test
    public void batteryBroadcastShowsTemperatureLevelAndRemainingTimes() {
        // Temperature comes in tenths of a degree: 345 is 34.5˚C, shown as 35, and 34.5 × 9/5 + 32
        // = 94.1 gives 94˚F.
        BatteryActivity battery = start(45, 50, 345);
        assertEquals("35˚C / 94˚F", ((TextView) battery.findViewById(R.id.temp1Label)).getText().toString());

        // The radio button switches the screen to the remaining-time list.
        battery.findViewById(R.id.batteryRemainRadioButton).performClick();
        ListView remain = battery.findViewById(R.id.battery_remain_list);
        tall(remain);
        assertEquals(5, remain.getAdapter().getCount());
        // Level 90 percent from raw 45 of 50: the table row for 90 gives 1080 call minutes.
        assertEquals("Calls 18h 0m", row(remain, 0));
        // 10h 48m is 648 minutes at the same 90 percent level.
        assertEquals("Video 10h 48m", row(remain, 1));
        assertEquals("Music 45h 0m", row(remain, 2));
        assertEquals("Web browsing 9h 0m", row(remain, 3));
        assertEquals("Standby 360h 0m", row(remain, 4));

        // A second broadcast with the screen open redraws the gauge and refills the rows.
        BatteryWidget gauge = battery.findViewById(R.id.battery_remain_value);
        // Clearing the flag first means only the redraw caused by the next broadcast is counted.
        shadowOf(gauge).clearWasInvalidated();
        // 80 of 100 is 80 percent, and no temperature extra is sent this time.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(gauge).wasInvalidated());
        // Read as the window's own layout pass left the list, with no further layout.
        assertEquals("Calls 16h 0m", row(remain, 0));
    }

    @Test
    public void brightnessAndScreenOffDialogsWriteTheSettings() {
        // Row 0 of the saving list is brightness, row 1 screen-off time, row 2 Wi-Fi and row 3
        // rotation.
        ListView saving = tall((ListView) start(80, 100, 300).findViewById(R.id.battery_saving_list));
        saving.getChildAt(0).findViewById(R.id.operationButton).performClick();
        // Item 4 writes brightness 178 of 255 in manual mode; 178 / 255 ≈ 0.698, which the
        // reloaded row shows as 70%.
        choose(4);
        assertEquals(178, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // The row of the next load reads the 70% that was chosen.
        ListView reloaded = tall((ListView) start(80, 100, 300).findViewById(R.id.battery_saving_list));
        assertEquals("70%", ((TextView) reloaded.getChildAt(0).findViewById(R.id.value)).getText().toString());
        // Tapping the row itself opens the same dialog as its button; item 6 switches brightness
        // to automatic.
        saving.getChildAt(0).performClick();
        choose(6);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        saving.getChildAt(1).performClick();
        // Item 2 sets the screen-off timeout to 60,000 ms, one minute.
        choose(2);
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void wifiAndRotationRowsToggle() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on, so the row click has a visible effect when it turns it off.
        wifi.setWifiEnabled(true);
        ListView saving = tall((ListView) start(80, 100, 300).findViewById(R.id.battery_saving_list));
        saving.getChildAt(2).performClick();
        assertFalse(wifi.isWifiEnabled());
        saving.getChildAt(3).performClick();
        // Rotation defaults to 0 here, so 1 shows the row turned it on.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
    }

    @Test
    public void withoutWriteSettingsGrantThePermissionDialogShowsAndNothingIsWritten() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for this uid and package denies the app the right to write system settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ListView saving = tall((ListView) start(80, 100, 300).findViewById(R.id.battery_saving_list));
        // The permission dialog with layout_root is already showing at launch, before any row is
        // tapped.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.layout_root));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        saving.getChildAt(3).performClick();
        // The click leaves rotation at 0 and the button stays unselected.
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertFalse(saving.getChildAt(3).findViewById(R.id.operationButton).isSelected());
    }
}
