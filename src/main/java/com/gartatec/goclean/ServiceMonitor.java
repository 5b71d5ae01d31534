/*
 * Singleton that schedules a repeating alarm to its nested GoCleanServiceMonitor receiver, which
 * starts the app's monitor services again when they are not running. startMonitoring schedules
 * from the current elapsed time at the set interval, 5000 ms by default. stopMonitoring cancels
 * the alarm by building an equal PendingIntent. setInterval affects only later startMonitoring
 * calls.
 */
package com.gartatec.goclean;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

/**
 ** 서비스 무결성 보장을 위해 5초 마다 서비스 작동상태 체크
 * Service Integrity Monitor
 * Service running status check every 5sec
 */
public class ServiceMonitor {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static ServiceMonitor instance;
	private long interval;
	
	private AlarmManager am;
	private Intent intent;
	private PendingIntent sender;
	
	
	private ServiceMonitor() {
		interval = 5000;		//5s
	}
	
	public static synchronized ServiceMonitor getInstance(){
		if (instance == null)
			instance = new ServiceMonitor();
		
		return instance;
	}
	
	public void setInterval(long interval){
		this.interval = interval;
	}
	
	public void startMonitoring(Context context){
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(context, GoCleanServiceMonitor.class);
		// Request code 0 and the same explicit intent make this PendingIntent match the one
		// stopMonitoring builds, which is how cancel finds it.
		sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		// ELAPSED_REALTIME does not wake the device, so checks wait while it sleeps; the first
		// check is due at once.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, sender);
	}
	
	public void stopMonitoring(Context context){
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(context, GoCleanServiceMonitor.class);
		sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.cancel(sender);
		
		am = null;
		sender = null;
	}
	
	private static boolean isRunningService(Context context, Class<?> cls) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and each is matched by its fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> lstService = am.getRunningServices(Integer.MAX_VALUE);
		
		if(lstService != null) {
			for(ActivityManager.RunningServiceInfo service:lstService) {
				if(service.service.getClassName().equals(cls.getName()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 실제 서비스 체크 로직
	 * check service actually
	 */
	public static class GoCleanServiceMonitor extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("GoCleanServiceMonitor", "onReceive");
			
			// From API 26, a start from the background must use startForegroundService, and the
			// started service must then call startForeground.
			if(!isRunningService(context, AppMonitorService.class)){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//오레오에서 실행 방법 변경
					context.startForegroundService(new Intent(context,AppMonitorService.class));
				}else{
					context.startService(new Intent(context, AppMonitorService.class));
				}
			}
			
			if(!isRunningService(context, BatteryMonitorService.class)){
				// The battery service is started only at or below API 23.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {	//마시멜로 이하에서만 실행
					context.startService(new Intent(context, BatteryMonitorService.class));
				}
			}
			
			if(!isRunningService(context, DataStatMonitorService.class)){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//오레오에서 실행 방법 변경
					context.startForegroundService(new Intent(context,DataStatMonitorService.class));
				}else{
					context.startService(new Intent(context, DataStatMonitorService.class));
				}
			}
			
		}
	    
	} 
}
