/*
 * Shows internal storage totals and an animated ring with the used percentage, then totals every
 * installed app's cache size on a worker thread behind a progress dialog. Only below SDK 10, the
 * clear button first checks that an accessibility service is enabled. After confirmation it starts
 * the CacheActivitySubView service and opens the storage settings screen. When the user comes
 * back, onRestart reports the last total, resets the shared static flags and redraws the ring. The
 * public static flags and CacheActivitySubActivity.INVOKE_TYPE are the state shared with the
 * helper classes.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lylc.widget.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public class CacheActivity extends Activity {
	
	PackageManager pkgMgr;
	ProgressDialog mProgressDialog;

	long cacheSize = 0;
	long cacheKakaoTalkSize = 0;

	String path;

	/**
	 * These are public static so they can be read outside this activity. All six are set true
	 * together when clearing is confirmed, and the first four are cleared in onRestart.
	 */
	public static boolean bService1 = false;
	public static boolean bService2 = false;
	public static boolean bServiceRun = false;
	public static boolean bServiceRunLGE = false;
    public static boolean bAppCache = false;
    public static boolean bAppRestart = false;
	
	public static CircularProgressBar circularProgressBar;

	/**
	 * This is the message code that getTotalSize sends when the last package reports. Here it
	 * dismisses the progress dialog.
	 */
	public static int TIME_OUT = 1001;
	
	String activityName = "CacheActivity"; // A tag is an activity name.
	/**
	 * Holds the running cache total in bytes. It is reset before each scan and after a clear, and
	 * the size callbacks add to it on the UI thread.
	 */
	long cSize;
	boolean bSize;

	TextView tv4;
	Context mContext; 

	/**
	 * Both branches dismiss the progress dialog. Code 0 comes from a failed scan, and TIME_OUT
	 * from a finished one.
	 */
	private Handler mHandler = new Handler() {			
		public void handleMessage(Message msg) {
			
			if(msg.what == TIME_OUT) {  
				mProgressDialog.dismiss();
	
			} else {
				mProgressDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.cache_layout);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.cache2_title));
		title.setTextColor(Color.BLACK);

		// Marks that no clear has been started by this activity instance yet. The click handler
		// checks this to avoid starting a second clear.
		bAppCache = false;

		path = this.getFilesDir()+File.separator;

		TextView tv1 = (TextView)findViewById(R.id.tv1);
		tv1.setText(this.getResources().getString(R.string.cache2_text_storage) + " " + readableFileSize(getTotalInternalMemorySize()));

		TextView tv2 = (TextView)findViewById(R.id.tv2);
		tv2.setText(this.getResources().getString(R.string.cache2_text_used) + " " + readableFileSize(getTotalInternalMemorySize()-getInternalMemorySize()));

		TextView tv3 = (TextView)findViewById(R.id.tv3);
		tv3.setText(this.getResources().getString(R.string.cache2_text_available) + " " + readableFileSize(getInternalMemorySize()));

		tv4 = (TextView)findViewById(R.id.tv4);
		tv4.setText(this.getResources().getString(R.string.cache2_text_cachedata)+ " " +readableFileSize(cSize));
		
		double sysImfo = (double) intSize(getInternalMemorySize());
		double sysImfoTotal = (double) intSize(getTotalInternalMemorySize());

		// This is the free-space percentage, and the ring shows 100 minus it. For example, 8 GiB
		// free out of 32 GiB gives intSize values 8192 and 32768, so 25%, and the ring animates to
		// 75.
		final double percent = sysImfo/sysImfoTotal*100.0;
		circularProgressBar = (CircularProgressBar) findViewById(R.id.circularprogressbar1);		
		circularProgressBar.setProgress(0);
		circularProgressBar.animateProgressTo(0, 100-(int)percent, new CircularProgressBar.ProgressAnimationListener() {
			
			@Override
			public void onAnimationStart() {	
				
			}
			
			@Override
			public void onAnimationProgress(int progress) {
				circularProgressBar.setTitle(progress + "%"); 
			}
			
			@Override
			public void onAnimationFinish() {
				circularProgressBar.setSubTitle(getResources().getString(R.string.cache2_process_text));
			}
		});

		Button kill = (Button)findViewById(R.id.cache_kill_button); 

		kill.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				// On SDK 10 and above the button does nothing.
				if (Build.VERSION.SDK_INT < 10) {

					// Check whether our accessibility service is enabled
					String service = new ComponentName(CacheActivity.this, CacheActivitySubActivity.class).flattenToString();
					// The setting is a string of flattened component names. A substring match on
					// this app's service name counts as enabled.
					String enabledServices = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");

					if(!(enabledServices != null && enabledServices.contains(service))){
						Log.d(activityName, "CacheActivity - needPermission");
						String lan = getResources().getConfiguration().locale.getLanguage();
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(CacheActivity.this);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialog_layout = inflater.inflate(R.layout.usageaccess_ca_dialog,(ViewGroup) findViewById(R.id.layout_root));
						ImageView image = (ImageView)dialog_layout.findViewById(R.id.image);

						// The help animation is picked by locale language, with Korean getting its
						// own drawable and every other language the English one.
						if(lan.equalsIgnoreCase("ko")){
							image.setBackgroundResource(R.drawable.usageaccess_ani_ko);
						}else{
							image.setBackgroundResource(R.drawable.usageaccess_ani_en);
						}
						AnimationDrawable nextAnim = (AnimationDrawable)image.getBackground();
						nextAnim.start();

						alertDialog.setView(dialog_layout);
						alertDialog
						.setPositiveButton(getResources().getString(R.string.goto_usage_move), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Sends the user to accessibility settings to enable the service.
								// The negative button just closes the dialog.
								CacheActivity.this.startActivityForResult(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS), 0);
							}
						})
						.setNegativeButton(getResources().getString(R.string.goto_usage_move_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.show();

					}
					else if(bAppCache){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.cache2_clear_retry_toast), Toast.LENGTH_LONG).show();
					}
					else{

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(CacheActivity.this);
						alertDialog.setTitle(getResources().getString(R.string.cache2_wdialog_title));
						alertDialog.setMessage(getResources().getString(R.string.cache2_wdialog_text));
						alertDialog.setPositiveButton(getResources().getString(R.string.cache2_wdialog_ok), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {  
								// The flags and INVOKE_TYPE are set before the settings screen
								// opens. onRestart resets the service flags and INVOKE_TYPE when
								// the user returns.
								bService1 = true;
								bService2 = true;
								bServiceRun = true;
								bServiceRunLGE = true;
								bAppCache = true;
								bAppRestart = true;
								startService(new Intent(getApplicationContext(), CacheActivitySubView.class) );
								CacheActivitySubActivity.INVOKE_TYPE=1;
								CacheActivity.this.startActivityForResult(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 0);

							}  
						});  

						alertDialog.setNegativeButton(getResources().getString(R.string.cache2_wdialog_cancel), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {  
								// Nothing  
							}  
						});  		

						AlertDialog alert = alertDialog.create();  
						alert.show();  
					}
				}
			}
		});			

		final TextView text = (TextView)findViewById(R.id.text);
		text.setVisibility(View.GONE);

		// The cache scan runs only below SDK 10. Otherwise the explanatory text is shown and tv4
		// keeps its initial value.
		if (Build.VERSION.SDK_INT < 10) {
			text.setVisibility(View.GONE);
			RunStart();	
		} else{
			text.setVisibility(View.VISIBLE);
		}
		
		//Debug Purpose	
		Log.d(activityName, "SYSTEM Build : " + android.os.Build.BRAND);
		Log.d(activityName, "SYSTEM MODEL : " + android.os.Build.MODEL);
		Log.d(activityName, "SYSTEM MANUFACTURER : " + android.os.Build.MANUFACTURER);
	}

	public void RunStart(){

		bAppRestart = false;
		// The dialog is shown before the worker thread starts. mHandler dismisses it, and onPause
		// also dismisses it.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));

		try{
			// Puts INVOKE_TYPE back to 0 and stops the helper service before scanning.
			CacheActivitySubActivity.INVOKE_TYPE=0;
			stopService(new Intent(this, CacheActivitySubView.class));
			
			new Thread(new Runnable(){
				public void run(){
					// Any Throwable from the scan sends code 0, so the dialog does not stay open
					// after a failure.
					try{
						getTotalSize();						
					}catch(Throwable e){
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}
			}).start();
		}catch(Exception e){
			e.printStackTrace();

		}
	}

	public void getTotalSize(){
		final PackageManager packageManager = getApplicationContext().getPackageManager();  
		final List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);  
		// The sum restarts at zero here. The per-package callbacks arrive later, on other threads.
		cSize = 0;
		final int size = packageInfos.size();
		int count = 0;
		for(final PackageInfo p : packageInfos) {			
			// position is this package's 1-based place in the list. The dialog is dismissed from
			// the callback of the last listed package, not after a count of finished callbacks.
			final int position = ++count;

			try {  
				// getPackageSizeInfo is not part of the public PackageManager API, so it is looked
				// up by reflection. If the call fails for one package, the error is printed and
				// the loop continues with the next.
				Method method = packageManager.getClass().getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });  
				method.invoke(packageManager, new Object[] { p.packageName, new IPackageStatsObserver.Stub() {  
					public void onGetStatsCompleted(final PackageStats pStats , boolean succeeded)  
							throws RemoteException {  
						// Only successful, non-zero results are logged. The total below is updated
						// for every callback.
						if(pStats.cacheSize > 0 && succeeded)
							Log.w("MainActivity.java | onGetStatsCompleted", "|" +p.packageName + "|" + pStats.cacheSize);
						
						new Thread(new Runnable(){
							public void run(){
								// The binder callback hops to the UI thread, so cSize and tv4 are
								// only changed there.
								runOnUiThread(new Runnable(){
									public void run(){
										cSize += pStats.cacheSize;
										// externalCacheSize is only read on SDK 11 and above.
										if (Build.VERSION.SDK_INT >= 11) {
											cSize += pStats.externalCacheSize;
										}
										try{
											long keepCacheSize = pStats.cacheSize;
										}catch(Exception e){
											e.printStackTrace();
										}
										
										tv4.setText(getResources().getString(R.string.cache2_text_cachedata) + " " +readableFileSize(cSize));

										if(position == size){//끝난 시점~
											// Waits 100 ms, then mHandler dismisses the dialog.
											mHandler.sendEmptyMessageDelayed(TIME_OUT, 100);
										}
									}
								});
							}
						}).start();
					}  
				} });  
			} catch(Exception e) {  
				e.printStackTrace();
			}  
		}
	}

	/**
	 * Total capacity of the data partition is block count times block size, both as long. For
	 * example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes.
	 */
	private long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	private long getInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// Uses the blocks available to the app, not all free blocks.
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	// Divides by 1024 at most twice
	private int intSize(long size) {
		// Values under 1024 are returned unchanged, values under 1 MiB become KiB, and larger
		// values become MiB. For example, 5000 gives 4, and 3 GiB gives 3072.
		if (size >= 1024) {
			size = size / 1024;
			if (size >= 1024) {
				size = size / 1024;
			}
		}

		return (int)size;
	} 

	public long getDirSize(File dir) {
		long size = 0;

		// Walks the tree recursively, adding file lengths and descending into subdirectories.
		for (File file : dir.listFiles()) {
			if (file != null && file.isDirectory()) {
				size += getDirSize(file);
			} else if (file != null && file.isFile()) {
				size += file.length();
			}
		}
		return size;
	}

	public static String readableFileSize(long size) {
		// Zero and negative sizes both print as "0 Bytes".
		if (size <= 0) return "0 Bytes";
		final String[] units = new String[] { "Bytes", "KB", "MB", "GB", "TB" };
		// The unit index is the base-1024 logarithm, rounded down. For example, 1536 gives 1.06,
		// so index 1, and the result is "1.5 KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.##").format(size / Math
				.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	} 	

	@Override
	protected void onResume() {
		// Disables the enter and exit transition animations.
		overridePendingTransition(0, 0);	
		super.onResume();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, 0);		
		// Closes a scan dialog that is still showing when the activity leaves the screen.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		//Debug Purpose	
		Log.d(activityName, "onRestart()");

		bService1 = false;
		bService2 = false;
		bServiceRun = false;
		bServiceRunLGE = false;
		CacheActivitySubActivity.INVOKE_TYPE=0;

		// bAppRestart is true only after a confirmed clear that RunStart has not reset since. The
		// toast shows the total from before the clear.
		if(bAppRestart){
			
			Toast.makeText(getApplicationContext(),readableFileSize(cSize)+" "+
					getResources().getString(R.string.cache_delete_finished), Toast.LENGTH_LONG).show();
			
			cSize = 0;
			tv4.setText(getResources().getString(R.string.cache2_text_cachedata) + " " + readableFileSize(cSize));

			double sysImfo = (double) intSize(getInternalMemorySize());
			double sysImfoTotal = (double) intSize(getTotalInternalMemorySize());

			// The ring is set directly to the new used percentage, without the animation used in
			// onCreate.
			int temp = 100-(int) (sysImfo/sysImfoTotal*100.0);
			circularProgressBar.setProgress(temp);
			circularProgressBar.setTitle(temp+"%");

			// bAppRestart is cleared only when a clear was started from this instance.
			if(bAppCache){
				bAppRestart = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When this activity is hosted inside a parent activity, the back press is handed to the
		// parent.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
