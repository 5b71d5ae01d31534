/*
 * Tests of SettingsActivity: the version and mail texts, the battery rows hidden with their
 * switches turned off and their notifications cancelled, and the temperature unit dialog storing
 * its choice. State goes through the "Settings" preferences and the NotificationManager shadow. It
 * is seeded before the activity is built, so setup sees it.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void showsVersionAndMailLink() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((TextView) settings.findViewById(R.id.versioinInfoTextView)).getText().toString().endsWith(" 1.3.6"));
        TextView mail = settings.findViewById(R.id.emailDesc);
        // getSpans scans the whole text; if there is no link, links[0] fails the test with an
        // index error rather than an assertion message.
        URLSpan[] links = ((Spanned) mail.getText()).getSpans(0, mail.getText().length(), URLSpan.class);
        assertTrue(links[0].getURL().startsWith("mailto:"));
        // LinkMovementMethod is what makes a tap on the span follow the mailto link.
        assertTrue(mail.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void aboveMarshmallowBatteryRowsAreHiddenAndSwitchedOff() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications, ids 2000 and 3000, and both battery switches turned on are set up
        // first, so the test can see the activity undo all of them.
        Notification shown = NotificationUtil.createNotification(app, null, "GoClean", "Battery status", R.drawable.ic_launcher_noti);
        manager.notify(2000, shown);
        manager.notify(3000, shown);
        app.getSharedPreferences("Settings", 0).edit().putBoolean("showBatteryLevel", true).putBoolean("showBatteryTemp", true).commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.showBatteryLevelLayout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.showBatteryTempLayout).getVisibility());
        // The default passed is true, so only a stored false passes and a removed key fails.
        assertFalse(app.getSharedPreferences("Settings", 0).getBoolean("showBatteryLevel", true));
        assertFalse(app.getSharedPreferences("Settings", 0).getBoolean("showBatteryTemp", true));
        // Size 0 means both posted notifications were cancelled.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void temperatureUnitDialogStoresTheChoice() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.specifyTemperatureUnitLayout).performClick();
        // Position 1 picks fahrenheit and position 0 picks celsius; the second click reuses the
        // latest dialog and does not open it again.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("fahrenheit", app.getSharedPreferences("Settings", 0).getString("specifyTemperatureUnit", null));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("celsius", app.getSharedPreferences("Settings", 0).getString("specifyTemperatureUnit", null));
    }
}
