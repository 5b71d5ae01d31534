/*
 * Lists installed apps in one of two modes picked with radio buttons: apps that ask for certain
 * permissions, or apps seen in recent usage data. Picking a mode sets loadType and calls appLoad.
 * appLoad clears appList, shows a progress dialog and runs appLoadCommon on a worker thread.
 * appLoadCommon fills appList from PackageManager, the AppStatDBAdapter usage database and, on
 * LOLLIPOP and later, UsageStatsManager, then posts a message to appLoadConfirmHandler. On the UI
 * thread the handler copies appList into the adapter's list, sorts it, writes a heading with the
 * count and clears the appLoadStarted guard. The static permission tables from getAdList and the
 * static undelete and launcher maps from onCreate are shared by the loading code and the helper
 * methods.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

public class PermissionScanActivity extends Activity
{
    private final String LOGTAG = "PermissionScanActivity";

    /**
     * Holds the activity itself so the anonymous listeners, the handler and getAdList can reach
     * resources without a qualified this.
     */
    private Context thisActivity = this;

    /**
     * Written by the worker thread in appLoadCommon and by the getAppSize callback, and read on
     * the UI thread by the handler and the dismiss runnable in appLoad.
     */
    private List<PermissionScanData> appList = new ArrayList<PermissionScanData>();
    /**
     * Backing list of listViewAdapter. Only the handler writes it, by clearing it and copying
     * appList, so the list view changes only when a handler message is processed.
     */
    private List<PermissionScanData> appListForListView = new ArrayList<PermissionScanData>();
    private PermissionScanArrayAdapter listViewAdapter;

    /**
     * Replaced by ProgressDialog.show in appLoad. onStop dismisses it and sets it to null, which
     * is why the worker's UI runnable checks for null before dismissing.
     */
    private ProgressDialog progressDialog;

    /**
     * Lowered by one each time getAppSize matches a package or fails, and reset to 0 when the
     * callback's index runs past a list that has shrunk.
     */
    private int loadedAppSize = 0;
    /**
     * Result string for the package being scanned in appLoadCommon. The package is listed only
     * when this is non-empty, and it is reset to empty after each package so one package's result
     * does not carry into the next.
     */
    String ad = "";

    /**
     * Set during the permission scan when the package requests GET_TASKS. Without it the matched
     * permission names are discarded.
     */
    Boolean bPer = false;
    /**
     * Number of distinct permission names matched for the current package in the usage scan. It
     * must reach 2 for the package to be listed, and it is also passed into the row's data.
     */
    int iPerCount = 0;

    /**
     * Chosen by the radio listener and read on the worker thread by appLoadCommon and on the UI
     * thread by the handler to pick the sort, adapter type and heading.
     */
    private int loadType = LOAD_BY_USE_DATE;
    public static final int LOAD_BY_USE_DATE = 0;
    public static final int LOAD_BY_USAGE = 1;
    public static final int LOAD_BY_INSTALL_DATE = 2;
    public static final int LOAD_BY_SIZE = 3;

    private final int QUICK_ACTION_OPTION_TODAY = 0;
    private final int QUICK_ACTION_OPTION_MONTH = 1;
    private final int QUICK_ACTION_OPTION_1 = 2;
    private final int QUICK_ACTION_OPTION_2 = 3;
    private final int QUICK_ACTION_OPTION_CHANGE_CYCLE = 4;

    private final int USAGE_TYPE_DAY = 0;
    private final int USAGE_TYPE_PERIOD = 1;

    /**
     * Read by updateSearchDateTextView to choose between a single-day label with prev and next
     * buttons and a period label with a today button.
     */
    private int usageType = USAGE_TYPE_DAY;
    private int usageOption = QUICK_ACTION_OPTION_MONTH;
    /**
     * onCreate sets this to today with the time cleared. Together with searchEndDate it bounds the
     * database query in appLoadCommon.
     */
    private Date searchStartDate = null;
    private Date searchEndDate = null;
    private Date searchCurrentDate = null;
    /**
     * Both arrays get two entries each in onCreate, filled with the current time.
     */
    private Date[] searchStartOption = new Date[2];
    private Date[] searchEndOption = new Date[2];


    RadioGroup monthGroup;

    /**
     * Guard that keeps a second load from starting while one is running. appLoad sets it and the
     * handler clears it.
     */
    private boolean appLoadStarted = false;

    private MoPubView mMoPubView;

     /**
      * Created lazily on the first four-finger touch and reused, so repeated touches show the same
      * toast object.
      */
     private Toast igToast = null;

    private GraphWidget m_graphWidget = null;
    /**
     * Three monthly slots, cleared to zero in onCreate.
     */
    private int[] m_monthsUsageMonth = new int[3];
    private long[] m_monthsUsage = new long[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static maps are built first because the loading code started later in onCreate looks
        // packages up in them.
        initUndeleteAppMap();
        initLauncherAppMap();

        setContentView(R.layout.permission_scan_layout);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The dialog made here is the one onStop dismisses if the activity stops before appLoad
        // replaces it.
        progressDialog = new ProgressDialog(this);

        searchCurrentDate = new Date();
        searchStartDate = new Date();
        searchEndDate = new Date();

        // Copies today's year, month and day into the start date and sets its hour, minute and
        // second to zero, giving the start of today for the usage query.
        searchStartDate.setYear(searchCurrentDate.getYear());
        searchStartDate.setMonth(searchCurrentDate.getMonth());
        searchStartDate.setDate(searchCurrentDate.getDate());
        searchStartDate.setHours(0);
        searchStartDate.setMinutes(0);
        searchStartDate.setSeconds(0);

        // The end date and the current date refer to the same Date object, so any change through
        // one field shows through the other.
        searchEndDate = searchCurrentDate;

        for(int i=0; i<2; i++)
        {
            searchStartOption[i] = new Date();
            searchEndOption[i] = new Date();
        }

        // clear usage by month
        for(int i=0; i<3; i++)
        {
            m_monthsUsageMonth[i] = 0;
            m_monthsUsage[i] = 0;
        }

        m_graphWidget = (GraphWidget)findViewById(R.id.app_date_graph);

        ListView appListView = (ListView) findViewById(R.id.app_list);
        // The adapter is given appListForListView, so the handler's copy followed by
        // notifyDataSetChanged is what brings new results to the screen.
        listViewAdapter = new PermissionScanArrayAdapter(
                getApplicationContext(),
                R.layout.permission_scan_layout,
                appListForListView
        );

        appListView.setAdapter(listViewAdapter);
        // Four or more fingers on the list show a short toast. Returning false leaves the event to
        // the list, so scrolling still works.
        appListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() >= 4) {
                    if (igToast == null) {
                        igToast = Toast.makeText(getApplicationContext(), "irongate", Toast.LENGTH_SHORT);
                    }
                    igToast.show();
                }
                return false;
            }
        });

        LinearLayout periodLayout = (LinearLayout)findViewById(R.id.periodLayout);

        // Both branches hide the period layout, so it is hidden whatever the load type is.
        if(loadType == LOAD_BY_USAGE || loadType == LOAD_BY_INSTALL_DATE)
        {
            periodLayout.setVisibility(View.GONE);
        }
        else
        {
            periodLayout.setVisibility(View.GONE);
        }

        monthGroup = (RadioGroup)findViewById(R.id.monthRadioButtonGroup);

        final RadioButton rbuseDate = (RadioButton) findViewById(R.id.useDateRadioButton);
        final RadioButton rbcount = (RadioButton) findViewById(R.id.countRadioButton);
        final RadioButton rbinstallDate = (RadioButton) findViewById(R.id.installDateRadioButton);
        final RadioButton rbsize = (RadioButton) findViewById(R.id.sizeRadioButton);

        // Each selection turns all four buttons white, highlights the chosen one in green, sets
        // loadType and shows the list layout, then calls appLoad. appLoad returns without loading
        // while an earlier load still holds the guard.
        monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                LinearLayout appListLayout = (LinearLayout) findViewById(R.id.app_list_layout);
                LinearLayout appDateLayout = (LinearLayout) findViewById(R.id.app_date_layout);

                LinearLayout periodLayout = (LinearLayout)findViewById(R.id.periodLayout);

                // Every mode hides the period row and the date title and shows the count line
                // before the mode-specific steps.
                periodLayout.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.app_list_count)).setVisibility(View.VISIBLE);
                TextView appDateTitle = (TextView) findViewById(R.id.app_date_title);

                appDateTitle.setVisibility(View.GONE);

                rbuseDate.setTextColor(Color.parseColor("#ffffff"));
                rbcount.setTextColor(Color.parseColor("#ffffff"));
                rbinstallDate.setTextColor(Color.parseColor("#ffffff"));
                rbsize.setTextColor(Color.parseColor("#ffffff"));

                // The use-date mode changes only loadType and colour. Its load adds nothing, so
                // the list comes out empty.
                if(id == R.id.useDateRadioButton)
                {
                    loadType = LOAD_BY_USE_DATE;
                    rbuseDate.setTextColor(Color.parseColor("#9ff726"));
                }
                else if(id == R.id.countRadioButton)
                {
                    loadType = LOAD_BY_USAGE;
                    rbcount.setTextColor(Color.parseColor("#9ff726"));

                    periodLayout.setVisibility(View.GONE);
                    appListLayout.setVisibility(View.VISIBLE);
                    appDateLayout.setVisibility(View.GONE);
                }
                else if(id == R.id.installDateRadioButton)
                {
                    loadType = LOAD_BY_INSTALL_DATE;
                    rbinstallDate.setTextColor(Color.parseColor("#9ff726"));

                    periodLayout.setVisibility(View.GONE);
                    appListLayout.setVisibility(View.VISIBLE);
                    appDateLayout.setVisibility(View.GONE);
                }
                else if(id == R.id.sizeRadioButton)
                {
                    // The size mode leaves the period row hidden from the common steps above and
                    // switches only the list and date layouts.
                    loadType = LOAD_BY_SIZE;
                    rbsize.setTextColor(Color.parseColor("#9ff726"));

                    appListLayout.setVisibility(View.VISIBLE);
                    appDateLayout.setVisibility(View.GONE);
                }

                appLoad();
            }
        });

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAds();
        // Checking the count button sets loadType to LOAD_BY_USAGE and then loads from its listener,
        // so the worker thread reads the set loadType. The appLoad call after it returns at once,
        // because the flag set by that load is still on.
        monthGroup.check(R.id.countRadioButton);
        appLoad();

        // Once loading has started, the use-date and size buttons are hidden, and then the layout
        // with the month radio row is hidden too.
        rbuseDate.setVisibility(View.GONE);
        rbsize.setVisibility(View.GONE);

        LinearLayout monthRadioLayout = (LinearLayout)findViewById(R.id.monthRadioLinearLayout);
        monthRadioLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the ad view from the layout, gives it its ad unit id and starts the first ad request.
     */
    protected void initAds() {
        mMoPubView = (MoPubView) findViewById(R.id.adview);
        mMoPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        mMoPubView.loadAd();
    }

    /**
     * Releases the ad view. Any exception it throws is swallowed so that super.onDestroy still
     * runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mMoPubView != null) {
                mMoPubView.destroy();
                mMoPubView = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Dismissing here keeps the dialog from outliving the visible activity. The null it leaves
     * makes the worker's dismiss step skip it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(this.progressDialog != null)
        {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    protected void onDestory()
    {
        Log.d(LOGTAG, "onDestroy");
        if(this.progressDialog != null)
        {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Chooses the date format and the prev and next button images by UI language ("ko" or other)
     * and usageType, then writes the search range into the text view.
     */
    private void updateSearchDateTextView()
    {
        SimpleDateFormat simpleFormat;
        String lang = getResources().getConfiguration().locale.getLanguage();
        Button prevButton = (Button)findViewById(R.id.prevButton);
        Button nextButton = (Button)findViewById(R.id.nextButton);
        TextView searchDateTextView = (TextView)findViewById(R.id.searchDateTextView);

        if(lang.equalsIgnoreCase("ko"))
        {
            simpleFormat = new SimpleDateFormat("MM-dd");

            if(usageType == USAGE_TYPE_DAY){
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.prev_button_ko));
                nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_button_ko));
            }
            else
            {
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button_ko));
                nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
            }
        }
        else
        {
            simpleFormat = new SimpleDateFormat("MMM-dd");

            if(usageType == USAGE_TYPE_DAY){
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.prev_button));
                nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_button));
            }
            else
            {
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button));
                nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
            }
        }

        Date today = new Date();

        Log.d(LOGTAG, "updateSearchDateTextView() searchCurrentDate:" + simpleFormat.format(searchCurrentDate)
                + " today:" + simpleFormat.format(today));

        // Compares year, month and day only. When the shown day is today, the next button gets the
        // empty image because there is no later day to go to.
        if(today.getYear() == searchCurrentDate.getYear()
                && today.getMonth() == searchCurrentDate.getMonth()
                && today.getDate() == searchCurrentDate.getDate()) {
            nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
        }

        // getMonth is zero-based, hence the +1. For the fifteenth of the third month, "ko" gives
        // "3" + month word + "15" + day word, other languages give "15 Mar", and period mode gives
        // "3/15~" followed by the end date in the same form.
        if(usageType == USAGE_TYPE_DAY)
        {
            if(lang.equalsIgnoreCase("ko"))
            {
                searchDateTextView.setText(String.valueOf(searchStartDate.getMonth() + 1) + getResources().getString(R.string.common_month) +
                        String.valueOf(searchStartDate.getDate()) + getResources().getString(R.string.common_day));
            }
            else
            {
                SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("MMM");

                searchDateTextView.setText(String.valueOf(searchStartDate.getDate()) + " " + simpleMonthFormat.format(searchStartDate));
            }
        }
        else // PERIOD
        {
            searchDateTextView.setText(String.valueOf(searchStartDate.getMonth() + 1) + "/" +
                    String.valueOf(searchStartDate.getDate()) + "~" +
                    String.valueOf(searchEndDate.getMonth() + 1) + "/" +
                    String.valueOf(searchEndDate.getDate()));
        }
    }

    @Override
    protected void onResume() {
        // The block below runs only while GoClean.PermissionScan is below 1, and it raises that
        // counter by one, so resuming again does not reload the list or reset the labels.
        super.onResume();

        Log.d(LOGTAG, "onResume");
        if(GoClean.PermissionScan < 1) {
            GoClean.PermissionScan++;

            RadioButton rbcount = (RadioButton) findViewById(R.id.countRadioButton);
            RadioButton rbuseDate = (RadioButton) findViewById(R.id.useDateRadioButton);
            RadioButton rbinstallDate = (RadioButton) findViewById(R.id.installDateRadioButton);
            RadioButton rbsize = (RadioButton) findViewById(R.id.sizeRadioButton);

            // The labels come from string resources read as HTML, so markup in those strings is
            // rendered.
            rbcount.setText(Html.fromHtml(getResources().getString(R.string.ad_scan_radio_scan)));
            rbuseDate.setText(Html.fromHtml(getResources().getString(R.string.app_delete_use_date)));
            rbinstallDate.setText(Html.fromHtml(getResources().getString(R.string.ad_scan_radio_background)));
            rbsize.setText(Html.fromHtml(getResources().getString(R.string.app_delete_size)));

            // A visible progress dialog means a load is in progress, so no new one is started.
            // appLoad's own guard would also stop it.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            appLoad();
        }
    }

    /**
     * Starts a background load unless one is already running. The worker builds appList, and two
     * UI-thread steps then refresh the list and dismiss the dialog.
     */
    private void appLoad()
    {
        if(appLoadStarted) {
            return;
        }
        else
        {
            appLoadStarted = true;
        }

        // appList is cleared and the handler run before the thread starts, so the list view is
        // empty during the load and the handler never copies the list the worker fills. The
        // handler clears the flag, so it is set again after it.
        appList.clear();
        appLoadConfirmHandler.handleMessage(appLoadConfirmHandler.obtainMessage(0));
        appLoadStarted = true;

        // 진행바 표시
        progressDialog = ProgressDialog.show(this, "", this.getString(R.string.please_wait), true);

        // appLoadCommon does package and database work on this thread. Inside, it posts the
        // handler message itself; this thread then posts the dialog dismissal and the empty-view
        // setup.
        new Thread(new Runnable() {
            public void run() {
                appLoadCommon();

                PermissionScanActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        try
                        {
                            // If dismissing throws, the runnable ends here and the empty-view
                            // setup below is skipped.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            return;
                        }

                        // Attaches the empty-text view when nothing was found, so the list shows
                        // that text instead of blank space.
                        if (appList.size() == 0) {
                            ListView appListView = (ListView) findViewById(R.id.app_list);
                            TextView empty = (TextView) findViewById(R.id.app_list_empty_view);
                            appListView.setEmptyView(empty);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Tries PackageInfo.firstInstallTime first and falls back to the APK file's modification time,
     * returning null only if both fail.
     */
    public Date getInstallTime(PackageManager manager, String packageName) {
        return firstNonNull(installTimeFromPackageManager(manager, packageName),
                apkUpdateTime(manager, packageName));
    }
    /**
     * Same fallback order as getInstallTime, starting from PackageInfo.lastUpdateTime.
     */
    public Date getUpdateTime(PackageManager manager, String packageName) {
        return firstNonNull(updateTimeFromPackageManager(manager, packageName),
                apkUpdateTime(manager, packageName));
    }
    /**
     * Returns the activity-based name list described at adNamesFromPackageManager.
     */
    public String getADS(PackageManager manager, String packageName) {
        return (adNamesFromPackageManager(manager, packageName));
    }

    /**
     * Uses the modification time of the APK at sourceDir. Returns null when the package is not
     * found or the file does not exist.
     */
    private Date apkUpdateTime(PackageManager manager, String packageName) {
        try {
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            File file = new File(info.sourceDir);
            if (file.exists()) {
                long time = file.lastModified();
                return new Date(time);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Reads firstInstallTime by reflection on the field name. Each lookup or access failure is
     * caught and gives null, which makes getInstallTime use the APK file time.
     */
    private Date installTimeFromPackageManager(PackageManager manager, String packageName) {
        try {
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            long firstInstallTime = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
            return new Date(firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {

        } catch (IllegalAccessException e) {

        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (SecurityException e) {

        }
        return null;
    }

    /**
     * Same reflective read as the install time, for the lastUpdateTime field.
     */
    private Date updateTimeFromPackageManager(PackageManager manager, String packageName) {
        try {
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            long lastUpdateTime = PackageInfo.class.getField("lastUpdateTime").getLong(packageInfo);
            return new Date(lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {

        } catch (IllegalAccessException e) {

        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (SecurityException e) {

        }
        return null;
    }


    /**
     * For each declared activity, checks whether its class name contains one of the valAdClass
     * strings and adds the matching valAdName once, joined with ", ". getAdList must run first,
     * because both tables are read by index. Returns "" when the package has no activities and
     * null when it is not found.
     */
    private String adNamesFromPackageManager(PackageManager manager, String packageName) {
        try {
            // valAdAll is a static scratch string shared with appLoadCommon, so it is reset before
            // each use.
            valAdAll = "";

            PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo.activities != null)
            {
                for (int c1 = 0; c1 < packageInfo.activities.length; c1++)
                {
                    // The loop bound comes from valAdName but also indexes valAdClass. This
                    // depends on getAdList filling both arrays with the same number of entries.
                    for (int c2 = 0; c2 < valAdName.length; c2++)
                    {
                        if (packageInfo.activities[c1].name.contains(valAdClass[c2]))
                        {
                            // The contains check keeps each name once, even when several
                            // activities match the same entry.
                            if (!valAdAll.contains(valAdName[c2])){ valAdAll += valAdName[c2] + ", "; }
                        }
                    }
                }
                // Drops the trailing separator: two matches give "A, B, " and then "A, B".
                if (valAdAll.equals("") || valAdAll == "") { valAdAll = ""; } else {
                    if (valAdAll.endsWith(", ")) { valAdAll = valAdAll.substring(0, valAdAll.length() - 2); }
                }
            }
            // Returns a new String, so later rewrites of the static valAdAll field do not change
            // the returned value.
            return (new String(valAdAll));
        } catch (PackageManager.NameNotFoundException e) {

        } catch (IllegalArgumentException e) {

        } catch (SecurityException e) {

        }
        return null;
    }

    /**
     * Returns the first non-null argument in call order, or null when all are null or none are
     * passed.
     */
    private Date firstNonNull(Date... dates) {
        for (Date date : dates) {
            if (date != null) {
                return date;
            }
        }
        return null;
    }


    /**
     * Only the keys are consulted; every value is 0. The map is static and stays null until an
     * instance runs onCreate.
     */
    public static Map<String, Long> undeleteAppMap;
    /**
     * A new TreeMap replaces the static map on each onCreate, so the set holds exactly the names
     * listed here.
     */
    private void initUndeleteAppMap()
    {
        undeleteAppMap = new TreeMap<String, Long>();
        undeleteAppMap.put("com.iloen.melon", 0l);

        undeleteAppMap.put("com.lge.QuickClip", 0l);
        undeleteAppMap.put("com.lge.tdmb", 0l);
        undeleteAppMap.put("com.lge.tservice", 0l);
        undeleteAppMap.put("com.android.gallery3d", 0l);
        undeleteAppMap.put("com.android.calculator2", 0l);
        undeleteAppMap.put("com.lge.sizechangable.weather", 0l);
        undeleteAppMap.put("com.google.android.apps.uploader", 0l);
        undeleteAppMap.put("Uxpp.UC", 0l);
        undeleteAppMap.put("com.lge.sizechangable.news", 0l);
        undeleteAppMap.put("com.lge.memo", 0l);

        undeleteAppMap.put("com.lge.ums", 0l);
        undeleteAppMap.put("com.lge.music", 0l);
        undeleteAppMap.put("com.lge.sizechangable.musicwidget.widget", 0l);
        undeleteAppMap.put("com.lge.videoplayer", 0l);
        undeleteAppMap.put("com.lge.streamingplayer", 0l);
        undeleteAppMap.put("com.btb.minihompy", 0l);
        undeleteAppMap.put("com.lge.clock", 0l);
        undeleteAppMap.put("com.lge.appbox.client", 0l);
        undeleteAppMap.put("com.google.android.voicesearch", 0l);
        undeleteAppMap.put("com.lge.voicerecorder", 0l);

        undeleteAppMap.put("com.lge.email", 0l);
        undeleteAppMap.put("com.lge.lmk", 0l);
        undeleteAppMap.put("cmom.lge.camera", 0l);
        undeleteAppMap.put("com.android.calendar", 0l);
        undeleteAppMap.put("com.google.android.videos", 0l);
        undeleteAppMap.put("com.sec.chaton", 0l);
        undeleteAppMap.put("com.tgrape.android.radar", 0l);
        undeleteAppMap.put("com.sec.android.app.samsungapps", 0l);
        undeleteAppMap.put("com.sec.android.widgetapp.diotek.smemo", 0l);
        undeleteAppMap.put("com.sec.android.provider.smemo", 0l);

        undeleteAppMap.put("com.vlingo.midas", 0l);
        undeleteAppMap.put("com.sec.android.app.dmb", 0l);
        undeleteAppMap.put("com.sec.android.TService", 0l);
        undeleteAppMap.put("com.sec.android.app.popupcalculator", 0l);
        undeleteAppMap.put("co.kr.kweather", 0l);
        undeleteAppMap.put("com.sec.android.app.myfiles", 0l);
        undeleteAppMap.put("com.google.android.apps.docs", 0l);
        undeleteAppMap.put("com.sec.android.app.music", 0l);
        undeleteAppMap.put("com.android.providers.media", 0l);
        undeleteAppMap.put("com.samsung.everglades.video", 0l);

        undeleteAppMap.put("com.sec.android.app.videoplayer", 0l);
        undeleteAppMap.put("com.skt.skaf.OA00026910", 0l);
        undeleteAppMap.put("com.google.android.street", 0l);
        undeleteAppMap.put("com.sec.android.app.clockpackage", 0l);
        undeleteAppMap.put("com.sec.android.app.voicerecorder", 0l);
        undeleteAppMap.put("com.skt.skaf.l001mtm091", 0l);
        undeleteAppMap.put("com.nate.android.portalmini", 0l);
        undeleteAppMap.put("com.android.providers.downloads.ui", 0l);
        undeleteAppMap.put("com.android.providers.downloads", 0l);
        undeleteAppMap.put("com.sktelecom.minit", 0l);

        undeleteAppMap.put("com.google.android.googlequicksearchbox", 0l);
        undeleteAppMap.put("android.googleSearch.googleSearchWidget", 0l);
        undeleteAppMap.put("com.google.android.talk", 0l);
        undeleteAppMap.put("com.skt.skaf.A000Z00040", 0l);
        undeleteAppMap.put("com.google.android.sysncadapters.contacts", 0l);

        undeleteAppMap.put("com.android.phone", 0l);
        undeleteAppMap.put("com.samsung.android.messaging", 0l);
        undeleteAppMap.put("com.google.android.apps.messaging", 0l);
        undeleteAppMap.put("com.android.mms", 0l);
        undeleteAppMap.put("com.lge.ltecall", 0l);
        undeleteAppMap.put("com.google.android.dialer", 0l);
        undeleteAppMap.put("com.samsung.android.incallui", 0l);
    }

    /**
     * Exact, case-sensitive key lookup. The map must already be built by initUndeleteAppMap.
     * appLoadCommon consults AppDeleteActivity.isUndeleteApp instead; getExecuteTime uses this
     * one.
     */
    public static boolean isUndeleteApp(String packageName)
    {
        return undeleteAppMap.containsKey(packageName);
    }

    /**
     * Package names treated as launchers. Like the undelete map, it is static, keyed by name and
     * rebuilt in onCreate.
     */
    public static Map<String, Long> launcherAppMap;
    private void initLauncherAppMap()
    {
        launcherAppMap = new TreeMap<String, Long>();

        launcherAppMap.put("com.buzzpia.aqua.launcher", 0l);
        launcherAppMap.put("com.campmobile.launcher", 0l);
        launcherAppMap.put("com.gau.go.launcherex", 0l);
        launcherAppMap.put("com.gau.go.launcherex.key", 0l);
        launcherAppMap.put("com.google.android.launcher", 0l);

        launcherAppMap.put("com.ss.qlauncher", 0l);
        launcherAppMap.put("com.dlto.atom.launcher", 0l);
        launcherAppMap.put("com.kakao.home", 0l);
        launcherAppMap.put("com.boatmob.sidebarlauncher", 0l);
        launcherAppMap.put("com.jiubang.go.mini.launcher", 0l);
        launcherAppMap.put("com.ss.squarehome.phone", 0l);
    }

    /**
     * Exact key lookup. getExecuteTime uses it to leave launcher time out of the total.
     */
    public static boolean isLauncherApp(String packageName)
    {
        return launcherAppMap.containsKey(packageName);
    }

    /**
     * Case-insensitive match against a fixed list of system packages. Callers use it to keep these
     * packages in counts and lists even though they carry FLAG_SYSTEM.
     */
    public static boolean isIgnoreSysProcess(String packageName)
    {
        if(packageName.equalsIgnoreCase("com.google.android.gms")
                || packageName.equalsIgnoreCase("com.android.vending")
                || packageName.equalsIgnoreCase("com.sec.android.app.sbrowser")
                || packageName.equalsIgnoreCase("com.android.settings")
                || packageName.equalsIgnoreCase("com.google.android.gm")
                || packageName.equalsIgnoreCase("com.google.android.setupwizard")
                || packageName.equalsIgnoreCase("com.android.providers.downloads.ui")
                || packageName.equalsIgnoreCase("com.google.android.youtube")
                || packageName.equalsIgnoreCase("com.skt.skaf.l001mtm091")
                || packageName.equalsIgnoreCase("com.android.chrome")
                || packageName.equalsIgnoreCase("com.android.browser")
                || packageName.equalsIgnoreCase("com.android.contacts")
                || packageName.equalsIgnoreCase("com.google.android.apps.maps")
                || packageName.equalsIgnoreCase("com.sec.android.gallery3d")
                || packageName.equalsIgnoreCase("com.sec.android.app.camera")
                || packageName.equalsIgnoreCase("com.samsung.everglades.video")
                || packageName.equalsIgnoreCase("com.android.server.telecom"))
        {
            return true;
        }

        return false;
    }

    /**
     * Sums executeTime over the database rows for the range. Rows with a zero count, launcher
     * rows, rows whose package can no longer be looked up, and system apps outside the ignore list
     * are skipped. Undeletable apps are counted whatever their flags. pkgMgr must already be set
     * by appLoadCommon. For example, an app row at 30 s, a launcher row at 10 s and an unlisted
     * system app row give 30 s.
     */
    private long getExecuteTime(Date startDate, Date endDate, List<Date> dateRange)
    {
        long executeTime = 0;
        AppStatDBAdapter dbAdapter = new AppStatDBAdapter(this);

        // A failed open is only printed. The query is still tried, and if it throws, the method
        // returns 0.
        try {
            dbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<PermissionScanData> executeAppList = new ArrayList<PermissionScanData>();

        try {
            dbAdapter.getExeUsageDataList4(executeAppList, startDate.getTime(), endDate.getTime(), dateRange);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        ApplicationInfo appInfo = null;
        for(int i=0; i<executeAppList.size(); i++)
        {
            if(executeAppList.get(i).count <= 0
                    || isLauncherApp(executeAppList.get(i).processName))
            {
                continue;
            }

            try
            {
                appInfo = this.pkgMgr.getApplicationInfo(executeAppList.get(i).processName, PackageManager.GET_META_DATA);

                if(appInfo != null && !isUndeleteApp(executeAppList.get(i).processName))
                {
                    if(((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
                    {
                        // The name reads as "add", but true here means skip. It stays true for
                        // system apps unless the ignore list clears it.
                        boolean isAddExeTime = true;

                        if(isIgnoreSysProcess(executeAppList.get(i).processName))
                        {
                            isAddExeTime = false;
                            //system map에 apk명이 있으면 시스템 프로세스에서 예외처리한다.
                        }

                        if(isAddExeTime)
                        {
                            continue;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                continue;
            }

            Log.d(LOGTAG, "getExecuteTime() processName:" + executeAppList.get(i).processName
                    + " executeTime:" + executeAppList.get(i).executeTime
                    + " date:" + executeAppList.get(i).date.toString());
            executeTime += executeAppList.get(i).executeTime;
        }

        return executeTime;
    }

    /**
     * Runs on the worker thread and fills appList for the current loadType, then posts an empty
     * message to the handler on the UI thread. The modes share the package scan but apply
     * different rules for which packages are listed.
     */
    private void appLoadCommon()
    {
        // The wait and notify helper is created lazily and kept across loads.
        if(this.appLoadWaitNotify == null)
        {
            this.appLoadWaitNotify = new AppLoadWaitNotify();
        }

        // Kept in a field because getExecuteTime and getAppSize use the same manager.
        this.pkgMgr = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data.
        // Lookups on those can fail later, and such rows are counted under removedApp.
        installedApps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        Date oldDate;
        Date today = new Date();

        Log.d(LOGTAG, "appLoadCommon() today:" + today.toString());
        // The cutoff is 100 days before now with hour, minute and second set to zero. For example,
        // at 10:30 it is 00:00 of the day 100 days earlier, and older database rows are deleted
        // below.
        Calendar c = new GregorianCalendar();
        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, -100);

        oldDate = c.getTime();
        oldDate.setHours(0);
        oldDate.setMinutes(0);
        oldDate.setSeconds(0);

        // These carry over from one package to the next inside a load, so a package whose dates
        // are not read keeps the previous package's values.
        Date installDate = new Date(0);
        Date updateDate =  new Date(0);

        getResources().getConfiguration().locale.getLanguage();
        // The use-date mode loads nothing, so the handler shows an empty list with a count of 0.
        if(loadType == LOAD_BY_USE_DATE)
        {
            // nothing is loaded for this type
        }
        else if(loadType == LOAD_BY_USAGE)
        {
            // Opens the usage database and prunes rows older than the cutoff. A failure in either
            // step is only printed, and the query below is still tried.
            AppStatDBAdapter dbAdapter = new AppStatDBAdapter(this);
            try {
                dbAdapter.open();
                dbAdapter.deleteByDateTime(oldDate.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Date> dateRange = new ArrayList<Date>();
            List<PermissionScanData> executeAppList = new ArrayList<PermissionScanData>();
            // Collects the count and run time of rows whose package lookup throws, shown as a
            // single extra row.
            PermissionScanData removedApp = new PermissionScanData();
            removedApp.icon = getResources().getDrawable(R.drawable.removedapp);
            removedApp.name = getResources().getString(R.string.removed_apps);

            try {
                // Records are read for searchStartDate through searchEndDate; dateRange receives
                // the earliest and latest row times.
                dbAdapter.getExeUsageDataList4(executeAppList, searchStartDate.getTime(), searchEndDate.getTime(), dateRange);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fills the permission name and class tables that the scan below depends on.
            getAdList();
            for(int i=0; i<installedApps.size(); i++)
        {
            String packageName = installedApps.get(i).applicationInfo.packageName;
            String applicationName = installedApps.get(i).applicationInfo.loadLabel(pkgMgr).toString();

            // GoClean 설치파일 제외
            if(packageName.equalsIgnoreCase("com.gartatec.goclean")
                    || packageName.equalsIgnoreCase("com.nhn.android.search")
                    || packageName.equalsIgnoreCase("net.daum.android.daum")
                    || packageName.equalsIgnoreCase("com.google.android.apps.giant"))
            {
                continue;
            }

            Drawable processIcon = installedApps.get(i).applicationInfo.loadIcon(this.pkgMgr);
            //설치된 프로그램 중에서 시스템 프로세스는 제외한다.
            boolean isSystem = false;
            // System packages are dropped unless their name contains the listed prefix. Any
            // package that gets past this block therefore has isSystem false.
            if(((installedApps.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
            {
                boolean isAddList = true;

                if(packageName.contains("tv.peel."))
                {
                    isAddList = false;
                    isSystem = false;
                    //peel은 시스템 프로세스이지만 목록에 포함한다.
                }
                else
                {
                    isSystem = true;
                }

                if(isAddList)
                {
                    continue;
                }
            }

            try
            {
                // The fixed date in the catch is only a fallback if reading the field throws.
                long milTime = installedApps.get(i).firstInstallTime; // 설치날짜
                installDate = new Date(milTime);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                installDate = new Date(2010, 1, 1);
            }
            try
            {
                long milTime = installedApps.get(i).lastUpdateTime; // 최종변경날짜
                updateDate = new Date(milTime);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                updateDate = new Date(2010, 1, 1);
            }

            try
            {
                // Resets the shared scan state for this package before reading its requested
                // permissions.
                valAdAll = ""; bPer = false; iPerCount = 0;
                // Only requested permissions are read. Packages with the two listed vendor
                // prefixes, or with no requests, leave ad empty, so they are not listed.
                final PackageInfo packageInfo = pkgMgr.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                if (packageInfo.requestedPermissions != null && (!packageName.startsWith("com.samsung.") && !packageName.startsWith("com.sec.")))
                {
                    // Compares each requested permission case-insensitively with every table
                    // entry. A match adds that entry's display name once and raises iPerCount.
                    // GET_TASKS is checked on every inner pass but only sets a flag.
                    for (int c1 = 0; c1 < packageInfo.requestedPermissions.length; c1++)
                    {
                        for (int c2 = 0; c2 < valAdName.length; c2++)
                        {
                            if (packageInfo.requestedPermissions[c1].toLowerCase().equals("android.permission.GET_TASKS".toLowerCase())) { bPer = true; }

                            if (packageInfo.requestedPermissions[c1].toLowerCase().equals(valAdClass[c2].toLowerCase())) { if (!valAdAll.contains(valAdName[c2])) { valAdAll += valAdName[c2] + ", "; iPerCount += 1; } }
                        }
                    }
                    // A package is kept only if it requests GET_TASKS and at least two distinct
                    // table permissions. Its names are then rebuilt in table order and the
                    // trailing separator is removed. For example, GET_TASKS, CAMERA and
                    // READ_CONTACTS give the contacts name, then the camera name, with iPerCount
                    // 2. GET_TASKS with CAMERA alone gives iPerCount 1, and the result is cleared.
                    if (valAdAll.equals("") || valAdAll == "" || bPer == false) { valAdAll = ""; } else { if (iPerCount < 2){ valAdAll = ""; } else { if (valAdAll.endsWith(", ")) { String orderedNames = ""; for (int c2 = 0; c2 < valAdName.length; c2++) { if (valAdAll.contains(valAdName[c2])) { orderedNames += valAdName[c2] + ", "; } } valAdAll = orderedNames; valAdAll = valAdAll.substring(0, valAdAll.length() - 2); } } }
                    ad = valAdAll; bPer = false;
                    Log.d(LOGTAG, "@@@@ GET PER: <" + packageName + "> = " + ad);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                ad = "";
            }

            long usageCount = 0;
            long executeTime = 0;

            // Scans every database row without stopping, so if several rows match this package,
            // the last one that passes sets usageCount and executeTime.
            for(int j=0; j<executeAppList.size(); j++)
            {
                if(packageName.equals(executeAppList.get(j).processName))
                {
                    try
                    {
                        ApplicationInfo appInfo = this.pkgMgr.getApplicationInfo(executeAppList.get(j).processName, PackageManager.GET_META_DATA);

                        if(appInfo == null)
                        {
                            continue;
                        }

                        // Recomputes isSystem from the row's own package: undeletable gives true,
                        // and a system flag skips the row unless the ignore list or the name
                        // prefix keeps it.
                        isSystem = false;
                        //삭제불가 리스트에 있는 apk는 시스템 앱으로 표시한다.
                        if(AppDeleteActivity.isUndeleteApp(executeAppList.get(j).processName))
                        {
                            isSystem = true;
                        }
                        else if(((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
                        {
                            boolean isAddList = true;

                            if(isIgnoreSysProcess(executeAppList.get(j).processName))
                            {
                                isAddList = false;
                                isSystem = true;
                                //system map에 apk명이 있으면 시스템 프로세스에서 예외처리한다.
                            }

                            if(executeAppList.get(j).processName.contains("tv.peel."))
                            {
                                isAddList = false;
                                isSystem = false;
                                //peel은 시스템 프로세스이지만 목록에 포함한다.
                            }


                            // A skipped row leaves usageCount and executeTime as they were, 0 when
                            // no earlier row matched.
                            if(isAddList)
                            {
                                continue;
                            }
                        }

                        executeAppList.get(j).name = this.pkgMgr.getApplicationLabel(appInfo).toString();
                        executeAppList.get(j).icon = this.pkgMgr.getApplicationIcon(executeAppList.get(j).processName);
                        executeAppList.get(j).systemApp = isSystem;
                        usageCount = executeAppList.get(j).count;
                        executeTime = executeAppList.get(j).executeTime;
                    }
                    catch(Exception e)
                    {
                        // A failed lookup moves this row's count and time into the removed-apps
                        // total, and the package keeps its zero usage.
                        removedApp.count += executeAppList.get(j).count;
                        removedApp.executeTime += executeAppList.get(j).executeTime;
                        removedApp.systemApp = true;
                        e.printStackTrace();
                    }
                }
            }

            // Only packages that passed the permission rule are added. The usage numbers found
            // above are attached to that entry.
            if(ad.equals("") == false)
            {
                PermissionScanData newAppData = new PermissionScanData(packageName, processIcon, applicationName, ad, false, updateDate, installDate, iPerCount, true, usageCount, executeTime, isSystem);
                appList.add(newAppData);
            }

            ad = "";
            iPerCount = 0;
        }

            // The removed-apps row is added only when some failed lookups had a positive count.
            if(removedApp.count > 0)
            {
                appList.add(removedApp);
            }

            dbAdapter.close();
        }
        else if(loadType == LOAD_BY_INSTALL_DATE)
        {
            // Same database setup as the usage mode. The rows are matched to packages only on
            // versions before LOLLIPOP.
            AppStatDBAdapter dbAdapter = new AppStatDBAdapter(this);
            try {
                dbAdapter.open();
                dbAdapter.deleteByDateTime(oldDate.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Date> dateRange = new ArrayList<Date>();
            List<PermissionScanData> executeAppList = new ArrayList<PermissionScanData>();
            PermissionScanData removedApp = new PermissionScanData();
            removedApp.icon = getResources().getDrawable(R.drawable.removedapp);
            removedApp.name = getResources().getString(R.string.removed_apps);

            try {
                dbAdapter.getExeUsageDataList4(executeAppList, searchStartDate.getTime(), searchEndDate.getTime(), dateRange);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Before LOLLIPOP, installed packages are scanned with the digit rule below. From
            // LOLLIPOP on, recently used packages come from UsageStatsManager instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getAdList();
            for(int i=0; i<installedApps.size(); i++)
            {
                 String packageName = installedApps.get(i).applicationInfo.packageName;
                String applicationName = installedApps.get(i).applicationInfo.loadLabel(pkgMgr).toString();

                // GoClean 설치파일 제외
                if(packageName.equalsIgnoreCase("com.gartatec.goclean")
                        || packageName.equalsIgnoreCase("com.nhn.android.search")
                        || packageName.equalsIgnoreCase("net.daum.android.daum")
                        || packageName.equalsIgnoreCase("com.google.android.apps.giant"))
                {
                    continue;
                }

                Drawable processIcon = installedApps.get(i).applicationInfo.loadIcon(this.pkgMgr);
                //설치된 프로그램 중에서 시스템 프로세스는 제외한다.
                boolean isSystem = false;
                if(((installedApps.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
                {
                    boolean isAddList = true;

                    if(packageName.contains("tv.peel."))
                    {
                        isAddList = false;
                        isSystem = false;
                        //peel은 시스템 프로세스이지만 목록에 포함한다.
                    }
                    else
                    {
                        isSystem = true;
                    }

                    if(isAddList)
                    {
                        continue;
                    }
                }

                try
                {
                    long milTime = installedApps.get(i).firstInstallTime; // 설치날짜
                    installDate = new Date(milTime);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    installDate = new Date(2010, 1, 1);
                }
                try
                {
                    long milTime = installedApps.get(i).lastUpdateTime; // 최종변경날짜
                    updateDate = new Date(milTime);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    updateDate = new Date(2010, 1, 1);
                }

                try
                {
                    // Builds a digit string with one digit per matching request: 1 for GET_TASKS,
                    // 2 for the c2dm RECEIVE permission, 3 for REORDER_TASKS and 4 for
                    // SYSTEM_ALERT_WINDOW. A package whose name contains the listed string gets an
                    // extra 0.
                    valAdAll = "";
                    final PackageInfo packageInfo = pkgMgr.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                    if (packageInfo.requestedPermissions != null)
                    {
                        for (int c1 = 0; c1 < packageInfo.requestedPermissions.length; c1++)
                        {
                             if (packageInfo.requestedPermissions[c1].toLowerCase().equals("android.permission.GET_TASKS".toLowerCase())) { valAdAll += "1"; }
                            if (packageInfo.requestedPermissions[c1].toLowerCase().equals("com.google.android.c2dm.permission.RECEIVE".toLowerCase())) { valAdAll += "2"; }
                            if (packageInfo.requestedPermissions[c1].toLowerCase().equals("android.permission.REORDER_TASKS".toLowerCase())) { valAdAll += "3"; }
                            if (packageInfo.requestedPermissions[c1].toLowerCase().equals("android.permission.SYSTEM_ALERT_WINDOW".toLowerCase())) { valAdAll += "4"; }
                        }
                        if (packageName.contains("com.superapps.browser")){ valAdAll += "0"; }
                        // Fewer than three digits are cleared. Exactly three are cleared when they
                        // hold 3 and 4 with 1 or 2, as in "134" or "234". "124" or "1234" is kept,
                        // and the digit string itself becomes ad.
                        if (valAdAll.length() > 2)
                        {
                            if (valAdAll.length() == 3)
                            {
                                     if (valAdAll.contains("1") &&  ( (valAdAll.contains("3") && valAdAll.contains("4")) ) )  { valAdAll = "";  }
                                else if (valAdAll.contains("2") &&  ( (valAdAll.contains("3") && valAdAll.contains("4")) ) )  { valAdAll = "";  }
                            }
                        }
                        else { valAdAll = ""; }

                        // ad is set only when the package has requested permissions; otherwise it
                        // stays empty from the reset at the end of the previous package.
                        ad = valAdAll;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    ad = "";
                }

                long usageCount = 0;
                long executeTime = 0;

                for(int j=0; j<executeAppList.size(); j++)
                {
                    if(packageName.equals(executeAppList.get(j).processName))
                    {
                        try
                        {
                            ApplicationInfo appInfo = this.pkgMgr.getApplicationInfo(executeAppList.get(j).processName, PackageManager.GET_META_DATA);

                            if(appInfo == null)
                            {
                                continue;
                            }

                            isSystem = false;
                            //삭제불가 리스트에 있는 apk는 시스템 앱으로 표시한다.
                            if(AppDeleteActivity.isUndeleteApp(executeAppList.get(j).processName))
                            {
                                isSystem = true;
                            }
                            else if(((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
                            {
                                boolean isAddList = true;

                                if(isIgnoreSysProcess(executeAppList.get(j).processName))
                                {
                                    isAddList = false;
                                    isSystem = true;
                                    //system map에 apk명이 있으면 시스템 프로세스에서 예외처리한다.
                                }

                                if(executeAppList.get(j).processName.contains("tv.peel."))
                                {
                                    isAddList = false;
                                    isSystem = false;
                                    //peel은 시스템 프로세스이지만 목록에 포함한다.
                                }


                                if(isAddList)
                                {
                                    continue;
                                }
                            }

                            executeAppList.get(j).name = this.pkgMgr.getApplicationLabel(appInfo).toString();
                            executeAppList.get(j).icon = this.pkgMgr.getApplicationIcon(executeAppList.get(j).processName);
                            executeAppList.get(j).systemApp = isSystem;
                            usageCount = executeAppList.get(j).count;
                            executeTime = executeAppList.get(j).executeTime;
                        }
                        catch(Exception e)
                        {
                            removedApp.count += executeAppList.get(j).count;
                            removedApp.executeTime += executeAppList.get(j).executeTime;
                            removedApp.systemApp = true;
                            e.printStackTrace();
                        }
                    }
                }

                if(ad.equals("") == false)
                {

                    // In this mode the digit string is stored as ad, and 0 is passed where the
                    // usage mode passes iPerCount.
                    PermissionScanData newAppData = new PermissionScanData(packageName, processIcon, applicationName, ad, false, updateDate, installDate, 0, true, usageCount, executeTime, isSystem);
                    appList.add(newAppData);
                }

                ad = "";
            }
            } else {
                // From LOLLIPOP on, the list comes from usage statistics rather than permissions.
                // Results depend on the app having usage access, and with no stats the list stays
                // empty.
                final PackageManager pm = getPackageManager();
                final Map<String, Long> lastTimeUsed = new HashMap<String, Long>();
                final Map<String, Long> usedTime = new HashMap<String, Long>();
                final Map<String, Long> resumeTime = new HashMap<String, Long>();
                final Map<String, Long> pauseTime = new HashMap<String, Long>();

                UsageStatsManager usageStatsManager;
                usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                long timeEnd = System.currentTimeMillis();
                // 1,200,000 ms is 20 minutes, so only packages active in the last 20 minutes are
                // considered.
                long timeStart = timeEnd - 1200000L;
                final List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timeStart, timeEnd);
                if (stats != null) {
                    for (UsageStats us : stats) {
                        boolean availableApp = false;

                        PackageManager p = getPackageManager();
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Fetches the launcher activities again for each stats entry and records a
                        // package only if it has one. Later entries for the same package overwrite
                        // earlier values.
                        List<ResolveInfo> allAppList = p.queryIntentActivities(intent, 0);

                        for (ResolveInfo temp : allAppList) {
                            if (temp.activityInfo.packageName.equals(us.getPackageName())) {
                                availableApp = true;
                                break;
                            }
                        }

                        if (availableApp == true) {
                            usedTime.put(us.getPackageName(), us.getTotalTimeInForeground());
                            lastTimeUsed.put(us.getPackageName(), us.getLastTimeStamp());
                        }
                    }

                    // Walks the event stream for the same window and keeps the latest resume and
                    // pause timestamp for each package.
                    UsageEvents usageEvents = usageStatsManager.queryEvents(timeStart, timeEnd);
                    UsageEvents.Event event = new UsageEvents.Event();
                    while (usageEvents.hasNextEvent()) {
                        usageEvents.getNextEvent(event);
                        if(event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                            resumeTime.put(event.getPackageName(), event.getTimeStamp());
                        } else if(event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                            pauseTime.put(event.getPackageName(), event.getTimeStamp());
                        }
                    }
                }

                try {
                    this.getPackageManager().getInstalledPackages(0);
                    // Iterates the packages that have a last-used time. A package that can no
                    // longer be found is skipped.
                    Iterator<String> itr = lastTimeUsed.keySet().iterator();
                    while (itr.hasNext()) {
                        final String packageName = itr.next();
                        ApplicationInfo temp = null;
                        try {
                            temp = pm.getApplicationInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                        if(temp == null)
                        {
                            continue;
                        }

                        // 예외처리
                        String[] excludedPackages = {
                                "com.samsung.android.oneconnect",
                                "com.sec.android.gallery3d",
                                "com.android.gallery3d",
                                "com.google.android.apps.photos",
                                "com.sec.android.app.myfiles",
                                "com.android.documentsui",
                                "com.lge.filemanager",
                                "com.samsung.android.app.memo",
                                "com.samsung.android.messaging",
                                "com.google.android.apps.messaging",
                                "com.android.mms",
                                "com.sec.android.app.clockpackage",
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
                                "com.buzzpia.aqua.launcher",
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
                                "com.kakao.talk"
                        };
                        // The match uses contains, so an entry excludes every package name that
                        // contains it.
                        boolean isExcluded = false;
                        for (String excludedPackage : excludedPackages)
                        {
                            if(temp.packageName.contains(excludedPackage))
                            {
                                isExcluded = true;
                                break;
                            }
                        }

                        for(int i=0; i<installedApps.size(); i++)
                        {
                            // The installed package of the same name supplies the dates. If none
                            // matches, installDate and updateDate keep the values from the
                            // previous package, or Date(0) for the first one.
                            if(temp.packageName.equals(installedApps.get(i).applicationInfo.packageName))
                            {
                                try
                                {
                                    long milTime = installedApps.get(i).firstInstallTime; // 설치날짜
                                    installDate = new Date(milTime);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    installDate = new Date(2010, 1, 1);
                                }
                                try
                                {
                                    long milTime = installedApps.get(i).lastUpdateTime; // 최종변경날짜
                                    updateDate = new Date(milTime);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    updateDate = new Date(2010, 1, 1);
                                }

                                break;
                            }
                        }

                        SimpleDateFormat formatter2 = new SimpleDateFormat("yyMMddHHmmss");

                        // Also leaves out packages with the two listed system prefixes, the
                        // package sharing this code's package name, and any name containing
                        // "launcher".
                        if(!isExcluded && !(packageName.startsWith("com.android.s")) && !(packageName.startsWith("com.android.a")) &&
                                !(packageName.startsWith("com.gartatec.goclean")) && !(packageName.contains("launcher"))){

                            if(lastTimeUsed.get(packageName).longValue() > 1 && temp != null){

                                Date dt=new Date();
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyMMddHHmmss");
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(dt);
                                Long timenow = Long.valueOf(String.valueOf(simpleDateFormat2.format(cal.getTime())));

                                // The preferences file "App" may hold a time for this package.
                                // When nothing is stored, "0" is used, so any use passes the check
                                // below.
                                String prevTime = getApplication().getSharedPreferences("App",0).getString(packageName, "");
                                if(prevTime==null || prevTime.equals(null) || prevTime.equals("") ||prevTime==""){
                                    prevTime = "0";
                                }

                                // A stored value that is not a number throws here. The outer catch
                                // then ends the scan, and the remaining packages are left out.
                                long prevTimeValue = Long.valueOf(prevTime);

                                // only apps used at or after the time stored for the package are listed
                                if(Long.valueOf(formatter2.format(lastTimeUsed.get(packageName))) >= prevTimeValue) {
                                    // Entries from usage stats carry an empty ad string and zero
                                    // usage, with the dates found for the matching installed
                                    // package.
                                    appList.add(new PermissionScanData(packageName, pm.getApplicationIcon(temp.packageName), pm.getApplicationLabel(temp).toString(), "", false, updateDate, installDate, 0, false, 0, 0, false));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



            // Nothing in the usage-stats path adds to removedApp, so this row can appear only
            // after the older scan.
            if(removedApp.count > 0)
            {
                appList.add(removedApp);
            }

            dbAdapter.close();
        }

        // The handler message is sent from the UI thread, so the copy into the adapter's list
        // happens there and not on the worker.
        try
        {
            this.runOnUiThread(
                new Runnable() {
                    public void run() {
                        appLoadConfirmHandler.sendEmptyMessage(0);
                    }
                }
            );
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor during field setup, so it is tied to the
     * thread that creates the activity. appLoad also calls handleMessage directly, once, to clear
     * the view.
     */
    private Handler appLoadConfirmHandler = new Handler()
    {
        public void handleMessage(Message m)
        {
            // Copies rather than shares appList, so the worker can fill appList while the adapter
            // keeps showing the previous copy.
            appListForListView.clear();
            appListForListView.addAll(appList);

            Log.d(LOGTAG, "handleMessage msg:" + m.toString());
            TextView appListCount = (TextView)findViewById(R.id.app_list_count);

            if(loadType == LOAD_BY_USAGE)
            {
                // Both branches sort with longSizeComparator.
                Collections.sort(appListForListView, longSizeComparator);

                listViewAdapter.setType(PermissionScanArrayAdapter.TYPE_USAGE);
                // replace swaps every newline in the description for " (count)" and a newline. For
                // example, "Title\nBody" with 5 apps becomes "Title (5)\nBody". A string without a
                // newline shows no count.
                appListCount.setText(thisActivity.getResources().getString(R.string.permission_scan_description_text).replace( "\n", "" + " (" + appList.size() + ")\n"));
            }
            else
            {
                Collections.sort(appListForListView, longSizeComparator);

                // Every mode other than usage, including use-date and size, uses the install-date
                // adapter type and the background heading.
                listViewAdapter.setType(PermissionScanArrayAdapter.TYPE_INSTALL_DATE);
                appListCount.setText(getResources().getString(R.string.ad_scan_background_description_text).replace( "\n", "" + " (" + appList.size() + ")\n"));
            }

            // appLoadStarted is cleared whenever this handler processes a message. appLoad sets
            // it again after handling its first one, so the guard holds until the worker's refresh.
            appLoadStarted = false;
            listViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Newer date first. When the millisecond values are equal, orders by name ascending.
     */
    private static final Comparator<PermissionScanData> useDateComparator = new Comparator<PermissionScanData>()
    {
        public int compare(PermissionScanData info1, PermissionScanData info2)
        {
            int ret = 0;

            if(info1.date.getTime() == info2.date.getTime())
            {
                ret = info1.name.compareTo(info2.name);
            }
            else
            {
                ret = info2.date.compareTo(info1.date);
            }

            return ret;
        }
    };

    /**
     * Newer install date first. Only the same Date object falls to name order, while separate
     * objects with equal times compare as equal. When either date is null, orders by name.
     */
    private static final Comparator<PermissionScanData> installDateComparator = new Comparator<PermissionScanData>()
    {
        public int compare(PermissionScanData info1, PermissionScanData info2)
        {
            int ret = 0;

            if(info1.installDate != null && info2.installDate != null) {
                if (info1.installDate == info2.installDate) {
                    ret = info1.name.compareTo(info2.name);
                } else {
                    ret = info2.installDate.compareTo(info1.installDate);
                }
            }
            else
            {
                ret = info1.name.compareTo(info2.name);
            }

            return ret;
        }
    };

    /**
     * Higher count first, taken from the difference cast to int. For example, counts 5 and 9 give
     * 4, so the 9 entry sorts ahead. Equal counts are ordered by name.
     */
    private static final Comparator<PermissionScanData> countComparator = new Comparator<PermissionScanData>()
    {
        public int compare(PermissionScanData info1, PermissionScanData info2)
        {
            int ret = 0;

            if(info1.count == info2.count)
            {
                ret = info1.name.compareTo(info2.name);
            }
            else
            {
                ret = (int)(info2.count - info1.count);
            }

            return ret;
        }
    };

    /**
     * Larger size first, using the same cast difference as countComparator, with name order for
     * equal sizes.
     */
    private static final Comparator<PermissionScanData> sizeComparator = new Comparator<PermissionScanData>()
    {
        public int compare(PermissionScanData info1, PermissionScanData info2)
        {
            int ret = 0;

            if(info1.size == info2.size)
            {
                ret = info1.name.compareTo(info2.name);
            }
            else
            {
                ret = (int)(info2.size - info1.size);
            }

            return ret;
        }
    };

    /**
     * Same rule as installDateComparator, applied to the date field.
     */
    private static final Comparator<PermissionScanData> dateComparator = new Comparator<PermissionScanData>()
    {
        public int compare(PermissionScanData info1, PermissionScanData info2)
        {
            int ret = 0;

            if(info1.date != null && info2.date != null) {
                if (info1.date == info2.date) {
                    ret = info1.name.compareTo(info2.name);
                } else {
                    ret = info2.date.compareTo(info1.date);
                }
            }
            else
            {
                ret = info1.name.compareTo(info2.name);
            }

            return ret;
        }
    };

    /**
     * The only comparator the handler uses. It orders by size descending through Long.compareTo,
     * so sizes 300 and 100 put the 300 entry first, and equal sizes fall back to name order.
     */
    private static final Comparator<PermissionScanData> longSizeComparator = new Comparator<PermissionScanData>()
    {
        public int compare(PermissionScanData info1, PermissionScanData info2)
        {
            int ret = 0;

            if(info1.size == info2.size)
            {
                ret = info1.name.compareTo(info2.name);
            }
            else
            {
                ret = Long.valueOf(info2.size).compareTo(info1.size);
            }

            return ret;
        }
    };


    /**
     * Set by appLoadCommon and read by getExecuteTime and getAppSize, so those need a load to have
     * run first.
     */
    private PackageManager pkgMgr = null;
    private List<PackageInfo> installedApps;

    /**
     * Asks the package manager for size statistics through the getPackageSizeInfo method found by
     * reflection. The callback adds code, cache and data sizes, stores the sum on the matching
     * appList entry, sends a handler refresh and lowers loadedAppSize.
     */
    private void getAppSize(String packageName)
    {
        final Semaphore codeSizeSemaphore = new Semaphore(1, true);
        try
        {
            final Method getPackageSizeInfoMethod = pkgMgr.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
            getPackageSizeInfoMethod.invoke(pkgMgr, new Object[]{packageName, new IPackageStatsObserver.Stub()
            {
                @Override
                public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) throws RemoteException {
                    final long codeSize = pStats.codeSize + pStats.cacheSize + pStats.dataSize;
                    codeSizeSemaphore.release();

                    for(int i=0, len=appList.size(); i<len; i++)
                    {
                        // len is captured once. If appList shrinks during the loop, this stops the
                        // scan and sets loadedAppSize to 0 instead of indexing past the end.
                        if(i > (appList.size() - 1))
                        {
                            loadedAppSize = 0;
                            break;
                        }

                        // Matches the entry by package name, ignoring case, and stops at the first
                        // match.
                        if(appList.get(i).processName.equalsIgnoreCase(pStats.packageName))
                        {
                            appList.get(i).size = codeSize;

                            appLoadConfirmHandler.sendEmptyMessage(0);
                            loadedAppSize--;
                            break;
                        }
                    }
                }
            }});
        }
        catch (final Exception e)
        {
            e.printStackTrace(System.err);
            // Each failure to find or call the method also lowers loadedAppSize, the same as a
            // successful callback.
            loadedAppSize--;
        }
    }

    /**
     * Created lazily by appLoadCommon and kept for the activity's lifetime.
     */
    private AppLoadWaitNotify appLoadWaitNotify;

    /**
     * Wraps its own monitor so callers can wait with a timeout and be woken. Both methods are
     * synchronized because wait and notify need the monitor held, or they throw
     * IllegalMonitorStateException. mWait(0) waits with no timeout until it is notified.
     */
    private class AppLoadWaitNotify
    {
        public synchronized void mWait(long mills)
        {
            try
            {
                wait(mills);
            }
            catch (Exception e)
            {
                Log.d("AppLoadWaitNotify", "mWait error:" + e.getMessage());
            }
        }

        public synchronized void mNotify()
        {
            try
            {
                notify();
            }
            catch (Exception e)
            {
                Log.d("AppLoadWaitNotify", "mNotify error:" + e.getMessage());
            }
        }
    }

     /**
      * Four or more fingers anywhere outside the list show the same toast. Returning true marks
      * every touch as handled.
      */
     @Override
    public boolean onTouchEvent(MotionEvent event) {
         if (event.getPointerCount() >= 4) {
             if (igToast == null) {
                 igToast = Toast.makeText(thisActivity, "irongate", Toast.LENGTH_SHORT);
             }
             igToast.show();
         }
        return true;
     }

     /**
      * When embedded in a parent activity, the parent handles back. Otherwise the default
      * behaviour finishes this activity.
      */
     @Override
    public void onBackPressed() {
        if(getParent() != null)
            getParent().onBackPressed();
        else
            super.onBackPressed();
    }

    /**
     * Static tables shared by every instance and by adNamesFromPackageManager. valAdAll is a
     * scratch string that each scan resets before use.
     */
    static String valAdName[], valAdClass[], valAdAll = "";

    /**
     * Fills two parallel arrays: valAdName[i] is the display name from resources for the
     * permission valAdClass[i]. Both hold eight entries, which the scanning loops rely on when
     * indexing one by the other's length.
     */
    void getAdList()
    {
        valAdName = new String[] {
                thisActivity.getResources().getString(R.string.permission_scan_name_sms),
                thisActivity.getResources().getString(R.string.permission_scan_name_contacts),
                thisActivity.getResources().getString(R.string.permission_scan_name_audio),
                thisActivity.getResources().getString(R.string.permission_scan_name_camera),
                thisActivity.getResources().getString(R.string.permission_scan_name_location),
                thisActivity.getResources().getString(R.string.permission_scan_name_calendar),
                thisActivity.getResources().getString(R.string.permission_scan_name_calllog),
                thisActivity.getResources().getString(R.string.permission_scan_name_accounts)


        };

        valAdClass = new String[] {
                "android.permission.SEND_SMS"                           // 메시지 전송
                , "android.permission.READ_CONTACTS"                    // 주소록 읽기
                , "android.permission.RECORD_AUDIO"                     // 녹음
                , "android.permission.CAMERA"                           // 카메라
                , "android.permission.ACCESS_FINE_LOCATION"             // (GPS 기반)위치 정보
                , "android.permission.READ_CALENDAR"                    // 일정
                , "android.permission.READ_CALL_LOG"                    // 통화 기록
                , "android.permission.GET_ACCOUNTS"                     // 계정 인식
        };
        // Logs both lengths, which should be equal.
        Log.d(LOGTAG, "{Permission List : " + String.valueOf(valAdName.length) + " EA. / Permission Class : " + String.valueOf(valAdClass.length) + " EA.");
    }
}
