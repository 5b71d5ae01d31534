/*
 * Tests that starting GoClean schedules a repeating alarm whose receiver starts each monitor
 * service the ActivityManager does not list as running, and runs BatteryMonitorService through its
 * lifecycle. running hands the ActivityManager shadow the list of running services. fire triggers
 * the next scheduled alarm and idles the main looper so the receiver runs. It then drains the
 * queue of started services, so each call sees only what that one firing started.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call hands the shadow a fresh list naming every running service.
     */
    private void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Fires the alarm and names the services the receiver started. */
    private List<String> fire(ShadowAlarmManager alarms) {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns, so this loop empties the
        // queue. Short class names carry a leading dot because the services sit in the app's own
        // package.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getShortClassName());
        return started;
    }

    @Test
    public void alarmEveryFiveSecondsStartsTheMonitorServicesThatAreNotRunning() {
        GoCleanTest.start(true, null);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 5000 ms are the five seconds in the test name.
        assertEquals(5000, alarm.getIntervalMs());
        assertEquals(ServiceMonitor.GoCleanServiceMonitor.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // With nothing running, both services start in this order; after that, each service
        // reported as running is skipped.
        assertEquals(List.of(".AppMonitorService", ".DataStatMonitorService"), fire(alarms));
        running(AppMonitorService.class);
        assertEquals(List.of(".DataStatMonitorService"), fire(alarms));
        running(AppMonitorService.class, DataStatMonitorService.class);
        assertEquals(List.of(), fire(alarms));
        // Nothing was started beyond what fire drained.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void batteryMonitorServiceStopsAboveMarshmallowWhereItRegisteredNoReceiver() {
        // The test has no assertion and passes when create, onStartCommand and destroy run without
        // throwing.
        Robolectric.buildService(BatteryMonitorService.class).create().startCommand(0, 1).destroy();
    }
}
