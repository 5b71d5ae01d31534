/*
 * A started Android service that, on API 23 and below, listens for battery-changed broadcasts and
 * posts status-bar notifications. Each notification's icon shows the battery temperature or the
 * charge level, and each is shown only when its boolean setting in the "Settings" preferences is
 * on. Each broadcast is reduced to whole degrees and whole percent and compared with the last
 * values shown. Only a changed value posts a notification (id 2000 for temperature, 3000 for
 * level) and stores the new reading in the preferences. onCreate and onStartCommand can both
 * register the receiver, and aliveFlag stops a second registration.
 */
package com.gartatec.goclean;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;

public class BatteryMonitorService extends Service {
	/**
	 * Set true when onCreate registers the receiver and on every battery broadcast, and cleared in
	 * onDestroy; onStartCommand skips registering while it is true.
	 */
	boolean aliveFlag=false;
	/**
	 * Last level and temperature strings shown; they start empty, so the first broadcast with a
	 * setting on always posts a notification.
	 */
	private String oldBatteryRemain=new String();
	private String oldBatteryTemper=new String();
	
	public class AppMonitorInfo {
		public String processName;
		public Date date;

		AppMonitorInfo() {}
	}

	private HashMap<String, AppMonitorInfo> finalAppList;

	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				aliveFlag=true;
				int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 获得当前电量
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);// 获得手机总电量
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);// 获得电池温度
				// temperature is reported in tenths of a degree Celsius
				int temperatureC = (temperature + 5) / 10;
				double temperatureD = temperature / 10.0;
				// Dividing by .555 approximates multiplying by 1.8, and the added .5 makes the
				// later int cast round, e.g. 287 gives 28.7/.555 + 32.5 = 84.2, shown as 84.
				double temperatureF = temperatureD / .555 + 32 + .5;
				String temperatureCStr=Integer.toString(temperatureC);
				String temperatureFStr=Integer.toString((int) temperatureF);
				intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				
				// Integer division truncates the percentage, e.g. level 7 of scale 9 gives "77".
				String batteryRemain=Integer.valueOf(rawlevel * 100 / scale).toString();
				
				NotificationManager notificationMgr = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

				String title = getString(R.string.noti_new_title);
				String message = null;
				PendingIntent pendingIntent = null;
				int iconID = -1;
				int notificationID;

				// Readings are staged in this editor and written once by the commit at the end.
				SharedPreferences settingsSharedPreference = getSharedPreferences("Settings", MODE_PRIVATE);
				SharedPreferences.Editor editor = settingsSharedPreference.edit();
				
				if (settingsSharedPreference.getBoolean("showBatteryTemp", false)) {
					// Comparing the rounded strings means small changes within the same whole
					// degree post nothing.
					if (!oldBatteryTemper.equalsIgnoreCase(temperatureCStr)) {
					oldBatteryTemper=temperatureCStr;	
					editor.putString("currentBatteryTempC", temperatureCStr);
					editor.putString("currentBatteryTempF", temperatureFStr);

					Intent pendingIntentObj = new Intent(getApplicationContext(), GoClean.class);
					pendingIntentObj.putExtra("showFunction", "battery");
					pendingIntentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Tapping opens GoClean on its battery view; both notifications use request
					// code 0 for the same target.
					pendingIntent = PendingIntent.getActivity(context, 0, pendingIntentObj, 0);
					message = getString(R.string.disable_show_battery_temp);

					String userUnit = settingsSharedPreference.getString("specifyTemperatureUnit", "celsius");

					// Stays 0 if parsing fails, so the tp_0 icon would be looked up.
					int temp = 0;
					try {
						if (userUnit.equalsIgnoreCase("celsius")) {
							temp = Integer.valueOf(temperatureCStr);
						} else {
							temp = Integer.valueOf(temperatureFStr);
						}
					} catch (Exception e) {
						Log.d(TAG, "onReceive error:" + e.getMessage());
					}
					notificationID = 2000;
					// Negative values use a separate prefix, e.g. 29 looks up tp_29 and -5 looks
					// up tp_m_5.
					if(temp>=0) {
						String resourceName="tp_"+String.valueOf(temp);
						iconID=getResources().getIdentifier(resourceName, "drawable", getPackageName());						
					}
					else {
						String resourceName="tp_m_"+String.valueOf(Math.abs(temp));
						iconID=getResources().getIdentifier(resourceName, "drawable", getPackageName());						
					}

					// getIdentifier returns 0 when no such drawable exists
					if(iconID==0) {
						Log.d(TAG, "onReceive Failed to find temp icon temp:"+temp);
					} else {
						notificationMgr.notify(notificationID, NotificationUtil.createNotification(context, pendingIntent, title, message, iconID));
					}
					}
				}
				if (settingsSharedPreference.getBoolean("showBatteryLevel", false)) {
					if (!oldBatteryRemain.equalsIgnoreCase(batteryRemain)) {
					oldBatteryRemain = batteryRemain;
					editor.putString("currentBatteryLevel", batteryRemain);
					
					Intent pendingIntentObj = new Intent(getApplicationContext(), GoClean.class);
					pendingIntentObj.putExtra("showFunction", "battery");
					pendingIntentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					pendingIntent = PendingIntent.getActivity(context, 0, pendingIntentObj, 0);
					message = getString(R.string.disable_show_battery_temp);

					notificationID=3000;
					
					// E.g. 45 percent looks up drawable bt_45; if it is missing, no notification
					// is posted but the level is still stored.
					String resourceName="bt_"+batteryRemain;
					iconID=getResources().getIdentifier(resourceName, "drawable", getPackageName());
					
					if (iconID != 0) {
						notificationMgr.notify(notificationID, NotificationUtil.createNotification(context, pendingIntent,title, message, iconID));
					}
					}
				}
				// Runs on every broadcast, even when neither setting is on and nothing was staged.
				editor.commit();
			}
		}
	};

    @Override
    public void onCreate() {
        // Only API 23 and below register here; aliveFlag is set first so a following
        // onStartCommand does not register again.
        if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

            aliveFlag=true;
            this.registerReceiver(this.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            return;
        }
    }

	private final static String TAG = "BatteryMonitorService";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public void onDestroy() {
		aliveFlag=false;
		// Only API 23 and below registered the receiver.
		if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			this.unregisterReceiver(this.batteryInfoReceiver);
		}
	}

    private void initForegroundService() {
        // Foreground notification id 1000, with its content built by AppMonitorService.
        startForeground(1000, AppMonitorService.updateAppUsageNotification(getApplicationContext()));
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 23 and below, each start goes to the foreground again but registers only when not
        // yet alive; START_STICKY asks the system to recreate the service if it is killed.
        if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            initForegroundService();
            if (aliveFlag) {
                Log.d("AppMonitorService", "onStartCommand aliveFlag is true");
                return START_STICKY;
            }
            this.registerReceiver(this.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            return START_STICKY;
        }

		return START_STICKY;
	}

}
