/*
 * Lists apps found by a background scan, in one of two modes picked by radio buttons. In
 * LOAD_BY_USAGE the scan keeps non-system apps that request GET_TASKS and at least two of eight
 * permissions, and adds usage counts from AppStatDBAdapter. In LOAD_BY_SIZE it keeps user apps
 * with no launch intent, with either stored usage rows or, on Lollipop and later, the time since
 * their last foreground or background event. The flow is: a radio change calls appLoad(), which
 * clears appList, shows a progress dialog and runs appLoadCommon() on a worker thread. When the
 * worker has filled appList, it posts to appLoadConfirmHandler on the UI thread, which copies,
 * sorts and shows the result. Shared state is loadType, the appLoadStarted re-entry flag, and the
 * static permission tables and accumulators the scan fills.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Both the worker thread and the UI thread read this activity's fields, so ordering between
 * appLoad(), appLoadCommon() and the handler matters more than locking.
 */
public class HiddenAppScanActivity extends Activity {
	private final String LOGTAG = "HiddenAppScanActivity";
	
	/**
	 * Kept so anonymous listeners and runnables can reach the activity, where a bare this would be
	 * the inner object.
	 */
	private Context thisActivity = this;
	private ProgressDialog progressDialog;	
	/**
	 * Filled only by appLoadCommon() on the worker thread and read by the handler after the worker
	 * posts; the adapter never sees this list directly.
	 */
	private List<PermissionScanData> appList = new ArrayList<PermissionScanData>();
	
	/**
	 * Parallel arrays: index k pairs a display name with a permission string. getAdList() fills
	 * them, and appLoadCommon calls it only in the LOAD_BY_USAGE branch, so
	 * adNamesFromPackageManager needs getAdList() to have run first or valAdName.length throws.
	 */
	static String[] valAdName, valAdClass;
	/**
	 * Per-package accumulator of comma-separated names, reset before each package is scanned;
	 * being static, it is shared by every caller.
	 */
	static String valAdAll = "";
	/**
	 * Result text for the package being scanned; appLoadCommon resets it to empty after each
	 * package, so a package that skips the permission check keeps an empty value.
	 */
	String ad = "";
	/**
	 * Set while scanning one package's permissions when it requests GET_TASKS; cleared again after
	 * that package.
	 */
	Boolean bPer = false;
	/**
	 * Number of distinct table names added to valAdAll for the current package; LOAD_BY_USAGE
	 * keeps a package only when this reaches two.
	 */
	int iPerCount = 0;
	
	/**
	 * The adapter's backing list; only the handler changes it, on the UI thread, by replacing its
	 * whole contents with appList.
	 */
	private List<PermissionScanData> appListForListView = new ArrayList<PermissionScanData>();
	private HiddenAppScanArrayAdapter listViewAdapter;
	private int loadedAppSize = 0;
	/**
	 * Starts as LOAD_BY_USE_DATE, but onCreate sets it to LOAD_BY_SIZE before the first load runs.
	 */
	private int loadType = LOAD_BY_USE_DATE;
	
	
	RadioGroup monthGroup, monthGroup2;
	
	
	private final int QUICK_ACTION_OPTION_TODAY = 0;
	private final int QUICK_ACTION_OPTION_MONTH= 1;
	private final int QUICK_ACTION_OPTION_1= 2;
	private final int QUICK_ACTION_OPTION_2= 3;
	private final int QUICK_ACTION_OPTION_CHANGE_CYCLE = 4;
	
	/**
	 * usageType only chooses button images and the text layout in updateSearchDateTextView.
	 */
	private final int USAGE_TYPE_DAY = 0;
	private final int USAGE_TYPE_PERIOD = 1;
	private int usageType = USAGE_TYPE_DAY;
	private int usageOption = QUICK_ACTION_OPTION_MONTH;
	
	/**
	 * searchStartDate and searchEndDate bound the AppStatDBAdapter queries in appLoadCommon;
	 * onCreate sets them to today's midnight and to the creation moment.
	 */
	private Date searchStartDate = null;
	private Date searchEndDate = null;
	private Date searchCurrentDate = null;
	/**
	 * Two start/end slots each, allocated as fresh Dates in onCreate.
	 */
	private Date[] searchStartOption = new Date[2];
	private Date[] searchEndOption = new Date[2];
	
	
	/**
	 * Created lazily on the worker thread the first time appLoadCommon runs.
	 */
	private AppLoadWaitNotify appLoadWaitNotify = null;
	/**
	 * Re-entry guard: true from appLoad() until the handler next runs, so a second request while a
	 * scan is active returns at once.
	 */
	private boolean appLoadStarted = false;

	/**
	 * Cached so repeated multi-finger touches reuse one toast.
	 */
	private Toast igToast = null;
	
	/**
	 * Both are assigned on the worker thread in appLoadCommon; getExecuteTime looks packages up
	 * through pkgMgr, so before the first scan every lookup there fails.
	 */
	private PackageManager pkgMgr = null;
	private List<PackageInfo> installedApps = null;
	
	private GraphWidget m_graphWidget = null;
	/**
	 * Three-slot arrays that onCreate sets to zero.
	 */
	private int m_monthsUsageMonth[] = new int[3];
	private long m_monthsUsage[] = new long[3];
	
	/**
	 * appLoadCommon does work only for LOAD_BY_USAGE and LOAD_BY_SIZE; the other two values give
	 * an empty list, though the handler still runs.
	 */
	public static final int LOAD_BY_USE_DATE      = 0;
	public static final int LOAD_BY_USAGE         = 1;
	public static final int LOAD_BY_INSTALL_DATE  = 2; 
	public static final int LOAD_BY_SIZE          = 3;

	/**
	 * Newest date first; equal millisecond values fall back to name order. Example: dates 10:00
	 * and 09:00 give object2.date.compareTo(object1.date) < 0, so the 10:00 entry sorts first.
	 */
	private static final Comparator<PermissionScanData> useDateComparator = new Comparator<PermissionScanData>() {
		public int compare(PermissionScanData object1, PermissionScanData object2){
			if (object1.date.getTime() == object2.date.getTime()) {
				return object1.name.compareTo(object2.name);
			}
			return object2.date.compareTo(object1.date);
		}
	};
	
	/**
	 * Higher count first by subtracting the counts and casting to int; equal counts sort by name.
	 * Example: counts 5 and 2 give 2 - 5 = -3, so the entry with 5 goes first. The handler uses
	 * this for every mode except LOAD_BY_USAGE.
	 */
	private static final Comparator<PermissionScanData> countComparator = new Comparator<PermissionScanData>() {
		public int compare(PermissionScanData object1, PermissionScanData object2){
			if (object1.count == object2.count) {
				return object1.name.compareTo(object2.name);
			}
			return (int)(object2.count - object1.count);
		}
	};
	
	/**
	 * If either date is null the order is by name. The == test compares references, so only the
	 * same Date object falls to name order; distinct equal dates give 0 from compareTo.
	 */
	private static final Comparator<PermissionScanData> dateComparator = new Comparator<PermissionScanData>() {
		public int compare(PermissionScanData object1, PermissionScanData object2){
			if ((object1.date == null) || (object2.date == null)) {
				return object1.name.compareTo(object2.name);				
			}
			if (object1.date == object2.date ) {
				return object1.name.compareTo(object2.name);				
			}
			return object2.date.compareTo(object1.date);
		}
	};
	
	/**
	 * Larger size first through Long.compareTo, with name order on ties; the handler uses it in
	 * LOAD_BY_USAGE.
	 */
	private static final Comparator<PermissionScanData> longSizeComparator = new Comparator<PermissionScanData>() {
		public int compare(PermissionScanData object1, PermissionScanData object2){
			if (object1.size == object2.size) {
				return object1.name.compareTo(object2.name);
			}
			return Long.valueOf(object2.size).compareTo(
					Long.valueOf(object1.size));
		}
	};
	
	/**
	 * Same pattern as dateComparator but on installDate: null dates or the same Date object give
	 * name order, otherwise newest first.
	 */
	private static final Comparator<PermissionScanData> installDateComparator = new Comparator<PermissionScanData>() {
		public int compare(PermissionScanData object1, PermissionScanData object2){
			if ((object1.installDate == null) || (object2.installDate == null)) {
				return object1.name.compareTo(object2.name);				
			}
			if (object1.installDate == object2.installDate ) {
				return object1.name.compareTo(object2.name);				
			}
			return object2.installDate.compareTo(object1.installDate);
		}
	};		
	
	/**
	 * Larger size first by subtraction cast to int, with name order on ties.
	 */
	private static final Comparator<PermissionScanData> sizeComparator = new Comparator<PermissionScanData>() {
		public int compare(PermissionScanData object1, PermissionScanData object2){
			if (object1.size == object2.size) {
				return object1.name.compareTo(object2.name);
			}
			return (int)(object2.size - object1.size);
		}
	};
	
	/**
	 * Created as a field while the activity is built, so it is bound to the main looper and
	 * handleMessage runs on the UI thread. appLoad() also calls handleMessage directly, which is
	 * the same thread.
	 */
	private Handler appLoadConfirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The view list is replaced wholesale; sorting then acts only on this copy and leaves
        	// appList in scan order.
        	appListForListView.clear();
        	appListForListView.addAll(appList);
        	
        	Log.d(LOGTAG, "handleMessage msg:" + msg.toString());

        	TextView countTextView = (TextView)findViewById(R.id.app_list_count);
        	// The usage mode sorts with longSizeComparator and the usage adapter type; every other
        	// mode uses countComparator and TYPE_SIZE.
        	if (loadType == LOAD_BY_USAGE) {
        		Collections.sort(appListForListView, longSizeComparator);
        		listViewAdapter.setType(PermissionScanArrayAdapter.TYPE_USAGE);
        		
        		// Each newline in the header string gets the count put before it. Example:
        		// "Result\nTap an app" with 3 apps becomes "Result (3)\nTap an app".
        		String temp = thisActivity.getResources().getString(R.string.permission_scan_description_text).replace("\n", " (" + appList.size() + ")\n");
        		countTextView.setText(temp);                    
        	} else {
            	Collections.sort(appListForListView, countComparator);
            	listViewAdapter.setType(PermissionScanArrayAdapter.TYPE_SIZE);
            	
        		String temp = getResources().getString(R.string.hidden_app_scan_description_text).replace("\n", " (" + appList.size() + ")\n");
        		countTextView.setText(temp);                    
        	}
        	
        	// Clearing the guard here lets the next radio change start a scan; appLoad() relies on
        	// this by setting the flag only after its own direct call.
        	appLoadStarted = false;
        	listViewAdapter.notifyDataSetChanged();              	
        }
    };
	
    /**
     * Package names whose value is always 0; only key presence matters. It is static and is
     * rebuilt on each onCreate.
     */
    public static Map<String, Long> undeleteAppMap = null;
    
    /**
     * Unit divisors that calculateTime applies one after another: seconds to minutes to hours to
     * days to months.
     */
    private static class TIME_MAXIMUM {
    	public static final int SEC = 60;
    	public static final int MIN = 60;
    	public static final int HOUR = 24;
    	public static final int DAY = 30;
    	public static final int MONTH = 12;
    }
    
    /**
     * Builds the dates, list adapter and radio listener, then starts the first LOAD_BY_SIZE scan
     * through monthGroup.clearCheck().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both static maps must exist before any isUndeleteApp or isLauncherApp call, since
        // containsKey on a null map throws.
        initUndeleteAppMap();
        initLauncherAppMap();
        
        setContentView(R.layout.hidden_app_scan_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        
        progressDialog = new ProgressDialog(this);
        
        // The start date copies today's year, month and day and zeroes the time. Example: created
        // at 14:35:20, searchStartDate becomes today 00:00:00.
        searchCurrentDate = new Date();
        searchStartDate = new Date(); 
        searchEndDate = new Date(); 
        
        searchStartDate.setYear(searchCurrentDate.getYear());
        searchStartDate.setMonth(searchCurrentDate.getMonth());
        searchStartDate.setDate(searchCurrentDate.getDate());
        searchStartDate.setHours(0);
        searchStartDate.setMinutes(0);
        searchStartDate.setSeconds(0);
        
        // searchEndDate now refers to the same Date object as searchCurrentDate, so a change to
        // one shows in the other.
        searchEndDate = searchCurrentDate;
        
        for (int i=0;  i<2;  i++) {
        	searchStartOption[i] = new Date();
        	searchEndOption[i] = new Date();
        }
        
        for (int i=0;  i<3;  i++) {    
        	m_monthsUsageMonth[i] = 0;
        	m_monthsUsage[i] = 0;
        }
        
        m_graphWidget = (GraphWidget)findViewById(R.id.app_date_graph);
        
        // Set app list.
        ListView appListView = (ListView)findViewById(R.id.app_list);        
        // The adapter wraps appListForListView, so the handler's changes appear after
        // notifyDataSetChanged.
        listViewAdapter = new HiddenAppScanArrayAdapter(getApplicationContext(), R.layout.hidden_app_scan_layout, appListForListView);
        appListView.setAdapter(listViewAdapter);
        
        // Four or more fingers show a short fixed toast; returning false leaves normal list
        // scrolling intact.
        appListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
		        if (arg1.getPointerCount() >= 4) {
		        	if (igToast == null) {
		        		 igToast = Toast.makeText(getApplicationContext(), "bluefield", Toast.LENGTH_SHORT); 	
		        	}
		    		igToast.show();
		        }		
				return false;
			}
        });

        // Every branch hides the period row, whatever loadType holds.
        LinearLayout periodLayout = (LinearLayout)findViewById(R.id.periodLayout);
        if ((loadType == LOAD_BY_USAGE)) {
        	periodLayout.setVisibility(View.GONE);
        } else if ((loadType == LOAD_BY_INSTALL_DATE)) {
        	periodLayout.setVisibility(View.GONE);
        } else {
           	periodLayout.setVisibility(View.GONE);
        }
       
        monthGroup = (RadioGroup)findViewById(R.id.monthRadioButtonGroup);
        monthGroup2 = (RadioGroup)findViewById(R.id.monthRadioButtonGroup2);

        final RadioButton useDateRadioButton = (RadioButton)findViewById(R.id.useDateRadioButton);
        final RadioButton countRadioButton = (RadioButton)findViewById(R.id.countRadioButton);
        final RadioButton installDateRadioButton = (RadioButton)findViewById(R.id.installDateRadioButton);
        final RadioButton sizeRadioButton = (RadioButton)findViewById(R.id.sizeRadioButton);
    	
        // The one place that maps a checked button to loadType and starts a scan; check() and
        // clearCheck() on monthGroup from elsewhere come through here.
        monthGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
        	 public void onCheckedChanged(RadioGroup group, int checkedId){  
        		// clearCheck first reports the button it unchecks; that is no choice to load.
        		if (checkedId != -1 && !((RadioButton)group.findViewById(checkedId)).isChecked()) return;
        		LinearLayout appListLayout = (LinearLayout)findViewById(R.id.app_list_layout);
         		LinearLayout appDateLayout = (LinearLayout)findViewById(R.id.app_date_layout);
         		LinearLayout periodLayout = (LinearLayout)findViewById(R.id.periodLayout);
         		periodLayout.setVisibility(View.GONE);
         		
         		TextView listViewTitle = (TextView)findViewById(R.id.app_list_count);
         		listViewTitle.setVisibility(View.VISIBLE);         		
         		TextView dateGraphTitle = (TextView)findViewById(R.id.app_date_title);
         		dateGraphTitle.setVisibility(View.GONE);
         		
         		// All four labels are reset to white first, so only the chosen button ends up
         		// highlighted.
         		useDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                countRadioButton.setTextColor(Color.parseColor("#ffffff"));
            	installDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
            	sizeRadioButton.setTextColor(Color.parseColor("#ffffff"));
         		
         		if(checkedId==R.id.useDateRadioButton){  
        		   loadType = LOAD_BY_USE_DATE;
        		   useDateRadioButton.setTextColor(Color.parseColor("#9ff726"));
                   countRadioButton.setTextColor(Color.parseColor("#ffffff"));
                   installDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                   sizeRadioButton.setTextColor(Color.parseColor("#ffffff"));
        		} else if(checkedId==R.id.countRadioButton){ 
        			loadType = LOAD_BY_USAGE;   	       
        			useDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                    countRadioButton.setTextColor(Color.parseColor("#9ff726"));
                	installDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                	sizeRadioButton.setTextColor(Color.parseColor("#ffffff"));
        			periodLayout.setVisibility(View.GONE);
        			appListLayout.setVisibility(View.VISIBLE);
                    appDateLayout.setVisibility(View.GONE);
        		} else if(checkedId==R.id.installDateRadioButton){   
        			loadType = LOAD_BY_INSTALL_DATE;
        			useDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                    countRadioButton.setTextColor(Color.parseColor("#ffffff"));
                	installDateRadioButton.setTextColor(Color.parseColor("#9ff726"));
                	sizeRadioButton.setTextColor(Color.parseColor("#ffffff"));

        			periodLayout.setVisibility(View.GONE);
                    appListLayout.setVisibility(View.VISIBLE);
                    appDateLayout.setVisibility(View.GONE);
        		} else {
        			loadType = LOAD_BY_SIZE;
        			
        			useDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                    countRadioButton.setTextColor(Color.parseColor("#ffffff"));
                    installDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                	sizeRadioButton.setTextColor(Color.parseColor("#9ff726"));
        		}
         		
                // Returns at once if a scan is still running, so a quick second change does not
                // start another worker.
                appLoad();
        	 }     
        });
        
        // clearCheck() passes -1 to the listener set just above, and -1 falls into its final else
        // branch. So loadType becomes LOAD_BY_SIZE and appLoad() starts from here. No listener is set on
        // monthGroup2 in this class, so the monthGroup2.check() below only marks the button.
        monthGroup.clearCheck();
        // The listener has already set this value, so the assignment only restates it.
        loadType = LOAD_BY_SIZE;
        monthGroup2.check(R.id.sizeRadioButton);
        // Only the usage and hidden-app buttons stay visible.
        useDateRadioButton.setVisibility(View.GONE);
        installDateRadioButton.setVisibility(View.GONE);
  
        LinearLayout monthRadioLinearLayout = (LinearLayout)findViewById(R.id.monthRadioLinearLayout);
        monthRadioLinearLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * The dialog is dismissed and the field nulled; the worker's completion runnable checks for
	 * null before dismissing.
	 */
	@Override
	protected void onStop() { 
		super.onStop();

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}			
	}	
		
	protected void onDestory() {
		Log.d(LOGTAG, "onDestroy");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}			
	
		super.onDestroy();
	}
 
	/**
	 * Picks a date format and button images by locale language and usageType, hides the next
	 * button when searchCurrentDate is today, and writes the search date. Examples: start of March
	 * 5 gives "5 Mar" in English day mode, month, then day with the localized unit strings in
	 * Korean, and "3/1~3/5" in period mode.
	 */
	private void updateSearchDateTextView() {
		final String  language = getResources().getConfiguration().locale.getLanguage();						
		
		Button prevButton = (Button)findViewById(R.id.prevButton);
		Button nextButton = (Button)findViewById(R.id.nextButton);
		TextView searchDateTextView = (TextView)findViewById(R.id.searchDateTextView);
		
		SimpleDateFormat sdfBase = null;
		if (language.equalsIgnoreCase("ko")) {
			sdfBase = new SimpleDateFormat("MM-dd"); 
			if (usageType == USAGE_TYPE_DAY ) {
				prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.prev_button_ko));
				nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_button_ko));
			} else {
				prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button_ko));
				nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
			}
		} else {
			sdfBase = new SimpleDateFormat("MMM-dd");
			
			if (usageType == USAGE_TYPE_DAY ) {
				prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.prev_button));
				nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_button));
			} else {
				prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button));
				nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
			}			
		}
		
		Date today = new Date(); 
		Log.d(LOGTAG, "updateSearchDateTextView() searchCurrentDate:" + sdfBase.format(searchCurrentDate) + " today:" + sdfBase.format(today));
		// Only year, month and day are compared, so any time on today's date counts as today.
		if ((today.getYear() == searchCurrentDate.getYear()) && 
			(today.getMonth() == searchCurrentDate.getMonth()) &&
			(today.getDate() == searchCurrentDate.getDate())) {
			nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));			
		}

		if ( usageType == USAGE_TYPE_DAY ) {
			if (language.equalsIgnoreCase("ko")) {
				String month, day;
				
				month = String.valueOf(searchStartDate.getMonth()+1);
				day = String.valueOf(searchStartDate.getDate());				
				searchDateTextView.setText(month + getResources().getString(R.string.common_month) + day + getResources().getString(R.string.common_day));
			} else {
				SimpleDateFormat sdfZero = new SimpleDateFormat("MMM");
				String month, day;
				
				month = sdfZero.format(searchStartDate);
				day = String.valueOf(searchStartDate.getDate());
				searchDateTextView.setText(day + " " + month);			
			}
		} else {
			searchDateTextView.setText(String.valueOf(searchStartDate.getMonth()+1) + "/" + String.valueOf(searchStartDate.getDate()) + "~" + 
                    String.valueOf(searchEndDate.getMonth()+1) + "/" + String.valueOf(searchEndDate.getDate()));			
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOGTAG, "onResume");

		// Only the first resume sets up the radio button texts and starts loading.
		if (GoClean.HiddenAppScan < 1) {
			GoClean.HiddenAppScan++;
		
			RadioButton dummyButton;
			dummyButton = (RadioButton)findViewById(R.id.countRadioButton);
			dummyButton.setText(Html.fromHtml(getResources().getString(R.string.permission)));

			dummyButton = (RadioButton)findViewById(R.id.useDateRadioButton);
			dummyButton.setText(Html.fromHtml(getResources().getString(R.string.app_delete_use_date)));
			dummyButton.setVisibility(View.GONE);

			dummyButton = (RadioButton)findViewById(R.id.installDateRadioButton);
			dummyButton.setText(Html.fromHtml(getResources().getString(R.string.ad_scan_radio_background)));
			dummyButton.setVisibility(View.GONE);

			dummyButton = (RadioButton)findViewById(R.id.sizeRadioButton);
			dummyButton.setText(Html.fromHtml(getResources().getString(R.string.hidden_app_scan)));

			// An open dialog means a scan is already running, so no second load is started.
			if (progressDialog!= null && progressDialog.isShowing() == true)
				return;
			
			appLoad();
		}
	}
	
	/**
	 * Starts a background scan unless one is running: it empties the list on screen, shows a
	 * progress dialog and runs appLoadCommon() on a new thread.
	 */
	private void appLoad() {
		if (appLoadStarted == true) {
			return;
		}
		
		appList.clear();
		// appList was just cleared, so this message makes the handler show an empty list and a
		// count of 0 while the worker thread fills appList. It is handled here, before the worker
		// starts, so it never copies the list the worker fills.
		appLoadConfirmHandler.handleMessage(appLoadConfirmHandler.obtainMessage(0));
		// The handler sets this back to false whenever it handles a message, so it is set after
		// the one above.
		appLoadStarted = true;
		// Indeterminate dialog that replaces the field; onStop or the completion runnable
		// dismisses it.
		progressDialog = ProgressDialog.show(this, "", this.getString(R.string.please_wait), true);
		
		// appLoadCommon blocks on package and database queries, so it runs here. Its own posted
		// message fills the list, and this runnable only closes the dialog and sets the empty
		// view.
		new Thread(new Runnable() {				
			@Override
			public void run() {
				appLoadCommon();

				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						// Dismissing can throw once the window is gone; the catch then returns
						// before the empty view is set.
						try {
							if (progressDialog!=null && progressDialog.isShowing()==true)
								progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						
						// The empty view is set only when the scan found nothing; appList is
						// already final at this point.
						if (appList.size() == 0) {
							ListView appListView = (ListView)findViewById(R.id.app_list);
							TextView emptyView = (TextView)findViewById(R.id.app_list_empty_view);
							appListView.setEmptyView(emptyView);							
						}
					}							
				});					
			}		
		}).start();	
	}

	/**
	 * Install time from PackageInfo.firstInstallTime read by reflection, else the APK file's
	 * modified time, else null. Both lookups run before firstNonNull picks, because Java evaluates
	 * arguments first.
	 */
	public Date getInstallTime(
            PackageManager pm, String packageName) 
    {
        return firstNonNull(
                installTimeFromPackageManager(pm, packageName),
                apkUpdateTime(pm, packageName));
    }

	/**
	 * Same fallback chain as getInstallTime but based on lastUpdateTime.
	 */
	public Date getUpdateTime(
            PackageManager pm, String packageName) 
    {
        return firstNonNull(
        		updateTimeFromPackageManager(pm, packageName),
                apkUpdateTime(pm, packageName));
    }


	/**
	 * Returns the comma-separated table names whose strings appear in the package's activity class
	 * names, or null if the package lookup fails.
	 */
	public String getADS(
            PackageManager pm, String packageName) 
    {
        return 
        		adNamesFromPackageManager(pm, packageName);
    }
	

    /**
     * Uses the modified time of the file at sourceDir; an unknown package or a missing file gives
     * null.
     */
    private Date apkUpdateTime(
            PackageManager pm, String packageName)
    {
        try {
        	ApplicationInfo appInfo = 
        			pm.getApplicationInfo(packageName, 0);
            File apkFile = 
            		new File(appInfo.sourceDir);
            
            if (apkFile.exists()) {
                return new Date(apkFile.lastModified());
            }
        } catch (PackageManager.NameNotFoundException e) {            
        }
        return null;
    }

    /**
     * Reads the public field by reflection, so a platform without it throws NoSuchFieldException;
     * that and every other listed exception give null.
     */
    private Date installTimeFromPackageManager(
	    PackageManager pm, String packageName) {
		try {
		    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
		    Field firstInstallTime = PackageInfo.class.getField("firstInstallTime");
		    long timestamp = firstInstallTime.getLong(packageInfo);
		    return new Date(timestamp);
		} catch (PackageManager.NameNotFoundException e) {
		} catch (IllegalAccessException e2) {
		} catch (NoSuchFieldException e3) {
		} catch (IllegalArgumentException e4) {
		} catch (SecurityException e5) {
		} 
		return null;
    }
    
    private Date updateTimeFromPackageManager(
    	    PackageManager pm, String packageName) {
    		try {
    		    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
    		    Field lastUpdateTime = PackageInfo.class.getField("lastUpdateTime");
    		    long timestamp = lastUpdateTime.getLong(packageInfo);
    		    return new Date(timestamp);
    		} catch (PackageManager.NameNotFoundException e) {
    		} catch (IllegalAccessException e2) {
    		} catch (NoSuchFieldException e3) {
    		} catch (IllegalArgumentException e4) {
    		} catch (SecurityException e5) {
    		} 
    		return null;
        }
    
    /**
     * For each activity and each table index k, a class name containing valAdClass[k] adds
     * valAdName[k] once, by a contains check, and the trailing ", " is removed. Example: matches
     * on entries 0 and 2 give "name0, name2". This writes the static valAdAll, so it must not
     * overlap appLoadCommon's scan.
     */
    private String adNamesFromPackageManager(
    	    PackageManager pm, String packageName) {
    		try {
    		    valAdAll = "";
    		    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

    		    if (packageInfo.activities != null) {
    		    	for (int j = 0; j < packageInfo.activities.length; j++) {
        		    	for (int k = 0; k < valAdName.length; k++) {
        		    		if (packageInfo.activities[j].name.contains(valAdClass[k])) {
        		    			if (!valAdAll.contains(valAdName[k])) 
        		    				valAdAll += valAdName[k] + ", "; 	
        		    		}        		    		
        		    	}      		    		
        		    }  	
    		    	
    		    	// Only a non-empty result gets its last two characters removed; an empty
    		    	// result stays "". A package with no activities also returns "".
    		    	if (!valAdAll.equals("")) {
    	    			if (valAdAll != "") {
    	    				if (valAdAll.endsWith(", ")) {        				
    		    				valAdAll = valAdAll.substring(0,valAdAll.length()-2) ;
    	    				}   		    				
    	    			} else {
    	    				valAdAll = "";
    	    			}
    	    		} else {
    	    			valAdAll = "";
    	    		}
    		    }    		    
    		    
    		    // A new String is returned, so later resets of the static field do not touch the
    		    // caller's value.
    		    return new String(valAdAll);	
    		} catch (PackageManager.NameNotFoundException e) {
    		} catch (IllegalArgumentException e4) {
    		} catch (SecurityException e5) {
    		} 
    		return null;
        }
        
    
    /**
     * Returns the first non-null argument; no arguments or all null give null.
     */
    private Date firstNonNull(Date ... dates) {
        for (Date date: dates) {
            if (date != null) {
                return date;
            }
        }
        return null;
    }
    
    /**
     * A TreeMap, so lookups are exact and case-sensitive; the Long values are never read.
     */
    private void initUndeleteAppMap() {
    	undeleteAppMap = new TreeMap<String, Long>();
    	Long zeroVal = (long) 0;
    	
    	undeleteAppMap.put("com.iloen.melon", zeroVal);
    	
    	// LG
    	undeleteAppMap.put("com.lge.QuickClip", zeroVal);
    	undeleteAppMap.put("com.lge.tdmb", zeroVal);
    	undeleteAppMap.put("com.lge.tservice", zeroVal);
    	undeleteAppMap.put("com.android.gallery3d", zeroVal);
    	undeleteAppMap.put("com.android.calculator2", zeroVal);
    	undeleteAppMap.put("com.lge.sizechangable.weather", zeroVal);
    	undeleteAppMap.put("com.google.android.apps.uploader", zeroVal);
    	undeleteAppMap.put("Uxpp.UC", zeroVal);
    	
    	undeleteAppMap.put("com.lge.sizechangable.news", zeroVal);
    	undeleteAppMap.put("com.lge.memo", zeroVal);
    	
    	undeleteAppMap.put("com.lge.ums", zeroVal);
    	undeleteAppMap.put("com.lge.music", zeroVal);
    	undeleteAppMap.put("com.lge.sizechangable.musicwidget.widget", zeroVal);
    	undeleteAppMap.put("com.lge.videoplayer", zeroVal);
    	undeleteAppMap.put("com.lge.streamingplayer", zeroVal);
    	undeleteAppMap.put("com.btb.minihompy", zeroVal);

    	undeleteAppMap.put("com.lge.clock", zeroVal);
    	undeleteAppMap.put("com.lge.appbox.client", zeroVal);
    	undeleteAppMap.put("com.google.android.voicesearch", zeroVal);
    	undeleteAppMap.put("com.lge.voicerecorder", zeroVal);
    	undeleteAppMap.put("com.lge.email", zeroVal);
    	undeleteAppMap.put("com.lge.lmk", zeroVal);
    	undeleteAppMap.put("cmom.lge.camera", zeroVal);
    	undeleteAppMap.put("com.android.calendar", zeroVal);
    	undeleteAppMap.put("com.google.android.videos", zeroVal);

    	// Samsung
    	 undeleteAppMap.put("com.sec.chaton", zeroVal);
    	 undeleteAppMap.put("com.tgrape.android.radar", zeroVal);
		 undeleteAppMap.put("com.sec.android.app.samsungapps", zeroVal);
		 undeleteAppMap.put("com.sec.android.widgetapp.diotek.smemo", zeroVal);
		 undeleteAppMap.put("com.sec.android.provider.smemo", zeroVal);
		 undeleteAppMap.put("com.vlingo.midas", zeroVal);
		 undeleteAppMap.put("com.sec.android.app.dmb", zeroVal);
		 undeleteAppMap.put("com.sec.android.TService", zeroVal);
		 undeleteAppMap.put("com.sec.android.app.popupcalculator", zeroVal);
		 undeleteAppMap.put("co.kr.kweather", zeroVal);
		 undeleteAppMap.put("com.sec.android.app.myfiles", zeroVal);
		 undeleteAppMap.put("com.google.android.apps.docs", zeroVal);
		 undeleteAppMap.put("com.sec.android.app.music", zeroVal);
		 undeleteAppMap.put("com.android.providers.media", zeroVal);
		 undeleteAppMap.put("com.samsung.everglades.video", zeroVal);
		 undeleteAppMap.put("com.sec.android.app.videoplayer", zeroVal);
		 undeleteAppMap.put("com.skt.skaf.OA00026910", zeroVal);
		 undeleteAppMap.put("com.google.android.street", zeroVal);
		 undeleteAppMap.put("com.sec.android.app.clockpackage", zeroVal);
		 undeleteAppMap.put("com.sec.android.app.voicerecorder", zeroVal);
		 undeleteAppMap.put("com.skt.skaf.l001mtm091", zeroVal);
		 undeleteAppMap.put("com.nate.android.portalmini", zeroVal);
		 undeleteAppMap.put("com.android.providers.downloads.ui", zeroVal);
		 undeleteAppMap.put("com.android.providers.downloads", zeroVal);	
		 undeleteAppMap.put("com.sktelecom.minit", zeroVal);
		 undeleteAppMap.put("com.google.android.googlequicksearchbox", zeroVal);
		 undeleteAppMap.put("android.googleSearch.googleSearchWidget", zeroVal);	
		 undeleteAppMap.put("com.google.android.talk", zeroVal); 

		 undeleteAppMap.put("com.skt.skaf.A000Z00040", zeroVal);
		 undeleteAppMap.put("com.google.android.sysncadapters.contacts", zeroVal);
		 
		 undeleteAppMap.put("com.android.phone", zeroVal);
		 undeleteAppMap.put("com.samsung.android.messaging", zeroVal);
		 undeleteAppMap.put("com.google.android.apps.messaging", zeroVal);
		 undeleteAppMap.put("com.android.mms", zeroVal);
		 undeleteAppMap.put("com.lge.ltecall", zeroVal);
		 undeleteAppMap.put("com.google.android.dialer", zeroVal);
		 undeleteAppMap.put("com.samsung.android.incallui", zeroVal);
    }
    
    /**
     * Exact key test against the map built in initUndeleteAppMap; calling it before any onCreate
     * has run throws on the null map.
     */
    public static boolean isUndeleteApp(String packageName) {
    	return undeleteAppMap.containsKey(packageName);
    }
                                
	/**
	 * Launcher package names; getExecuteTime excludes their usage rows.
	 */
	public static Map<String, Long> launcherAppMap = null;
	
	private void initLauncherAppMap() {
		launcherAppMap = new TreeMap<String, Long>();
    	Long zeroVal = (long)0;
    	
    	launcherAppMap.put("com.buzzpia.aqua.launcher", zeroVal);
    	launcherAppMap.put("com.campmobile.launcher", zeroVal);
    	launcherAppMap.put("com.gau.go.launcherex", zeroVal);
    	launcherAppMap.put("com.gau.go.launcherex.key", zeroVal);
    	launcherAppMap.put("com.google.android.launcher", zeroVal);
    	launcherAppMap.put("com.ss.qlauncher", zeroVal);
    	launcherAppMap.put("com.dlto.atom.launcher", zeroVal);
    	launcherAppMap.put("com.kakao.home", zeroVal);
    	launcherAppMap.put("com.boatmob.sidebarlauncher", zeroVal);
    	launcherAppMap.put("com.jiubang.go.mini.launcher", zeroVal);
    	launcherAppMap.put("com.ss.squarehome.phone", zeroVal);
	}
	
	public static boolean isLauncherApp(String packageName) {
    	return launcherAppMap.containsKey(packageName);
    }
	 
	
	/**
	 * Case-insensitive exact match against a fixed list; getExecuteTime and appLoadCommon use it
	 * to let these system packages through filters that drop other system apps.
	 */
	public static boolean isIgnoreSysProcess(String processName) {
		if (processName.equalsIgnoreCase("com.google.android.gms")||
			processName.equalsIgnoreCase("com.android.vending")||
			processName.equalsIgnoreCase("com.sec.android.app.sbrowser")||
			processName.equalsIgnoreCase("com.android.settings")||
			processName.equalsIgnoreCase("com.google.android.gm")||
			processName.equalsIgnoreCase("com.google.android.setupwizard")||
			processName.equalsIgnoreCase("com.android.providers.downloads.ui")||
			processName.equalsIgnoreCase("com.google.android.youtube")||
			processName.equalsIgnoreCase("com.skt.skaf.l001mtm091")||
			processName.equalsIgnoreCase("com.android.chrome")||
			processName.equalsIgnoreCase("com.android.browser")||
			processName.equalsIgnoreCase("com.android.contacts")||
			processName.equalsIgnoreCase("com.google.android.apps.maps")||
			processName.equalsIgnoreCase("com.sec.android.gallery3d")||
			processName.equalsIgnoreCase("com.sec.android.app.camera")||		
			processName.equalsIgnoreCase("com.samsung.everglades.video")||		
			processName.equalsIgnoreCase("com.android.server.telecom")) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Sums executeTime over the DB usage rows between start and end that have a positive count and
	 * are not launchers. A system app counts only if it is undeletable or on the ignore list, and
	 * a failed package lookup skips the row. If the query throws, the result is 0.
	 */
	private long getExecuteTime(Date start, Date end, List<Date> dateRange) {
		long executeTime = 0;
		
		AppStatDBAdapter appStatDBAdapter = new AppStatDBAdapter(this);
		try {
			// A failed open is only logged; the query below then fails and the method returns 0.
			appStatDBAdapter.open();
		}catch (Exception e) {
			e.printStackTrace();
		}
	
		List<PermissionScanData> usageList = new ArrayList<PermissionScanData>();
		
		try
		{
			appStatDBAdapter.getExeUsageDataList4(usageList, start.getTime(), end.getTime(), dateRange);
		} catch(Exception e1) {
			e1.printStackTrace();
			return 0;
		}
		
		for (int i = 0; i < usageList.size(); i++) {
			if ((usageList.get(i).count > 0) && (isLauncherApp(usageList.get(i).processName) == false)) {
				try {
					ApplicationInfo appInfo = null;
								
					// pkgMgr comes from appLoadCommon; while it is null the call throws, the catch
					// below skips the row, and the total stays 0.
					appInfo = pkgMgr.getApplicationInfo(usageList.get(i).processName,  PackageManager.GET_META_DATA);
					
					if (appInfo != null) {
						if (isUndeleteApp(usageList.get(i).processName) == false) {
							// System apps count only when they are in the ignore list.
							if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
							} else {
								if (isIgnoreSysProcess(usageList.get(i).processName)) {								
								} else {
									continue;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			
				Log.d(LOGTAG, "getExecuteTime() processName:" + usageList.get(i).processName + " executeTime:" + usageList.get(i).executeTime +
					" date:" + usageList.get(i).date.toString());
				// Example: rows of 120 and 30 that pass every filter give 150.
				executeTime += usageList.get(i).executeTime;
			}
		}
		return executeTime;
	}	

	/**
	 * Worker-thread scan for the current loadType. It fills appList and, once done, posts a
	 * message to appLoadConfirmHandler on the UI thread.
	 */
	private void appLoadCommon()
	{   			
		int i;
		if (appLoadWaitNotify == null)
			appLoadWaitNotify = new AppLoadWaitNotify();

		pkgMgr = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);			
		// GET_UNINSTALLED_PACKAGES also returns packages removed with their data kept; this list
		// drives only the LOAD_BY_USAGE branch.
		installedApps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		Date today = new Date();
		
		Log.d(LOGTAG, "appLoadCommon() today:" + today.toString());
     				
		// earlier is midnight 100 days before now, and both branches delete older DB rows.
		// Example: on June 10 at 14:00 it is March 2 at 00:00:00.
		Calendar today_cal = new GregorianCalendar();
		today_cal.setTime(today);
		today_cal.add(Calendar.DATE, -100);
		Date earlier = today_cal.getTime();					
		earlier.setHours(0);
		earlier.setMinutes(0);
		earlier.setSeconds(0);
		
		Date dateSearchStartDate = new Date(0),
			 dateSearchEndDate = new Date(0);

		String  language = getResources().getConfiguration().locale.getLanguage();						
		
		// The use-date branch is empty and install-date has no branch, so both leave appList empty
		// and go straight to the final post.
		if (loadType == LOAD_BY_USE_DATE) {		
		} else if (loadType == LOAD_BY_USAGE) {
			// Open and prune share one try, so a failed open also skips pruning; later calls on
			// the adapter may then throw and are caught.
			AppStatDBAdapter appStatDBAdapter = new AppStatDBAdapter(this);
			try {
				appStatDBAdapter.open();
				appStatDBAdapter.deleteByDateTime(earlier.getTime());
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			List<Date> dateRange = new ArrayList<Date>();
			List<PermissionScanData> usageList = new ArrayList<PermissionScanData>();
			
	    	// Catch-all entry that sums the usage of packages whose lookup throws; it is added to
	    	// the list only if its count is positive.
	    	PermissionScanData removedApp = new PermissionScanData();
	    	removedApp.icon = getResources().getDrawable(R.drawable.removedapp);
	    	removedApp.name = getResources().getString(R.string.removed_apps);
			
			try
			{				
				// Fills usageList with rows between today's midnight and the time onCreate ran; a
				// failure leaves it empty and the scan goes on without usage data.
				appStatDBAdapter.getExeUsageDataList4(usageList, searchStartDate.getTime(), searchEndDate.getTime(), dateRange); 
			} catch(Exception e1) {
				e1.printStackTrace();
			}
			
			// Must run before the permission loop, because that loop reads valAdName and
			// valAdClass.
			getAdList();
		     
			for (i = 0; i < installedApps.size(); i++)
			{
				String pkgName = installedApps.get(i).applicationInfo.packageName;
				Boolean isSystem = false;
				String appName = installedApps.get(i).applicationInfo.loadLabel(pkgMgr).toString();
				
				// These four packages, this app among them, never appear in the usage list.
				if (pkgName.equalsIgnoreCase("com.gartatec.goclean") ||
					pkgName.equalsIgnoreCase("com.nhn.android.search")||
					pkgName.equalsIgnoreCase("net.daum.android.daum")||
					pkgName.equalsIgnoreCase("com.google.android.apps.giant")){
					continue;
				} else {
					Drawable app_icon = installedApps.get(i).applicationInfo.loadIcon(pkgMgr);
		
					// System apps are dropped unless the package name contains the one allowed
					// prefix.
					if ((installedApps.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						isSystem = true;  
	
	    				if (pkgName.contains("tv.peel.") == true) {
	    					isSystem = false;
	    				}
	    				
	    				// Of the system apps only tv.peel packages are kept.
						if (isSystem == true)
							continue;						
					}
	
					// On failure the fallback uses the deprecated Date(year, month, day)
					// constructor, which adds 1900 to the year and counts months from 0, so it
					// gives February 1 of year 3910.
					Date appInstallTime = null;
					try {
						appInstallTime = new Date(installedApps.get(i).firstInstallTime);
					} catch (Exception e) {
						e.printStackTrace();
						appInstallTime = new Date(2010, 1, 1);
					}
					
					Date appUpdateTime = null;
					try {
						appUpdateTime = new Date(installedApps.get(i).lastUpdateTime);
					} catch (Exception e) {
						e.printStackTrace();
						appUpdateTime = new Date(2010, 1, 1);
					}

					long usageCount = 0;
					long executeTime = 0;
					
					// Per-package permission state is reset before the lookup, so nothing carries
					// over from the previous package.
					try {
						valAdAll = "";
						bPer = false;
						iPerCount = 0;
						PackageInfo packageInfo = pkgMgr.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
						// Packages with no requested permissions, or with either of the two
						// excluded name prefixes, skip the scan and keep an empty ad.
						if ((packageInfo.requestedPermissions != null)
								&& (!pkgName.startsWith("com.samsung.")) && (!pkgName.startsWith("com.sec."))) {
		            	    for (int k1 = 0; k1 < packageInfo.requestedPermissions.length; k1++) {
		            	    	for (int k2 = 0; k2 < valAdName.length; k2++) {    	    		
		            	    		// The GET_TASKS test sits inside the table loop, so it repeats
		            	    		// for each k2 with the same result.
		            	    		if (packageInfo.requestedPermissions[k1].toLowerCase().equals("android.permission.GET_TASKS".toLowerCase())) 
			    				    		bPer = true;
		            	    		
		            	    		// Case-insensitive match; the contains check adds each name
		            	    		// only once, and iPerCount counts those additions.
		            	    		if (packageInfo.requestedPermissions[k1].toLowerCase().equals(valAdClass[k2].toLowerCase())) {
	        		    				if (!valAdAll.contains(valAdName[k2])) {
	        		    					valAdAll += valAdName[k2] + ", ";		
	        		    					iPerCount++;	    				
	        		    				}   		    				 
		            	    		}
	        		    		}      		    		
		            	    }  
	
		            	    // Reported only when GET_TASKS comes with at least two of the listed permissions.
		            	    if (!valAdAll.equals("")) {
				    			// The names are rebuilt in table order rather than the order they
				    			// were found. Example: CAMERA found before SEND_SMS gives "name3,
				    			// name0, ", which becomes "name0, name3".
				    			if (valAdAll != "" && bPer == true && iPerCount >= 2) {
				    				if (valAdAll.endsWith(", ")) {						    					
						    			String orderedNames = "";
		    			
						    			for (int k = 0; k < valAdName.length; k++) {
					    					if (valAdAll.contains(valAdName[k])) 
				    		    				orderedNames += valAdName[k] + ", "; 	    			    		    				
					    			    }        		    		
		    			
						    			valAdAll = orderedNames.substring(0,orderedNames.length()-2) ;	    							
				    				}   		    				
				    			} else {
				    				valAdAll = "";
				    			}
				    		} else {
				    			valAdAll = "";
				    		}
		            	    // ad is set only on this path, so a package that skips the scan keeps
		            	    // the "" set after the previous package.
		            	    ad = valAdAll;
		            	
		            	    bPer = false;
		            	    Log.d(LOGTAG, "@@@@ GET PER: <" + pkgName + "> = " + ad);
						}
					
					} catch (Exception e) {
						e.printStackTrace();
						ad = "";
					}  	
					
					// Every usage row for this package is checked; a later matching row overwrites
					// usageCount and executeTime, and a row whose lookup throws goes to
					// removedApp.
					for (int j = 0; j < usageList.size() ; j++) {
						if (pkgName.equals(usageList.get(j).processName)) {						
							try {
								ApplicationInfo appInfo = null;
											
								appInfo = pkgMgr.getApplicationInfo(usageList.get(j).processName,  PackageManager.GET_META_DATA);
								
								if (appInfo == null)
									continue;
								
								// Stays false if the checks below fail.
								isSystem = false;
								// The undeletable test uses AppDeleteActivity's list rather than
								// this class's map.
								if (AppDeleteActivity.isUndeleteApp(usageList.get(j).processName)) {
									isSystem = true;
								} else {
									if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
										isSystem = false;
									} else {
										boolean skip;
										if (isIgnoreSysProcess(usageList.get(j).processName)) {
											skip = false;
											isSystem = true;
										} else {
											skip = true;
											isSystem = false;
										}
										if (usageList.get(j).processName.contains("tv.peel.")) {
											skip = false;
											isSystem = false;
										}
										if (skip)
											continue;
									}
								}
								
								// Label and icon are written onto the usage row object, but the
								// list entry below is built from the installed-package values.
								usageList.get(j).name = pkgMgr.getApplicationLabel(appInfo).toString();
								usageList.get(j).icon = pkgMgr.getApplicationIcon(usageList.get(j).processName);
								usageList.get(j).systemApp = isSystem;
								
								usageCount = usageList.get(j).count;			
								executeTime = usageList.get(j).executeTime;	
							} catch (Exception e) {
								removedApp.count += usageList.get(j).count;
								removedApp.executeTime += usageList.get(j).executeTime;
								removedApp.systemApp = true;
								e.printStackTrace();
							}						 
						}									
					}
		        	   		
	    			// Only packages whose ad survived the GET_TASKS and two-name rule are listed.
	    			if (ad.equals("") == false) {
	    				PermissionScanData temps
	    				= new PermissionScanData(pkgName, app_icon, appName, ad, false, appUpdateTime, appInstallTime, iPerCount, true, usageCount, executeTime, isSystem); 			    
	            		appList.add(temps);	    				
	    			}
	    			
	    			// Resetting here keeps this package's result out of the next one.
	    			ad = "";
	    			iPerCount = 0;
				}	 				
			}
		        	
		    if (removedApp.count > 0) {
		    	appList.add(removedApp);
		    }
			
			appStatDBAdapter.close();
		} else if (loadType == LOAD_BY_SIZE) {
			// Hidden-app mode: user apps with no launch intent, built from DB usage rows before
			// Lollipop and from UsageStatsManager events after.
			AppStatDBAdapter appStatDBAdapter = new AppStatDBAdapter(this);
			try {
				appStatDBAdapter.open();
				appStatDBAdapter.deleteByDateTime(earlier.getTime());
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			List<Date> dateRange = new ArrayList<Date>();
			List<PermissionScanData> usageList = new ArrayList<PermissionScanData>();
			
	    	PermissionScanData removedApp = new PermissionScanData();
	    	removedApp.icon = getResources().getDrawable(R.drawable.removedapp);
	    	removedApp.name = getResources().getString(R.string.removed_apps);
			
			try
			{				
				appStatDBAdapter.getExeUsageDataList5(usageList, searchStartDate.getTime(), searchEndDate.getTime(), dateRange); 
			} catch(Exception e1) {
				e1.printStackTrace();
			}
			
			// Apps below Lollipop are matched against the stored usage rows; later releases read
			// recent usage events instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				PackageManager pm = this.getPackageManager();
				List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
				
				for (i=0; i<packages.size(); i++) {
					ApplicationInfo application = packages.get(i);
					
					// Packages whose process name contains either timezone name are skipped in
					// both paths.
					if(application.processName.contains("com.google.android.timezone")  || application.processName.contains("com.samsung.android.timezone"))
						continue;
					
					if (isUserApp(application)) {
						Intent appIntent = getPackageManager().getLaunchIntentForPackage(application.packageName);

						// A null intent or component means the launcher cannot start the app,
						// which is what puts it in this list.
						if (appIntent == null || appIntent.getComponent() == null) {
							// Becomes true once a usage entry belongs to this app.
							Boolean matched = false;

							// Each matching usage row is added on its own, so an app with several
							// rows appears once per row.
							for (int j = 0; j < usageList.size() ; j++) {
								if ((application.processName.equals(usageList.get(j).processName) ) || 
									(application.processName == usageList.get(j).processName)) {
									matched = true;

									try {
										ApplicationInfo appInfo = null;
										appInfo = pkgMgr.getApplicationInfo(usageList.get(j).processName,
												PackageManager.GET_META_DATA);
										Log.d(LOGTAG, "appLoadCommon name:" + pkgMgr.getApplicationLabel(appInfo).toString() +
												" process:" + usageList.get(j).processName + " uid:" + appInfo.uid);
										usageList.get(j).name = pkgMgr.getApplicationLabel(appInfo).toString();
										usageList.get(j).icon = pkgMgr
												.getApplicationIcon(usageList.get(j).processName);
										usageList.get(j).systemApp = false;

										usageList.get(j).installDate = getInstallTime(pkgMgr, usageList.get(j).processName);
			
										appList.add(usageList.get(j));
									} catch (Exception e) {
										removedApp.count += usageList.get(j).count;
										removedApp.executeTime += usageList.get(j).executeTime;
										removedApp.systemApp = true;
										e.printStackTrace();
									}
								}
							}

							// An app with no usage rows still appears, with empty text, zero
							// counts and null dates.
							if(!matched) {
								try {
									Drawable app_icon = pm.getApplicationIcon(application.packageName);
									PermissionScanData temps
											= new PermissionScanData(application.packageName, app_icon, pm.getApplicationLabel(application).toString(), "", false, null, null, 0, false, 0, 0, false);
									appList.add(temps);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			} else {
				PackageManager pm = this.getPackageManager();
				// Maps each package to the timestamp of its last foreground or background event in
				// the past 24 hours; each later event read overwrites the earlier one.
				Map<String, Long> lastTimeUsed = new HashMap<String, Long>();
				try {
			        UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
			        UsageEvents events = null;
			        long currentTime;

			        Date dCurrentDate = new Date();

			        Calendar calendar = Calendar.getInstance();
		            
		            calendar.setTime(dCurrentDate);
		            currentTime = calendar.getTimeInMillis();
			        // The window is 1000*60*60*24 = 86,400,000 ms, which fits in int, before
			        // currentTime.
			        events = usm.queryEvents(currentTime - (1000 * 60 * 60 * 24), currentTime);
			        UsageEvents.Event event = new UsageEvents.Event();
			        while (events.hasNextEvent()) {
			        	if(events==null)
			        		continue;
		                events.getNextEvent(event);
		                if(event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND || event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND)
		                    lastTimeUsed.put(event.getPackageName(),event.getTimeStamp());
			        }
		        } catch(Exception e) {
		            e.printStackTrace();
		        }
				
				try {
					List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
					for (i=0; i<packages.size(); i++) {
						ApplicationInfo application = packages.get(i);
						
						if(application.processName.contains("com.google.android.timezone")  || application.processName.contains("com.samsung.android.timezone"))
							continue;
						
						if (isUserApp(application)) {
							// The launch-intent test runs on the process name and then on the
							// package name; both must find no intent.
							Intent appIntent = getPackageManager().getLaunchIntentForPackage(application.processName);
							if (appIntent == null || appIntent.getComponent() == null) {
								if (pm.getLaunchIntentForPackage(application.packageName) == null) {
									Long usageTime = Long.valueOf(0);
									Long lastUsedTime;
									String timeUsage = "";
									long diff = 0;
									// Apps with no recent event keep empty text and a diff of 0.
									if(lastTimeUsed.get(application.packageName) != null && !lastTimeUsed.get(application.packageName).equals("")) {
										lastUsedTime = lastTimeUsed.get(application.packageName);
										// Both times are formatted to whole seconds and parsed
										// back, so milliseconds drop out. Example: now
										// 12:00:05.900 and last 11:58:03.200 give 122000 ms, that
										// is 122 s, and calculateTime(122) returns "2" plus the
										// minutes text.
										SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
										long timeInMilliseconds = System.currentTimeMillis();
										String currentDate = formatter.format(timeInMilliseconds);
										String lastDate = formatter.format(lastTimeUsed.get(application.packageName));
										Date d1 = null, d2 = null;
										d1 = formatter.parse(currentDate);
										d2 = formatter.parse(lastDate);
										diff = Math.abs(d1.getTime() - d2.getTime());
										Log.e("calculateTime", String.valueOf(diff));
										timeUsage = calculateTime(diff/1000);
									}

									Drawable app_icon = pm.getApplicationIcon(application.packageName);
									PermissionScanData temps
											= new PermissionScanData(application.packageName, app_icon, pm.getApplicationLabel(application).toString(), timeUsage, false, null, null, 0, false, diff/1000, 0, false);
									appList.add(temps);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (removedApp.count > 0) {
				appList.add(removedApp);
			}
			
			appStatDBAdapter.close();
		}
	
        try {
			
			// The message is sent from the UI thread, so the handler copies appList only after the
			// worker has stopped writing to it.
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
	 * Any app without FLAG_SYSTEM counts as a user app, including updated system apps.
	 */
	boolean isUserApp(ApplicationInfo ai) {
		return (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}
	
	/**
	 * Thin monitor wrapper: both methods are synchronized, so wait and notify are called while
	 * holding the monitor, as Object.wait and Object.notify require. Failures are only logged.
	 */
	private class AppLoadWaitNotify
	{
		public synchronized void mWait(long waitMillis)
		{
			try
			{
				// Returns after waitMillis or an earlier mNotify; an interrupt is logged and ends
				// the wait.
				this.wait(waitMillis);
			}
			catch(Exception e)
			{
				Log.d("AppLoadWaitNotify", "mWait error:" + e.getMessage());
			}
		}
		
		public synchronized void mNotify()
		{
			try
			{
				this.notify();
			}
			catch(Exception e)
			{
				Log.d("AppLoadWaitNotify", "mNotify error:" + e.getMessage());
			}
		}
	}
	  

	/**
	 * Same four-finger toast as the list listener; returning true consumes every touch that
	 * reaches the activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() >= 4) {
        	if (igToast == null) {
        		 igToast = Toast.makeText(thisActivity, "bluefield", Toast.LENGTH_SHORT);
        	}
    		igToast.show();		            
        }	
		return true;
	}
	
	/**
	 * When hosted inside a parent activity, Back is passed to the parent so the container handles
	 * it.
	 */
	@Override
	public void onBackPressed() {
	    if(getParent() != null)
	      getParent().onBackPressed();
	    else
	      super.onBackPressed();
	}
	
	/**
	 * Builds the eight name and permission pairs fresh on each call; the index order is the order
	 * appLoadCommon uses to rebuild names.
	 */
	void getAdList()
	{
		valAdName = new String[8];
		valAdClass = new String[8];
		
		for (int i = 0; i < valAdName.length; i++) {
			if ( i == 0 ) {	
				valAdName[i] = thisActivity.getResources().getString(R.string.permission_scan_name_sms);
				valAdClass[i] = "android.permission.SEND_SMS";
	    	} else if ( i == 1 ) {	
	    		valAdName[i] = thisActivity.getResources().getString(R.string.permission_scan_name_contacts);
				valAdClass[i] = "android.permission.READ_CONTACTS";
	    	} else if ( i == 2 ) {	
	    		valAdName[i] = thisActivity.getResources().getString(R.string.permission_scan_name_audio);
				valAdClass[i] = "android.permission.RECORD_AUDIO";
	    	} else if ( i == 3 ) {	
	    		valAdName[i] = thisActivity.getResources().getString(R.string.permission_scan_name_camera);
				valAdClass[i] = "android.permission.CAMERA";
			} else if ( i == 4 ) {	
				valAdName[i] = thisActivity.getResources().getString(R.string.permission_scan_name_location);
				valAdClass[i] = "android.permission.ACCESS_FINE_LOCATION";
			} else if ( i == 5 ) {	
				valAdName[i] = thisActivity.getResources().getString(R.string.permission_scan_name_calendar);
				valAdClass[i] = "android.permission.READ_CALENDAR";
	    	} else if ( i == 6 ) {	
	    		valAdName[i] = thisActivity.getResources().getString(R.string.permission_scan_name_calllog);
				valAdClass[i] = "android.permission.READ_CALL_LOG";
	    	} else if ( i == 7 ) {	
	    		valAdName[i] = thisActivity.getResources().getString(R.string.permission_scan_name_accounts);
				valAdClass[i] = "android.permission.GET_ACCOUNTS";
	    	}
		}
		
		Log.d(LOGTAG, "{Permission List : " + String.valueOf(valAdName.length) + " EA." + " / Permission Class : " + String.valueOf(valAdClass.length) + " EA.");
    }	
	
    /**
     * v must be a RadioButton since it is cast. The local useDateRadioButton holds the view with
     * id installDateRadioButton.
     */
    public void oneRadioButtonClicked(View v) {
		RadioButton countRadioButton = (RadioButton)findViewById(R.id.countRadioButton);
		RadioButton useDateRadioButton = (RadioButton)findViewById(R.id.installDateRadioButton);
		RadioButton sizeRadioButton = (RadioButton)findViewById(R.id.sizeRadioButton);
		LinearLayout appListLayout = (LinearLayout)findViewById(R.id.app_list_layout);
		LinearLayout appDateLayout = (LinearLayout)findViewById(R.id.app_date_layout);
		LinearLayout periodLayout = (LinearLayout)findViewById(R.id.periodLayout);
		periodLayout.setVisibility(View.GONE);
		
		TextView listViewTitle = (TextView)findViewById(R.id.app_list_count);
		listViewTitle.setVisibility(View.VISIBLE);         		
		TextView dateGraphTitle = (TextView)findViewById(R.id.app_date_title);
		dateGraphTitle.setVisibility(View.GONE);
		
        countRadioButton.setTextColor(Color.parseColor("#ffffff"));
        useDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
    	sizeRadioButton.setTextColor(Color.parseColor("#ffffff"));
		  
        boolean checked = ((RadioButton) v).isChecked();
        
        // Check which radio button was clicked
        switch(v.getId()) {		
        	case R.id.countRadioButton:
        		// Checking or clearing monthGroup goes through its listener from onCreate, which
        		// sets loadType again and calls appLoad(). Here monthGroup.check(countRadioButton)
        		// gives LOAD_BY_USAGE. This method itself only sets colors and visibility.
        		monthGroup2.clearCheck();
        		monthGroup.check(v.getId());
        		// Set after monthGroup.check, whose listener already chose LOAD_BY_USAGE and
        		// started the scan, so this only restates the value.
        		loadType = LOAD_BY_USAGE;

        		countRadioButton.setTextColor(Color.parseColor("#9ff726"));
        	
        		break;
        	case R.id.sizeRadioButton:
            	// clearCheck() reaches the monthGroup listener with -1, whose else branch sets
            	// LOAD_BY_SIZE and starts appLoad().
            	monthGroup.clearCheck();
            	monthGroup2.check(v.getId());
        		// The listener has already set this value and started a scan, so the assignment
        		// does not change what the worker reads.
        		loadType = LOAD_BY_SIZE;		       
        		
        		sizeRadioButton.setTextColor(Color.parseColor("#9ff726"));
        		
        		appListLayout.setVisibility(View.VISIBLE);
                appDateLayout.setVisibility(View.GONE);        		
            	
    			break;      			
        }
    }

    /**
     * Divides step by step through the units, and each else-if condition both divides and stores.
     * Examples: 45 gives "45" plus seconds text; 150 gives 2 and the minutes text; 7200 gives 120,
     * then 2 and the hours text; 3 days (259200) reduces to 3 days and keeps ""; 40 days reduces
     * to 1 month and gives null.
     */
    public String calculateTime(Long seconds)
	{
		String result = "";
		if ( (seconds / TIME_MAXIMUM.SEC) < 1 )
			result = seconds + getResources().getString(R.string.ad_scan_time_sec_text);
		else if ( ((seconds /= TIME_MAXIMUM.SEC) / TIME_MAXIMUM.MIN) < 1 ) 
		{
			System.out.println(seconds);
			result = seconds + getResources().getString(R.string.ad_scan_time_min_text);

		}
		else if ( ((seconds /= TIME_MAXIMUM.MIN) / TIME_MAXIMUM.HOUR) < 1 )
			result = seconds + getResources().getString(R.string.ad_scan_time_hour_text);
		else
		{
			// From here seconds holds days; fewer than 30 days leaves result as "".
			seconds /= TIME_MAXIMUM.HOUR;
			// Month range gives null, longer spans keep the empty text.
			if ( (seconds / TIME_MAXIMUM.DAY) >= 1 )
			{
				seconds /= TIME_MAXIMUM.DAY;
				if ( (seconds / TIME_MAXIMUM.MONTH) < 1 )
					result = null;
			}
		}

		// Logs the last reduced value, which is in whatever unit the branches reached.
		Log.e("calculateTime", String.valueOf(seconds));
		return result;
	}
}
