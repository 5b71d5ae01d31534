/*
 * Shows a portrait battery screen with two tabs. One tab lists power-related system settings
 * (brightness, screen-off timeout, Wi-Fi, auto-rotate) and the other lists estimated remaining
 * times for call, video, audio, web and idle use. At creation it loads a 101-entry table of
 * minutes per battery level from a raw resource. While the activity is resumed, a battery-changed
 * receiver reads the current level, fills the temperature label and gauge, and rebuilds the
 * remaining-time list from that table. A one-second timer keeps the uptime label current, and the
 * public setters change system settings only when the write-settings check made in onCreate has
 * set onPermission.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryActivity extends Activity {
    /**
     * Shows the temperature in Celsius and Fahrenheit. It is assigned in onCreate, which runs
     * before onResume registers the receiver that writes to it.
     */
    private TextView mTemperatureLabel1;
    /**
     * Set in onCreate to the most recently created instance of this activity, and cleared when
     * that instance is destroyed.
     */
    public static  Context context = null;

    /**
     * Backing list for the settings tab, which the adapter reads directly; batterySavingDataLoad
     * clears and refills it.
     */
    private List<BatterySavingData> batterySavingList = new ArrayList<BatterySavingData>();
    private BatterySavingArrayAdapter  batterySavingListViewAdapter;

    /**
     * Backing list for the remaining-time tab, rebuilt with five rows on every battery-changed
     * broadcast and followed by notifyDataSetChanged.
     */
    private List<BatteryRemainData> batteryRemainList = new ArrayList<BatteryRemainData>();
    private BatteryRemainArrayAdapter batteryRemainListViewAdapter;

    /**
     * Values for loadType, which records the selected tab and is set by the tab listener.
     */
    public static final int LOAD_BY_BATTERY_SAVING = 0;
    public static final int LOAD_BY_BATTERY_REMAIN = 1;

    private int loadType = LOAD_BY_BATTERY_SAVING;

    private static final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
    private static final String BATTERY_STATS_CLASS = "android.os.BatteryStats";
    private static final String BATTERY_STATS_IMPL_CLASS = "com.android.internal.os.BatteryStatsImpl";
    private static final String M_BATTERY_INFO_CLASS = "com.android.internal.app.IBatteryStats";

    private int mStatsType = 0;
    /**
     * Created on the first four-finger touch and then reused, so repeated touches reshow one toast
     * instead of stacking new ones.
     */
    private Toast igToast = null;

    /**
     * Indexed by percent level 0..100; loadBatteryInfo fills it once and the receiver reads it on
     * every broadcast.
     */
    private BatteryData[]  mBatteryData;
    /**
     * Text summary rebuilt on each broadcast and written to the log.
     */
    String mBatteryInfo;

    /**
     * Gate for every public setter below. It is true when the API level is below M or
     * Settings.System.canWrite returned true during onCreate, and it is set nowhere else, so a
     * grant made from the dialog only takes effect in a later instance.
     */
    Boolean onPermission = false;

    private Object mPowerProfile;
    private Object mStats;
    private Object mBatteryStatsService;

    /**
     * Runs the uptime refresh every second until onDestroy cancels it.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this instance through the static field before the rest of setup.
        context = this;
        setContentView(R.layout.battery_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs before the lists are built. When write permission is missing it shows a dialog but
        // does not stop the rest of setup.
        checkWriteSettingsPermission();

        ListView batterySavingListView = (ListView) findViewById(R.id.battery_saving_list);

        batterySavingListViewAdapter = new BatterySavingArrayAdapter(getApplicationContext(), R.layout.battery_saving_listitem_layout, batterySavingList);
        batterySavingListView.setAdapter(batterySavingListViewAdapter);

        // A touch with four or more pointers shows the toast. Returning false lets the list still
        // scroll and take clicks.
        batterySavingListView.setOnTouchListener(new View.OnTouchListener() { 
            public boolean onTouch(View v, MotionEvent event) {  
                final int count = event.getPointerCount();
                if (count >= 4) { 
                    if (igToast == null) {
                        igToast = Toast.makeText(getApplicationContext(),
												"irongate", Toast.LENGTH_SHORT);
                    }
                    igToast.show();
                }
                return false;
            }
        });

        ListView batteryRemainListView = (ListView) findViewById(R.id.battery_remain_list);

        batteryRemainListViewAdapter = new BatteryRemainArrayAdapter(getApplicationContext(), R.layout.battery_remain_listitem_layout, batteryRemainList);
        batteryRemainListView.setAdapter(batteryRemainListViewAdapter);
        batteryRemainListView.setOnTouchListener(new View.OnTouchListener() { 
            public boolean onTouch(View v, MotionEvent event) {  
                final int count = event.getPointerCount();
                if (count >= 4) { 
                    if (igToast == null) {
                        igToast = Toast.makeText(getApplicationContext(),
												"irongate", Toast.LENGTH_SHORT);
                    }
                    igToast.show();
                }
                return false;
            }
        });

        RadioGroup tabButtonGroup = (RadioGroup) findViewById(R.id.tabButtonGroup);
        tabButtonGroup.playSoundEffect(SoundEffectConstants.CLICK); 

        tabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
                    group.playSoundEffect(SoundEffectConstants.CLICK); 

                    // Both labels are reset to white and only the checked one is then painted
                    // green, so the highlight follows the selected tab.
                    RadioButton batterySavingRadioButton = (RadioButton) findViewById(R.id.batterySavingRadioButton);
                    RadioButton batteryRemainRadioButton = (RadioButton) findViewById(R.id.batteryRemainRadioButton);
                    batterySavingRadioButton.setTextColor(Color.parseColor("#ffffff"));
                    batteryRemainRadioButton.setTextColor(Color.parseColor("#ffffff"));

                    if (checkedId == R.id.batterySavingRadioButton) {
                        loadType = LOAD_BY_BATTERY_SAVING;
                        batterySavingRadioButton.setTextColor(Color.parseColor("#9ff726"));
                        batterySavingDataLoad();
                    } else if (checkedId == R.id.batteryRemainRadioButton) {
                        loadType = LOAD_BY_BATTERY_REMAIN;
                        batteryRemainRadioButton.setTextColor(Color.parseColor("#9ff726"));
                        batteryRemainDataLoad();
                    }
                }
            });

        // The saving tab is the default, so its label starts highlighted to match the list that
        // the batterySavingDataLoad call at the end shows.
        RadioButton batterySavingRadioButton = (RadioButton) findViewById(R.id.batterySavingRadioButton);
        batterySavingRadioButton.setTextColor(Color.parseColor("#9ff726"));

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.battery_page_layout);

        // Unlike the list listeners, this one returns true and consumes the touch for the page
        // layout itself.
        mLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { 
                final int count = event.getPointerCount();
                if (count >= 4) {
                    if (igToast == null) {
                    	igToast = Toast.makeText(getApplicationContext(), 
    											"irongate", 
    											Toast.LENGTH_SHORT);
                    }
                    igToast.show();
                }
                return true;
            }
        });

        // Must run before onResume registers the receiver, because the receiver indexes
        // mBatteryData by level.
        loadBatteryInfo();

        final TextView bootingTimeValueTextView = (TextView) findViewById(R.id.bootingTimeValue);
        // The Timer runs on its own thread, so each tick posts the update to the label's view to
        // run on the UI thread.
        final TimerTask bootingTimeTask = new TimerTask() {
            @Override
            public void run() {
                Runnable updater = new Runnable() {
                    public void run() {
                        updateBootingTime();
                    }
                };
                bootingTimeValueTextView.post(updater);
            }
        };

        // Fills the label at once; the timer's first tick also fires with no delay, then every
        // 1000 ms.
        updateBootingTime();
        timer = new Timer();
        timer.schedule(bootingTimeTask, 0, 1000);

        mTemperatureLabel1 = (TextView) findViewById(R.id.temp1Label);
        final Button back_button = (Button) findViewById(R.id.back);
        back_button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the settings tab and fills its list.
        batterySavingDataLoad();
    }

    /**
     * Shows the settings list, hides the remaining-time list, and rebuilds four rows in a fixed
     * order: brightness, screen-off timeout, Wi-Fi and auto-rotate, each reading its current value
     * from system settings.
     */
    private void batterySavingDataLoad() {
        Log.d("BatteryActivity","batterySavingDataLoad()");

        ListView batterySavingListView = (ListView) findViewById(R.id.battery_saving_list);
        ListView batteryRemainListView = (ListView) findViewById(R.id.battery_remain_list);

        batterySavingListView.setVisibility(View.VISIBLE);
        batteryRemainListView.setVisibility(View.GONE);
        batterySavingList.clear();

        BatterySavingData mBatterySavingData;

        int mscreenBrightness = 0;
        String mInfo = "40%";

        try {
            if (Settings.System.getInt(getContentResolver(),
									   Settings.System.SCREEN_BRIGHTNESS_MODE)
				== Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                mscreenBrightness = Settings.System.getInt(getContentResolver(),
														   Settings.System.SCREEN_BRIGHTNESS);
                // Manual brightness is stored as 0..255, and this scales it to percent with
                // integer division; for example, 128*100/255 = 12800/255 = 50, which lands in the
                // 50% bucket.
                mscreenBrightness = mscreenBrightness*100/255;
                // Picks the first bucket at or above the percent: 10, 30, 40, 50, 70, and 100 for
                // anything higher; for example, 60 gives "70%".
                if (mscreenBrightness <= 10)
                    mInfo = "10%";
                else if (mscreenBrightness <= 30)
                    mInfo = "30%";
                else if (mscreenBrightness <= 40)
                    mInfo = "40%";
                else if (mscreenBrightness <= 50)
                    mInfo = "50%";
                else if (mscreenBrightness <= 70)
                    mInfo = "70%";
                else
                    mInfo = "100%";
            }
            else
                mInfo = "auto";
        }
        catch (Settings.SettingNotFoundException e1) {
            // When a setting is missing, the label keeps its default of "40%".
            e1.printStackTrace();
        }

        mBatterySavingData = new BatterySavingData (BatterySavingData.TYPE_BRIGHTNESS, 
													getResources().getDrawable(R.drawable.brightness),
													getResources().getString(R.string.battery_brightness_name),
													mInfo,
													getResources().getString(R.string.battery_brightness_description));
        batterySavingList.add(mBatterySavingData);

        int mScreen_Off_Timeout;
        mScreen_Off_Timeout = 0;
        // Screen-off timeout in milliseconds, with 0 if unset, shown as a raw number in the row.
        mScreen_Off_Timeout
			= Settings.System.getInt(getContentResolver(),
									 Settings.System.SCREEN_OFF_TIMEOUT,
									 mScreen_Off_Timeout);
        mInfo = String.valueOf(mScreen_Off_Timeout);

        Log.d("BatteryActivity","batterySavingDataLoad screenOffTimeout:"
			  + mScreen_Off_Timeout);

        mBatterySavingData = new BatterySavingData (BatterySavingData.TYPE_SCREEN_OFF, 
													getResources().getDrawable(R.drawable.screen_off),
													getResources().getString(R.string.battery_screen_off_name),
													mInfo,
													getResources().getString(R.string.battery_screen_off_description));
        batterySavingList.add(mBatterySavingData);

        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mInfo = "" + (mWifiManager.isWifiEnabled() ? "on" : "off");
        mBatterySavingData = new BatterySavingData (BatterySavingData.TYPE_WIFI, 
													getResources().getDrawable(R.drawable.wifi),
													getResources().getString(R.string.battery_wifi_name),
													mInfo,
													getResources().getString(R.string.battery_wifi_description));
        batterySavingList.add(mBatterySavingData);


        int accelerometerRotation 
			= Settings.System.getInt(getContentResolver(),
									 Settings.System.ACCELEROMETER_ROTATION, 0);
        // Only the value 1 counts as on; an unset value defaults to 0 and shows "off".
        mInfo = accelerometerRotation==1 ? "on" : "off";
        mBatterySavingData = new BatterySavingData (BatterySavingData.TYPE_SCREEN_ROTATE, 
													getResources().getDrawable(R.drawable.screen_rotate),
													getResources().getString(R.string.battery_screen_rotate_name),
													mInfo,
													getResources().getString(R.string.battery_screen_rotate_description));
        batterySavingList.add(mBatterySavingData);
    }


    /**
     * Only swaps visibility. The remaining-time list is filled by the battery receiver, not here.
     */
    private void batteryRemainDataLoad() {
        Log.d("BatteryActivity","batteryRemainDataLoad()");

        ListView batterySavingListView = (ListView) findViewById(R.id.battery_saving_list);
        ListView batteryRemainListView = (ListView) findViewById(R.id.battery_remain_list);
    
        batterySavingListView.setVisibility(View.GONE);
        batteryRemainListView.setVisibility(View.VISIBLE);
    }

    // Reads the per-level remaining times (in minutes) from the comma-separated raw resource:
    // column 0 is the battery level, columns 3, 6, 9, 12 and 15 are call, audio, video, web and idle.
    private void loadBatteryInfo() {
        String mStrRead;    
        // One entry per percent level 0..100, each starting at zero, so a level missing from the
        // file shows 0 hours 0 minutes.
        mBatteryData = new BatteryData[101];

        for (int i = 0; i < 101 ; i++)
            mBatteryData[i] = new BatteryData();

        InputStream isRead = getResources().openRawResource(R.raw.battery_info);
        BufferedReader reader = new BufferedReader (new InputStreamReader(isRead));

        try {
            while((mStrRead = reader.readLine()) != null) {
                // Each line needs at least 16 fields; the fields between the ones read are
                // ignored, and a shorter line throws ArrayIndexOutOfBoundsException.
                String temp[] = mStrRead.split(",");
                int mLevel = Integer.valueOf (temp[0]);
               
                int mCall = Integer.valueOf(temp[3]);
                int mAudio = Integer.valueOf(temp[6]);
                int mVideo = Integer.valueOf(temp[9]);
                int mWeb = Integer.valueOf(temp[12]);
                int mIdle = Integer.valueOf(temp[15]);
                
                // An out-of-range level is skipped so it cannot index past the array. A later line
                // with the same level overwrites an earlier one.
                if (mLevel < 0 || mLevel > 100) {
                    Log.d("BatteryActivity","loadBatteryInfo invalid level:"+mLevel);
                    continue;
                }
                mBatteryData[mLevel].call = mCall;
                mBatteryData[mLevel].audio = mAudio;
                mBatteryData[mLevel].video = mVideo;
                mBatteryData[mLevel].web = mWeb;
                mBatteryData[mLevel].idle = mIdle;
            }

        } catch (IOException e) {
             
        } finally {
            try {
                isRead.close();
            } catch (IOException e) { 
            }
        }
    }

    /**
     * On each battery-changed broadcast, builds a text summary, sets the temperature label and
     * gauge, and rebuilds the five remaining-time rows from mBatteryData at the current percent.
     * It is registered only between onResume and onPause.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    int value = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				    // Temperature arrives in tenths of a degree Celsius. Adding 5 before dividing
				    // rounds to the nearest degree; for example, 345 gives 350/10 = 35.
				    int tempInt = (temperature + 5) / 10;
                    double tempCelsius = temperature / 10.0;
				    // For example, 34.5 / 0.555 + 32 + 0.5 = 94.66, which is truncated to 94.
				    int fptempInt = (int)((tempCelsius/0.555)+32+0.5);
				    String tempStr1 = Integer.toString(tempInt);
				    String fptempStr1 = Integer.toString(fptempInt);
				    String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

                    mBatteryInfo = "Battery Voltage : " + value + " mV"+"\n";
				    mBatteryInfo += "Battery Level : " + rawlevel + "\n";
                    mBatteryInfo += "Battery Scale : " + scale + "\n";

				    // Converts the raw level to percent with integer division; for example, level
				    // 50 on a scale of 200 gives 25.
				    int level = rawlevel * 100 / scale;
				    Integer level_int = level;
				    String level_String = level_int.toString() + "%";
                    mBatteryInfo += String.format("Battery Charge Status: %d%% ", level);

				    String batteryStatus = "Unknown";
				    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

				    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					    batteryStatus = "Charging";
					    // Any non-zero plug source other than AC is labelled USB here.
					    if (plugged > 0) {
						    String Cable_type;
						    if(plugged == BatteryManager.BATTERY_PLUGGED_AC) Cable_type = "(AC)";
						    else Cable_type = "(USB)";
						    batteryStatus += " " + Cable_type;
					    }
				    } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
					    batteryStatus = "Discharging";
				    else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
					    batteryStatus = "Not charging";
				    else if (status == BatteryManager.BATTERY_STATUS_FULL)
					    batteryStatus = "Full";

                    mBatteryInfo += batteryStatus + "\n";
                    mBatteryInfo += "Battery Temperature : " + tempStr1 + "\u02DaC \n";
                    mBatteryInfo += "Battery technology : " + technology + "\n";

				    String batteryPlug = "Unknown";

				    // Case 3 is the AC flag (1) and the USB flag (2) reported together. Any other
				    // value stays "Unknown".
				    switch (plugged) {
				    case 0:
					    batteryPlug = "Unplugged";
					    break;
				    case BatteryManager.BATTERY_PLUGGED_AC:
					    batteryPlug = "AC";
					    break;
				    case BatteryManager.BATTERY_PLUGGED_USB:
					    batteryPlug = "USB";
					    break;
				    case 3:
					    batteryPlug = "AC and USB";
					    break;
				    }

                    mBatteryInfo += "Battery PlugType : " + batteryPlug + "\n";

				    String batteryHealth = "Unknown";

				    if(health == BatteryManager.BATTERY_HEALTH_GOOD)
					    batteryHealth = "Good";
				    else if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
					    batteryHealth = "OverHeat";
				    else if(health == BatteryManager.BATTERY_HEALTH_DEAD)
					    batteryHealth = "Dead";
				    else if(health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
					    batteryHealth = "Over voltage";
				    else if(health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
					    batteryHealth = "Unknown error";

                    mBatteryInfo += "Battery Health : " + batteryHealth + "\n";

				    mTemperatureLabel1.setText(tempStr1 + "\u02DaC / " + fptempStr1 + "\u02DaF");
                    BatteryWidget gauge = (BatteryWidget) findViewById(R.id.battery_remain_value);
                    // The widget shows the percent level, and the table below is indexed by it too.
                    gauge.setValue(level_int);

                    // Cleared and refilled on every broadcast so the rows always match the latest
                    // level. The order is call, video, audio, web, idle.
                    batteryRemainList.clear();
                    
                    BatteryRemainData mBatteryRemainData;
                    String mInfo;

                    // The table has indices 0..100, one for each percent level.
                    // Minutes are split into hours and minutes, for example 125 becomes 2 and 5.
                    int hours = mBatteryData[level].call / 60; 
			        int minutes = mBatteryData[level].call % 60;

                    // Text is hours, hour suffix, a space, minutes, minute suffix. The suffixes
                    // come from string resources.
                    mInfo = String.valueOf(hours) + BatteryActivity.this.getString(R.string.hour) + " " +String.valueOf(minutes) + BatteryActivity.this.getString(R.string.minute);
                    mBatteryRemainData = new BatteryRemainData (BatteryRemainData.TYPE_CALL, 
							                                    getResources().getDrawable(R.drawable.call),
														        getResources().getString(R.string.call_time),
														        mInfo);
                    batteryRemainList.add(mBatteryRemainData);
                    
                    hours = mBatteryData[level].video / 60; 
			        minutes = mBatteryData[level].video % 60;

                    mInfo = String.valueOf(hours) + BatteryActivity.this.getString(R.string.hour) + " " +String.valueOf(minutes) + BatteryActivity.this.getString(R.string.minute);
                    mBatteryRemainData = new BatteryRemainData (BatteryRemainData.TYPE_VIDEO, 
							                                    getResources().getDrawable(R.drawable.video),
														        getResources().getString(R.string.video_play),
														        mInfo);
                    batteryRemainList.add(mBatteryRemainData);
    

                    hours = mBatteryData[level].audio / 60; 
			        minutes = mBatteryData[level].audio % 60;

                    mInfo = String.valueOf(hours) + BatteryActivity.this.getString(R.string.hour) + " " +String.valueOf(minutes) + BatteryActivity.this.getString(R.string.minute);
                    mBatteryRemainData = new BatteryRemainData (BatteryRemainData.TYPE_AUDIO, 
							                                    getResources().getDrawable(R.drawable.audio),
														        getResources().getString(R.string.audio_play),
														        mInfo);
                    batteryRemainList.add(mBatteryRemainData);

                    hours = mBatteryData[level].web / 60; 
			        minutes = mBatteryData[level].web % 60;

                    mInfo = String.valueOf(hours) + BatteryActivity.this.getString(R.string.hour) + " " +String.valueOf(minutes) + BatteryActivity.this.getString(R.string.minute);
                    mBatteryRemainData = new BatteryRemainData (BatteryRemainData.TYPE_WEB, 
							                                    getResources().getDrawable(R.drawable.web),
														        getResources().getString(R.string.web_surffing),
														        mInfo);
                    batteryRemainList.add(mBatteryRemainData);

                    hours = mBatteryData[level].idle / 60; 
			        minutes = mBatteryData[level].idle % 60;

                    mInfo = String.valueOf(hours) + BatteryActivity.this.getString(R.string.hour) + " " +String.valueOf(minutes) + BatteryActivity.this.getString(R.string.minute);
                    // The idle row reuses the screen-off icon.
                    mBatteryRemainData = new BatteryRemainData (BatteryRemainData.TYPE_IDLE, 
							                                    getResources().getDrawable(R.drawable.screen_off),
														        getResources().getString(R.string.idle),
														        mInfo);
                    batteryRemainList.add(mBatteryRemainData);
                    // Without this the list view would keep drawing the old rows.
                    batteryRemainListViewAdapter.notifyDataSetChanged();
				}

                // Logged outside the action check, so for any other action it prints the last
                // summary built.
                Log.d("BatteryActivity","" + mBatteryInfo);
			}
		};

    private void updateBootingTime() {
        // Time since boot including deep sleep, in whole seconds, formatted as MM:SS or H:MM:SS.
        String timePass = DateUtils.formatElapsedTime((SystemClock.elapsedRealtime()) / 1000);
        final TextView bootingTimeValueTextView = (TextView) findViewById(R.id.bootingTimeValue);
        bootingTimeValueTextView.setText(timePass);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Battery-changed is a sticky broadcast, so registering here delivers the current state at
        // once and the screen fills as soon as it is visible. The matching unregister is in
        // onPause.
        registerReceiver(batteryInfoReceiver, 
						 new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(batteryInfoReceiver); 
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the timer thread, which would otherwise keep posting updates to this activity's
        // views.
        timer.cancel();
        // Clears the static field only if it still points here, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (context == this) {
            context = null;
        }
    }

    /**
     * Before API 23, writing system settings needs no runtime grant, so permission is assumed.
     * From API 23 on, if canWrite is false, a dialog with an animated hint (Korean or English by
     * locale) offers to open the system write-settings screen for this package.
     */
    private void checkWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();

            if (Settings.System.canWrite(this)) {
                onPermission = true;
            } else {
                onPermission = false;

                String language = getResources().getConfiguration().locale.getLanguage();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			    View view = inflater.inflate(R.layout.usageaccess_dialog2,
											 (ViewGroup) findViewById(R.id.layout_root));

                ImageView aniIcon = (ImageView)view.findViewById(R.id.image);
			    if (language.equalsIgnoreCase("ko"))
    				aniIcon.setBackgroundResource(R.drawable.usageaccess_ani_ko);
			    else
				    aniIcon.setBackgroundResource(R.drawable.usageaccess_ani_en);

                // The cast requires the background set above to be an AnimationDrawable. Starting
                // it makes the hint play inside the dialog.
                AnimationDrawable anim = (AnimationDrawable) aniIcon.getBackground();        
    			anim.start();

                builder.setView(view);

                builder.setPositiveButton(getResources().getString(R.string.goto_usage_move),
									      new DialogInterface.OnClickListener() {
											  public void onClick(DialogInterface dialog, int which) {
                                                  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                                  intent.setData(Uri.parse("package:" + packageName));
                                                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                  startActivity(intent);
    								          }
			                              });

                builder.setNegativeButton(getResources().getString(R.string.goto_usage_move_cancel),
										  new DialogInterface.OnClickListener() {
											  // Cancel only closes the dialog, and onPermission
											  // stays false.
											  public void onClick(DialogInterface dialog, int which) {
    
										      }
									      }).show();
            }
        } else {
            onPermission = true;
        }
    }

    /**
     * Does nothing without permission. Automatic mode only switches the mode. Manual mode also
     * stores value as the system brightness and sets val, a 0 to 1 fraction, on this window so the
     * change shows at once.
     */
    public void changeScreenBrightness(boolean isAutoBrightness, int value, float val) {                   
        if (onPermission) {
            if (isAutoBrightness) {
				Settings.System.putInt(getContentResolver(),
									   Settings.System.SCREEN_BRIGHTNESS_MODE,
									   Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

            } else {
                Settings.System.putInt(getContentResolver(),
									   Settings.System.SCREEN_BRIGHTNESS_MODE,
									   Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                Settings.System.putInt(getContentResolver(),
									   Settings.System.SCREEN_BRIGHTNESS, value);

                WindowManager.LayoutParams lp = getWindow().getAttributes();  
                lp.screenBrightness = val; 
                getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Stores value unchanged as the system timeout, but only when permission is held.
     */
    public void changeScreenOffTimeout(int value) { 
        Log.d("BatteryActivity","changeScreenOffTimeout value:"+value);
        if (onPermission) {
            Settings.System.putInt(getContentResolver(),
								   Settings.System.SCREEN_OFF_TIMEOUT, value);

        }
    }


    /**
     * Flips Wi-Fi to the opposite of its current state, but only when permission is held.
     */
    public void ToggleWifiOnOff() { 
        Log.d("BatteryActivity","ToggleWifiOnOff");

        if (onPermission) {
            WifiManager  wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    /**
     * Flips Bluetooth to the opposite of its current state, but only when permission is held.
     */
    public void ToggleBluetoothOnOff() {
        Log.d("BatteryActivity","ToggleBluetoothOnOff");

        if (onPermission) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            } else {
                bluetoothAdapter.enable();
            }
        }
    }

    /**
     * Does not switch location itself. It opens the location settings screen for the user, still
     * gated by onPermission.
     */
    public void ToggleGpsOnOff() {
        Log.d("BatteryActivity","ToggleGpsOnOff");

        if (onPermission) {
		    Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    startActivity(gpsIntent);
        }
    }

    public void ToggleScreenRotateOnOff() {
        Log.d("BatteryActivity","ToggleScreenRotateOnOff");

        if (onPermission) {
            int rotation
				= Settings.System.getInt(getContentResolver(),
										 Settings.System.ACCELEROMETER_ROTATION, 0);
            // 1 becomes 0, and any other value, including an unset 0, becomes 1.
            rotation = (rotation == 1) ? 0 : 1;
            Settings.System.putInt(getContentResolver(),
								   Settings.System.ACCELEROMETER_ROTATION, rotation);
        }
    }

    /**
     * Named integer codes: stats periods 0 to 3 and wake or timer kinds 0 to 8.
     */
    private class BatteryStatsConstants {
        public static final int STATS_UNPLUGGED = 3;
        private static final boolean LOCAL_LOGV = false;

        public static final int STATS_TOTAL = 0;
        public static final int STATS_LAST = 1;
        public static final int STATS_CURRENT = 2;

        public static final int WAKE_TYPE_PARTIAL = 0;
        public static final int WAKE_TYPE_FULL = 1;
        public static final int WAKE_TYPE_WINDOW = 2;
        public static final int SENSOR = 3;
        public static final int WIFI_TURNED_ON = 4;
        public static final int FULL_WIFI_LOCK = 5;
        public static final int SCAN_WIFI_LOCK = 6;
        public static final int WIFI_MULTICAST_ENABLED = 7;
        public static final int AUDIO_TURNED_ON = 7;
        public static final int VIDEO_TURNED_ON = 8;
    }

}
