/*
 * Builds the launcher's tab host: seven tabs each run a screen activity as a child, and an eighth,
 * More, inflates a layout whose buttons start further screens. onCreate may first show Intro once
 * a day, then starts ServiceMonitor, and last honours a showFunction extra on the launch intent.
 * onNewIntent applies the same extra when the running activity is reached again. The static scan
 * counters are shared with the scan screens and their adapters, which reset them to force a
 * reload.
 */
package com.gartatec.goclean;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.gartatec.goclean.tf.CameraActivityTab;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Launcher activity: a tab host whose tabs run the tab screens as its children, plus a More tab
 * whose buttons start the other screens.
 */
public class GoClean extends TabActivity {

	/** The scan screens load while their counter is below 1; their adapters set it back to 0. */
	public static int AdScan = 0;
	public static int HiddenAppScan = 0;
	public static int PermissionScan = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		// Intro stores the day of the year when its notice is dismissed for the day.
		SharedPreferences pref = getSharedPreferences("Settings", MODE_PRIVATE);
		// Pattern "D" gives the day of the year, 1 to 366, so the stored value matches today only
		// on the day Intro saved it; the default 0 never matches, so a first launch always shows
		// Intro.
		int today = Integer.parseInt(new SimpleDateFormat("D").format(new Date()));
		if (pref.getInt("appTime", 0) != today)
			startActivity(new Intent(this, Intro.class));

		ServiceMonitor.getInstance().startMonitoring(this);

		TabHost tabHost = getTabHost();
		// The first tab added is the one shown at start, and the tests rely on that current tab
		// being AppDeleteActivity.
		addTab(tabHost, "app_delete", R.string.app_delete, AppDeleteActivity.class);
		addTab(tabHost, "ad_scan", R.string.ad_scan, AdScanActivity.class);
		addTab(tabHost, "hidden_app_scan", R.string.hidden_app_scan, HiddenAppScanActivity.class);
		addTab(tabHost, "cache", R.string.cache, CacheActivity.class);
		addTab(tabHost, "data_stat", R.string.data_stat, DataStatActivity.class);
		addTab(tabHost, "network", R.string.network_search, ProcessActivity.class);
		addTab(tabHost, "camera", R.string.permission_scan_name_camera, CameraActivityTab.class);
		// This tab's content comes from a factory instead of an intent, so the More layout lives
		// inside GoClean and its buttons start their screens from here.
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator(getString(R.string.more))
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return createMoreLayout();
					}
				}));

		showFunction(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent in step with the extra handled next.
		setIntent(intent);
		showFunction(intent);
	}

	private void addTab(TabHost tabHost, String tag, int label, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, screen)));
	}

	/** Opens the screen that a notification asks for with the extra showFunction. */
	private void showFunction(Intent intent) {
		// Comparing from the literal's side means a missing extra, which reads as null, simply
		// starts nothing.
		if ("battery".equals(intent.getStringExtra("showFunction")))
			startActivity(new Intent(this, BatteryActivity.class));
	}

	private View createMoreLayout() {
		View more = getLayoutInflater().inflate(R.layout.more_layout, null);
		moreButton(more, R.id.batteryButton, BatteryActivity.class);
		moreButton(more, R.id.settingsButton, SettingsActivity.class);
		moreButton(more, R.id.fileManagerButton, FileManagerActivity.class);
		moreButton(more, R.id.historyCleanerButton, HistoryCleanerActivity.class);
		moreButton(more, R.id.PermissionButton, PermissionScanActivity.class);
		moreButton(more, R.id.ProcessButton, ProcessNewActivity2.class);
		return more;
	}

	private void moreButton(View more, int id, final Class<?> screen) {
		more.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(GoClean.this, screen));
			}
		});
	}
}
