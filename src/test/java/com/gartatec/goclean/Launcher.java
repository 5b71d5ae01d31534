/*
 * Runs the app as a device launch would and dumps each screen it reaches, driven by system
 * properties. launch seeds the battery broadcast, the storage stats and an optional Wi-Fi
 * connection, builds the launch intent, then opens a tab or presses a More-tab button. run builds
 * each activity, lets settle drain posted work, shows the activity and its dialog, and follows the
 * activities it starts within the package. show lays out and draws a view, and print walks the
 * view tree for text. A tab child's own starts are not followed.
 */
package com.gartatec.goclean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric the way Android would and shows what is on screen: the texts
 * are printed and each screen is written as a PNG under target/. It does the host's part only.
 *
 *   mvn test -Dtest=Launcher [-Dextra=key=value] [-Dtab=tag | -Dbutton=viewIdName] [-Dwait=seconds] [-Dwifi=address]
 *
 * -Dtab runs that tab's screen as the tab host's child; -Dbutton presses that button on the
 * More tab and runs the screen it starts. -Dwifi connects Wi-Fi with that address (use a
 * loopback one, e.g. 127.0.0.7, so the Wi-Fi scan's probes stay on the machine).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's battery state, which Android keeps as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The device's storage: 64 GB with 24 GB free, internal and external alike.
        for (File volume : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()})
            ShadowStatFs.registerStats(volume, 15625000, 5859375, 5859375);
        // An empty wifi property skips the connection; connectWifi comes from ProcessActivityTest.
        String wifi = System.getProperty("wifi", "");
        if (!wifi.isEmpty()) ProcessActivityTest.connectWifi(wifi);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String extra = System.getProperty("extra", "");
        // Only the first '=' splits the pair, so "key=a=b" gives key "key" and value "a=b". A
        // property with no '=' adds no extra.
        if (extra.contains("="))
            launch.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        // The launch activity has no parent, so run follows every in-package screen it starts,
        // such as the notice.
        Activity main = run(launch, null);
        TabHost tabs = ((android.app.TabActivity) main).getTabHost();
        ShadowTabHost host = shadowOf(tabs);

        String tab = System.getProperty("tab", "");
        String button = System.getProperty("button", "");
        // A button always lives on the More tab, so giving one overrides any tab.
        if (!button.isEmpty()) tab = "more";
        if (!tab.isEmpty()) {
            tabs.setCurrentTabByTag(tab);
            TabHost.TabSpec spec = host.getSpecByTag(tab);
            View content = shadowOf(spec).getContentView();
            // A tab whose content is a view is drawn at the main window's size. A tab given as an
            // intent is run as a child of the main activity instead.
            if (content != null) {
                show("tab-" + tab, content, main.getWindow().getDecorView());
                if (!button.isEmpty()) {
                    content.findViewById(app.getResources().getIdentifier(button, "id", app.getPackageName())).performClick();
                    // The screen the button started is run as a top-level activity.
                    run(shadowOf(main).getNextStartedActivity(), null);
                }
            } else {
                run(shadowOf(spec).getContentAsIntent(), main);
            }
        }
    }

    /** Creates the activity an intent names, as a tab child when a parent is given, and shows it. */
    private Activity run(Intent intent, Activity parent) throws Exception {
        // The intent must name a component whose class is an Activity on the classpath; asSubclass
        // throws otherwise.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // The parent is set before setup so the child's lifecycle already sees it.
        if (parent != null) shadowOf(c.get()).setParent(parent);
        c.setup();
        // settle runs posted work for the whole wait before drawing, so results that arrive late
        // still show.
        settle();
        Activity a = c.get();
        show(cls.getSimpleName(), a.getWindow().getDecorView(), null);
        if (a instanceof android.app.TabActivity) {
            // Robolectric's TabHost keeps the tab specs but draws no tab bar: they are listed here.
            ShadowTabHost host = shadowOf(((android.app.TabActivity) a).getTabHost());
            // tabSpecs is a private field of the shadow, read by reflection.
            for (TabHost.TabSpec spec : ReflectionHelpers.<java.util.List<TabHost.TabSpec>>getField(host, "tabSpecs"))
                System.out.println("  [tab] " + spec.getTag() + ": " + shadowOf(spec).getIndicatorLabel()
                        + (spec == host.getCurrentTabSpec() ? " (current)" : ""));
        }
        // Only the latest dialog is drawn, and only while it is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) show(cls.getSimpleName() + "-dialog", d.getWindow().getDecorView(), null);
        Intent next;
        // Each call pops one intent. Screens in this package are run recursively and others are
        // only printed. A tab child, which has a parent, never follows its starts.
        while (parent == null && (next = shadowOf(a).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(a.getPackageName()))
                run(next, null);
            else
                System.out.println("[started] " + next);
        }
        return a;
    }

    private void settle() throws InterruptedException {
        // The wait property is in seconds and defaults to 2, which gives 2000 ms of idling in 50
        // ms steps, about 40 rounds.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("wait", "2"));
        while (System.currentTimeMillis() < end) {
            // idle runs everything due on the main looper, and the sleep gives background threads
            // time to post results in between.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void show(String name, View view, View frame) throws Exception {
        // A view not yet laid out gets the frame's size, or 480 by 800 when there is no frame,
        // measured exactly.
        if (view.getWidth() == 0) {
            int w = frame != null ? frame.getWidth() : 480, h = frame != null ? frame.getHeight() : 800;
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        System.out.println("== " + name);
        print(view);
        // createBitmap rejects a zero size, so Math.max(1, …) keeps an empty view from failing the
        // dump.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File("target/screen-" + name + ".png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("[screenshot] " + out);
    }

    private void print(View v) {
        // A device draws each view on a canvas of the view's own size; a software layer does so here.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Views that are invisible or gone, and their children, print nothing, but every view
        // reached gets the software layer first.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText().toString().replace("\n", " / "));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
