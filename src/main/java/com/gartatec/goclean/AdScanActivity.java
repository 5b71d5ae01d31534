/*
 * Builds a list of installed apps for one of three scans picked with radio buttons: apps whose
 * activity class names match ad SDK patterns, apps requesting certain permissions (from Lollipop
 * on, recently used launchable apps instead), and how long ago each app was last in the
 * foreground. appLoad shows a progress dialog and starts a worker thread running appLoadCommon,
 * which reads the usage database, the package manager and, on newer releases, UsageStatsManager
 * into appList. The worker then posts to appLoadConfirmHandler on the UI thread, which copies,
 * sorts and shows the list and clears the load guard. loadType must be set before appLoad, as the
 * worker reads it.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

/**
 * Holds scan state shared by the UI thread and one worker thread at a time; appList is written by
 * the worker and read by the handler only after the worker has posted.
 */
public class AdScanActivity extends Activity {
	private final String LOGTAG = "AdScanActivity";

	/**
	 * Limits for calculateTime's unit steps: seconds below 60 stay seconds, minutes below 60 stay
	 * minutes, hours below 24 stay hours; DAY and MONTH bound the two steps after that.
	 */
	private static class TIME_MAXIMUM {
	    public static final int SEC = 60;
	    public static final int MIN = 60;
	    public static final int HOUR = 24;
	    public static final int DAY = 30;
	    public static final int MONTH = 12;
	}
	
    /**
     * Per-app scratch result for the scan branches: set from valAdAll when an app matches, tested
     * for emptiness to decide whether the app gets a row, then reset to empty before the next app.
     */
    String ad = "";
	private Context thisActivity = this;

	/**
	 * Values for loadType; appLoadCommon and appLoadConfirmHandler branch on them, and
	 * LOAD_BY_USE_DATE loads nothing but still refreshes the list.
	 */
	public static final int LOAD_BY_USE_DATE 	= 0;
	public static final int LOAD_BY_USAGE 		= 1;
	public static final int LOAD_BY_INSTALL_DATE = 2;
	public static final int LOAD_BY_SIZE 		= 3;
	/**
	 * Read by the worker thread and by the handler, so it is set on the UI thread before appLoad
	 * is called.
	 */
	private int loadType = LOAD_BY_USE_DATE;
	private final int QUICK_ACTION_OPTION_TODAY 	= 0;
	private final int QUICK_ACTION_OPTION_MONTH 	= 1;
	private final int QUICK_ACTION_OPTION_1 		= 2;
	private final int QUICK_ACTION_OPTION_2 		= 3;
	private final int QUICK_ACTION_OPTION_CHANGE_CYCLE = 4;

	/**
	 * Chooses how updateSearchDateTextView draws the buttons and the date text: a single day, or a
	 * start~end period.
	 */
	private final int USAGE_TYPE_DAY 	= 0;
	private final int USAGE_TYPE_PERIOD = 1;
	private int usageType = USAGE_TYPE_DAY;
	private int usageOption = QUICK_ACTION_OPTION_MONTH;
	/**
	 * Query window for the usage database; onCreate sets the start to today at 00:00:00 and makes
	 * the end the very Date object held in searchCurrentDate.
	 */
	private Date searchStartDate = null;
	private Date searchEndDate = null;
	private Date searchCurrentDate = null;
	/**
	 * Two preset windows; onCreate fills both with the current time.
	 */
	private Date searchStartOption[] = new Date[2];
	private Date searchEndOption[] = new Date[2];
	
    /**
     * Parallel arrays filled by getAdList: valAdClass[i] is a substring looked for in activity
     * class names and valAdName[i] is the label reported when it matches, so both keep the same
     * length and order. They are static, shared by every instance.
     */
    static String valAdName[];
    static String valAdClass[];
    /**
     * Static scratch text in which the scans build each app's result; every scan resets it before
     * use, so it only holds the latest app's result.
     */
    static String valAdAll = "";

	/**
	 * Filled by the worker thread in appLoadCommon; the handler copies it into appListForListView
	 * on the UI thread, so the adapter never reads the list while it is being filled.
	 */
	private List<PermissionScanData> appList = new ArrayList<PermissionScanData>();
	/**
	 * Backing list of listViewAdapter; changed only by appLoadConfirmHandler on the UI thread.
	 */
	private List<PermissionScanData> appListForListView = new ArrayList<PermissionScanData>();
	private AdScanArrayAdapter listViewAdapter;
	/**
	 * Snapshot of installed packages, taken again at the start of each appLoadCommon run.
	 */
	private List<PackageInfo> installedApps;
	private PackageManager pkgMgr;
	private ProgressDialog progressDialog;
	private AppLoadWaitNotify appLoadWaitNotify;
	/**
	 * Lowered in getAppSize when a size arrives or a request fails, and set to 0 when the list
	 * shrank while a size was on its way.
	 */
	private int loadedAppSize = 0;
	/**
	 * Guard against starting a second worker: set in appLoad, cleared at the end of
	 * appLoadConfirmHandler.
	 */
	private boolean appLoadStarted = false;
	/**
	 * One toast reused by both four-finger touch handlers, so repeated touches do not build new
	 * toasts.
	 */
	private Toast igToast = null;
	/**
	 * The two groups together act as one choice; oneRadioButtonClicked keeps only one of them
	 * checked.
	 */
	RadioGroup  monthGroup,monthGroup2;
	private GraphWidget m_graphWidget = null;
	/**
	 * Three month slots and their usage totals, zeroed in onCreate.
	 */
	private int[]	m_monthsUsageMonth = new int[3];
	private long[]	m_monthsUsage = new long[3];
	/**
	 * Keyed by package name; only the keys are looked up and every value is 0. Both maps are
	 * static and rebuilt by each onCreate, so the static lookups need onCreate to have run first.
	 */
	public static Map<String, Long> undeleteAppMap;
	public static Map<String, Long> launcherAppMap;
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The maps are built first, as the load started later in this method reads them on the
	    // worker thread.
	    initUndeleteAppMap();
	    initLauncherAppMap();
	    setContentView(R.layout.ad_scan_layout);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    progressDialog = new ProgressDialog(this);
	    
		// searchStartDate copies today's year, month and day and is moved to 00:00:00, so the
		// usage query spans from midnight up to the moment of creation.
		searchCurrentDate = new Date();
		searchStartDate = new Date();
		searchEndDate = new Date();
		searchStartDate.setYear(searchCurrentDate.getYear());
		searchStartDate.setMonth(searchCurrentDate.getMonth());
		searchStartDate.setDate(searchCurrentDate.getDate());
		searchStartDate.setHours(0);
		searchStartDate.setMinutes(0);
		searchStartDate.setSeconds(0);
		// The end is the same object as searchCurrentDate, not a copy, so a change to one shows in
		// the other.
		searchEndDate = searchCurrentDate;
		for (int ii = 0; ii < 2; ii++) {
			searchStartOption[ii] = new Date();
			searchEndOption[ii] = new Date();
		}
		for (int ii = 0; ii < 3; ii++) {
			m_monthsUsageMonth[ii] = 0;
			m_monthsUsage[ii] = 0;
		}
		m_graphWidget = (GraphWidget)findViewById(R.id.app_date_graph);
		ListView listView = (ListView)findViewById(R.id.app_list);
		// The adapter is bound to appListForListView, the list the handler refills, not to
		// appList.
		listViewAdapter = new AdScanArrayAdapter(getApplicationContext(), R.layout.ad_scan_listitem_layout, appListForListView);
	  	listView.setAdapter(listViewAdapter);
		
      	listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Four or more fingers show the toast; returning false leaves the touch to the
				// list, so it still scrolls and takes taps.
				final int pointerCount = event.getPointerCount();
				if (pointerCount >= 4 ) {
					if (igToast == null) {
						igToast = Toast.makeText(getApplicationContext(), "bluefern", Toast.LENGTH_SHORT);
					}
					igToast.show();
				}
				return false;
			}
		});
		
		LinearLayout periodLayout = (LinearLayout)findViewById(R.id.periodLayout);
		// The period selector is hidden whichever loadType holds.
		if ( loadType == LOAD_BY_USAGE || loadType == LOAD_BY_INSTALL_DATE) {
			periodLayout.setVisibility(View.GONE);
		} else {
			periodLayout.setVisibility(View.GONE);
		}
	    monthGroup = (RadioGroup)this.findViewById(R.id.monthRadioButtonGroup);
	    monthGroup2 = (RadioGroup)this.findViewById(R.id.monthRadioButtonGroup2);
    	final RadioButton r1 = (RadioButton)findViewById(R.id.useDateRadioButton);
    	final RadioButton r2 = (RadioButton)findViewById(R.id.countRadioButton);
	    final RadioButton r3 = (RadioButton)findViewById(R.id.installDateRadioButton);
	    final RadioButton r4 = (RadioButton)findViewById(R.id.sizeRadioButton);
	    // Handles the scan and background buttons: resets every button to white and hides the
	    // extra panels, then marks the chosen button green, sets loadType and starts the load. A
	    // -1 from clearCheck passes the guard and only resets the view, since no branch matches
	    // it.
	    monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck first reports the button it unchecks; that is no choice to load.
				if (checkedId != -1 && !((RadioButton)group.findViewById(checkedId)).isChecked()) return;
				LinearLayout appListLayout = (LinearLayout)findViewById(R.id.app_list_layout);
				LinearLayout appDateLayout = (LinearLayout)findViewById(R.id.app_date_layout);
				LinearLayout appPeriodLayout = (LinearLayout)findViewById(R.id.periodLayout);
				appPeriodLayout.setVisibility(View.GONE);
				TextView appListCount = (TextView)findViewById(R.id.app_list_count);
				appListCount.setVisibility(View.VISIBLE);

				TextView appDateTitle = (TextView)findViewById(R.id.app_date_title);
				appDateTitle.setVisibility(View.GONE);
				
				TextView appDeleteAdDescription = (TextView)findViewById(R.id.app_delete_ad_view);
				appDeleteAdDescription.setVisibility(View.GONE);
				
				r1.setTextColor(Color.parseColor("#ffffff"));
				r2.setTextColor(Color.parseColor("#ffffff"));
				r3.setTextColor(Color.parseColor("#ffffff"));
				r4.setTextColor(Color.parseColor("#ffffff"));
				
				// The use-date branch sets loadType and colour only and starts no load.
				if(checkedId == R.id.useDateRadioButton) {
					loadType = LOAD_BY_USE_DATE;
					r1.setTextColor(Color.parseColor("#9ff726"));
				} else if(checkedId == R.id.countRadioButton) {
					loadType = LOAD_BY_USAGE;
					r2.setTextColor(Color.parseColor("#9ff726"));
					appPeriodLayout.setVisibility(View.GONE);
					appListLayout.setVisibility(View.VISIBLE);
					appDateLayout.setVisibility(View.GONE);
					// appLoad returns at once if a load is still running, so a second click during
					// a load shows no new result.
					appLoad();
				}
				else if(checkedId == R.id.installDateRadioButton) {
					loadType = LOAD_BY_INSTALL_DATE;
					r3.setTextColor(Color.parseColor("#9ff726"));
					appPeriodLayout.setVisibility(View.GONE);
					appListLayout.setVisibility(View.VISIBLE);
					appDateLayout.setVisibility(View.GONE);
					appLoad();
				}

			}
	    });
        // Help 버튼 눌렀을때
        Button btn_help = (Button)findViewById(R.id.btn_help);		// Help
        btn_help.playSoundEffect(SoundEffectConstants.CLICK);       // for sound effect on click
        
		// Opens the help address with ACTION_VIEW, leaving it to whichever app handles that
		// address.
		btn_help.setOnClickListener(new View.OnClickListener() {
	
		    public void onClick(View v) {
		    	Uri uri = Uri.parse("http://youtu.be/RsW6GxBxSzI");	// 도움말 동영상 URL
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

		    }
		});
	    
		// loadType is set before the load starts, as its worker thread reads it.
		loadType = LOAD_BY_SIZE;
		appLoad();

		// The first group is cleared and the size button checked in the second, so the buttons
		// match the load just started; r1 is hidden, leaving no button for LOAD_BY_USE_DATE.
		monthGroup.clearCheck();
		monthGroup2.check(R.id.sizeRadioButton);
		r1.setVisibility(View.GONE);

	}

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing and nulling the field here means the worker's final step, which checks for
        // null, does not dismiss a dialog of a stopped activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy(){
    	Log.d("AdScanActivity", "onDestroy");
        // Dismisses a dialog still held, the same cleanup as onStop.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }   	
        super.onDestroy();
    }
	
	/**
	 * Picks localized button images and writes the search date. Korean gets the _ko images and
	 * numeric month and day; other languages get the plain images and day plus short month name.
	 * In period mode the previous button shows a today image and the next one is blank; if
	 * searchCurrentDate falls on today, next is blank in either mode, as there is no later day.
	 */
	private void updateSearchDateTextView() {
    	final Locale locale = getResources().getConfiguration().locale;
    	final String language = locale.getLanguage();
    	// MM-dd for Korean, MMM-dd with a short month name otherwise; this formatter is only used
    	// by the log line below.
    	SimpleDateFormat dateFormatter = (language.equalsIgnoreCase("ko") ? new SimpleDateFormat("MM-dd"):new SimpleDateFormat("MMM-dd"));
    	TextView dateTextView = (TextView)findViewById(R.id.searchDateTextView);
    	Button prevBtn = (Button)findViewById(R.id.prevButton);
    	Button nextBtn = (Button)findViewById(R.id.nextButton);
    	
    	if ( language.equalsIgnoreCase("ko") ) {
			if ( usageType == USAGE_TYPE_DAY ) {
				prevBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.prev_button_ko));
				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_button_ko));
			}
			else {
				prevBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button_ko));
				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
			}
    	}
    	else {
			if ( usageType == USAGE_TYPE_DAY ) {
				prevBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.prev_button));
				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_button));
			}
			else {
				prevBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button));
				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
			}
    	}
    	Date today = new Date();
    	
    	Log.d(LOGTAG, "updateSearchDateTextView() searchCurrentDate:"+dateFormatter.format(searchCurrentDate)+" today:"+dateFormatter.format(today));
    	// Year, month and day are compared in turn; only all three equal mark searchCurrentDate as
    	// today.
    	if ( today.getYear() == searchCurrentDate.getYear()) {
    		//it could be same year
    		if ( today.getMonth() == searchCurrentDate.getMonth()) {
    			// it could be same year & month
    			if ( today.getDate() == searchCurrentDate.getDate()) {
    				// same day: nothing after today
    				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
    			}
    		}
    	}

		// getMonth is zero-based, so +1 gives the month as shown; a start on the fifth day of the
		// first month gives a period text beginning 1/5.
		if ( usageType == USAGE_TYPE_DAY ) {
    		if ( language.equalsIgnoreCase("ko") ) {
    			dateTextView.setText(String.valueOf(searchStartDate.getMonth()+1)+getResources().getString(R.string.common_month)+
					String.valueOf(searchStartDate.getDate())+getResources().getString(R.string.common_day));
    		} else {
    			SimpleDateFormat dateFormatterMonth = new SimpleDateFormat("MMM");
    			dateTextView.setText(String.valueOf(searchStartDate.getDate())+" "+dateFormatterMonth.format(searchStartDate));
    		}
    	} else {
    		dateTextView.setText(String.valueOf(searchStartDate.getMonth()+1)+"/"+String.valueOf(searchStartDate.getDate())+
					"~"+String.valueOf(searchEndDate.getMonth()+1)+"/"+String.valueOf(searchEndDate.getDate()));
    	}
    }

	@Override
	protected void onResume() {
    	super.onResume();
    	Log.d(LOGTAG, "onResume");
    	// The setup runs only while GoClean.AdScan is below 1 and raises it, so later resumes skip
    	// it while it stays at 1 or more. The labels are parsed from HTML string resources.
    	if (GoClean.AdScan<1) {
    		GoClean.AdScan++;
        	((RadioButton)findViewById(R.id.countRadioButton)).setText(Html.fromHtml(getResources().getString(R.string.ad_scan_radio_scan)));
        	((RadioButton)findViewById(R.id.installDateRadioButton)).setText(Html.fromHtml(getResources().getString(R.string.ad_scan_radio_background)));
        	((RadioButton)findViewById(R.id.sizeRadioButton)).setText(Html.fromHtml(getResources().getString(R.string.ad_scan_radio_time)));
        	// A dialog still showing means onCreate's load is running, so no second load is asked
        	// for; appLoad's own guard would also refuse it.
        	if (progressDialog != null && progressDialog.isShowing()) {
        		return;
        	}
	  		appLoad();
    	}
	}

	/**
	 * Starts one background load of appList for the current loadType and returns at once; the rows
	 * appear later, when appLoadCommon posts to appLoadConfirmHandler. A call while a load runs
	 * does nothing.
	 */
	private void appLoad() {
		if (appLoadStarted) {
			return;
		}
		appList.clear();
		// The first message pushes the just-cleared appList to the view, so stale rows disappear
		// before the worker fills it. It is handled here, before the worker starts, so it never
		// copies the list the worker fills; the flag is set after it, as the handler clears it.
		appLoadConfirmHandler.handleMessage(appLoadConfirmHandler.obtainMessage(0));
		appLoadStarted = true;
		// Kept in the field so onStop, onDestroy and the worker's final step can dismiss it.
		progressDialog = ProgressDialog.show(AdScanActivity.this, "", getString(R.string.please_wait), true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the dialog and view work that follows is sent to the
				// UI thread.
				appLoadCommon();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// onStop may have nulled the field or the window may be gone, so the
							// dismiss is guarded and any exception from it ends this step before
							// the empty view is set.
							if (progressDialog != null) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						// With no rows, the list shows its empty text view instead.
						if (appList.size() == 0) {
							ListView listView = (ListView)findViewById(R.id.app_list);
					        TextView e = (TextView)findViewById(R.id.app_list_empty_view);
					        listView.setEmptyView(e);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Newest date first; rows with the same Date object, or with a missing date on either side,
	 * fall back to name order.
	 */
	private static final Comparator<PermissionScanData> dateComparator = 
	  new Comparator<PermissionScanData>() {
	    public int compare(PermissionScanData e1, PermissionScanData e2) {
		    	if ( e1.date!=null && e2.date!=null) {
			    	if ( e1.date == e2.date ) {
			    		return e1.name.compareTo(e2.name);
			    	}
			    	// desc
			    	return e2.date.compareTo(e1.date);
		    	}
	    	return e1.name.compareTo(e2.name);
	    }
	};

	/**
	 * Higher count first, then newer date, then name; used for both the scan and background lists.
	 * The long difference is narrowed to int, which keeps its sign only while the counts differ by
	 * less than 2^31. Tied counts read both dates unless they are the same object, so tied rows
	 * need dates.
	 */
	private static final Comparator<PermissionScanData> countDateComparator = 
			  new Comparator<PermissionScanData>() {
			    public int compare(PermissionScanData e1, PermissionScanData e2) {
			    		if ( e1.count == e2.count) {
					    	if ( e1.date == e2.date ) {
					    		return e1.name.compareTo(e2.name);
					    	}
					    	// desc
					    	return e2.date.compareTo(e1.date);
			    		}
			    		// desc
				    	return (int)(e2.count - e1.count);
			    }
			};

	/**
	 * Lower count first, then name. For the time list the count is seconds since last use, so
	 * counts of 90 and 3600 put the 90-second row on top.
	 */
	private static final Comparator<PermissionScanData> countComparator = 
			  new Comparator<PermissionScanData>() {
			    public int compare(PermissionScanData e1, PermissionScanData e2) {
			    		if ( e1.count == e2.count) {
				    		return e1.name.compareTo(e2.name);
			    		}
				    	// asc
				    	return (int)(e1.count - e2.count);
			    }
			};

	/**
	 * Largest size first, then name; the size difference is narrowed to int like the count
	 * comparators.
	 */
	private static final Comparator<PermissionScanData> sizeComparator = 
			  new Comparator<PermissionScanData>() {
			    public int compare(PermissionScanData e1, PermissionScanData e2) {
			    		if ( e1.size == e2.size) {
				    		return e1.name.compareTo(e2.name);
			    		}
				    	// desc
				    	return (int)(e2.size - e1.size);
			    }
			};

	/**
	 * Newest install first; a missing install date on either side, or the same Date object, falls
	 * back to name order.
	 */
	private static final Comparator<PermissionScanData> installDateComparator = 
			  new Comparator<PermissionScanData>() {
			    public int compare(PermissionScanData e1, PermissionScanData e2) {
			    		if ( e1.installDate!=null && e2.installDate!=null) {
							if ( e1.installDate == e2.installDate ) {
				    			return e1.name.compareTo(e2.name);
				    		}
							// desc
							return e2.installDate.compareTo(e1.installDate);
			    		}
			    	return e1.name.compareTo(e2.name);
			    }
			};

	/**
	 * Newest date first, then name; both rows need a date, as getTime is called on each.
	 */
	private static final Comparator<PermissionScanData> useDateComparator = 
			  new Comparator<PermissionScanData>() {
			    public int compare(PermissionScanData e1, PermissionScanData e2) {
			    	if ( e1.date.getTime() == e2.date.getTime() ) {
			    		return e1.name.compareTo(e2.name);
			    	}
			    	// desc
			    	return e2.date.compareTo(e1.date);
			    }
			};

	/**
	 * Fills appList for loadType on the worker thread. Each branch other than LOAD_BY_USE_DATE
	 * opens the usage database, deletes rows older than 100 days and reads usage rows for
	 * searchStartDate..searchEndDate into tmpAppList. Every path ends by posting to
	 * appLoadConfirmHandler through the UI thread, which shows the result and clears
	 * appLoadStarted. It does not clear appList itself; appLoad does that before starting it.
	 */
	private void appLoadCommon() {
		if (appLoadWaitNotify == null) {
			appLoadWaitNotify = new AppLoadWaitNotify();
		}
		pkgMgr = getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	    // GET_UNINSTALLED_PACKAGES also lists packages that were removed with their data kept.
	    installedApps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		AppStatDBAdapter appStatDB = null;
		// status db에서 이전 날짜의 데이터는 지운다.
		Date currentDate = new Date();
		Log.d(LOGTAG, "appLoadCommon() today:"+currentDate.toString());
		Calendar cal = new GregorianCalendar();
		cal.setTime(currentDate);
		// Cutoff is now minus 100 days, then moved to 00:00:00; a run in mid-afternoon deletes
		// rows dated before the midnight that starts the day 100 days back.
		cal.add(Calendar.DAY_OF_MONTH, -100);
		Date oldDate = cal.getTime();
		oldDate.setHours(0);
		oldDate.setMinutes(0);
		oldDate.setSeconds(0);
		// Placeholders replaced for each app below.
		java.util.Date installDate = new Date(0);
		java.util.Date lastModifyDate = new Date(0);
		final Locale locale = getResources().getConfiguration().locale;
		final String language = locale.getLanguage();

    	if (loadType != LOAD_BY_USE_DATE) {
    		if (loadType == LOAD_BY_USAGE) {
    			// step1. StatDB delete old data (more than 100 days ago)
    			appStatDB = new AppStatDBAdapter(this);
        		try {
        			appStatDB.open();
        			appStatDB.deleteByDateTime(oldDate.getTime());
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		List<Date> dateRange = new ArrayList<Date>();	
        		List<PermissionScanData> tmpAppList = new ArrayList<PermissionScanData>();
        		PermissionScanData tmpApp = null;
        		// removedApps gathers the count and time of usage rows whose package lookup
        		// throws; it is added as one extra row only when its count ends above 0.
        		PermissionScanData removedApps = new PermissionScanData();
        		removedApps.icon = getResources().getDrawable(R.drawable.removedapp);
        		removedApps.name = getResources().getString(R.string.removed_apps);
            	boolean systemApp = false;
    	    	
            	try {
            		// A failed query leaves tmpAppList empty; the scan goes on and every row then
            		// has a count and time of 0.
            		appStatDB.getExeUsageDataList3(tmpAppList, searchStartDate.getTime(), searchEndDate.getTime(), dateRange);
    	    	} catch (Exception e) {
    	    		e.printStackTrace();
    	    	}

            	getAdList();	// load ad SDK names and activity class patterns
            	// For each installed non-system app, its activity names are matched against
            	// valAdClass; only apps with at least one match get a row.
            	for (int ii = 0; ii < installedApps.size(); ii++) {
    				String packageName = installedApps.get(ii).applicationInfo.packageName;	   
    				String loadLabelName = installedApps.get(ii).applicationInfo.loadLabel(pkgMgr).toString();					
    				// apps don't need to show on the screen.
    				if (packageName.equalsIgnoreCase("com.gartatec.goclean") ||
    					packageName.equalsIgnoreCase("com.nhn.android.search") ||
    					packageName.equalsIgnoreCase("net.daum.android.daum")||
    					packageName.equalsIgnoreCase("com.google.android.apps.giant")
    					) {
    					continue;
    				}
    				
    				// Icon and label come from the installed package, not from the usage rows.
    				Drawable appIcon = installedApps.get(ii).applicationInfo.loadIcon(pkgMgr);
    				long totalLength = 0;
  				
    	            systemApp = false;
    	            // system apps are not scanned, except tv.peel.
    	            if ((installedApps.get(ii).applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0
    	            		&& !packageName.contains("tv.peel.")) {
    	            	continue;
    	            }
    	            try {
    	    			installDate =
    	    					new java.util.Date(installedApps.get(ii).firstInstallTime);
    	    		} catch (Exception e) {
    	    			e.printStackTrace();
    	    			installDate =
    	    					new java.util.Date(2010,1,1);
    	    		}
    	    		
    	    		try {
    	    			lastModifyDate =
    	    					new java.util.Date(installedApps.get(ii).lastUpdateTime);
    	    		} catch (Exception e) {
    	    			e.printStackTrace();
    	    			lastModifyDate =
    	    					new java.util.Date(2010,1,1);
    	    		}
    	    		
    	    		try {
        				valAdAll = "";
    		            PackageInfo packageinfo = pkgMgr.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    		            // Only apps with more than one activity, and not under two vendor
    		            // prefixes, are matched; others keep ad empty and get no row.
    		            if(packageinfo.activities != null && packageinfo.activities.length > 1)
    		            {
    			            if(packageName.startsWith("com.samsung.") || packageName.startsWith("com.sec.")) { }
    			            else
    			            {
        		            	// Each activity name is tested against every pattern, and a match
        		            	// appends its label once, followed by ", ". Matches at indexes 3
        		            	// and 13 give "name3, name13, ", cut below to "name3, name13". The
        		            	// once-only test is a substring test on the text built so far.
        		            	for(int ij = 0; ij < packageinfo.activities.length; ij++)
        		            	{
        		            		for(int ik = 0; ik < valAdName.length; ik++)
        		            		{
        		            			if(packageinfo.activities[ij].name.contains(valAdClass[ik]))
        		            			{		
        		            				if(!valAdAll.contains(valAdName[ik]))
        		            					valAdAll = valAdAll + valAdName[ik] + ", ";
        		            			}
        		            		}
        		            	}
        		            	
        		            	// Both halves test for empty text; a non-empty result loses its
        		            	// trailing separator.
        		            	if(valAdAll.equals("") || valAdAll == "")
        	            			valAdAll = "";
        		            	else
        		            	{
        		            		if(valAdAll.endsWith(", "))
        	            				valAdAll = valAdAll.substring(0, valAdAll.length() - 2);
        		            	}
        		            	
        		            	// ad carries the result to the row test after the usage loop.
        		            	ad = valAdAll;	            		            
    	            	
    			            }
    		            }
    	    		} catch (Exception e) {	
    	    			e.printStackTrace();
    	    			// A failed package lookup drops the app.
    	    			ad = "";
    	    		}

    	    		// count and executeTime stay 0 unless a usage row for this package resolves;
    	    		// with several matching rows the last one resolved wins.
    	    		long count = 0;
    	    		long executeTime = 0;
			    	for(int jj = 0; jj < tmpAppList.size(); jj++)
			    	{
				    	if(packageName.equals(tmpAppList.get(jj).processName))
						{
				    		try {	
								final String processName = tmpAppList.get(jj).processName;
								ApplicationInfo applicationInfo = pkgMgr.getApplicationInfo(processName, PackageManager.GET_META_DATA);
								if(applicationInfo != null)
								{
									systemApp = false;
	    							// systemApp is set for packages accepted by
	    							// AppDeleteActivity.isUndeleteApp or by isIgnoreSysProcess.
	    							// Other system packages are skipped, except those containing
	    							// the one prefix the outer filter also keeps; a skipped row
	    							// leaves count and time from earlier rows.
	    							if(AppDeleteActivity.isUndeleteApp(processName)) {
	    								systemApp = true;
	    							} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
	    								// internal app: keep only ignored system processes and tv.peel.
	    								boolean skipApp = false;
    									if (isIgnoreSysProcess(processName)) {
    										skipApp = false;
    										systemApp = true;
    									} else {
    										skipApp = true;
    										systemApp = false;
    									}
    									if (processName.contains("tv.peel.")) {
	    									skipApp = false;
	    									systemApp = false;
	    								}
    									if (skipApp) {
    										continue;
    									}
	    							}
			    					// step3. fill data
									tmpAppList.get(jj).name = pkgMgr.getApplicationLabel(applicationInfo).toString();
									// The usage row gets the package's current label and icon,
									// though only count and time are carried into the new row.
									tmpAppList.get(jj).icon = pkgMgr.getApplicationIcon(processName);
									tmpAppList.get(jj).systemApp = systemApp;
									count = tmpAppList.get(jj).count;
									executeTime = tmpAppList.get(jj).executeTime;
								} else {
									continue;
								}	
							}
							catch (Exception e) {
								// A row whose package lookup throws adds its totals to
								// removedApps, so its usage still shows as part of one combined
								// entry.
								removedApps.count += tmpAppList.get(jj).count;
								removedApps.executeTime += tmpAppList.get(jj).executeTime;
								removedApps.systemApp = true;
								e.printStackTrace();
							}
				    	}
			    	}    				    
    				// Only apps with a non-empty result get a row; ad is then reset so the next
    				// app starts empty.
    				if(!ad.equals("")) {
    					tmpApp = new PermissionScanData(
    							packageName,
    							appIcon,
    							loadLabelName,
    							ad,
    							false,
    							lastModifyDate,
    							installDate,
    							totalLength,
    							true,
    							count,
    							executeTime,
    							systemApp
    							);
    					appList.add(
    								tmpApp
    							);
    				}
    				ad= "";
    			} // for(int ii = 0; ii < installedApps.size(); ii++)
    				
				if (removedApps.count > 0 ) {
					appList.add(removedApps);
				}
        		
        		// Closed here after the loop, as the usage rows were already read into tmpAppList.
        		appStatDB.close();
        		
    		} else if (loadType == LOAD_BY_INSTALL_DATE) {
    			// step1. StatDB delete old data (more than 100 days ago)
    			appStatDB = new AppStatDBAdapter(this);
        		try {
        			appStatDB.open();
        			appStatDB.deleteByDateTime(oldDate.getTime());
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		List<Date> dateRange = new ArrayList<Date>();	
        		List<PermissionScanData> tmpAppList = new ArrayList<PermissionScanData>();
        		PermissionScanData tmpApp = null;
        		PermissionScanData removedApps = new PermissionScanData();
        		removedApps.icon = getResources().getDrawable(R.drawable.removedapp);
        		removedApps.name = getResources().getString(R.string.removed_apps);
            	boolean systemApp = false;
    	    	
            	try {
            		appStatDB.getExeUsageDataList3(tmpAppList, searchStartDate.getTime(), searchEndDate.getTime(), dateRange);
    	    	} catch (Exception e) {
    	    		e.printStackTrace();
    	    	}
            	// Before Lollipop, requested permissions are scored for each app; from Lollipop
            	// on, recent usage stats are read instead.
            	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            		
            		getAdList();	// load ad SDK names and activity class patterns
            	
                	for (int ii = 0; ii < installedApps.size(); ii++) {
        				String packageName = installedApps.get(ii).applicationInfo.packageName;	  					  
            			final String loadLabelName = installedApps.get(ii).applicationInfo.loadLabel(pkgMgr).toString();							
        				// apps don't need to show on the screen.
        				if (packageName.equalsIgnoreCase("com.gartatec.goclean") ||
        					packageName.equalsIgnoreCase("com.nhn.android.search") ||
        					packageName.equalsIgnoreCase("net.daum.android.daum") ||
        					packageName.equalsIgnoreCase("com.google.android.apps.giant")
        					) {
        					continue;
        				}
        				
        				Drawable appIcon = installedApps.get(ii).applicationInfo.loadIcon(pkgMgr);
        	    		
        				long totalLength = 0;
      				
        	            systemApp = false;
        	            // system apps are not scanned, except tv.peel.
        	            if ((installedApps.get(ii).applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0
        	            		&& !packageName.contains("tv.peel.")) {
        	            	continue;
        	            }
        	            
        	            try {
        	    			installDate =
        	    					new java.util.Date(installedApps.get(ii).firstInstallTime);
        	    		} catch (Exception e) {
        	    			e.printStackTrace();
        	    			installDate =
        	    					new java.util.Date(2010,1,1);
        	    		}
        	    		
        	    		try {
        	    			lastModifyDate =
        	    					new java.util.Date(installedApps.get(ii).lastUpdateTime);
        	    		} catch (Exception e) {
        	    			e.printStackTrace();
        	    			lastModifyDate =
        	    					new java.util.Date(2010,1,1);
        	    		}
        	    		
        	    		try {
            				valAdAll = "";
        		            PackageInfo packageinfo = pkgMgr.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        		            if(packageinfo.requestedPermissions != null)
        		            {
        			            	// Each requested permission adds one digit: GET_TASKS 1, c2dm
        			            	// RECEIVE 2, REORDER_TASKS 3, SYSTEM_ALERT_WINDOW 4. Both
        			            	// sides are lowercased, so case does not matter.
        			            	for(int ij = 0; ij < packageinfo.requestedPermissions.length; ij++)
            		            	{
            		            		if(packageinfo.requestedPermissions[ij].toLowerCase().equals("android.permission.GET_TASKS".toLowerCase()))            		            		
            		            			valAdAll = valAdAll + "1";           		    
            		            		if(packageinfo.requestedPermissions[ij].toLowerCase().equals("com.google.android.c2dm.permission.RECEIVE".toLowerCase()))            		            		
            		            			valAdAll = valAdAll + "2";      				
            		            		if(packageinfo.requestedPermissions[ij].toLowerCase().equals("android.permission.REORDER_TASKS".toLowerCase()))            		            		
            		            			valAdAll = valAdAll + "3";            		      	    		            		
            		            		if(packageinfo.requestedPermissions[ij].toLowerCase().equals("android.permission.SYSTEM_ALERT_WINDOW".toLowerCase()))            		            		
            		            			valAdAll = valAdAll + "4";            		      	    		   	    				   	    			
        			            	}
        			            	// A package name containing the listed substring adds one more
        			            	// digit, 0.
        			            	if(packageName.contains("com.superapps.browser"))
        			            		valAdAll = valAdAll + "0";
        			             	// Kept only with three or more digits, and a three-digit set
        			             	// of 1,3,4 or 2,3,4 is cleared. GET_TASKS, RECEIVE and
        			             	// SYSTEM_ALERT_WINDOW give "124", which lacks 3, so it is kept
        			             	// as the label; all four give "1234" and are kept too.
        			             	if(valAdAll.length() > 2)
        		            	{
        		            		if(valAdAll.length() == 3)
        		            		{
        		            			if(valAdAll.contains("1") && valAdAll.contains("3") && valAdAll.contains("4"))
                			            	valAdAll = "";
            		            		if(valAdAll.contains("2") && valAdAll.contains("3") && valAdAll.contains("4"))
                			            	valAdAll = "";            		            			
        		            		}            		            		
            		            	}
        	            		else
        	            		{
        		            		valAdAll = "";      	            		
        	            		}	            
        			             	// ad is set only when requestedPermissions exists; otherwise
        			             	// it stays empty from the previous reset.
        			             	ad = valAdAll;
        	            	}
        	    		} catch (Exception e) {	
        	    			e.printStackTrace();
        	    			ad = "";
        	    		}

        	    		long count = 0;
        	    		long executeTime = 0;
    			    	for(int jj = 0; jj < tmpAppList.size(); jj++)
    			    	{
    				    	// Usage rows are matched the same way as in the scan branch, only to
    				    	// fill count and time for the row.
    				    	if(packageName.equals(tmpAppList.get(jj).processName))
    						{
    				    		try {	
    								final String processName = tmpAppList.get(jj).processName;
    								ApplicationInfo applicationInfo = pkgMgr.getApplicationInfo(processName, PackageManager.GET_META_DATA);
    								if(applicationInfo != null)
    								{
    									systemApp = false;
    	    							if(AppDeleteActivity.isUndeleteApp(processName)) {
    	    								systemApp = true;
    	    							} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
    	    								// internal app: keep only ignored system processes and tv.peel.
    	    								boolean skipApp = false;
        									if (isIgnoreSysProcess(processName)) {
        										skipApp = false;
        										systemApp = true;
        									} else {
        										skipApp = true;
        										systemApp = false;
        									}
        									if (processName.contains("tv.peel.")) {
    	    									skipApp = false;
    	    									systemApp = false;
    	    								}
        									if (skipApp) {
        										continue;
        									}
    	    							}
    									tmpAppList.get(jj).name = pkgMgr.getApplicationLabel(applicationInfo).toString();
    									tmpAppList.get(jj).icon = pkgMgr.getApplicationIcon(processName);
    									tmpAppList.get(jj).systemApp = systemApp;
    									count = tmpAppList.get(jj).count;
    									executeTime = tmpAppList.get(jj).executeTime;
    								} else {
    									continue;
    								}	
    							}
    							catch (Exception e) {
    								removedApps.count += tmpAppList.get(jj).count;
    								removedApps.executeTime += tmpAppList.get(jj).executeTime;
    								removedApps.systemApp = true;
    								e.printStackTrace();
    							}
    				    	}
    			    	}
        				
        				// Only apps with a kept digit string get a row, and ad is reset for the
        				// next app.
        				if(!ad.equals("")) {
                    		tmpApp = new PermissionScanData(
                    				packageName,
            						appIcon,
            						loadLabelName,
            						ad,
            						false,
            						lastModifyDate,
            						installDate,
            						totalLength,
            						true,
            						count,
            						executeTime,
            						systemApp
            						);
        					appList.add(
        								tmpApp
        							);
        				}
        				ad= "";
        			} // for(int ii = 0; ii < installedApps.size(); ii++)
            	}
            	
            	else{        		        		
            		
            		// From Lollipop on: launchable packages with usage stats in the last 20
            		// minutes get a row when their last timestamp is at or after the time saved
            		// for them in the App preferences.
            		PackageManager packageManager = getPackageManager();
            		Map<String, Long> totalForeground = new HashMap<String, Long>();
            		Map<String, Long> resumeTime = new HashMap<String, Long>();
            		Map<String, Long> pauseTime = new HashMap<String, Long>();
            		Map<String, Long> stampTime = new HashMap<String, Long>();

            		UsageStatsManager mUsageStatsManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);  
            		
	            	long mTime = System.currentTimeMillis();
	    			// 1000*60*20 = 1,200,000 ms, twenty minutes.
	    			long timeInterval = 1000*60*20;
	    			long beginTime = mTime - timeInterval;

            		// get aggregated stats
            		List<UsageStats> statsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,beginTime, mTime);            		
            		// A null stats list skips both the stats pass and the event pass, so no rows
            		// are made here.
            		if(statsList != null)
            		{
            			for (UsageStats usageStats : statsList) {
            			    
            				final PackageManager mPackageManager = getPackageManager();			
            		        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        					intent.addCategory(Intent.CATEGORY_LAUNCHER);				
        					// The launcher activity list is queried again for each stats entry; a
        					// package counts only if one of its activities handles MAIN with the
        					// LAUNCHER category.
        					List<ResolveInfo> launchables = mPackageManager.queryIntentActivities(intent, 0);
        					
        					// only packages with a launcher activity are recorded
        					boolean isLaunchablePkg = false;
        					for(ResolveInfo resolveInfo : launchables)
        					{
        				    	ActivityInfo activityInfo = resolveInfo.activityInfo;
        				    	String packageName = activityInfo.packageName;
        				    	if(packageName.equals(usageStats.getPackageName()))
        				    	{
        				    		isLaunchablePkg = true;
        				    		break;
        				    	}
        					}
        					if(isLaunchablePkg)
        					{
        				    	// A later stats entry for the same package overwrites the earlier
        				    	// one in both maps.
        				    	totalForeground.put(usageStats.getPackageName(), 
            			    			usageStats.getTotalTimeInForeground());
         
        				    	stampTime.put(usageStats.getPackageName(), 
            			    			usageStats.getLastTimeStamp());
        					}
            			}			
            			UsageEvents usageEvent = mUsageStatsManager.queryEvents(beginTime, mTime);
            			UsageEvents.Event event = new UsageEvents.Event();

            			// resumeTime and pauseTime keep, per package, the timestamp of the last
            			// foreground and background event read.
            			while(usageEvent.hasNextEvent())
            			{
            				usageEvent.getNextEvent(event);
            				
            				if(event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
            				{
            					resumeTime.put(event.getPackageName(), event.getTimeStamp());
            				}           		            				
            				else if(event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND)
            				{
            					pauseTime.put(event.getPackageName(), event.getTimeStamp());
            				}           				
            			}
            		}
            		
		    		try {
		    			getPackageManager().getInstalledPackages(0);
		    			// Each package with a recorded timestamp is filtered by the ignore list
		    			// below, platform name prefixes, this app, names containing launcher,
		    			// timestamps of 1 or less and failed lookups.
		    			for (String pkg : stampTime.keySet()) {
		    				
		    				ApplicationInfo app = null;
		    				try{
		    				app = packageManager.getApplicationInfo(pkg, 0);
		    				}catch (PackageManager.NameNotFoundException e)
		    				{
		    				}
		    				
		    				boolean isIgnoredPkg = false;
		    				
	            			// Substring patterns; a package whose name contains any of them is
	            			// left out.
	            			String[] ignoredPkgList = {	  "com.samsung.android.oneconnect",
	                  				"com.sec.android.gallery3d",			// Gallery
	                  				"com.android.gallery3d",
	                  				"com.google.android.apps.photos",
	                  				"com.sec.android.app.myfiles",		//File Manager				    				
	                  				"com.android.documentsui",
	                  				"com.lge.filemanager",
	                  				"com.samsung.android.app.memo",		//S memo
	                  				"com.samsung.android.messaging",		//Messaging
	                  				"com.google.android.apps.messaging",	//Messaging
	                  				"com.android.mms",
	                  				"com.sec.android.app.clockpackage",	//Clock APP
	                  				"com.google.android.deskclock",
	                  				"com.lge.clock",
	                  				"com.samsung.android.contacts",
	                  				"com.google.android.contacts",
	                  				"com.android.contacts",
	                  				"SmartPush",
	                  				"com.skt.ska",	        				
	                  				"com.facebook.orca",
	                  				"com.google.android.talk",
	                  				"com.google.android.apps.plus",
	                  				"com.samsung.android.spay",
	                  				"com.buzzpia.aqua.launcher",		//launcher Apps
	                  				"com.campmobile.launcher",
	                  				"com.gau.go.launcherex",
	                  				"com.gau.go.launcherex.key",
	                  				"com.google.android.launcher",
	                  				"com.ss.qlauncher",
	                  				"com.dlto.atom.launcher",
	                  				"com.kakao.home",
	                  				"com.boatmob.sidebarlauncher",
	                  				"com.jiubang.go.mini.launcher",
	                  				"com.ss.squarehome.phone",
	                  				"com.kakao.talk",
	              	};
		    				
		    				for (String item : ignoredPkgList) {
		    					if (app.packageName.contains(item)) {
		    						isIgnoredPkg = true;
		    						break;
		    					}    					
		    				}		    
            		
		    				// Finds the package in installedApps for its install and update times;
		    				// one not found keeps the times left by the previous package.
		    				for(int kk = 0; kk < installedApps.size(); kk++)
		    				{
		    					if(app.packageName.equals(installedApps.get(kk).applicationInfo.packageName))
		    					{
		    						try {
		    							installDate =
		    		    					new java.util.Date(installedApps.get(kk).firstInstallTime);
		    		    			}catch (Exception e) {
		    		    				e.printStackTrace();
		    		    				installDate =
		    	    					new java.util.Date(2010,1,1);
		    		    			}
		    		    		
		    		    		try {
		    		    			lastModifyDate =
		    		    					new java.util.Date(installedApps.get(kk).lastUpdateTime);
		    		    		} catch (Exception e) {
		    		    			e.printStackTrace();
		    		    			lastModifyDate =
		    				    					new java.util.Date(2010,1,1);
		    		    		}		    						    						
		    						break;
		    					}	    						
		    				}
		    				
	    					// yyMMddHHmmss turns a time into a 12-digit number whose numeric order
	    					// follows time order within one century, so the stamp and the saved
	    					// text can be compared as longs.
	    					SimpleDateFormat dateFormat= new SimpleDateFormat("yyMMddHHmmss");
	    					if(!isIgnoredPkg && !pkg.startsWith("com.android.s") && !pkg.startsWith("com.android.a") && !pkg.startsWith("com.gartatec.goclean") && !pkg.contains("launcher") && stampTime.get(pkg) > 1 && app != null)
	    					{
	        					Date d1 = new Date( );
	        					SimpleDateFormat nowFormat = new SimpleDateFormat("yyMMddHHmmss");
	        					Calendar nowCal = Calendar.getInstance();
	        					cal.setTime(d1);
	        					long nowTime = Long.valueOf(String.valueOf( nowFormat.format(nowCal.getTime())));
	        					
	            				Context appContext = getApplication();
	            				SharedPreferences prefs = appContext.getSharedPreferences("App", Context.MODE_PRIVATE);
	            				// A missing or empty value becomes "0", so a package with no saved
	            				// time passes the test below.
	            				String prevTime = prefs.getString(pkg, "");
	            				
	            				if(prevTime == null || prevTime.equals(null) || prevTime.equals("") || prevTime == "")
	            					prevTime = "0";

    							if(Long.valueOf(dateFormat.format(stampTime.get(pkg)))  >= Long.valueOf(prevTime))
    							{			    								
									Drawable icon = packageManager.getApplicationIcon(app.packageName);
   
									// The row takes the install and update times found above; the
									// fourth argument, which holds the label text in the scan
									// branch, is empty here.
									tmpApp = new PermissionScanData(
											app.packageName,
											icon,
											packageManager.getApplicationLabel(app).toString(),
											"",
											false,
											lastModifyDate,
											installDate,
											0,
											false,
											0,
											0,
											false
											);
										
									appList.add(
											tmpApp
											);
    							}	    									
	    					}
		    			}

	    		} catch (Exception e) {
	    			// A failure ends the pass; rows already added stay.
	    			e.printStackTrace();
	    		}
            		            		
            	}
		    	// removedApps only gains counts in the pre-Lollipop path of this branch.
		    	if (removedApps.count > 0 ) {
		    		appList.add(removedApps);
		    	}
		    		        		
        		appStatDB.close();
        		
    		} else if (loadType == LOAD_BY_SIZE) {
    			// step1. StatDB delete old data (more than 100 days ago)
    			appStatDB = new AppStatDBAdapter(this);
        		try {
        			appStatDB.open();
        			appStatDB.deleteByDateTime(oldDate.getTime());
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		List<Date> dateRange = new ArrayList<Date>();	
        		List<PermissionScanData> tmpAppList = new ArrayList<PermissionScanData>();
        		PermissionScanData tmpApp = null;
        		PermissionScanData removedApps = new PermissionScanData();
        		removedApps.icon = getResources().getDrawable(R.drawable.removedapp);
        		removedApps.name = getResources().getString(R.string.removed_apps);
            	boolean systemApp = false;
    	    	
            	try {
            		// getExeUsageDataList5 fills tmpAppList; only the pre-Lollipop path below
            		// reads it.
            		appStatDB.getExeUsageDataList5(tmpAppList, searchStartDate.getTime(), searchEndDate.getTime(), dateRange);
    	    	} catch (Exception e) {
    	    		e.printStackTrace();
    	    	}   	    	
            	
            	// From Lollipop on, each package's last foreground or background event in the past
            	// 24 hours gives how long ago it was used.
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){          
            		
            		PackageManager packageManager = getPackageManager();
            		Map<String, Long> time = new HashMap<String, Long>();

			    		try {
			    			
			    			UsageStatsManager mUsageStatsManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
			    			
		        			Date d1 = new Date( );
		    				// Each Calendar.getInstance call builds a new calendar set to now, so
		    				// endTime is simply the current time.
		    				Calendar.getInstance().setTime(d1);
		    				long endTime = Calendar.getInstance().getTimeInMillis();
		    				// 1000*3600*24 = 86,400,000 ms, one day, which still fits in an int.
		    				long beginTime = endTime - 1000*3600*24;
			    			
			    			UsageEvents usageEvent = mUsageStatsManager.queryEvents(beginTime, endTime);   
			    			UsageEvents.Event event = new UsageEvents.Event();	

			    			while(usageEvent.hasNextEvent())
			    			{
			    				if(usageEvent != null)
			    				{
			    					usageEvent.getNextEvent(event);
			    					if(event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND || event.getEventType() ==  UsageEvents.Event.MOVE_TO_BACKGROUND)									
			    					{
				    					// Each later matching event overwrites the entry, so the
				    					// map keeps the last one read for each package.
				    					time.put(event.getPackageName(), event.getTimeStamp());
			    					}
			    					else continue;
			    				}
			    			}
			    			
			    		} catch(Exception e)
			    		{
			    			e.printStackTrace();
			    		}

			    		try {
			    			getPackageManager().getInstalledPackages(0);
		            		
			    			for (String pkg : time.keySet()) {
			    				
			    				ApplicationInfo app = null;
			    				try{
			    				app = packageManager.getApplicationInfo(pkg, 0);
			    				}catch (PackageManager.NameNotFoundException e)
			    				{
			    				}	    		
	
		    					// Launchers, this app, two platform prefixes, timestamps of 1 or
		    					// less and packages that could not be resolved are left out.
		    					if(!pkg.contains("launcher") && !pkg.startsWith("com.gartatec.goclean")
		    							&& !pkg.startsWith("com.android.systemui") && !pkg.startsWith("com.android.hotwordenrollment.xgoogle")
		    							&& time.get(pkg) > 1 && app != null)
		    					{
		    						Date lastTime = null;
				    				Date nowTime = null;			    					
			    					// Formatting and parsing back at one-second precision drops
			    					// the milliseconds of both times, so the difference is whole
			    					// seconds.
			    					SimpleDateFormat secondsFormat = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
			    					nowTime = secondsFormat.parse(secondsFormat.format(System.currentTimeMillis()));
			    					lastTime = secondsFormat.parse(secondsFormat.format(time.get(pkg)));

			    					long start = lastTime.getTime();
			    					long end = nowTime.getTime();
			    					// A last event 90 seconds ago gives totalTime 90000 ms, count
			    					// 90 and calculateTime(90), which yields 1 with the minute
			    					// text.
			    					long totalTime = Math.abs(end - start);
			    					Log.e("calculateTime", String.valueOf(totalTime));
			    					String timeText = calculateTime(totalTime / 1000);
			    								
			    					Drawable icon = packageManager.getApplicationIcon(app.packageName);
			    					
			    					// The elapsed seconds go in the count slot, which
			    					// countComparator sorts ascending, so the most recently used
			    					// app is listed first; the time text takes the label slot.
			    					tmpApp = new PermissionScanData(
			    							app.packageName,
			    							icon,
			    							packageManager.getApplicationLabel(app).toString(),
			    							timeText,
			    							false,
			    							null,																												
			    							null,																												
			    							0,
			    							false,
			    							totalTime / 1000,																			
			    							0,																			 
			    							false																		
			    							);		    										

			    						appList.add(
			    								tmpApp
			    								);
		    					}
			    			}

			    		}catch (Exception a)
			    		{
			    			a.printStackTrace();
			    		}
			    		
	    		} else{
	    			// Before Lollipop each usage row becomes a row of its own, except launchers,
	    			// names containing .launcher and this app; system packages pass only when
	    			// isUndeleteApp or isIgnoreSysProcess accepts them.
	    			for (int ii = 0; ii < tmpAppList.size(); ii++) {
	    				final String processName = tmpAppList.get(ii).processName;
	    				if (isLauncherApp(processName) || processName.contains(".launcher")
	    						|| processName.equalsIgnoreCase("com.gartatec.goclean")) {
	    					continue;
	    				}
	    				try {
	    					ApplicationInfo applicationInfo = pkgMgr.getApplicationInfo(processName, PackageManager.GET_META_DATA);
	    					if (applicationInfo != null) {
	    						if (isUndeleteApp(processName)) {
	    							systemApp = true;
	    						} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
	    							Log.d(LOGTAG, "appLoadCommon %%% skipInternalApp:" + true);
	    							boolean skipApp = false;
	    							if (isIgnoreSysProcess(processName)) {
	    								skipApp = false;
	    								systemApp = true;
	    							} else {
	    								skipApp = true;
	    								systemApp = false;
	    							}
	    							if (skipApp) {
	    								Log.d(LOGTAG, "appLoadCommon %%% skip internal app processName:" + processName);
	    								continue;
	    							}
	    						} else {
	    							systemApp = false;
	    						}
	    						Log.d(LOGTAG, "appLoadCommon name:" + pkgMgr.getApplicationLabel(applicationInfo).toString()
	    								+ " process:" + processName + " uid:" + applicationInfo.uid);
	    						tmpAppList.get(ii).name = pkgMgr.getApplicationLabel(applicationInfo).toString();
	    						tmpAppList.get(ii).icon = pkgMgr.getApplicationIcon(processName);
	    						tmpAppList.get(ii).systemApp = systemApp;
	    						// getInstallTime falls back to the APK file time and can return
	    						// null.
	    						tmpAppList.get(ii).installDate = getInstallTime(pkgMgr, processName);
	    						appList.add(tmpAppList.get(ii));
	    					}
	    				} catch (Exception e) {
	    					// A row whose package lookup throws is folded into removedApps instead
	    					// of being listed.
	    					removedApps.count += tmpAppList.get(ii).count;
	    					removedApps.executeTime += tmpAppList.get(ii).executeTime;
	    					removedApps.systemApp = true;
	    					e.printStackTrace();
	    				}
	    			}
	    		}
		    			
		    	if (removedApps.count > 0 ) {
		    		appList.add(removedApps);
		    	}
		    		        		
        		appStatDB.close();
        		
    		} 
    	}
    	try {
    		// The handler is reached through runOnUiThread, so the list copy and view update run
    		// on the UI thread after every row above has been added.
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					appLoadConfirmHandler.sendEmptyMessage(0);
				}
    		});
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	/**
	 * Monitor helper: mWait blocks its caller for up to milisec milliseconds or until mNotify is
	 * called on the same instance. Both methods are synchronized because wait and notify need the
	 * monitor; interruption and other exceptions are logged, not thrown.
	 */
	private class AppLoadWaitNotify {
		public synchronized void mWait(long milisec) {
			try {
				wait(milisec);
			} catch (Exception e) {
				Log.d("AppLoadWaitNotify", "mWait error:"+e.getMessage());
			}
		}
		public synchronized void mNotify() {
			try {
				notify();
			} catch (Exception e) {
				Log.d("AppLoadWaitNotify", "mNotify error:"+e.getMessage());
			}
		}
	}

	/**
	 * Created with the activity on the UI thread, so its messages run there. Each message replaces
	 * appListForListView with a copy of appList, sorts it for loadType, sets the adapter's display
	 * type and count text, clears appLoadStarted and redraws. appLoad also calls it directly to
	 * show the just-cleared list.
	 */
	private Handler appLoadConfirmHandler = new Handler() {
		@Override
	  	public void handleMessage(Message msg) {
			appListForListView.clear();
		  	appListForListView.addAll(appList);
		  	
		  	Log.d(LOGTAG, "handleMessage msg:"+msg.toString());
		  	TextView appListCount = (TextView) findViewById(R.id.app_list_count);
		  	if(loadType == LOAD_BY_USAGE) {
		  		Collections.sort(appListForListView, countDateComparator);
		  		listViewAdapter.setType(PermissionScanArrayAdapter.TYPE_USAGE);
		  		// The row count is placed before the first newline of the description; with 7
		  		// rows, "first\nrest" becomes "first (7)\nrest".
		  		appListCount.setText(thisActivity.getResources().getString(R.string.ad_scan_description_text).replace("\n", " ("+appList.size()+")\n"));
		  	} else if(loadType == LOAD_BY_INSTALL_DATE) {
		  		Collections.sort(appListForListView, countDateComparator);
		  		listViewAdapter.setType(PermissionScanArrayAdapter.TYPE_INSTALL_DATE);
		  		appListCount.setText(getResources().getString(R.string.ad_scan_background_description_text).replace("\n", " ("+appList.size()+")\n"));
		  	} else {
		  		// Every other loadType, LOAD_BY_SIZE included, uses the ascending count order.
		  		Collections.sort(appListForListView, countComparator);
		  		listViewAdapter.setType(PermissionScanArrayAdapter.TYPE_SIZE);
		  		appListCount.setText(getResources().getString(R.string.ad_scan_time_description_text)+" ("+appList.size()+")");
		  	}
			// Cleared only once the worker has posted its result, so a new load can start after
			// this.
			appLoadStarted = false;
			listViewAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Install time from PackageInfo.firstInstallTime read by reflection; if that fails, the APK
	 * file's modified time; null when neither is available.
	 */
	public Date getInstallTime(PackageManager pm, String packageName) {
		return firstNonNull(installTimeFromPackageManager(pm, packageName),
				apkUpdateTime(pm, packageName));
	}
	/**
	 * Update time from lastUpdateTime, with the same APK file fallback and null result as
	 * getInstallTime.
	 */
	public Date getUpdateTime(PackageManager pm, String packageName) {
		return firstNonNull(updateTimeFromPackageManager(pm, packageName),
				apkUpdateTime(pm, packageName));
	}
	/**
	 * Ad labels for one package, as built by adNamesFromPackageManager; null when the package is
	 * not found.
	 */
	public String getADS(PackageManager pm, String packageName) {
		return adNamesFromPackageManager(pm, packageName);
	}
	/**
	 * Last-modified time of the package's APK at sourceDir, or null when the package is unknown or
	 * the file is absent.
	 */
	private Date apkUpdateTime(PackageManager pm, String packageName) {
		
		try {
			ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
			File file = new File(app.sourceDir);
			if (file.exists()) {
				return new Date(file.lastModified());
			}
			
		} catch (PackageManager.NameNotFoundException e) {
		}

		return null;
		
	}
	private Date installTimeFromPackageManager(PackageManager pm, String packageName) {
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			// Reading the field by reflection turns an absent field into NoSuchFieldException,
			// which returns null and lets the caller use the file time.
			long timestamp = PackageInfo.class.getField("firstInstallTime")
					.getLong(info);
			return new Date(timestamp);
		} catch (PackageManager.NameNotFoundException | IllegalAccessException | NoSuchFieldException
				| IllegalArgumentException | SecurityException e) {
			return null;
		}
	}
	private Date updateTimeFromPackageManager(PackageManager pm, String packageName) {
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			long timestamp = PackageInfo.class.getField("lastUpdateTime")
					.getLong(info);
			return new Date(timestamp);
		} catch (PackageManager.NameNotFoundException | IllegalAccessException | NoSuchFieldException
				| IllegalArgumentException | SecurityException e) {
			return null;
		}
	}
	/**
	 * Same matching as the scan branch, but every package with activities is scanned, with no
	 * activity count or vendor-prefix test. getAdList must have run first, since valAdName and
	 * valAdClass are read. Returns a copy of the text, or null when the package is not found.
	 */
	private String adNamesFromPackageManager(PackageManager pm, String packageName) {
		try {
			valAdAll = "";
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if(info.activities != null)
            {
            	for(int ij = 0; ij < info.activities.length; ij++)
            	{
            		for(int ik = 0; ik < valAdName.length; ik++)
            		{
            			if(info.activities[ij].name.contains(valAdClass[ik]))
            			{		
            				if(!valAdAll.contains(valAdName[ik]))
            					valAdAll = valAdAll + valAdName[ik] + ", ";
            			}
            		}
            	}
            	if(valAdAll.equals(""))
        			valAdAll = "";
            	else
            	{
            		if(valAdAll.endsWith(", "))
        				valAdAll = valAdAll.substring(0, valAdAll.length() - 2);
            	}
            }
			return new String(valAdAll);
		} catch (PackageManager.NameNotFoundException | IllegalArgumentException | SecurityException e) {
			return null;
		}
	}
	/**
	 * Returns the first non-null argument, or null when all are null or none is given.
	 */
	private Date firstNonNull(Date... dates) {
	    for (Date date : dates) {
	        if (date != null) return date;
	    }
	    return null;
	}
	
    /**
     * Rebuilds the static set of package names that isUndeleteApp reports; keys are matched
     * exactly, case included.
     */
    private void initUndeleteAppMap() {
		undeleteAppMap = new TreeMap<String, Long>();
		
		undeleteAppMap.put("com.iloen.melon",  Long.valueOf(0));
		undeleteAppMap.put("com.lge.QuickClip",  Long.valueOf(0));
		undeleteAppMap.put("com.lge.tdmb",  Long.valueOf(0));
		undeleteAppMap.put("com.lge.tservice",  Long.valueOf(0));
		undeleteAppMap.put("com.android.gallery3d",  Long.valueOf(0));		//LG 갤러리
		undeleteAppMap.put("com.android.calculator2",  Long.valueOf(0));		//LG 계산기
		undeleteAppMap.put("com.lge.sizechangable.weather",  Long.valueOf(0));
		undeleteAppMap.put("com.google.android.apps.uploader",  Long.valueOf(0));
		undeleteAppMap.put("Uxpp.UC",  Long.valueOf(0));						//UC
		undeleteAppMap.put("com.lge.sizechangable.news",  Long.valueOf(0));		//편리한 위젯 컨슈머
		undeleteAppMap.put("com.lge.memo",  Long.valueOf(0));		//LG 메모
		undeleteAppMap.put("com.lge.ums",  Long.valueOf(0));		//UMS
		undeleteAppMap.put("com.lge.music",  Long.valueOf(0));		//LG 뮤직
		undeleteAppMap.put("com.lge.sizechangable.musicwidget.widget",  Long.valueOf(0));		//퀵 뮤직 플레이어
		undeleteAppMap.put("com.lge.videoplayer",  Long.valueOf(0));		//LG 비디오
		undeleteAppMap.put("com.lge.streamingplayer",  Long.valueOf(0));	//LG 스트리밍플레이어
		undeleteAppMap.put("com.btb.minihompy",  Long.valueOf(0));		//SK 미니홈피
		undeleteAppMap.put("com.lge.clock",  Long.valueOf(0));		//LG 시계
		undeleteAppMap.put("com.lge.appbox.client",  Long.valueOf(0));	//LG 앱스토어
		undeleteAppMap.put("com.google.android.voicesearch",  Long.valueOf(0));
		undeleteAppMap.put("com.lge.voicerecorder",  Long.valueOf(0));
		undeleteAppMap.put("com.lge.email",  Long.valueOf(0));
		undeleteAppMap.put("com.lge.lmk",  Long.valueOf(0));
		undeleteAppMap.put("cmom.lge.camera",  Long.valueOf(0));													//LG Camera app
		undeleteAppMap.put("com.android.calendar",  Long.valueOf(0));														//Calendar app
		undeleteAppMap.put("com.google.android.videos",  Long.valueOf(0));														//Google Video
		undeleteAppMap.put("com.sec.chaton",  Long.valueOf(0));														//Chaton app
		undeleteAppMap.put("com.tgrape.android.radar",  Long.valueOf(0));
		
		undeleteAppMap.put("com.sec.android.app.samsungapps",  Long.valueOf(0));														//SAMSUNG Apps
		undeleteAppMap.put("com.sec.android.widgetapp.diotek.smemo",  Long.valueOf(0));
		undeleteAppMap.put("com.sec.android.provider.smemo",  Long.valueOf(0));														//S_MEMO
		undeleteAppMap.put("com.vlingo.midas",  Long.valueOf(0));														//Vlingo Core
		undeleteAppMap.put("com.sec.android.app.dmb",  Long.valueOf(0));														//DMB APP
		undeleteAppMap.put("com.sec.android.TService",  Long.valueOf(0));														//TService
		undeleteAppMap.put("com.sec.android.app.popupcalculator",  Long.valueOf(0));														//Calculator
		undeleteAppMap.put("co.kr.kweather",  Long.valueOf(0));														//WeatherWidget
		undeleteAppMap.put("com.sec.android.app.myfiles",  Long.valueOf(0));														//File Manger
		undeleteAppMap.put("com.google.android.apps.docs",  Long.valueOf(0));														//웹하드

		undeleteAppMap.put("com.sec.android.app.music",  Long.valueOf(0));														//안드로이드 뮤직
		undeleteAppMap.put("com.android.providers.media",  Long.valueOf(0));														//media storage
		undeleteAppMap.put("com.samsung.everglades.video",  Long.valueOf(0));
		undeleteAppMap.put("com.sec.android.app.videoplayer",  Long.valueOf(0));														//Video Player
		undeleteAppMap.put("com.skt.skaf.OA00026910",  Long.valueOf(0));														//T store

		undeleteAppMap.put("com.google.android.street",  Long.valueOf(0));
		undeleteAppMap.put("com.sec.android.app.clockpackage",  Long.valueOf(0));														//Clock
		undeleteAppMap.put("com.sec.android.app.voicerecorder",  Long.valueOf(0));														//Voice Recoder
		undeleteAppMap.put("com.skt.skaf.l001mtm091",  Long.valueOf(0));														//App 스토어
		undeleteAppMap.put("com.nate.android.portalmini",  Long.valueOf(0));

		undeleteAppMap.put("com.android.providers.downloads.ui",  Long.valueOf(0));														//Downloads
		undeleteAppMap.put("com.android.providers.downloads",  Long.valueOf(0));														//Download Manager
		undeleteAppMap.put("com.sktelecom.minit",  Long.valueOf(0));														//Minit App
		undeleteAppMap.put("com.google.android.googlequicksearchbox",  Long.valueOf(0));														//Google App
		undeleteAppMap.put("android.googleSearch.googleSearchWidget",  Long.valueOf(0));														//GoogleWidget
		
		undeleteAppMap.put("com.google.android.talk",  Long.valueOf(0));														//Hangouts
		undeleteAppMap.put("com.skt.skaf.A000Z00040",  Long.valueOf(0));														//T MAP
		undeleteAppMap.put("com.google.android.sysncadapters.contacts",  Long.valueOf(0));	
		undeleteAppMap.put("com.android.phone",  Long.valueOf(0));														//Phone
		undeleteAppMap.put("com.samsung.android.messaging",  Long.valueOf(0));														//SAMSUNG MESSAGE

		undeleteAppMap.put("com.google.android.apps.messaging",  Long.valueOf(0));														//Messages
		undeleteAppMap.put("com.android.mms",  Long.valueOf(0));														//Message
		undeleteAppMap.put("com.lge.ltecall",  Long.valueOf(0));														//LTE CALLER
		undeleteAppMap.put("com.google.android.dialer",  Long.valueOf(0));														//Phone
		undeleteAppMap.put("com.samsung.android.incallui",  Long.valueOf(0));														//SAMSUNG Phone
    }
	
	/**
	 * True only for an exact key match; the map is null until initUndeleteAppMap runs, so calls
	 * before onCreate throw.
	 */
	public static boolean isUndeleteApp(String packageName) {
		
		return (undeleteAppMap.containsKey(packageName));
	}
	
	/**
	 * Rebuilds the static set of launcher package names that isLauncherApp reports.
	 */
	private void initLauncherAppMap() {
		launcherAppMap = new TreeMap<String, Long>();
		
		launcherAppMap.put("com.buzzpia.aqua.launcher",  Long.valueOf(0));		//버즈
		launcherAppMap.put("com.campmobile.launcher",  Long.valueOf(0));		//시크릿모드
		launcherAppMap.put("com.gau.go.launcherex",  Long.valueOf(0));		//고런처
		launcherAppMap.put("com.gau.go.launcherex.key",  Long.valueOf(0));		//고런처
		launcherAppMap.put("com.google.android.launcher",  Long.valueOf(0));		//런처2
		launcherAppMap.put("com.ss.qlauncher",  Long.valueOf(0));		//런처3 - qlauncher
		launcherAppMap.put("com.dlto.atom.launcher",  Long.valueOf(0));		//런처4 - ATOM Launcher
		launcherAppMap.put("com.kakao.home",  Long.valueOf(0));		//런처5 - 카카오홈
		launcherAppMap.put("com.boatmob.sidebarlauncher",  Long.valueOf(0));		//런처6 - 스마트사이드바
		launcherAppMap.put("com.jiubang.go.mini.launcher",  Long.valueOf(0));		//런처7 - GO Launcher Mini
		launcherAppMap.put("com.ss.squarehome.phone",  Long.valueOf(0));		//런처8 - SquareHome
	}
	
	/**
	 * Exact, case-sensitive key match; the map is null until initLauncherAppMap runs.
	 */
	public static boolean isLauncherApp( String packageName) {

		return (launcherAppMap.containsKey(packageName));
	}
	
	// check app to ignore call run
	public static boolean isIgnoreSysProcess( String packageName ) {
		// Case-insensitive match against a fixed list of package names; system packages on it are
		// kept by the scans and marked as system instead of skipped.
		if ( packageName.equalsIgnoreCase("com.google.android.gms") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.android.vending") ) {
				return true;		
		}
		else if ( packageName.equalsIgnoreCase("com.sec.android.app.sbrowser") ) {
				return true;
		}
		else if ( packageName.equalsIgnoreCase("com.android.settings") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.google.android.gm") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.google.android.setupwizard") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.android.providers.downloads.ui") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.google.android.youtube") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.skt.skaf.l001mtm091") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.android.chrome") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.android.browser") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.android.contacts") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.google.android.apps.maps") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.sec.android.gallery3d") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.sec.android.app.camera") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.samsung.everglades.video") ) {
			return true;
		}
		else if ( packageName.equalsIgnoreCase("com.android.server.telecom") ) {
			return true;
		}
		return false;
	}
    
	/**
	 * Sums executeTime of usage rows in the window with a positive count, leaving out launchers,
	 * unresolvable packages and system packages not accepted by isIgnoreSysProcess. Returns 0 when
	 * the query throws; needs pkgMgr set, which appLoadCommon does.
	 */
	private long getExecuteTime( Date startDate, Date endDate, List<Date> dateRange ) {
    	// step1. DB loading
    	AppStatDBAdapter appDB = new AppStatDBAdapter(this);
    	try {
    		appDB.open();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	List<PermissionScanData> dbList = new ArrayList<PermissionScanData>();
    	try {
    		appDB.getExeUsageDataList3(dbList, startDate.getTime(), endDate.getTime(), dateRange);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return 0;
    	}
    	// get sum of execute time
    	long sum = 0;
    	for (int ii = 0; ii < dbList.size(); ii++) {
    		if ( dbList.get(ii).count > 0 && !isLauncherApp( dbList.get(ii).processName ) ) {
                try {
                	ApplicationInfo pkgInfo = pkgMgr.getApplicationInfo(dbList.get(ii).processName, PackageManager.GET_META_DATA);
					// Packages in the undelete set are counted even when flagged as system.
					if (pkgInfo != null && !isUndeleteApp(dbList.get(ii).processName)) {
						// internal apps are skipped unless listed in isIgnoreSysProcess()
	    				if ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
	    						&& !isIgnoreSysProcess(dbList.get(ii).processName)) {
	    					continue;
	    				}
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
    			Log.d("AdScanActivity",
    					"getExecuteTime() processName:"+dbList.get(ii).processName+" executeTime:"+dbList.get(ii).executeTime+" date:"+dbList.get(ii).date.toString());
    			sum += dbList.get(ii).executeTime;
			}
		}
    	return sum;
	}

	/**
	 * Asks the package manager, through the hidden getPackageSizeInfo called by reflection, for
	 * code, cache and data sizes. The observer callback sums them, stores the total in the
	 * matching appList row and posts to the handler so the list is copied and sorted again. Each
	 * answered or failed request lowers loadedAppSize by one.
	 */
	private void getAppSize(String packageName) {
		final Semaphore codeSizeSemaphore = new Semaphore(1, true);
		try {
			pkgMgr.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
					.invoke(pkgMgr, packageName, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
					// 10 MB of code, 2 MB of cache and 5 MB of data give a total of 17 MB.
					long totalSize = pStats.codeSize + pStats.cacheSize + pStats.dataSize;
					codeSizeSemaphore.release();
					int size = appList.size();
					for (int ii = 0; ii < size; ii++) {
						// the list may have been cleared while sizes were loading
						if (ii > appList.size() - 1) {
							loadedAppSize = 0;
							break;
						}
						// Matching is by package name, ignoring case; only the first matching row
						// is updated.
						if (appList.get(ii).processName.equalsIgnoreCase(pStats.packageName)) {
							appList.get(ii).size = totalSize;
							appLoadConfirmHandler.sendEmptyMessage(0);
							loadedAppSize--;
							break;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace(System.err);
			loadedAppSize--;
		}
	}

	@Override
    public boolean onTouchEvent (MotionEvent ev)  {
		// Same four-finger toast as the list; returning true consumes every touch that reaches the
		// activity.
		final int pointerCount = ev.getPointerCount();
        if (pointerCount >= 4 ) {
            if (igToast == null) {
                igToast = Toast.makeText(AdScanActivity.this, "bluefern", Toast.LENGTH_SHORT);
            }
            igToast.show();
        }
		return true;
	}
    @Override
    public void onBackPressed() {
    	// When hosted inside a parent activity, back is handed to the parent; otherwise the
    	// default behaviour applies.
    	if (getParent() != null) {
    		getParent().onBackPressed();
    	} else {
    		super.onBackPressed();
    	}
	}
    void getAdList()
    {
    	// Rebuilds both parallel arrays on each call; the label at index i belongs to the pattern
    	// at the same index of valAdClass, so entries are added at the same position in both.
    	valAdName = new String[]{"Adlib",			//Adlib
    			"T-AD",								//T-AD
    			"Adfit",							//Adfit
    			"Admob",							//Google Admob
    			"InMobi",							//InMobi
    			"Shallwead",						//Shallwead
    			"Millennialmedia",					//Millennialmedia
    			"Axonix",							//Axonix
    			"Uplusad",							//Uplusad
    			"Amazon",							//Amazon
    			"Mediba AD",						//Mediba AD
    			"Mopub",							//Mopub
    			"Tnk",								//Tnk
    			"Facebook Audience",				//Facebook Audience
    			"Applovin",							//Applovin
    			"Airpush",							//Airpush
    			"AdFonic",							//Adfonic
    			"AdKnowledge",						//AdKnowledge
    			"MdotM",							//MdotM
    			"Burstly",							//Burstly
    			"Cauly",							//Cauly
    			"JumpTap",							//JumpTap
    			"Greystripe",						//Greystripe
    			"MobFox",							//MobFox
    			"AppNexus",							//AppNexus
    			"VAST",								//Nexage VAST
    			"MobClix",							//MobClix
    			"KomliMobile",						//KomliMobile
    			"AdColony",							//AdColony
    			"Smaato",							//Smaato
    			"StartApp",							//StartApp
    			"Youmi",							//Youmi
    			"AppFlood",							//AppFlood
    			"MobileCore",						//MobileCore
    			"Adbuddiz",							//Adbuddiz
    			"Admarvel",							//Admarvel
    			"AdSense",							//AdSense
    			"Chartboost",						//Chartboost
    			"Adchina",							//Adchina
    			"Airad",							//Airad
    			"AppMedia",							//AppMedia
    			"Baidu",							//Baidu
    			"Domob",							//Domob
    			"LmMob",							//LmMob
    			"Lsense",							//Lsense
    			"MobiSage",							//MobiSage
    			"tencent Gdt",						//tencent Gdt
    			"Umeng",							//Umeng
    			"Vpon",								//Vpon
    			"Wooboo",							//Wooboo
    			"Momark",							//Momark
    			"WQ",								//WQ
    			"YunYun",							//YunYun
    			"Aduu",								//Aduu
    			"Zhidian",							//Zhidian
    			"Madvertise",						//Madvertise
    			"Vdopia",							//Vdopia
    			"Unity Ads"                         //Unity Ads
    	};
    	// Patterns are substrings found anywhere in a fully qualified activity name, so a shorter
    	// pattern matches more names.
    	valAdClass = new String[]{"mocoplex.adlib.",			//Adlib
    			"skplanet.tad.",				//T-AD
    			"kakao.adfit.publisher.impl.",	//Adfit
    			"google.android.gms.ads.AdActivity",				//Google Admob
    			"inmobi.rendering.InMobiAd",//InMobi
    			"shallwead.sdk.",				//Shallwead
    			"millennialmedia.internal.",	//Millennialmedia
    			"axonix.android.sdk.",			//Axonix
    			"uplusad.dmpcontrol.",			//Uplusad
    			"amazon.device.ads.",			//Amazon
    			"mediba.ad.sdk.android.openx.",	//Mediba AD
    			"mopub.mobileads.MoPub",			//Mopub
    			"tnkfactory.ad.",				//Tnk
    			"facebook.ads.",				//Facebook Audience
    			"applovin.adview.",				//Applovin
    			"airpush.android.",				//Airpush
    			"adfonic.android.Ad",			//Adfonic
    			"adknowledge.superrewards.ui.activities.", //AdKnowledge
    			 "mdotm.android.ads.", 			//MdotM
    			"burstly.lib.component.networkcomponent.burstly.",	//Burstly
    			 "fsn.cauly.blackdragoncore.",	//Cauly
    			 "burstly.lib.component.networkcomponent.jumptap.",	//JumpTap
    			 "greystripe.sdk.",				//Greystripe
    			 "adsdk.sdk.banner.",				//MobFox
    			 "appnexus.opensdk.",			//AppNexus
    			 "nexage.sourcekit.vast.activity.", 			//Nexage VAST
    			 "mobclix.android.sdk.",		//MobClix
    			 "komlimobile.sdk.",			//KomliMobile
    			 "jirbo.adcolony.",				//AdColony
    			 "smaato.soma.interstitial.",				//Smaato
    			 "com.startapp.",				//StartApp
    			 "youmi.android.",				//Youmi
    			 "appflood.AFPanelActivity",			//AppFlood
    			 "mobile.core.MainActivity",	//MobileCore
    			 "purplebrain.adbuddiz.sdk.", //	Adbuddiz
    			 "admarvel.android.ads.",			//Admarvel
    			 "google.adsensequickstart.", //	AdSense
    			 "ChartboostExampleActivity", //	Chartboost
    			 "adchina.android.ads.",			//Adchina
    			 "mt.airad.MultiAD",			//Airad
    			 "appmedia.ad.",				//AppMedia
    			 "baidu.mobads.",				//Baidu
    			 "domob.android.ads.",				// Domob
    			 "immob.sdk.util.",		// LmMob
    			 "l.adlib_android.",			//Lsense
    			 "mobisage.android.",			//MobiSage
    			 "qq.e.ads.",		// tencent Gdt
    			 "umengAd.android.",				//Umeng
    			 "vpon.adon.android.",			//Vpon
    			 "wooboo.adlib_android.",				// Wooboo
    			 "donson.momark.activity.",		// Momark
    			 "wqmobile.sdk.",					// WQ
    			 "suizong.mobile.ads",			//YunYun
    			 "aduu.android.",				//Aduu
    			 "adzhidian.ui.",		// Zhidian
    			 "de.madvertise.android.sdk.",			//Madvertise
    			 "vdopia.ads.lw.",		// Vdopia
    			 "unity3d.ads."                 //Unity Ads
    	};
    	// Logs both lengths, so a mismatch between the two arrays shows in the log.
    	Log.d("AdScanActivity", "AD List : "+String.valueOf(valAdName.length) + " EA. / AD Class : " + String.valueOf(valAdClass.length) + " EA.");
    }
    /**
     * The two groups act as one choice, so picking a button clears the other group. Checking a
     * button in monthGroup fires its listener, which sets loadType and loads. The size button sets
     * loadType and the layout and loads here.
     */
    public void oneRadioButtonClicked(View v) {        	
    	final RadioButton r2 = (RadioButton)findViewById(R.id.countRadioButton);
	    final RadioButton r3 = (RadioButton)findViewById(R.id.installDateRadioButton);
	    final RadioButton r4 = (RadioButton)findViewById(R.id.sizeRadioButton);
	    LinearLayout appListLayout = (LinearLayout)findViewById(R.id.app_list_layout);
	    LinearLayout appDateLayout = (LinearLayout)findViewById(R.id.app_date_layout);
	    LinearLayout appPeriodLayout = (LinearLayout)findViewById(R.id.periodLayout);
		appPeriodLayout.setVisibility(View.GONE);
		TextView appListCount = (TextView)findViewById(R.id.app_list_count);
		appListCount.setVisibility(View.VISIBLE);
		TextView appDateTitle = (TextView)findViewById(R.id.app_date_title);
		appDateTitle.setVisibility(View.GONE);
		TextView appDeleteAdDescription = (TextView)findViewById(R.id.app_delete_ad_view);
		appDeleteAdDescription.setVisibility(View.GONE);
		
		// All three texts go white here; only the size case recolours below, as the other two are
		// recoloured by monthGroup's listener when check fires it.
		r2.setTextColor(Color.parseColor("#ffffff"));
		r3.setTextColor(Color.parseColor("#ffffff"));
		r4.setTextColor(Color.parseColor("#ffffff"));
	    // Is the button now checked?
	    boolean checked = ((RadioButton) v).isChecked();
	    
	    // Check which radio button was clicked
	    switch(v.getId()) {
	        
	        case R.id.installDateRadioButton:
				// The other group is cleared first so only one button shows as chosen; check on
				// monthGroup then fires its listener, which sets loadType and loads.
				monthGroup2.clearCheck();
				monthGroup.check(v.getId());
	            break;
	        case R.id.countRadioButton:
	        	monthGroup2.clearCheck();
				monthGroup.check(v.getId());
	            break;
	        case R.id.sizeRadioButton:
	        	// clearCheck fires monthGroup's listener, which paints all buttons white, so r4 is
	        	// coloured after it.
	        	monthGroup.clearCheck();
				monthGroup2.check(v.getId());
				loadType = LOAD_BY_SIZE;
				r4.setTextColor(Color.parseColor("#9ff726"));
				appPeriodLayout.setVisibility(View.GONE);
				appListLayout.setVisibility(View.VISIBLE);
				appDateLayout.setVisibility(View.GONE);
				appLoad();
				break;
	    }
	}
    /**
     * Turns seconds into one unit of text by dividing step by step and reusing time: below 60
     * seconds stays seconds, then minutes below 60, then hours below 24. For 5000 s, 5000/60 = 83
     * minutes and 83/60 = 1, giving 1 with the hour text. From one day to under 30 days no branch
     * sets text and the initial value is returned; from 30 days to under 12 such months the result
     * is null.
     */
    public String calculateTime(Long time) {
        String result = "";
        if (time < TIME_MAXIMUM.SEC) {
            result = time + getResources().getString(R.string.ad_scan_time_sec_text);
        } else if ((time = time / TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN) {
        	System.out.println(time);
            result = time + getResources().getString(R.string.ad_scan_time_min_text);
        } else if ((time = time / TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR) {
            result = time + getResources().getString(R.string.ad_scan_time_hour_text);
        } else if ((time = time / TIME_MAXIMUM.HOUR) < TIME_MAXIMUM.DAY) {
        } else if ((time = time / TIME_MAXIMUM.DAY) < TIME_MAXIMUM.MONTH) {
        	result = null;
        }
        // Logs time after the last division made, not the seconds passed in.
        Log.e("calculateTime", String.valueOf(time));
        return result;
    }
}
