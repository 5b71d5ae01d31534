/*
 * Runs as a sticky foreground service that samples per-app and device-wide network byte counters
 * on a background thread and records them through the app's stat DB adapters. onCreate restores
 * per-package counter baselines from a properties file and registers one receiver for
 * connectivity, screen and package-install broadcasts. onStartCommand goes foreground and starts
 * the DataStatThread loop. Each pass adds device-wide deltas to daily totals. When the network
 * state or the foreground app has changed, or the foreground app can't be found, the pass also
 * computes per-package deltas, buckets them as mobile or Wi-Fi bytes, writes them to an hourly row
 * and persists the baselines. The maps, connection flags and the static updateInterval are shared
 * between the receiver, which runs on the main thread, and the sampling thread.
 */
package com.gartatec.goclean;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TreeMap;

public class DataStatMonitorService extends Service {
    private final String LOGTAG = "DataStatMonitorService";

    /**
     * One receiver handles every broadcast. It is registered twice with different filters, and the
     * single unregisterReceiver in onDestroy removes both registrations.
     */
    private BroadcastReceiver connectivityChangeReceiver;
    private IntentFilter connectivityChangeFilter;

    /**
     * Milliseconds the sampler sleeps at the end of each pass. It is static and is written by both
     * the receiver and the sampling loop, and the loop assigns it again on every pass before it
     * sleeps.
     */
    public static int updateInterval = 3000;
    ActivityManager activityManager = null;
        
    private Timer updateTimer = null;
    private DataStatThread dataStatThread = null;
    /**
     * Maps each package name to the last cumulative rx+tx counter read for that package's UID, and
     * each new reading is diffed against it. As a TreeMap it iterates in name order, and it is
     * persisted through lastUsageMapProperties.
     */
    private Map<String, Long> lastUsageMap = null;
    /**
     * Mobile bytes per package counted since the last flush. dataStatFlush adds them to the hourly
     * row and then clears the map.
     */
    private Map<String, Long> lastDataUsageMap = null;
    /**
     * Wi-Fi bytes per package counted since the last flush, kept and cleared the same way as
     * lastDataUsageMap.
     */
    private Map<String, Long> lastWifiUsageMap = null;

    public static Map<String, Integer> extraAppMap=null;

    /**
     * Fetched lazily on the first dataStatUpdate.
     */
    PackageManager pkgMgr = null;
    /**
     * These scratch references are re-read from ConnectivityManager by each method that uses them,
     * so no method relies on a value another one left.
     */
    ConnectivityManager manager;
    NetworkInfo mobile;
    NetworkInfo wifi;

    /**
     * This connection snapshot decides whether a per-app delta counts as mobile or Wi-Fi. Only
     * updateConnectStatus writes it, and isDataStatFlush compares the live state against it to
     * detect a change.
     */
    private boolean isMobileConnected = false;
    private boolean isWifiConnected = false;

    HashMap<String, DataStatData> cacheDataStatMap = new HashMap<String, DataStatData>();
   
    /**
     * Device-wide bytes for the current day gathered since the last writeTotalUsage, which adds
     * them to the stored row and zeroes them. currentTotalUsage follows the all-interface counter
     * while Wi-Fi is connected, and currentTotalDataUsage follows the mobile counter.
     */
    private long currentTotalUsage = 0;
    private long currentTotalDataUsage = 0;
    private long currentTotalWifiUsage = 0;
    
    /**
     * Day key "yyyyMMdd" of the totals being gathered. It stays empty until the first
     * updateTotalUsage, which then also loads the stored counters for that day.
     */
    private String lastTotalDate = new String();
    /**
     * Device counters read at the previous pass. A value of 0 makes the next updateTotalUsage take
     * the current reading as its baseline, so that pass adds nothing.
     */
    private long lastTotalUsage = 0;
    private long lastTotalDataUsage = 0;
    

    /**
     * Holds lastUsageMap as strings; it is loaded in onCreate and rewritten to the file after each
     * flush.
     */
    private Properties lastUsageMapProperties = new Properties();

    /**
     * Resolved against getFilesDir(), which is also where openFileOutput writes.
     */
    private String lastUsageMapConfigFile="lastUsageMap.properties";

    
    /**
     * Foreground package seen by the previous isDataStatFlush check.
     */
    private String mLastRunningPackage=new String();
    private String mLastFlushDateTime=new String();
           
    private boolean mConnectivityActionTriggered=false;
    private boolean mChangedNetworkConnectionState =false;
    
    
   
     /**
      * Set by the screen on/off broadcasts. While it is true, the sampling loop calls
      * timeInterrupt instead of choosing its interval from traffic.
      */
     Boolean bScreenOff=false;
    
     /**
      * Set by timeInterrupt during hours 9 and 10 while the screen is off. While it is true, a
      * screen-on broadcast doesn't restart the sampler.
      */
     Boolean bInterrupt =false;
    
    /**
     * Counts updateConnectStatus calls, which refresh the connection flags only while this is 1 to
     * 4. A connectivity broadcast resets it to 1, so the flags follow the network for the next
     * four calls after each change.
     */
    int iRun=1;
    
    

    /**
     * Restores baselines and registers the broadcasts. The sampler thread is created here but is
     * not started until onStartCommand.
     */
    @Override
    public void onCreate() {
        Log.d(LOGTAG, "onCreate");

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            
        lastUsageMap = new TreeMap<String, Long>();
        lastDataUsageMap = new TreeMap<String, Long>();
        lastWifiUsageMap = new TreeMap<String, Long>();

	// load usage configuration
        try {
            Log.d(LOGTAG, "onCreate() lastUsageMapConfigFile:" + getFilesDir() + "/" + lastUsageMapConfigFile);
            // On first run the missing file throws FileNotFoundException, an IOException, so the
            // catch below logs it and the service starts with empty baselines.
            try (FileInputStream in = new FileInputStream(getFilesDir() + "/" + lastUsageMapConfigFile)) {
                lastUsageMapProperties.load(in);
            }

            Enumeration<?> e = lastUsageMapProperties.propertyNames();
            while (e.hasMoreElements()) {
                String process = (String) e.nextElement();
                String value = lastUsageMapProperties.getProperty(process);
		try {
                    // A value that isn't a number drops only that package, which then gets a fresh
                    // baseline when it is first sampled.
                    lastUsageMap.put(process, Long.valueOf(value));

                    Log.d(LOGTAG, "onCreate() lastUsageMapProperties process:" + process + " value:" + value);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Log.d(LOGTAG, "onCreate() lastUsageMapProperties DONE");
        } catch (IOException ioe) {
            Log.d(LOGTAG, "onCreate() Configuration error: " + ioe.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        updateTimer = new Timer("dataStatUpdateTimer");
        dataStatThread = new DataStatThread();

	// event receiver
        connectivityChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Every broadcast sets the interval to 1 second; the loop reassigns it before its
            	// next sleep.
            	updateInterval=1000;
			            	    	
                    if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                      Log.d(LOGTAG, "onReceive ACTION_SCREEN_ON");
                     bScreenOff=false;
            	
                    if(bInterrupt==false){
                      // Replaces the sampler with a new one so sampling resumes at once after the
                      // screen comes on. During a timeInterrupt window the running sampler is left
                      // alone.
                      newStartThread();
                    }
            	
                }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                       Log.d(LOGTAG, "onReceive ACTION_SCREEN_OFF");
                 bScreenOff=true;
            	
                }else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
                Log.d(LOGTAG, "onReceive ACTION_SHUTDOWN");
            	
            	
                }else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {	
                    // The scheme-specific part of the package: URI is the bare package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
	            Log.d(LOGTAG, "onReceive ACTION_PACKAGE_ADDED packageName:" + packageName);
                    // A baseline of 0 makes the first sample count the package's whole counter as
                    // new traffic.
                    lastUsageMap.put(packageName, 0L);
            	
                }else{
                    // The only other action these filters admit is CONNECTIVITY_ACTION. Resetting
                    // iRun lets the next four updateConnectStatus calls re-read the network.
                    iRun=1;		    
                    mConnectivityActionTriggered = true;
                }
            }
        };
        
        
	    
        // Takes the first connection snapshot, with iRun at 1, before any broadcast arrives.
        updateConnectStatus();

        connectivityChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityChangeFilter.addAction(Intent.ACTION_SCREEN_ON);
        connectivityChangeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        connectivityChangeFilter.addAction(Intent.ACTION_SHUTDOWN);        
        registerReceiver(connectivityChangeReceiver, connectivityChangeFilter);
        // PACKAGE_ADDED carries a package: URI, which only a filter with that scheme matches.
        IntentFilter packageAddedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAddedFilter.addDataScheme("package");
        registerReceiver(connectivityChangeReceiver, packageAddedFilter);
	
    }

    
    /**
     * Called from the receiver on the main thread, and from the sampler itself after an interrupt.
     * When called from the main thread, the join blocks it until the old sampler leaves its loop.
     */
    public void newStartThread(){
     
        try{                
          if(dataStatThread!=null && dataStatThread.isAlive()){
             dataStatThread.stopThread();
             // The sampler is woken from its sleep and, unless it is the caller, awaited, so two
             // samplers never run at once.
             dataStatThread.interrupt();
             if(dataStatThread!=Thread.currentThread()) dataStatThread.join();
          }
                        
            dataStatThread=null;
            // A Thread can be started only once, so every restart needs a new instance.
            dataStatThread=new DataStatThread();
        
            startDataStatThread();
            
        }catch(Exception e){
            // If the join was interrupted, the old sampler is only flagged and woken, and a new
            // one starts without waiting for it.
            e.printStackTrace();
            
            dataStatThread.stopThread();
            dataStatThread.interrupt();
            
            dataStatThread=new DataStatThread();
            startDataStatThread();
        }
        
    }
    
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(LOGTAG, "onDestroy()");

        updateTimer.cancel();
        // Nothing is scheduled on updateTimer; the sampling runs on dataStatThread.
        stopDataStatThread();

        unregisterReceiver(connectivityChangeReceiver);
    }

        /**
         * Builds the ongoing notification through AppMonitorService and promotes the service with
         * notification id 1000. This runs on every start command.
         */
        private void initForegroundService() {

        Notification notification = AppMonitorService.updateAppUsageNotification(getApplicationContext());

        startForeground(1000, notification);
    }

    

    /**
     * START_STICKY asks the system to recreate the service after it is killed and call this again,
     * possibly with a null intent, which this method doesn't read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

                initForegroundService();

        Log.d(LOGTAG, "onStartCommand");

        updateConnectStatus();
        startDataStatThread();

        return Service.START_STICKY;
    }

    /**
     * Starts the sampler only if it isn't running. A sampler whose run has already ended can't be
     * started again, so the exception start() throws leads to a fresh one through newStartThread.
     */
    private void startDataStatThread() {
        Log.d(LOGTAG, "startDataStatThread()");
        try{
            if (!dataStatThread.isAlive()) {
                dataStatThread.start();
            } else {
                Log.d(LOGTAG, "startDataStatThread() already Started");
            }
       }catch(Exception e){
           e.printStackTrace();
           updateConnectStatus();
           newStartThread();
       }
    }

    /**
     * Only sets the stop flag without interrupting, so the sampler leaves its loop after finishing
     * its current pass and sleep.
     */
    private void stopDataStatThread() {
        
        Log.d(LOGTAG, "stopDataStatThread()");

        if (dataStatThread.isAlive()) 
            dataStatThread.stopThread();
    }

    /**
     * Picks the package with the latest last-use time among the daily usage buckets of the last 10
     * seconds. It returns an empty string when no stats come back.
     */
    @TargetApi(23)
    private String getRecentPackage() {
        String currentPackage = new String();

        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

        long time = System.currentTimeMillis();
        List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  time - 1000 * 10, time);

        if (appList != null)
        {
            long lastTimeUsed = 0;

            for (UsageStats usageStats : appList)
            {
                if (usageStats.getLastTimeUsed() > lastTimeUsed)
                {
                    currentPackage = usageStats.getPackageName();
                    lastTimeUsed = usageStats.getLastTimeUsed();
                }
            }
        }

        return currentPackage;
    }

    /**
     * Reads the hidden processState field by reflection and returns the process name of the first
     * foreground process in that state. A reflection failure or no match returns an empty string,
     * and the process name can differ from the package name when an app runs in a named process.
     */
    @TargetApi(21)
    private String getRecentProcess() { // 5.0 이상
        String currentPackage = new String();

        Field processStateField = null;
        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class
                    .getDeclaredField("processState");
        } catch (Exception e) {
            return currentPackage;
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List runningAppList = manager.getRunningAppProcesses();

        ActivityManager.RunningAppProcessInfo currentProcess = null;
        for (Object ao : runningAppList) {
            ActivityManager.RunningAppProcessInfo app = (ActivityManager.RunningAppProcessInfo) ao;
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                     app.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                Integer state = null;
		try {
                    state = processStateField.getInt(app);
		} catch (Exception e) {
                    return currentPackage;
                }
                // hidden process state 2: top activity
                if (state != null
                        && state == 2
                        ) {
                    currentProcess = app;
                    break;
                }
            }
        }

        if (currentProcess != null) {
            currentPackage = currentProcess.processName;
        }

        return currentPackage;
    }
    
    
    /**
     * Decides whether this pass runs the per-app update. It returns true when the mobile or Wi-Fi
     * connected state differs from the snapshot, when no foreground app is found, or when the
     * foreground package differs, ignoring case, from the stored one, which it then replaces. For
     * example, "com.a" followed by "com.b" gives true, and the next pass still on "com.b" gives
     * false.
     */
    private boolean isDataStatFlush(){

        // update connect status
        mChangedNetworkConnectionState = false;

        manager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // check connect status
        Boolean mobileDiff = (mobile != null && isMobileConnected != mobile.isConnected());
        Boolean wifiDiff =  (wifi != null && isWifiConnected != wifi.isConnected());
        
        
        // The snapshot isn't updated here; the per-app update that follows refreshes it through
        // updateConnectStatus. Zeroing the device counters makes updateTotalUsage take a new
        // baseline, since its readings switch between the all-interface and mobile counters when
        // the network changes.
        if (mobileDiff || wifiDiff) {
            Log.d(LOGTAG, "isDataStatFlush() changed network connection state");

            mChangedNetworkConnectionState = true;

            // clear
            lastTotalUsage = 0;
            lastTotalDataUsage = 0;
            
            return true;
        }

        // check if foreground is changed
        String currentPackage = new String();

	    if (Build.VERSION.SDK_INT >= 23) {
            currentPackage = getRecentPackage();

            if (currentPackage == null || currentPackage.isEmpty()) {
                Log.d(LOGTAG, "appUPdate currentPackage is empty");
                return true;
            }
            
        } else if (Build.VERSION.SDK_INT >= 21) {
            currentPackage = getRecentProcess();

            if (currentPackage == null || currentPackage.isEmpty()) {
                Log.d(LOGTAG, "appUPdate currentPackage is empty");
                return true;
            }

        } else {
            // Below API 21, the package of the top task's top activity is taken as the foreground
            // app.
            List<ActivityManager.RunningTaskInfo> taskInfo =
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);

            if (taskInfo.size() <= 0) {
                Log.d(LOGTAG, "appUpdates taskInfo.size() is zero :" + taskInfo.size());
                return true;
            }

            currentPackage = taskInfo.get(0).topActivity.getPackageName();
        }

        if (!currentPackage.equalsIgnoreCase(mLastRunningPackage)) {
            Log.d(LOGTAG, "isDataStatUpdate() currentPackage:" + currentPackage + " mLastRunningPackage:" + mLastRunningPackage);

            mLastRunningPackage = currentPackage;
            return true;
        }

        return false;
    }


    /**
     * Re-reads the network only while iRun is 1 to 4, but counts every call. For example, after a
     * reset to 1, calls one to four refresh the flags and later calls keep the old ones until iRun
     * is reset or wraps from 99999 back to 1.
     */
    private void updateConnectStatus() {	        
            if(iRun<=4){	    
            manager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mobile != null) {
                isMobileConnected = mobile.isConnected();
            }
            if (wifi != null) {
                isWifiConnected = wifi.isConnected();
            }	
                    
            Log.d(LOGTAG, "updateConnectStatus isMobileConnected:" + isMobileConnected + " isWifiConnected:" + isWifiConnected);
            Log.i("+*+*+*+*+*+*+*+*+*+", "updateConnectStatus() iRun : " + String.valueOf(iRun) + "회");	 		
        }		
        iRun++;		
        if(iRun>=99999){		
            iRun=1;		
        }
    }

    /**
     * Writes each package's pending deltas into its row for the current hour and persists all
     * baselines. The key has the form "yyyyMMddHH00", so a flush at 14:37 goes to the 1400 row of
     * that day.
     */
    private void dataStatFlush() {
        String packageName;
        long usage, dataUsage, wifiUsage;
        
        Iterator<?> it;


        // check network connection status
        updateConnectStatus();

        it = lastUsageMap.keySet().iterator();
        // With no baselines at all, nothing is opened or written and the delta maps keep their
        // contents.
        if (it.hasNext() == false) {
            Log.d(LOGTAG, "dataStatFlush() lastUsageMap is zero");
            return;
        }

        long now = (new Date()).getTime();
        String date = new SimpleDateFormat("yyyyMMddHH00").format(now);

        AppStatDBAdapter dbadapter = new AppStatDBAdapter(getApplicationContext());
        try {
            // If the DB can't be opened, the delta maps are kept, so their bytes go into a later
            // flush.
            dbadapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        while (it.hasNext()) {
            packageName = (String) it.next();

            usage = lastUsageMap.get(packageName).longValue();
            // Every baseline is copied to the properties before the zero check, so the file also
            // holds packages with no new traffic.
            lastUsageMapProperties.setProperty(packageName, String.valueOf(usage));

            dataUsage = (lastDataUsageMap.containsKey(packageName)) ?  lastDataUsageMap.get(packageName).longValue() : 0;
            wifiUsage = (lastWifiUsageMap.containsKey(packageName)) ?  lastWifiUsageMap.get(packageName).longValue() : 0;

      	if(dataUsage==0 && wifiUsage==0)		
       		continue;

            AppStatData data = new AppStatData();
            // A new hour row takes the deltas as they are, and an existing row has them added. For
            // example, a row holding 1,000 mobile bytes plus a pending 250 becomes 1,250.
            if (dbadapter.getData(date, packageName, data) == false) {
                Log.d(LOGTAG, "dataStatFlush() addData date:" + date + " packageName:" + packageName + " usage:" + usage);
                dbadapter.addData(date, packageName, 0, 0, usage, dataUsage, wifiUsage);
            } else {
                dataUsage += data.dataUsage;
                wifiUsage += data.wifiUsage;
                Log.d(LOGTAG, "dataStatFlush() updateData date:" + date + " packageName:" + packageName + " dataUsage:" + dataUsage + " wifiUsage:" + wifiUsage);
                
                data.dataUsage = dataUsage;
                data.wifiUsage = wifiUsage;
                dbadapter.updateData(data);
            }
        }

	// update properties configuration
        try (FileOutputStream out = openFileOutput(lastUsageMapConfigFile, Context.MODE_PRIVATE)) {
            lastUsageMapProperties.store(out, null);
        } catch (IOException ioe) {
            Log.d(LOGTAG, "dataStatFlush() Configuration error: " + ioe.getMessage());
        }

        // The maps are cleared only after the rows are written, so each pending byte is added
        // once.
        lastDataUsageMap.clear();
        lastWifiUsageMap.clear();

        dbadapter.close();
    }

   /**
    * Gathers device-wide deltas on each pass. The mobile counter is read only while mobile is
    * connected and the all-interface counter only while Wi-Fi is; otherwise each reading is 0.
    */
   private void updateTotalUsage() {
   	long now = (new Date()).getTime();
        String date = new SimpleDateFormat("yyyyMMdd").format(now);

        // setup last total usage
        if (lastTotalDate.length() == 0) {
            // On the first call, the stored counters in today's row become the baselines. If the
            // DB fails to open, the day is already set, so this load isn't tried again.
            lastTotalDate = date;

	    // load last total usage once
            AppSummaryStatDBAdapter dbadapter = new AppSummaryStatDBAdapter(getApplicationContext());
            try {
                dbadapter.open();
            } catch (SQLException e) {
                e.printStackTrace();
                return;
            }
            AppSummaryStatData data = new AppSummaryStatData();
            if (dbadapter.getData(lastTotalDate, data) == true) {
                lastTotalUsage = data.lastUsage;
                lastTotalDataUsage = data.lastDataUsage;
            }
            dbadapter.close();
        }

	// get current total usage
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        long currentDataUsage = (mobile != null && mobile.isConnected()) ? TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes() : 0;

        // 0 connected
        if (lastTotalDataUsage == 0)
            lastTotalDataUsage = currentDataUsage;

        wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        long currentUsage = (wifi != null && wifi.isConnected()) ? TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() : 0;

        // for initial change from wifi to mobile network connection
        if (lastTotalUsage == 0)
            lastTotalUsage = currentUsage;

	// calculate diff
        long diffTotalUsage = currentUsage - lastTotalUsage;
        // A negative delta is taken as 0. This happens when a counter restarts, or when the
        // reading drops to 0 after a network switch.
        if (diffTotalUsage < 0) {
            diffTotalUsage = 0;
            Log.d(LOGTAG, "updateTotalUsage diffTotalUsage is negative value");
	}
	currentTotalUsage += diffTotalUsage;

        long diffTotalDataUsage = currentDataUsage - lastTotalDataUsage;
        if (diffTotalDataUsage < 0) {
            diffTotalDataUsage = 0;
            Log.d(LOGTAG, "updateTotalUsage diffTotalDataUsage is negative value");
	}
	currentTotalDataUsage += diffTotalDataUsage;

        // The all-interface delta counts as Wi-Fi only on passes where the mobile reading didn't
        // grow. For example, with Wi-Fi only, a total counter going from 1,000,000 to 1,050,000
        // and a mobile reading of 0 both times adds 50,000 to currentTotalUsage and
        // currentTotalWifiUsage.
        if (diffTotalDataUsage == 0)
            currentTotalWifiUsage += diffTotalUsage;

        // On a new day, the totals so far, including this pass's delta, go into the previous day's
        // row, and writeTotalUsage zeroes them.
        if (!date.equalsIgnoreCase(lastTotalDate)) {
            writeTotalUsage(lastTotalDate, lastTotalUsage, lastTotalDataUsage, currentTotalUsage, currentTotalDataUsage, currentTotalWifiUsage);
            lastTotalDate =date;
        }
        
        // The baselines move to this reading so the next pass adds only new bytes.
        lastTotalUsage =  currentUsage;
	lastTotalDataUsage =  currentDataUsage;
    }

    /**
     * Inserts the day's row or, if it already exists, overwrites its stored counters and adds the
     * gathered totals. It then zeroes the totals so the next write adds only bytes gathered since;
     * for example, writes of 300 and then 200 leave 500 in the row. If the DB can't be opened, the
     * totals are kept for the next write.
     */
    private void writeTotalUsage(String date, long lastUsage, long lastDataUsage, long usage, long dataUsage, long wifiUsage) {
        if (dataUsage < 0) {
            Log.d(LOGTAG, "writeTotalUsage skip dataUsage:" + dataUsage);
            dataUsage = 0;
        }
        if (wifiUsage < 0) {
            Log.d(LOGTAG, "writeTotalUsage skip wifiUsage:" + wifiUsage);
            wifiUsage = 0;
        }

        AppSummaryStatDBAdapter dbadapter = new AppSummaryStatDBAdapter(getApplicationContext());
        try {
            dbadapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        AppSummaryStatData data = new AppSummaryStatData();
        if (dbadapter.getData(date, data) == false) {
            Log.d(LOGTAG, "writeTotalUsage() addData date:" + date + " lastUsage:"+lastUsage +  " lastDataUsage:"+ lastDataUsage + " usage:" + usage + " dataUsage:" + dataUsage + " wifiUsage:" + wifiUsage);
            dbadapter.addData(date, 0, 0, lastUsage, lastDataUsage, usage, dataUsage, wifiUsage);
        } else {
            // update lastest usage
            data.lastUsage = lastUsage;
            data.lastDataUsage = lastDataUsage;

            data.usage += usage;
            data.dataUsage += dataUsage;
            data.wifiUsage += wifiUsage;

            dbadapter.updateData(data);

            Log.d(LOGTAG, "writeTotalUsage() updateData date:" + date + " lastUsage:"+lastUsage +  " lastDataUsage:"+ lastDataUsage + " usage:" + data.usage + " dataUsage:" + data.dataUsage + " wifiUsage:" + data.wifiUsage);
        }

        dbadapter.close();

        currentTotalUsage = 0;
        currentTotalDataUsage = 0;
        currentTotalWifiUsage = 0;
    }



    /**
     * Diffs each installed package's UID byte counter against its baseline and adds positive
     * deltas to the mobile bucket when mobile is connected, otherwise to the Wi-Fi bucket. It then
     * flushes.
     */
    private void dataStatUpdate() {
        Log.d(LOGTAG, "\n\n\n\ndataStatUpdate START");
        String packageName;

        // check network connect
        if (!isMobileConnected && !isWifiConnected) {
            // With neither flag set nothing is sampled, and the refresh below lets a later pass
            // pick up a reconnection.
            Log.d(LOGTAG, "dataStatUpdate skip not connected");
            updateConnectStatus();
            return;
        }

	// get current package usage
        long now = (new Date()).getTime();
        String date = new SimpleDateFormat("yyyyMMddHH00").format(now);

        long usage = 0;
        long dataUsage = 0;
        long wifiUsage = 0;

        if (pkgMgr==null) {
            pkgMgr = getPackageManager();
        }

        long rxBytes = 0;
        long txBytes = 0;
        
        int uid = 0;
        ArrayList<Integer> seenSystemUids = new ArrayList<Integer>();

        // The flag also includes packages that were uninstalled but kept their data.
        List<PackageInfo> lisapps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int myidx = 0; myidx < lisapps.size(); myidx++) {
            uid = lisapps.get(myidx).applicationInfo.uid; 

            // check dup uid and continue
            if (uid == android.os.Process.SYSTEM_UID || uid == android.os.Process.PHONE_UID) {                
                // Many packages share the system and phone UIDs, so only the first package seen
                // with each of these two is sampled, and their UID traffic isn't counted again
                // under every package. Other shared UIDs get no such check.
                if (seenSystemUids.contains(uid))
                    continue;
                else
                    seenSystemUids.add(uid);
            }

            packageName = lisapps.get(myidx).applicationInfo.packageName;

	    // skip google service
            if (packageName.equalsIgnoreCase("com.google.android.backuptransport") ||
		packageName.equalsIgnoreCase("com.google.android.gsf") ||
		packageName.equalsIgnoreCase("com.google.android.gsf.login") ||
		packageName.equalsIgnoreCase("com.google.android.syncadapters.contacts"))
		continue;
           
            // get uid based usage
            
            txBytes = TrafficStats.getUidTxBytes(uid);
            rxBytes = TrafficStats.getUidRxBytes(uid);

            if(packageName.equalsIgnoreCase("com.facebook.katana"))
                Log.d(LOGTAG, "dataStatUpdate uid:" + uid + " packageName:" + packageName + " txBytes:" + txBytes + " rxBytes:" + rxBytes);

            // When the summed counters are negative, as when TrafficStats returns UNSUPPORTED (-1)
            // for both, the per-UID files under /proc/uid_stat are read instead. Each file gives
            // its last non-empty line, or 0 if it can't be read.
            if (rxBytes + txBytes < 0) {
                Log.d(LOGTAG, "dataStatUpdate tx+rx bytes is zero packageName:" + packageName + " uid:" + uid);
                File rxFile;
                File txFile;
                
                File dir=new File("/proc/uid_stat/"+uid);
                    
                rxFile=new File(dir,"tcp_rcv");
                txFile=new File(dir,"tcp_snd");	

                String line;

                // received bytes: last non-empty line, 0 on read failure
                try {
                    BufferedReader rxReader=new BufferedReader(new FileReader(rxFile));
                    while((line=rxReader.readLine())!=null){
                        if(line.length()>0){
                            rxBytes=0;
                            try{
                                rxBytes=Long.valueOf(line);
                            }catch(Exception e){
                                // malformed value stays 0
                            }												
                        }
                    }	
                    rxReader.close();
                }
                catch (IOException e) {								
                    rxBytes = 0;
                }

                // sent bytes: last non-empty line, 0 on read failure
                try {
                    BufferedReader txReader=new BufferedReader(new FileReader(txFile));
                    while((line=txReader.readLine())!=null){
                        if(line.length()>0){
                            txBytes=0;
                            try{
                                txBytes=Long.valueOf(line);
                            }catch(Exception e){
                                // malformed value stays 0
                            }					
                        }
                    }
                    txReader.close();
                }
                catch (IOException e) {								
                    txBytes = 0;
                }
            }
                
                
            // read per-interface usage from xt_qtaguid stats
            if (packageName.equalsIgnoreCase("com.facebook.katana")){
            try {
                Process process = Runtime.getRuntime().exec("cat /proc/net/xt_qtaguid/stats");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                
                rxBytes = 0;
                txBytes = 0;

                line = reader.readLine();
                
                while (line != null) {
                    if (line.length() > 0) {
                        try {
                            String[] toks = line.split(" ");
							
                            String ifce = toks[1];
                            String tag = toks[3];
                            String rx = toks[5];
                            String tx = toks[7];

                            int uidTag = Integer.valueOf(tag).intValue();

                            if(uidTag == uid) {
                                Log.d(LOGTAG, "dataStatUpdate xxxx uid:" + uid + " packageName:" + packageName + " ifce:" + ifce + " uidTagInt:" + tag + " rxBytes:" + rx + " txBytes:" + tx + " isMobileConnected:" + isMobileConnected + " isWifiConnected:" + isWifiConnected);

                                if (isMobileConnected) {
                                    if (ifce.contains("rmnet")) {
                                        txBytes +=  Long.valueOf(tx);
                                        rxBytes +=  Long.valueOf(rx);
                                    }
                                } else if (isWifiConnected) {
                                    if (ifce.contains("wlan")) {
                                        txBytes +=  Long.valueOf(tx);
                                        rxBytes +=  Long.valueOf(rx);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Log.d(LOGTAG, "dataStatUpdate failed to read rxFile uid:" + uid + " rxBytes is zero");

                            rxBytes = 0;
                            txBytes = 0;
                        }
                    }

                    line = reader.readLine();
                }
                reader.close();
                process.destroy();
            } catch (IOException e) {
                rxBytes = 0;
                txBytes = 0;
            }

                Log.d(LOGTAG, "dataStatUpdate packageName:" + packageName + " final rxBytes2:" + rxBytes + " txBytes2:" + txBytes);
            }
                
		
	    usage = rxBytes + txBytes;
	    
            // An app first seen with a counter of 0 gets a baseline of 0, so its first bytes count.
            if (usage >= 0) {                 
                packageName = lisapps.get(myidx).applicationInfo.packageName;

		lisapps.get(myidx).applicationInfo.loadLabel(pkgMgr).toString();
                if(packageName.equalsIgnoreCase("com.facebook.katana"))
                    Log.d(LOGTAG, "dataStatUpdate packageName:" + packageName + " usage:" + usage + " rxBytes:" + rxBytes + " txBytes:" + txBytes);
                    
		try {

                    long lastUsage;

                    // A package seen for the first time gets its current counter as its baseline,
                    // so its earlier traffic isn't counted.
                    if (!lastUsageMap.containsKey(packageName)) {
                        // newly installed
                        Log.d(LOGTAG, "dataStatUsageMap first install packageName:" + packageName + " usage:" + usage);
                        lastUsageMap.put(packageName, usage);
                    }

                    // These zero entries keep the later get calls from returning null.
                    if (!lastDataUsageMap.containsKey(packageName)) {
                        lastDataUsageMap.put(packageName, 0L);
                    }

                    if (!lastWifiUsageMap.containsKey(packageName)) {
                        lastWifiUsageMap.put(packageName, 0L);
                    }
                    // A baseline above the current counter means the counter began again at 0, as
                    // after a phone restart, so all of it was moved since the last sample. The
                    // baseline is reset to the current value and the counter is counted as new.
                    lastUsage = lastUsageMap.get(packageName).longValue();
                    

		    // skip invalid usage data
                    if (lastUsage > usage) {
                        Log.d(LOGTAG, "dataStatUpdate packageName:" + packageName + " SKIP OLD lastUsage data usage:" + usage + " lastUsage:" + lastUsage);
                        lastUsageMap.put(packageName, usage);
                        if (isMobileConnected) {
                            lastDataUsageMap.put(packageName, usage);
                        } else if (isWifiConnected) {
                            lastWifiUsageMap.put(packageName, usage);	
                        }
			continue;		
                    }

                    long diff = usage - lastUsage;

                    if (diff > 0) {
                        // get previous usages
                        dataUsage = lastDataUsageMap.get(packageName).longValue();
                        wifiUsage = lastWifiUsageMap.get(packageName).longValue();

                        if (diff < 0) {
                            Log.d(LOGTAG, "dataStatUsage() invalid diff:" + diff + " packageName:" + packageName + " usage:" + usage);
                            continue;
			}

                        // Mobile wins when both flags are set. For example, with a baseline of
                        // 10,000 and a counter of 10,750 on Wi-Fi only, the diff of 750 goes to
                        // the Wi-Fi delta and the baseline becomes 10,750. A diff of 0 changes
                        // nothing.
                        if (isMobileConnected) {
                            dataUsage += diff;
			} else if (isWifiConnected) {
                            wifiUsage += diff;
			}
                        Log.d(LOGTAG, "dataStatUpdate() updateData date:" + date + " uid:" + uid + " packageName:" + packageName + " lastUsage:" + lastUsage + " current usage:" + usage + " diff:" + diff + " rxBytes:" + rxBytes + " txBytes:" + txBytes + " dataUsage:" + dataUsage + " wifiUsage:" + wifiUsage);
                        lastUsageMap.put(packageName, usage);
                        lastDataUsageMap.put(packageName, dataUsage);
                        lastWifiUsageMap.put(packageName, wifiUsage); 
                    } else if (diff < 0) {
                        Log.d(LOGTAG, "dataStatUpdate packageName:" + packageName + " SKIP invalid diff:" + diff + " usage:" + usage + " lastUsage:" + lastUsage);
                        lastUsageMap.put(packageName, lastUsage);
                        lastDataUsageMap.put(packageName, lastUsage);
                        lastWifiUsageMap.put(packageName, lastUsage);
                    }
		} catch (Exception ex) {
                    Log.d(LOGTAG, "dataStatUpdate() error uid:" + uid + " packageName:" + packageName);
                    ex.printStackTrace();
                }
            }
        }

        // Each sampling run ends in a flush, so pending deltas are normally written to the hour of
        // the run that measured them.
        dataStatFlush();
    }

    /**
     * The sampling loop. It is stopped through its flag and replaced through newStartThread, which
     * waits for the old instance before starting a new one.
     */
    class DataStatThread extends Thread {
        /**
         * Checked only at the top of each pass, so a stop takes effect after the current pass and
         * its sleep unless the thread is also interrupted.
         */
        private boolean stopFlag = false;
        
        public DataStatThread() {
            stopFlag = false;
        }
        
        public  void stopThread(){
            
            stopFlag = true;
            
            String TAG = "DataStatThread";
            Log.d(TAG, "stop()");
        }

        

        
        /**
         * Runs while the screen is off. During hours 9 and 10 (9:00 to 10:59) the sampler keeps
         * running with a 12-second sleep and bInterrupt is set. At any other hour the sampler is
         * stopped after a last 500 ms sleep, and the next screen-on broadcast starts a new one.
         */
        public void timeInterrupt(){
            bInterrupt =false;
            int iHour= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);	
            updateInterval=12000;		
            
            if(iHour>=9 && iHour<=10){
          
		String TAG = "DataStatThread";
		Log.d(TAG, "timeInterrupt()");
	     bInterrupt =true;           
              }else{
                    updateInterval=500;
                stopDataStatThread();		
	    }	
		
        }
        
        @Override
        public void run() {
            String TAG = "DataStatThread";

            Log.d(TAG, "run() START");

            super.run();

            while (!stopFlag) {
                try {

            	    // Device counters taken before the pass and compared after a 500 ms pause, to
            	    // tell an idle network from a busy one.
            	    long prevTXbyte = TrafficStats.getTotalTxBytes();
                    long prevRXbyte = TrafficStats.getTotalRxBytes();            	    

                    // update total usage
                    updateTotalUsage();

                    if (isDataStatFlush() == true) {
                        dataStatUpdate();

                        // write total usage
                        writeTotalUsage(lastTotalDate, lastTotalUsage, lastTotalDataUsage, currentTotalUsage, currentTotalDataUsage, currentTotalWifiUsage);
                    }

 		    // check interrupt                       

                    if(bScreenOff!=true){
                        // With the screen on and a network up, a pass sleeps 500 ms, then 2.5 s if
                        // no bytes moved during that pause or 500 ms if they did. That gives about
                        // 3 s or 1 s per pass plus the work. With no network it sleeps 3.5 s.
                        updateInterval=1000;		
				
                    if(isMobileConnected || isWifiConnected){		    				
			Thread.sleep(500);
				
			long nowTXbyte = TrafficStats.getTotalTxBytes();
			long nowRXbyte = TrafficStats.getTotalRxBytes();	
			
			if(prevTXbyte == nowTXbyte && prevRXbyte == nowRXbyte){
				updateInterval=2500;      
			}else{
				updateInterval=500;		

			    TrafficStats.getTotalTxBytes();
			    TrafficStats.getTotalRxBytes();
			}		

                    }else{
                        updateInterval=3500;			
                    }    	

			}else{
				timeInterrupt();		
			}		
                        // sleep
                        Thread.sleep(updateInterval);


                } catch (InterruptedException e) {
                    e.printStackTrace();
                    updateInterval = 1000;

                    interrupted();
                    updateConnectStatus();                    
                    // An interrupt replaces this thread with a new one, unless it was stopped
                    // (newStartThread stops it before it wakes it). stopThread sets this one's
                    // flag, so its loop ends.
                    if (!stopFlag) newStartThread();
                }
            }

            Log.d(TAG, "run() END");
        }
    }


}
