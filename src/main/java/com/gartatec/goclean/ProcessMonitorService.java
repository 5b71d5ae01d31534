/*
 * Background service that, at or below API level 23, listens for screen on and off broadcasts and,
 * each time the screen turns on, stops running app processes that match installed packages. start
 * registers the two receivers and sets aliveFlag. onStartCommand checks that flag so repeated
 * starts do not register the receivers twice, and onDestroy checks it before unregistering them.
 * clearProcess adds each targeted process's private dirty memory to freeSize before stopping its
 * package, and the screen-on receiver then resets freeSize. The service runs in the foreground
 * with a notification built by AppMonitorService.
 */
package com.gartatec.goclean;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProcessMonitorService extends Service{
    private BroadcastReceiver scrOnReceiver;
    private BroadcastReceiver scrOffReceiver;
    private boolean mScreenOn = true;
    private IntentFilter scrOnFilter;
    private IntentFilter scrOffFilter;
    /**
     * Bytes counted by the last clearProcess run; the screen-on receiver sets it back to 0 after
     * each run.
     */
    private long freeSize = 0;
    boolean aliveFlag = false;
	
    public void onCreate() {
    	Log.d("ProcessMonitorService", "onCreate");
		// On newer versions nothing is registered, so aliveFlag stays false.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {//마시멜로 이하에서만 실행
			start();
		}
    }
	
    public void start(){
    	Log.d("ProcessMonitorService", "start()");
    	
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Sets the starting screen state before any broadcast arrives.
        mScreenOn = pm.isScreenOn();
        
        scrOnReceiver = new BroadcastReceiver() {
             @Override
             public void onReceive(Context context, Intent intent) {
           	     Log.d("ProcessMonitorService", "SCREEN ON");
           	     mScreenOn = true;
                 clearProcess();
             	 if (freeSize > 0) {
     			    freeSize = 0;
            	 }
             } 
        };
        
        scrOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");

        scrOffReceiver = new BroadcastReceiver() {
             @Override
             public void onReceive(Context context, Intent intent) {
                 Log.d("ProcessMonitorService", "SCREEN OFF");
                 mScreenOn = false;
             }

        };
        
        scrOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");

        // SCREEN_ON and SCREEN_OFF reach only receivers registered in code, so they are registered
        // here at runtime.
        registerReceiver(scrOnReceiver, scrOnFilter);
        registerReceiver(scrOffReceiver, scrOffFilter);
        aliveFlag = true;
    	
    }
    
    public void onDestroy() {
    	Log.d("ProcessMonitorService", "onDestroy");
    	// aliveFlag is set once start() has registered the receivers.
    	if (aliveFlag) {
    		unregisterReceiver(scrOnReceiver);
    		unregisterReceiver(scrOffReceiver);
    	}
    }
	
    public IBinder onBind(Intent intent) {
    	Log.d("ProcessMonitorService", "onBind");
       return null;
    }
    
	private void initForegroundService() {
		// Called on every start command at or below API 23, so the service enters the foreground
		// before it decides whether to call start.
		startForeground(1000, AppMonitorService.updateAppUsageNotification(getApplicationContext()));
	}
	
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {//마시멜로 이하에서만 실행
			initForegroundService();
	    	if (aliveFlag) {
		    	Log.d("ProcessMonitorService", "onStartCommand aliveFlag is true");
		    	// multi start 방지를 위한 flag judge.
		    }
		    else {
			   Log.d("ProcessMonitorService", "onStartCommand");
			   start();
		    }
		}

        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // registers the receivers again.
        return START_STICKY;
    }
    
    private void clearProcess() {
		freeSize = 0;
		Log.d("ProcessMonitorService", "clearProcess START");
		
		String packageName;
		
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
		// Maps process name to pid, so a matching package name can be turned into a pid; if two
		// processes share a name, the last one wins.
		Map<String, Integer> pids = new TreeMap<String, Integer> ();
		// A one-element array reused for each getProcessMemoryInfo call.
		int[] pidList = new int[1];
        int pid;

		for(ActivityManager.RunningAppProcessInfo processInfo : processInfoList)
		   {
			pids.put(processInfo.processName, processInfo.pid);
		   }
		
		final PackageManager pm = getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data.
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        
		for(int i=0; i<processInfoList.size(); i++){
			ActivityManager.RunningAppProcessInfo processInfo = processInfoList.get(i);

			// Skips this app's own process and a fixed set of related packages, so these are never
			// stopped.
			if(processInfo.processName.equalsIgnoreCase("com.gartatec.goclean") || 
					processInfo.processName.equalsIgnoreCase("com.appmaker.News") || 
					processInfo.processName.equalsIgnoreCase("com.appmaker.Shopping") ||
					processInfo.processName.equalsIgnoreCase("com.appmaker.WebToon")){
				Log.d("ProcessMonitorService", "processList skip goclean:"+processInfo.processName);
				continue;
			}
			
			// Only processes whose name equals an installed package name, ignoring case, are
			// handled, so a secondary process such as "pkg:remote" never matches.
			for(int j = 0; j<apps.size(); j++){
				packageName = apps.get(j).packageName;
				
				if(packageName.equalsIgnoreCase(processInfo.processName)){
					if( (apps.get(j).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) { 
						if (!(packageName.equalsIgnoreCase("com.cooliris.media") || 
							packageName.equalsIgnoreCase("com.sec.mms") ||
							packageName.equalsIgnoreCase("com.google.android.apps.maps") ||
							packageName.equalsIgnoreCase("com.google.android.googlequicksearchbox")) ) { 
							continue;
						}//시스템 앱 중 지정된 앱만 kill대상에 포함시킨다. 예:갤러리, 메시지, 지도앱, 구글검색앱. 			
			        }
					pid = pids.get(packageName);
			        pidList[0] = pid;
			        
			        for (Debug.MemoryInfo memInfo : am.getProcessMemoryInfo(pidList)) {
						// getTotalPrivateDirty is in kilobytes, so multiplying by 1024 gives
						// bytes; for example, 2048 kB adds 2,097,152.
						freeSize = freeSize + (memInfo.getTotalPrivateDirty() * 1024);
			        }
	                
                    // Runs after the memory is read, while the pid still belongs to the running
                    // process.
                    am.restartPackage(packageName);
			        
					Log.d("ProcessMonitorService", "clearProcess : "+packageName);
				}
			}
	   }
	}
}
