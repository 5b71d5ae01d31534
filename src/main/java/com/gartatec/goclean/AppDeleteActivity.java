/*
 * Shows app usage and storage figures and offers a RAM boost button. All four tabs share one
 * pipeline. A tab or date change sets loadType and the search dates, then appLoad clears appList
 * and starts a worker thread. appLoadCommon fills appList from the usage database, the package
 * manager or storage stats, and appLoadConfirmHandler on the main thread copies appList into the
 * adapter's list, sorts it and fills the summary lines. The boost button runs processLoad, which
 * kills background processes by a path chosen by API level and saves a timestamp that holds back
 * the next boost for three minutes.
 */
package com.gartatec.goclean;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Html;
import android.text.format.Formatter;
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

import com.gartatec.goclean.pm.ProcessManager;
import com.gartatec.goclean.pm.models.AndroidAppProcess;
import com.gartatec.goclean.widget.ActionItem;
import com.gartatec.goclean.widget.QuickAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class AppDeleteActivity extends Activity {
    private final String LOGTAG = "AppDeleteActivity";

    /**
     * Outer activity reference for the anonymous listeners, which pass it where a Context is
     * needed, as the period menu and the four-finger toast do.
     */
    private Context thisActivity = this;

    /**
     * Set on a worker thread by appLoadCommon and getPackageList. getExecuteTime and getAppSize
     * read it, so they work only after one of those has run at least once.
     */
    private PackageManager pkgMgr;
    /**
     * Snapshot of installed packages, refreshed on each load and each boost.
     * GET_UNINSTALLED_PACKAGES also returns packages that were removed with their data kept.
     */
    private List<PackageInfo> installedApps;
    /**
     * Rows built by the current load. appLoadCommon adds to it on a worker thread and getAppSize's
     * callback writes sizes into it, while the main thread reads it in the handler. appLoad clears
     * it before each load.
     */
    private List<AppDeleteData> appList = new ArrayList<AppDeleteData>();
    /**
     * Backing list of listViewAdapter. Only appLoadConfirmHandler changes it, by copying appList
     * in one step, so the list view sees a whole load and not rows arriving one by one from the
     * worker.
     */
    private List<AppDeleteData> appListForListView = new ArrayList<AppDeleteData>();
    private AppDeleteArrayAdapter listViewAdapter;
    /**
     * Created lazily by appLoadCommon on its first run and kept for the life of the activity.
     */
    private AppLoadWaitNotify appLoadWaitNotify;
    /**
     * Counter that getAppSize lowers once per answered or failed size request. It is reset to 0
     * when appList shrinks while a callback scans it.
     */
    private int loadedAppSize = 0;
    /**
     * Shared by appLoad and processLoad, and each replaces it with a new dialog. onDestroy nulls
     * it, so late worker callbacks that check for null find nothing to dismiss.
     */
    private ProgressDialog progressDialog;
    /**
     * Current tab, one of the LOAD_BY_ constants. It starts at LOAD_BY_USE_DATE, which matches the
     * button onCreate highlights and the layouts it shows.
     */
    private int loadType = 0;
    /**
     * Orders rows with the newest date first. Rows with equal millisecond times fall back to name
     * order, so the result is stable for display.
     */
    private static final Comparator<AppDeleteData> useDateComparator = new Comparator<AppDeleteData>() {
        @Override
        public int compare(AppDeleteData s1, AppDeleteData s2) {
            if (s1.date.getTime() == s2.date.getTime())
                return s1.name.compareTo(s2.name);
            else
                return s2.date.compareTo(s1.date); // 최신 날짜 먼저
        }
    };
    /**
     * Orders rows with the newest install date first. If either row has no install date, the pair
     * is ordered by name alone.
     */
    private static final Comparator<AppDeleteData> installDateComparator = new Comparator<AppDeleteData>() {
        @Override
        public int compare(AppDeleteData s1, AppDeleteData s2) {
            if (s1.installDate == null || s2.installDate == null)
                return s1.name.compareTo(s2.name);
            if (s1.installDate == s2.installDate)
                return s1.name.compareTo(s2.name);
            else
                return s2.installDate.compareTo(s1.installDate); // 최신 날짜 먼저
        }
    };
    /**
     * Largest size first, ties by name. The handler sorts the size tab with it before scaling
     * every progress bar against the first row.
     */
    private static final Comparator<AppDeleteData> sizeComparator = new Comparator<AppDeleteData>() {
        @Override
        public int compare(AppDeleteData s1, AppDeleteData s2) {
            if (s1.size == s2.size)
                return s1.name.compareTo(s2.name);
            else
                return Long.compare(s2.size, s1.size); // 높은 용량 먼저
        }
    };
    /**
     * Highest launch count first, ties broken by name.
     */
    private static final Comparator<AppDeleteData> countComparator = new Comparator<AppDeleteData>() {
        @Override
        public int compare(AppDeleteData s1, AppDeleteData s2) {
            if (s1.count == s2.count)
                return s1.name.compareTo(s2.name);
            else
                return (int) (s2.count - s1.count); // 높은 횟수 먼저
        }
    };
    /**
     * Longest run time first, ties by name. The handler sorts the usage tab with it, so the first
     * row holds the maximum that the progress bars are scaled against.
     */
    private static final Comparator<AppDeleteData> executeTimeComparator = new Comparator<AppDeleteData>() {
        @Override
        public int compare(AppDeleteData s1, AppDeleteData s2) {
            if (s1.executeTime == s2.executeTime)
                return s1.name.compareTo(s2.name);
            else
                return (int) (s2.executeTime - s1.executeTime);
        }
    };

    /**
     * Package names that the usage totals and lists count even when the package is a system app.
     * The lists also flag their rows systemApp. Only key presence is read. The field is null until
     * some instance runs onCreate.
     */
    public static Map<String, Long> undeleteAppMap = null;
    /**
     * Launcher package names that every usage figure leaves out. Only key presence is read, and
     * the field is null until onCreate fills it.
     */
    public static Map<String, Long> launcherAppMap = null;

    /**
     * Tab ids. 0 is the seven-day graph with monthly averages, 1 the usage list, 2 the
     * install-date list and 3 the storage-size list.
     */
    public static final int LOAD_BY_USE_DATE = 0;
    public static final int LOAD_BY_USAGE = 1;
    public static final int LOAD_BY_INSTALL_DATE = 2;
    public static final int LOAD_BY_SIZE = 3;

    /**
     * Keeps a second boost from starting while one runs. processLoad sets it, and its main-thread
     * callback clears it whatever the outcome.
     */
    private boolean boosterLoadStarted;
    private TextView boosterText;
    private Button boosterButton;
    /**
     * Kill candidates for the pre-API-23 boost path. processLoadCommon2 clears it, processList3 or
     * processList refill it, and processDel then walks it.
     */
    private List<ProcessNewData> processList = new ArrayList<ProcessNewData>();

    /**
     * Ids of the period menu items. OPTION_1 and OPTION_2 are the current and previous cycles,
     * built in a loop as QUICK_ACTION_OPTION_1 + i.
     */
    private final int QUICK_ACTION_OPTION_TODAY = 0;
    private final int QUICK_ACTION_OPTION_MONTH = 1;
    private final int QUICK_ACTION_OPTION_1 = 2;
    private final int QUICK_ACTION_OPTION_2 = 3;
    private final int QUICK_ACTION_OPTION_CHANGE_CYCLE = 4;

    /**
     * DAY shows one calendar day, stepped by the prev and next buttons. PERIOD shows a range
     * picked from the menu, and in that mode the prev button takes the screen back to today.
     */
    private final int USAGE_TYPE_DAY = 0;
    private final int USAGE_TYPE_PERIOD = 1;
    private int usageType = USAGE_TYPE_DAY;
    private int usageOption = QUICK_ACTION_OPTION_MONTH;

    /**
     * Range passed to the usage database for the usage and install-date tabs. onCreate makes
     * searchEndDate the same object as searchCurrentDate, so setTime on either one changes both
     * until one of them is reassigned.
     */
    private Date searchStartDate = null;
    private Date searchEndDate = null;
    private Date searchCurrentDate = null;
    /**
     * Start and end of the two cycle ranges. They are filled each time the period menu opens and
     * copied out when OPTION_1 or OPTION_2 is picked. setTime keeps the same two Date objects in
     * each array.
     */
    private Date[] searchStartOption = new Date[2];
    private Date[] searchEndOption = new Date[2];

    /**
     * True from appLoad until the handler's next run, so tab switches and date taps made during a
     * load are dropped.
     */
    private boolean appLoadStarted = false;

    /**
     * Created on the main thread, so messages posted from the worker's runOnUiThread and from
     * getAppSize's binder callback are handled there. appLoad also calls handleMessage directly.
     * Each run rebuilds the adapter list from appList, then fills the views for the current tab.
     */
    private Handler appLoadConfirmHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The adapter list is rebuilt from scratch each time, so rows from an older load never
            // linger.
            appListForListView.clear();
            appListForListView.addAll(appList);
            Log.d(LOGTAG, "handleMessage msg:" + msg.toString());
            // Graph tab. The list is hidden here, so this branch only redraws the graph, writes
            // the three monthly average lines and refreshes the RAM percentage.
            if (loadType == LOAD_BY_USE_DATE) {
                m_graphWidget.invalidate();
                String currentLanguage = getResources().getConfiguration().locale.getLanguage();
                // English fallbacks. The entry that is used is overwritten with the locale's short
                // month name just before it is read.
                String[] monthString = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                TextView dateDesc1 = (TextView) findViewById(R.id.app_date_desc_1);
                // Slot 2 is two months ago and goes in the first line. Slots 1 and 0 follow. A
                // month of 0 means appLoadCommon has not filled the slot, and the label keeps its
                // old text.
                if (m_monthsUsageMonth[2] > 0) {
                    // Korean, Japanese and Chinese put the month number before the month word.
                    // Other languages get the locale's short month name, picked by month number
                    // minus one.
                    if (currentLanguage.equalsIgnoreCase("ko") || currentLanguage.equalsIgnoreCase("ja") || currentLanguage.toLowerCase().contains("zh")) {
                        dateDesc1.setText("\u25A0 " + String.valueOf(m_monthsUsageMonth[2]) + getResources().getString(R.string.common_month) + " " + getResources().getString(R.string.app_delete_daily_usage));
                    } else {
                        monthString[m_monthsUsageMonth[2] - 1] = new java.text.DateFormatSymbols().getShortMonths()[m_monthsUsageMonth[2] - 1];
                        dateDesc1.setText("\u25A0 " + monthString[m_monthsUsageMonth[2] - 1] + " - " + getResources().getString(R.string.app_delete_daily_usage));
                    }
                }

                TextView dateDescValue1 = (TextView) findViewById(R.id.app_date_desc_value1);
                // m_monthsUsage holds average minutes per day. 135 gives hh 2 and mm 15, shown as
                // 2h 15m, while 40 has hh 0 and shows only 40m. A zero average clears the value
                // text.
                if (m_monthsUsage[2] > 0) {
                    int hh = (int) (m_monthsUsage[2] / 60);
                    int mm = (int) (m_monthsUsage[2] % 60);
                    String str = "";
                    String strMin = "";
                    if (currentLanguage.equalsIgnoreCase("ko")) {
                        str = String.format("%d", hh) + getResources().getString(R.string.app_exec_hour);
                        strMin = String.format("%d", mm) + getResources().getString(R.string.app_exec_minute);
                    } else {
                        str = String.valueOf(hh) + "h";
                        strMin = String.valueOf(mm) + "m";
                    }
                    str = str + " " + strMin;
                    if (hh == 0) {
                        dateDescValue1.setText(strMin);
                    } else {
                        dateDescValue1.setText(str);
                    }
                } else {
                    dateDescValue1.setText("");
                }

                // Last month, from slot 1, formatted the same way.
                TextView dateDesc2 = (TextView) findViewById(R.id.app_date_desc_2);
                if (m_monthsUsageMonth[1] > 0) {
                    if (currentLanguage.equalsIgnoreCase("ko") || currentLanguage.equalsIgnoreCase("ja") || currentLanguage.toLowerCase().contains("zh")) {
                        dateDesc2.setText("\u25A0 " + String.valueOf(m_monthsUsageMonth[1]) + getResources().getString(R.string.common_month) + " " + getResources().getString(R.string.app_delete_daily_usage));
                    } else {
                        monthString[m_monthsUsageMonth[1] - 1] = new java.text.DateFormatSymbols().getShortMonths()[m_monthsUsageMonth[1] - 1];
                        dateDesc2.setText("\u25A0 " + monthString[m_monthsUsageMonth[1] - 1] + " - " + getResources().getString(R.string.app_delete_daily_usage));
                    }
                }

                TextView dateDescValue2 = (TextView) findViewById(R.id.app_date_desc_value2);
                if (m_monthsUsage[1] > 0) {
                    int hh = (int) (m_monthsUsage[1] / 60);
                    int mm = (int) (m_monthsUsage[1] % 60);
                    String str = "";
                    String strMin = "";
                    if (currentLanguage.equalsIgnoreCase("ko")) {
                        str = String.format("%d", hh) + getResources().getString(R.string.app_exec_hour);
                        strMin = String.format("%d", mm) + getResources().getString(R.string.app_exec_minute);
                    } else {
                        str = String.valueOf(hh) + "h";
                        strMin = String.valueOf(mm) + "m";
                    }
                    str = str + " " + strMin;
                    if (hh == 0) {
                        dateDescValue2.setText(strMin);
                    } else {
                        dateDescValue2.setText(str);
                    }
                } else {
                    dateDescValue2.setText("");
                }

                // Current month, from slot 0. Its average covers days up to today only.
                TextView dateDesc3 = (TextView) findViewById(R.id.app_date_desc_3);
                if (m_monthsUsageMonth[0] > 0) {
                    if (currentLanguage.equalsIgnoreCase("ko") || currentLanguage.equalsIgnoreCase("ja") || currentLanguage.toLowerCase().contains("zh")) {
                        dateDesc3.setText("\u25A0 " + String.valueOf(m_monthsUsageMonth[0]) + getResources().getString(R.string.common_month) + " " + getResources().getString(R.string.app_delete_daily_usage));
                    } else {
                        monthString[m_monthsUsageMonth[0] - 1] = new java.text.DateFormatSymbols().getShortMonths()[m_monthsUsageMonth[0] - 1];
                        dateDesc3.setText("\u25A0 " + monthString[m_monthsUsageMonth[0] - 1] + " - " + getResources().getString(R.string.app_delete_daily_usage));
                    }
                }

                TextView dateDescValue3 = (TextView) findViewById(R.id.app_date_desc_value3);
                if (m_monthsUsage[0] > 0) {
                    int hh = (int) (m_monthsUsage[0] / 60);
                    int mm = (int) (m_monthsUsage[0] % 60);
                    String str = "";
                    String strMin = "";
                    if (currentLanguage.equalsIgnoreCase("ko")) {
                        str = String.format("%d", hh) + getResources().getString(R.string.app_exec_hour);
                        strMin = String.format("%d", mm) + getResources().getString(R.string.app_exec_minute);
                    } else {
                        str = String.valueOf(hh) + "h";
                        strMin = String.valueOf(mm) + "m";
                    }
                    str = str + " " + strMin;
                    if (hh == 0) {
                        dateDescValue3.setText(strMin);
                    } else {
                        dateDescValue3.setText(str);
                    }
                } else {
                    dateDescValue3.setText("");
                }

                // RAM used is total minus available. With 4 GiB total and 1 GiB available the text
                // shows 75.00%, followed by the line break that %n adds.
                ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                long totalMemory = getTotalMemory();
                double useRam = (double) totalMemory - (double) memInfo.availMem;
                double totalRam = (double) totalMemory;
                String boosterStr = getResources().getString(R.string.ram_booster_text);
                boosterText.setText(String.format("%s %.2f%%%n", boosterStr, ((useRam / totalRam) * 100)));
            } else if (loadType == LOAD_BY_USAGE) {
                // Longest run time first, so the first row carries the maximum that the progress
                // loop below scales against.
                Collections.sort(appListForListView, executeTimeComparator);
                listViewAdapter.setType(AppDeleteArrayAdapter.TYPE_USAGE);
            } else if (loadType == LOAD_BY_INSTALL_DATE) {
                // Install-date rows keep the order in which appLoadCommon added them.
                listViewAdapter.setType(AppDeleteArrayAdapter.TYPE_INSTALL_DATE);
            } else if (loadType == LOAD_BY_SIZE) {
                // Each progress value is the row's size as a percent of the first, largest row,
                // using integer division. A 200 MB first row and a 50 MB row give 25. The first
                // row always gets 100, and rows of size 0 get 0, as does every row when the first
                // is 0.
                Collections.sort(appListForListView, sizeComparator);
                listViewAdapter.setType(AppDeleteArrayAdapter.TYPE_SIZE);
                long firstSize = 0;
                for (int i = 0; i < appListForListView.size(); i++) {
                    if (i == 0) {
                        firstSize = appListForListView.get(i).size;
                        appListForListView.get(i).progress = 100;
                    } else {
                        if (firstSize > 0 && appListForListView.get(i).size > 0) {
                            appListForListView.get(i).progress = (int) ((appListForListView.get(i).size * 100) / firstSize);
                        } else {
                            appListForListView.get(i).progress = 0;
                        }
                    }
                }
            }
            TextView txtcount = (TextView) findViewById(R.id.app_list_count);
            // Usage tab. Sums run time and launch count over every row, including the removed-apps
            // row, and scales each bar against the first row's run time, as the size tab does with
            // sizes.
            if (loadType == LOAD_BY_USAGE) {
                long firstSize = 0;
                long executeTime = 0;
                long executeCount = 0;
                for (int i = 0; i < appListForListView.size(); i++) {
                    executeTime += appListForListView.get(i).executeTime;
                    executeCount += appListForListView.get(i).count;
                    if (i == 0) {
                        firstSize = appListForListView.get(i).executeTime;
                        appListForListView.get(i).progress = 100;
                    } else {
                        if (firstSize > 0 && appListForListView.get(i).executeTime > 0) {
                            appListForListView.get(i).progress = (int) ((appListForListView.get(i).executeTime * 100) / firstSize);
                        } else {
                            appListForListView.get(i).progress = 0;
                        }
                    }
                    Log.d(LOGTAG, "app:" + appListForListView.get(i).name + " executeTime:" + appListForListView.get(i).executeTime + " progress:" + appListForListView.get(i).progress);
                }
                StringBuilder builder = new StringBuilder();

                long hh = 0;
                long mm = 0;
                long ss = 0;
                // executeTime is in seconds. 3725 gives 1 hour, 2 minutes and 5 seconds. Seconds
                // are not shown, so the non-Korean text reads 01:02.
                if (executeTime > 0) {
                    hh = executeTime / 3600;
                    mm = (executeTime % 3600) / 60;
                    ss = (executeTime % 3600) % 60;
                }
                Locale locale = getResources().getConfiguration().locale;
                String currentLanguage = locale.getLanguage();
                if (currentLanguage.equalsIgnoreCase("ko")) {
                    builder.append(String.valueOf(hh) + getResources().getString(R.string.app_exec_hour) + String.valueOf(mm) + getResources().getString(R.string.app_exec_minute));
                } else {
                    builder.append(String.format("%02d", hh) + ":" + String.format("%02d", mm));
                }
                // The program count is appList.size(), which includes the removed-apps row when
                // there is one.
                txtcount.setText(getResources().getString(R.string.app_delete_execute_time) + builder + "   " + getResources().getString(R.string.app_delete_execute_count) + executeCount + "   " + getResources().getString(R.string.app_delete_prog_count) + appList.size());
            } else if (loadType == LOAD_BY_INSTALL_DATE) {
                // Install-date tab shows a fixed heading. The graph and size tabs fall to the else
                // branch and show only the program count, and on the graph tab this line is
                // hidden.
                txtcount.setText(getResources().getString(R.string.app_delete_prog_count2));
            } else {
                txtcount.setText(getResources().getString(R.string.app_delete_prog_count) + appList.size());
            }

            // This runs for every message. appLoad handles its first one before it sets the
            // guard, so the guard drops when the worker thread posts its refresh.
            appLoadStarted = false;
            listViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Created on the first four-finger touch and reused by both touch handlers after that.
     */
    private Toast igToast = null;
    /**
     * Seven-bar graph. appLoadCommon fills it on the worker thread, and the handler redraws it.
     */
    private GraphWidget m_graphWidget = null;
    /**
     * Month numbers 1 to 12 for this month, last month and two months ago, in slots 0, 1 and 2. 0
     * means not computed.
     */
    private int[] m_monthsUsageMonth = new int[3];
    /**
     * Average minutes of use per day for the same three months and slots.
     */
    private long[] m_monthsUsage = new long[3];

    /**
     * Builds the screen, wires every control and starts the first load for the graph tab. onResume
     * runs next, finds the load's dialog showing and skips a second load.
     */
    @SuppressWarnings("serial")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both maps are static and rebuilt here, so the static isUndeleteApp and isLauncherApp
        // work only after some instance has run onCreate.
        initUndeleteAppMap();
        initLauncherAppMap();

        setContentView(R.layout.app_delete_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressDialog = new ProgressDialog(this);

        // Day mode starting today. The start is today at 00:00:00, and the end is the current
        // moment, shared with searchCurrentDate.
        searchCurrentDate = new Date();
        searchStartDate = new Date();
        searchEndDate = new Date();

        searchStartDate.setYear(searchCurrentDate.getYear());
        searchStartDate.setMonth(searchCurrentDate.getMonth());
        searchStartDate.setDate(searchCurrentDate.getDate());
        searchStartDate.setHours(0);
        searchStartDate.setMinutes(0);
        searchStartDate.setSeconds(0);
        searchEndDate = searchCurrentDate;

        // Two preallocated slots that the period menu overwrites with setTime each time it opens.
        for (int i = 0; i < 2; i++) {
            searchStartOption[i] = new Date();
            searchEndOption[i] = new Date();
        }

        for (int type = 0; type < 3; type++) {
            m_monthsUsageMonth[type] = 0;
            m_monthsUsage[type] = 0;
        }

        // Runs before the buttons get listeners. It only sets button backgrounds and the date text
        // from the initial day-mode state.
        updateSearchDateTextView();

        m_graphWidget = (GraphWidget) findViewById(R.id.app_date_graph);

        boosterButton = (Button) findViewById(R.id.booster);
        boosterText = (TextView) findViewById(R.id.booster_text);
        boosterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Closes any load dialog still open, since processLoad replaces progressDialog
                    // with its own.
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cooldown check. Now minus three minutes, written as yyMMddHHmm digits, must be
                // at least the stamp processLoad saved. Fixed-width digits with the most
                // significant field first sort in time order, so a boost saved at 10:30 allows the
                // next from 10:33 the same day.
                Date today = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmm");
                Calendar cal = Calendar.getInstance();
                cal.setTime(today);
                cal.add(Calendar.MINUTE, -3);

                long now = Long.valueOf(String.valueOf(df.format(cal.getTime())));
                String boosterTime = getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("boosterTime", "");
                // A missing stamp becomes 0, so the first boost always runs.
                if (boosterTime == null || boosterTime.equals(null) || boosterTime.equals("") || boosterTime == "") {
                    boosterTime = "0";
                }
                long boosterSaveTime = Long.valueOf(boosterTime);
                if (now >= boosterSaveTime) {
                    processLoad();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ram_booster_toast), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Four or more fingers on the list show a short fixed toast. Returning false leaves the
        // touch to the list, so scrolling still works.
        final ListView appListView = (ListView) findViewById(R.id.app_list);
        listViewAdapter = new AppDeleteArrayAdapter(getApplicationContext(), R.layout.app_delete_listitem_layout, appListForListView);
        appListView.setAdapter(listViewAdapter);
        appListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getPointerCount() >= 4) { // 손가락이 4개 이상 눌렸을 때!!!
                    if (null == igToast)
                        igToast = Toast.makeText(getApplicationContext(), "acme", Toast.LENGTH_SHORT);
                    igToast.show();
                }
                return false;
            }
        });

        // loadType is still LOAD_BY_USE_DATE at this point, so the period bar starts hidden.
        LinearLayout periodLayout = (LinearLayout) findViewById(R.id.periodLayout);
        if (loadType == LOAD_BY_USAGE || loadType == LOAD_BY_INSTALL_DATE) {
            periodLayout.setVisibility(View.VISIBLE);
        } else {
            periodLayout.setVisibility(View.GONE);
        }

        // A tab switch first hides every tab-specific view and paints all four labels white. It
        // then shows what the chosen tab needs, highlights that label green and reloads with the
        // current search range.
        final RadioGroup monthRadioButtonGroup = (RadioGroup) findViewById(R.id.monthRadioButtonGroup);
        monthRadioButtonGroup.playSoundEffect(SoundEffectConstants.CLICK);
        monthRadioButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                group.playSoundEffect(SoundEffectConstants.CLICK);

                LinearLayout listLayout = (LinearLayout) findViewById(R.id.app_list_layout);
                LinearLayout dateLayout = (LinearLayout) findViewById(R.id.app_date_layout);
                LinearLayout periodLayout = (LinearLayout) findViewById(R.id.periodLayout);
                periodLayout.setVisibility(View.GONE);
                TextView infoLine = (TextView) findViewById(R.id.app_list_count);
                infoLine.setVisibility(View.VISIBLE);
                TextView dateTitle = (TextView) findViewById(R.id.app_date_title);
                dateTitle.setVisibility(View.GONE);
                TextView delAdView = (TextView) findViewById(R.id.app_delete_ad_view);
                delAdView.setVisibility(View.GONE);

                Button boosterBtn = (Button) findViewById(R.id.booster);
                RadioButton dataRadioButton = (RadioButton) findViewById(R.id.useDateRadioButton);
                RadioButton countRadioButton = (RadioButton) findViewById(R.id.countRadioButton);
                RadioButton installDateRadioButton = (RadioButton) findViewById(R.id.installDateRadioButton);
                RadioButton sizeRadioButton = (RadioButton) findViewById(R.id.sizeRadioButton);
                dataRadioButton.setTextColor(Color.parseColor("#ffffff"));
                countRadioButton.setTextColor(Color.parseColor("#ffffff"));
                installDateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                sizeRadioButton.setTextColor(Color.parseColor("#ffffff"));

                // Graph tab. The list and info line are hidden, and the date layout, title and
                // app_delete_ad_view are shown. The period bar stays hidden.
                if (checkedId == R.id.useDateRadioButton) {
                    loadType = LOAD_BY_USE_DATE;
                    dataRadioButton.setTextColor(Color.parseColor("#9ff726"));
                    infoLine.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    dateLayout.setVisibility(View.VISIBLE);
                    dateTitle.setVisibility(View.VISIBLE);
                    delAdView.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.countRadioButton) {
                    loadType = LOAD_BY_USAGE;
                    countRadioButton.setTextColor(Color.parseColor("#9ff726"));
                    periodLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.GONE);

                } else if (checkedId == R.id.installDateRadioButton) {
                    loadType = LOAD_BY_INSTALL_DATE;
                    installDateRadioButton.setTextColor(Color.parseColor("#9ff726"));
                    periodLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.GONE);
                } else if (checkedId == R.id.sizeRadioButton) {
                    loadType = LOAD_BY_SIZE;
                    sizeRadioButton.setTextColor(Color.parseColor("#9ff726"));
                    listLayout.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.GONE);
                }

                // Refreshes the button images and date text before the reload. appLoad returns at
                // once if a load is still running, so a quick second tap changes the tab state
                // without reloading.
                updateSearchDateTextView();
                appLoad();
            }
        });

        // Initial highlight and layout match the graph tab that loadType starts on.
        RadioButton dataRadioButton = (RadioButton) findViewById(R.id.useDateRadioButton);
        dataRadioButton.setTextColor(Color.parseColor("#9ff726"));

        TextView infoLine = (TextView) findViewById(R.id.app_list_count);
        TextView dateTitle = (TextView) findViewById(R.id.app_date_title);
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.app_list_layout);
        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.app_date_layout);

        infoLine.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.VISIBLE);
        dateTitle.setVisibility(View.VISIBLE);

        Button prevButton = (Button) findViewById(R.id.prevButton);
        prevButton.playSoundEffect(SoundEffectConstants.CLICK);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                java.util.Date today = new java.util.Date();

                // In period mode this button shows the today image. It returns to today's full day
                // and switches back to day mode.
                if (usageType == USAGE_TYPE_PERIOD) {
                    searchStartDate.setTime(today.getTime());
                    searchStartDate.setHours(0);
                    searchStartDate.setMinutes(0);
                    searchStartDate.setSeconds(0);
                    searchEndDate.setTime(today.getTime());
                    searchEndDate.setHours(23);
                    searchEndDate.setMinutes(59);
                    searchEndDate.setSeconds(59);

                    usageType = USAGE_TYPE_DAY;
                    // If searchCurrentDate still shares its object with searchStartDate or
                    // searchEndDate, this last setTime moves that bound to the current moment as
                    // well.
                    searchCurrentDate.setTime(today.getTime());
                } else {
                    // In day mode the button steps one day back. cal.getTime returns a new Date,
                    // so searchCurrentDate stops sharing an object with either bound.
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(searchCurrentDate);
                    cal.add(Calendar.DATE, -1);
                    searchCurrentDate = cal.getTime();

                    searchStartDate.setTime(searchCurrentDate.getTime());
                    searchStartDate.setHours(0);
                    searchStartDate.setMinutes(0);
                    searchStartDate.setSeconds(0);
                    searchEndDate.setTime(searchCurrentDate.getTime());
                    searchEndDate.setHours(23);
                    searchEndDate.setMinutes(59);
                    searchEndDate.setSeconds(59);
                }

                // Leaves the usage tab as it is and maps every other type to the install-date tab.
                // These buttons sit in the period bar, which only those two tabs show.
                if (loadType == LOAD_BY_USAGE) {
                    loadType = LOAD_BY_USAGE;
                } else {
                    loadType = LOAD_BY_INSTALL_DATE;
                }
                updateSearchDateTextView();
                appLoad();
            }
        });

        Button nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.playSoundEffect(SoundEffectConstants.CLICK);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                java.util.Date today = new java.util.Date();
                // No stepping past today. The button does nothing while the shown day is today,
                // which updateSearchDateTextView also marks with an empty next image.
                if (today.getYear() == searchCurrentDate.getYear() && today.getMonth() == searchCurrentDate.getMonth() && today.getDate() == searchCurrentDate.getDate()) {
                    return;
                }

                // Moves one day forward and covers that whole day, from 00:00:00 to 23:59:59.
                // usageType is left as it is.
                Calendar cal = new GregorianCalendar();
                cal.setTime(searchCurrentDate);
                cal.add(Calendar.DATE, 1);
                searchCurrentDate = cal.getTime();

                searchStartDate.setTime(searchCurrentDate.getTime());
                searchStartDate.setHours(0);
                searchStartDate.setMinutes(0);
                searchStartDate.setSeconds(0);
                searchEndDate.setTime(searchCurrentDate.getTime());
                searchEndDate.setHours(23);
                searchEndDate.setMinutes(59);
                searchEndDate.setSeconds(59);

                if (loadType == LOAD_BY_USAGE) {
                    loadType = LOAD_BY_USAGE;
                } else {
                    loadType = LOAD_BY_INSTALL_DATE;
                }
                updateSearchDateTextView();
                appLoad();
            }
        });

        Button periodButton = (Button) findViewById(R.id.periodButton);
        periodButton.playSoundEffect(SoundEffectConstants.CLICK);
        periodButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The menu is rebuilt on each open, so the cycle items follow the stored cycle day
                // and the current date.
                QuickAction mQuickAction = new QuickAction(thisActivity, 1);

                ActionItem optionTodayItem = new ActionItem(QUICK_ACTION_OPTION_TODAY, getResources().getString(R.string.data_stat_today_usage), null);
                mQuickAction.addActionItem(optionTodayItem);
                ActionItem optionThisItem = new ActionItem(QUICK_ACTION_OPTION_MONTH, getResources().getString(R.string.data_stat_this_month_usage), null);
                mQuickAction.addActionItem(optionThisItem);
                // Cycle start day from 1 to 31, set in the change-cycle dialog. The default is 1.
                int cycleDay = getSharedPreferences("Settings", 0).getInt("AppUsageCycle", 1);
                Date now = new Date();
                Calendar calendarBase = new GregorianCalendar();
                calendarBase.setTime(now);
                // The day is clamped to this month's length first. Cycle day 31 in a 30-day month
                // gives the 30th.
                calendarBase.set(Calendar.DAY_OF_MONTH, Math.min(cycleDay, calendarBase.getActualMaximum(Calendar.DAY_OF_MONTH)));
                calendarBase.set(Calendar.HOUR_OF_DAY, 0);
                calendarBase.set(Calendar.MINUTE, 0);
                calendarBase.set(Calendar.SECOND, 0);
                // The first period starts on the cycle day of the previous month at 00:00:00. Its
                // end, set just below, is the day before this month's cycle day, at 23:59:59.
                // With cycle day 10 and today the 25th of month 5, the items read 4/10 - 5/9 and
                // 3/10 - 4/9.
                Calendar calendarEndBase = new GregorianCalendar();
                calendarEndBase.setTime(calendarBase.getTime());
                calendarEndBase.add(Calendar.DATE, -1);
                calendarBase.add(Calendar.MONTH, -1);
                calendarEndBase.set(Calendar.HOUR_OF_DAY, 23);
                calendarEndBase.set(Calendar.MINUTE, 59);
                calendarEndBase.set(Calendar.SECOND, 59);

                Locale locale = getResources().getConfiguration().locale;
                String currentLanguage = locale.getLanguage();
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM");
                for (int i = 0; i < 2; i++) {
                    // The start day is clamped again for the month the range begins in, since that
                    // month can be shorter than the current one.
                    int dayFrom = cycleDay;
                    if (cycleDay > calendarBase.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        dayFrom = calendarBase.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }
                    calendarBase.set(Calendar.DAY_OF_MONTH, dayFrom);

                    int dayTo = calendarEndBase.get(Calendar.DAY_OF_MONTH);
                    calendarEndBase.set(Calendar.HOUR_OF_DAY, 23);
                    calendarEndBase.set(Calendar.MINUTE, 59);
                    calendarEndBase.set(Calendar.SECOND, 59);

                    // A range end still in the future is cut to now. With cycle day 10 and today
                    // the 5th of month 5, the first item reads 4/10 - 5/5.
                    if (calendarEndBase.getTime().getTime() > now.getTime()) {
                        calendarEndBase.setTime(now);
                        dayTo = calendarEndBase.get(Calendar.DAY_OF_MONTH);
                    }
                    String title = String.valueOf(calendarBase.get(Calendar.MONTH) + 1) + "/" + String.valueOf(dayFrom) + " - " + String.valueOf(calendarEndBase.get(Calendar.MONTH) + 1) + "/" + String.valueOf(dayTo);
                    // With i at 0 and 1 the ids are OPTION_1 and OPTION_2, which the click handler
                    // maps back to slots 0 and 1 of the option arrays.
                    ActionItem optionLastItem = new ActionItem(QUICK_ACTION_OPTION_1 + i, title, null);
                    mQuickAction.addActionItem(optionLastItem);

                    // The values are copied into the preallocated slots with setTime.
                    searchStartOption[i].setTime(calendarBase.getTime().getTime());
                    searchEndOption[i].setTime(calendarEndBase.getTime().getTime());

                    // Steps one full cycle back to build the second, older period, which ends
                    // the day before this one starts.
                    calendarEndBase.setTime(calendarBase.getTime());
                    calendarEndBase.add(Calendar.DATE, -1);
                    calendarBase.add(Calendar.MONTH, -1);
                }
                ActionItem optionChangeCycleItem = new ActionItem(QUICK_ACTION_OPTION_CHANGE_CYCLE, getResources().getString(R.string.common_change_cycle), null);
                mQuickAction.addActionItem(optionChangeCycleItem);

                mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                        // Puts up the period-mode images straight away. updateSearchDateTextView
                        // below redraws both from usageType and the language.
                        Button prevButton = (Button) findViewById(R.id.prevButton);
                        prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button));
                        Button nextButton = (Button) findViewById(R.id.nextButton);
                        nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
                        Date now = new Date();
                        int cycleDay = getSharedPreferences("Settings", 0).getInt("AppUsageCycle", 1);
                        switch (actionId) {
                            // Today runs from midnight to the current moment. searchCurrentDate
                            // becomes the same object as searchStartDate.
                            case QUICK_ACTION_OPTION_TODAY:
                                searchStartDate.setTime(now.getTime());
                                searchStartDate.setHours(0);
                                searchStartDate.setMinutes(0);
                                searchStartDate.setSeconds(0);
                                searchEndDate.setTime(now.getTime());
                                searchCurrentDate = searchStartDate;
                                break;
                            // This month runs from the 1st at 00:00:00 to the current moment.
                            case QUICK_ACTION_OPTION_MONTH:
                                Calendar calendar = new GregorianCalendar();
                                calendar.setTime(now);
                                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
                                searchStartDate.setTime(calendar.getTime().getTime());
                                // searchStartDate now points at a fresh Date from the calendar,
                                // which breaks any earlier sharing with searchCurrentDate.
                                searchStartDate = calendar.getTime();
                                searchEndDate.setTime(now.getTime());
                                Log.d(LOGTAG, "OPTION_MONTH searchStartDate:" + String.valueOf(searchStartDate) + " searchEndDate:" + String.valueOf(searchEndDate));
                                break;
                            // Copies the range saved when the menu was built, so a menu left open
                            // past midnight still loads the range it displays.
                            case QUICK_ACTION_OPTION_1:
                                searchStartDate.setTime(searchStartOption[0].getTime());
                                searchEndDate.setTime(searchEndOption[0].getTime());
                                Log.d(LOGTAG, "OPTION_1 searchStartDate:" + String.valueOf(searchStartDate) + " searchEndDate:" + String.valueOf(searchEndDate));
                                break;
                            case QUICK_ACTION_OPTION_2:
                                searchStartDate.setTime(searchStartOption[1].getTime());
                                searchEndDate.setTime(searchEndOption[1].getTime());
                                Log.d(LOGTAG, "OPTION_2 searchStartDate:" + String.valueOf(searchStartDate) + " searchEndDate:" + String.valueOf(searchEndDate));
                                break;
                            // Opens a 1 to 31 picker at the stored day. A pick is saved at once
                            // and the dialog stays open until Close. The new day applies from the
                            // next time the menu opens.
                            case QUICK_ACTION_OPTION_CHANGE_CYCLE:
                                int listItemPosition = cycleDay - 1;
                                AlertDialog.Builder ad = new AlertDialog.Builder(AppDeleteActivity.this);
                                ad.setTitle(getString(R.string.common_change_recycle_title));
                                String[] items = new String[31];
                                for (int i = 0; i < 31; i++)
                                    items[i] = String.valueOf(i + 1);
                                ad.setSingleChoiceItems(items, listItemPosition, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SharedPreferences.Editor prefsPrivateEdit = getSharedPreferences("Settings", 0).edit();
                                        prefsPrivateEdit.putInt("AppUsageCycle", whichButton + 1);
                                        prefsPrivateEdit.commit();
                                    }
                                }).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                ad.show();
                                break;
                        }
                        // Every range choice except today puts the screen in period mode. The
                        // cycle dialog leaves both type and mode as they are.
                        if (actionId != QUICK_ACTION_OPTION_CHANGE_CYCLE) {
                            if (loadType == LOAD_BY_USAGE) {
                                loadType = LOAD_BY_USAGE;
                            } else {
                                loadType = LOAD_BY_INSTALL_DATE;
                            }

                            if (actionId == QUICK_ACTION_OPTION_TODAY) {
                                usageType = USAGE_TYPE_DAY;
                            } else {
                                usageType = USAGE_TYPE_PERIOD;
                            }
                        }

                        // The reload below also runs when the cycle dialog was chosen, with the
                        // search range unchanged.
                        if (loadType == LOAD_BY_USAGE) {
                            loadType = LOAD_BY_USAGE;
                        } else {
                            loadType = LOAD_BY_INSTALL_DATE;
                        }
                        updateSearchDateTextView();
                        appLoad();
                    }
                });
                mQuickAction.show(v);
                mQuickAction.setAnimStyle(5);
            }
        });

        // First load. onResume follows, sees this load's dialog and does not load again.
        appLoad();
    }

    /**
     * Dismisses and drops the dialog, so the load and boost callbacks that arrive later see null
     * and leave it alone.
     */
    @Override
    protected void onDestroy() {
        Log.d(LOGTAG, "onDestroy");
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Brings the prev and next button images and the date label into line with usageType, the UI
     * language and the search dates. Day mode shows arrow buttons and one day. Period mode makes
     * prev a today button, leaves next blank and shows the range, for example 4/10~5/9. Next is
     * also blanked whenever searchCurrentDate is today.
     */
    private void updateSearchDateTextView() {
        Locale locale = getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        Button prevButton = (Button) findViewById(R.id.prevButton);
        Button nextButton = (Button) findViewById(R.id.nextButton);
        TextView dateTextView = (TextView) findViewById(R.id.searchDateTextView);
        SimpleDateFormat dateFormat = null;
        // The patterns set here only format the log line below. The label text is built
        // separately.
        if (lang.equalsIgnoreCase("ko")) {
            dateFormat = new SimpleDateFormat("MM-dd");
            if (usageType == USAGE_TYPE_DAY) {
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.prev_button_ko));
                nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_button_ko));
            } else {
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button_ko));
                nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
            }
        } else {
            dateFormat = new SimpleDateFormat("MMM-dd");
            if (usageType == USAGE_TYPE_DAY) {
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.prev_button));
                nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_button));
            } else {
                prevButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_button));
                nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
            }
        }

        java.util.Date today = new java.util.Date();

        Log.d(LOGTAG, "updateSearchDateTextView() searchCurrentDate:" + dateFormat.format(searchCurrentDate) + " today:" + dateFormat.format(today));
        if (today.getYear() == searchCurrentDate.getYear() && today.getMonth() == searchCurrentDate.getMonth() && today.getDate() == searchCurrentDate.getDate()) {
            nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_empty));
        }
        // Day-mode label. Korean reads month, month word, day, day word. Other languages read the
        // day, then the short month name.
        if (usageType == USAGE_TYPE_DAY) {
            if (lang.equalsIgnoreCase("ko")) {
                dateTextView.setText(String.valueOf(searchStartDate.getMonth() + 1) + getResources().getString(R.string.common_month) + String.valueOf(searchStartDate.getDate()) + getResources().getString(R.string.common_day));
            } else {
                dateFormat = new SimpleDateFormat("MMM");
                dateTextView.setText(String.valueOf(searchStartDate.getDate()) + " " + dateFormat.format(searchStartDate));
            }
        } else {
            dateTextView.setText(String.valueOf(searchStartDate.getMonth() + 1) + "/" + String.valueOf(searchStartDate.getDate()) + "~" + String.valueOf(searchEndDate.getMonth() + 1) + "/" + String.valueOf(searchEndDate.getDate()));
        }
    }

    /**
     * Sets the tab labels from HTML strings on every resume, then reloads unless a dialog is
     * showing, which means a load or boost is still running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(LOGTAG, "onResume");

        RadioButton countRadioButton = (RadioButton) findViewById(R.id.countRadioButton);
        countRadioButton.setText(Html.fromHtml(getResources().getString(R.string.app_delete_name)));

        RadioButton useDateRadioButton = (RadioButton) findViewById(R.id.useDateRadioButton);
        useDateRadioButton.setText(Html.fromHtml(getResources().getString(R.string.app_delete_use_date)));

        RadioButton installDateRadioButton = (RadioButton) findViewById(R.id.installDateRadioButton);
        installDateRadioButton.setText(Html.fromHtml(getResources().getString(R.string.app_delete_install_date2)));

        RadioButton sizeRadioButton = (RadioButton) findViewById(R.id.sizeRadioButton);
        sizeRadioButton.setText(Html.fromHtml(getResources().getString(R.string.app_delete_size)));

        if (null != progressDialog && progressDialog.isShowing())
            return;

        appLoad();
    }

    /**
     * Starts one background load of the current tab. The guard drops repeat calls until the
     * handler has shown the pending result. The worker runs appLoadCommon, then on the main thread
     * closes the wait dialog and, for an empty result, attaches the empty-view text to the list.
     */
    private void appLoad() {
        if (appLoadStarted)
            return;
        appList.clear();
        // Handling an empty message right after clearing makes the handler copy the now-empty
        // appList into the adapter list. The screen is blank while the worker thread loads. It is
        // handled here, before the worker starts, so it never copies the list the worker fills;
        // the flag is set after it, as the handler clears it.
        appLoadConfirmHandler.handleMessage(appLoadConfirmHandler.obtainMessage(0));
        appLoadStarted = true;
        // The blocking dialog also makes onResume skip its own reload while this runs.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        new Thread(new Runnable() {
            public void run() {
                appLoadCommon();

                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (null != progressDialog && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        if (appList.size() == 0) {
                            ListView appListView = (ListView) findViewById(R.id.app_list);
                            TextView emptyTextView = (TextView) findViewById(R.id.app_list_empty_view);
                            appListView.setEmptyView(emptyTextView);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Prefers the package manager's first-install time and falls back to the APK file's
     * last-modified time. Returns null when neither is available.
     */
    public Date getInstallTime(PackageManager pm, String packageName) {
        return firstNonNull(installTimeFromPackageManager(pm, packageName), apkUpdateTime(pm, packageName));
    }

    /**
     * Returns the modification time of the installed APK at sourceDir, or null if the file is
     * missing or the package is not installed.
     */
    private Date apkUpdateTime(PackageManager pm, String packageName) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
            File apkFile = new File(applicationInfo.sourceDir);
            if (apkFile.exists()) {
                return new Date(apkFile.lastModified());
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads firstInstallTime by reflection. Where the field does not exist, the
     * NoSuchFieldException path returns null instead of failing.
     */
    private Date installTimeFromPackageManager(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            long longDate = PackageInfo.class.getField("firstInstallTime").getLong(info);
            return new Date(longDate);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Returns the first non-null argument, or null when all are null or none are given.
     */
    private Date firstNonNull(Date... values) {
        for (Date val : values) {
            if (val != null) {
                return val;
            }
        }
        return null;
    }

    /**
     * Rebuilds the static set of packages that count toward usage, and show in the lists, even
     * when flagged as system apps. The trailing comments are their display labels. Natural string
     * order in the TreeMap makes lookups exact and case-sensitive.
     */
    private void initUndeleteAppMap() {
        undeleteAppMap = new TreeMap<String, Long>();
        undeleteAppMap.put("com.iloen.melon", new Long(0));// 멜론
        undeleteAppMap.put("com.lge.QuickClip", new Long(0));// 빠른 공유
        undeleteAppMap.put("com.lge.tdmb", new Long(0));// TV
        undeleteAppMap.put("com.lge.tservice", new Long(0));// T device
        undeleteAppMap.put("com.android.gallery3d", new Long(0));// 갤러리

        undeleteAppMap.put("com.android.calculator2", new Long(0));// 계산기
        undeleteAppMap.put("com.lge.sizechangable.weather", new Long(0));// 날씨
        undeleteAppMap.put("com.google.android.apps.uploader", new Long(0));// 내 PC에 백업
        undeleteAppMap.put("Uxpp.UC", new Long(0));// 네이트 온 UC
        undeleteAppMap.put("com.lge.sizechangable.news", new Long(0));// 뉴스

        undeleteAppMap.put("com.lge.memo", new Long(0));// 메모 플러스
        undeleteAppMap.put("com.lge.ums", new Long(0));// 메시지
        undeleteAppMap.put("com.lge.music", new Long(0));// 뮤직
        undeleteAppMap.put("com.lge.sizechangable.musicwidget.widget", new Long(0));// 뮤직(위젯)

        undeleteAppMap.put("com.lge.videoplayer", new Long(0));// 비디오
        undeleteAppMap.put("com.lge.streamingplayer", new Long(0));// 비디오 스트리밍

        undeleteAppMap.put("com.btb.minihompy", new Long(0));// 사이드 싱크
        undeleteAppMap.put("com.lge.clock", new Long(0));// 시계
        undeleteAppMap.put("com.lge.appbox.client", new Long(0));// 앱 다운로더
        undeleteAppMap.put("com.google.android.voicesearch", new Long(0));// 음성입력
        undeleteAppMap.put("com.lge.voicerecorder", new Long(0));// 음성 녹음기

        undeleteAppMap.put("com.lge.email", new Long(0));// 이메일
        undeleteAppMap.put("com.lge.lmk", new Long(0));// 잠금화면 설정
        undeleteAppMap.put("cmom.lge.camera", new Long(0));// 카메라

        undeleteAppMap.put("com.android.calendar", new Long(0));// 캘린더
        undeleteAppMap.put("com.google.android.videos", new Long(0));// Google Play 무비 & TV

        undeleteAppMap.put("com.sec.chaton", new Long(0));// 채팅
        undeleteAppMap.put("com.tgrape.android.radar", new Long(0));// 빙글 레이더 위젯
        undeleteAppMap.put("com.sec.android.app.samsungapps", new Long(0));// Galaxy Apps
        undeleteAppMap.put("com.sec.android.widgetapp.diotek.smemo", new Long(0));// S 메모 위젯
        undeleteAppMap.put("com.sec.android.provider.smemo", new Long(0));// S 메모 프로바이더
        undeleteAppMap.put("com.vlingo.midas", new Long(0));// S 보이스
        undeleteAppMap.put("com.sec.android.app.dmb", new Long(0));// S TV
        undeleteAppMap.put("com.sec.android.TService", new Long(0));// T device
        undeleteAppMap.put("com.sec.android.app.popupcalculator", new Long(0));// 간단 계산기
        undeleteAppMap.put("co.kr.kweather", new Long(0));// 날씨 허브
        undeleteAppMap.put("com.sec.android.app.myfiles", new Long(0));// 내파일
        undeleteAppMap.put("com.google.android.apps.docs", new Long(0));// 드라이브
        undeleteAppMap.put("com.sec.android.app.music", new Long(0));// 뮤직
        undeleteAppMap.put("com.android.providers.media", new Long(0));// 미디어 저장소/저장소
        undeleteAppMap.put("com.samsung.everglades.video", new Long(0));// 미디어허브
        undeleteAppMap.put("com.sec.android.app.videoplayer", new Long(0));// 비디오
        undeleteAppMap.put("com.skt.skaf.OA00026910", new Long(0));// 스토리앨범
        undeleteAppMap.put("com.google.android.street", new Long(0));// 스트리트뷰
        undeleteAppMap.put("com.sec.android.app.clockpackage", new Long(0));// 시계
        undeleteAppMap.put("com.sec.android.app.voicerecorder", new Long(0));// 음성메모
        undeleteAppMap.put("com.skt.skaf.l001mtm091", new Long(0));// T 클라우드
        undeleteAppMap.put("com.nate.android.portalmini", new Long(0));// 네이트
        undeleteAppMap.put("com.android.providers.downloads.ui", new Long(0));// 다운로드
        undeleteAppMap.put("com.android.providers.downloads", new Long(0));// 다운로드
        undeleteAppMap.put("com.sktelecom.minit", new Long(0));// T Fun Game
        undeleteAppMap.put("com.google.android.googlequicksearchbox", new Long(0));// Google Search
        undeleteAppMap.put("android.googleSearch.googleSearchWidget", new Long(0));// Google Search 위젯
        undeleteAppMap.put("com.google.android.talk", new Long(0));// Hangouts
        undeleteAppMap.put("com.skt.skaf.A000Z00040", new Long(0));// T 우편번호
        undeleteAppMap.put("com.google.android.sysncadapters.contacts", new Long(0));// 연락처 동기화
        undeleteAppMap.put("com.android.phone", new Long(0));// 전화
        undeleteAppMap.put("com.samsung.android.messaging", new Long(0));// Messenger
        undeleteAppMap.put("com.google.android.apps.messaging", new Long(0));// Messenger
        undeleteAppMap.put("com.android.mms", new Long(0));// 메시지
        undeleteAppMap.put("com.lge.ltecall", new Long(0));// LTE 전화
        undeleteAppMap.put("com.google.android.dialer", new Long(0));// phone
        undeleteAppMap.put("com.samsung.android.incallui", new Long(0));// phone
    }

    /**
     * Exact, case-sensitive test against undeleteAppMap. It throws NullPointerException if called
     * before any instance has run onCreate.
     */
    public static boolean isUndeleteApp(String processName) {
        if (undeleteAppMap.containsKey(processName))
            return true;
        return false;
    }

    /**
     * Rebuilds the static set of launcher packages that the usage figures and lists skip. Keys are
     * matched exactly.
     */
    private void initLauncherAppMap() {
        launcherAppMap = new TreeMap<String, Long>();
        launcherAppMap.put("com.buzzpia.aqua.launcher", new Long(0));// 버즈런처
        launcherAppMap.put("com.campmobile.launcher", new Long(0));// 캠프모바일 제작 라인런처
        launcherAppMap.put("com.gau.go.launcherex", new Long(0));// 지엠지엔
        launcherAppMap.put("com.gau.go.launcherex.key", new Long(0));// 지엠지엔
        launcherAppMap.put("com.google.android.launcher", new Long(0));// 구글 런처
        launcherAppMap.put("com.ss.qlauncher", new Long(0));// 큐런처
        launcherAppMap.put("com.dlto.atom.launcher", new Long(0));// 아톰런처
        launcherAppMap.put("com.kakao.home", new Long(0));// 카카오홈
        launcherAppMap.put("com.boatmob.sidebarlauncher", new Long(0));// 보트런처
        launcherAppMap.put("com.jiubang.go.mini.launcher", new Long(0));// 지미니 런처
        launcherAppMap.put("com.ss.squarehome.phone", new Long(0));// 사각런처
    }

    /**
     * Exact, case-sensitive test against launcherAppMap. Like isUndeleteApp, it needs onCreate to
     * have run.
     */
    public static boolean isLauncherApp(String processName) {
        if (launcherAppMap.containsKey(processName))
            return true;
        return false;
    }

    /**
     * Case-insensitive test against a fixed set of system packages that are kept, not ignored.
     * getExecuteTime and appLoadCommon count a system app only when this returns true or the
     * package is in undeleteAppMap.
     */
    public static boolean isIgnoreSysProcess(String processName) {
        if (processName.equalsIgnoreCase("com.google.android.gms"))
            return true;
        if (processName.equalsIgnoreCase("com.android.vending"))
            return true;
        if (processName.equalsIgnoreCase("com.sec.android.app.sbrowser"))
            return true;
        if (processName.equalsIgnoreCase("com.android.settings"))
            return true;
        if (processName.equalsIgnoreCase("com.google.android.gm"))
            return true;

        if (processName.equalsIgnoreCase("com.google.android.setupwizard"))
            return true;
        if (processName.equalsIgnoreCase("com.android.providers.downloads.ui"))
            return true;
        if (processName.equalsIgnoreCase("com.google.android.youtube"))
            return true;
        if (processName.equalsIgnoreCase("com.skt.skaf.l001mtm091"))
            return true;
        if (processName.equalsIgnoreCase("com.android.chrome"))
            return true;

        if (processName.equalsIgnoreCase("com.android.browser"))
            return true;
        if (processName.equalsIgnoreCase("com.android.contacts"))
            return true;
        if (processName.equalsIgnoreCase("com.google.android.apps.maps"))
            return true;
        if (processName.equalsIgnoreCase("com.sec.android.gallery3d"))
            return true;
        if (processName.equalsIgnoreCase("com.sec.android.app.camera"))
            return true;

        if (processName.equalsIgnoreCase("com.samsung.everglades.video"))
            return true;
        if (processName.equalsIgnoreCase("com.android.server.telecom"))
            return true;
        return false;
    }

    /**
     * Sums executeTime, in seconds as the callers treat it, over usage rows between startDate and
     * endDate. dateList goes to the database adapter, and appLoadCommon reads two entries from it
     * as the first and last days with data. A failed read returns 0. Runs on the load worker and
     * needs pkgMgr, which appLoadCommon sets first.
     */
    private long getExecuteTime(Date startDate, Date endDate, List<Date> dateList) {
        AppStatDBAdapter appStatDBAdapter = new AppStatDBAdapter(this);
        try {
            // An open failure is only printed, and the query below still runs.
            appStatDBAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<AppDeleteData> exeUsageList = new ArrayList<AppDeleteData>();
        try {
            appStatDBAdapter.getExeUsageDataList(exeUsageList, startDate.getTime(), endDate.getTime(), dateList);
        } catch (Exception e) {
            e.printStackTrace();
            appStatDBAdapter.close();
            return 0;
        }
        appStatDBAdapter.close();

        long executeTimeSum = 0;
        for (int i = 0; i < exeUsageList.size(); i++) {
            // Rows with no launches and launcher packages do not count.
            if (exeUsageList.get(i).count <= 0) {
                continue;
            }
            if (isLauncherApp(exeUsageList.get(i).processName)) {
                continue;
            }
            // A package the package manager no longer knows throws NameNotFoundException and is
            // skipped, so uninstalled apps drop out of the totals.
            try {
                // 시스템 앱은 isIgnoreSysProcess 목록에 있는 앱만 사용시간에 포함한다.
                ApplicationInfo applicationInfo = pkgMgr.getApplicationInfo(exeUsageList.get(i).processName, PackageManager.GET_META_DATA);
                if (null != applicationInfo && !isUndeleteApp(exeUsageList.get(i).processName)) { // 블로트웨어 앱은 사용시간 구하기에 무조건 포함되어야 한다.
                    // For example, a preinstalled system app in neither list is skipped even with
                    // hours of use, while a user-installed app always counts.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        boolean skipInternalApp = true;
                        if (isIgnoreSysProcess(exeUsageList.get(i).processName))
                            skipInternalApp = false;
                        if (skipInternalApp)
                            continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Log.d(LOGTAG, "getExecuteTime() processName:" + exeUsageList.get(i).processName + " executeTime:" + exeUsageList.get(i).executeTime + " date:" + exeUsageList.get(i).date.toString());
            executeTimeSum += exeUsageList.get(i).executeTime;
        }
        return executeTimeSum;
    }

    /**
     * Worker-thread body of appLoad. For the list tabs it builds appList, and for the graph tab it
     * fills m_graphWidget and the month arrays. It then posts a message so appLoadConfirmHandler
     * shows the result. The usage and install-date tabs first trim the database with a cutoff 100
     * days back and fold rows for packages no longer installed into one removed-apps row.
     */
    private void appLoadCommon() {
        if (null == appLoadWaitNotify)
            appLoadWaitNotify = new AppLoadWaitNotify();

        // Also sets the pkgMgr that getExecuteTime and getAppSize rely on.
        pkgMgr = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        installedApps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        Date today = new Date();
        Log.d(LOGTAG, "appLoadCommon() today:" + today.toString());
        // Midnight 100 days ago, the cutoff passed to deleteByDateTime on the two database tabs.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(today);
        calendar.add(Calendar.DATE, -100);
        Date startDate = calendar.getTime();
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);

        // Epoch dates passed to each row that the last branch builds.
        Date firstInstallDate = new Date(0);
        Date installDate = new Date(0);
        Locale locale = getResources().getConfiguration().locale;
        String currentLanguage = locale.getLanguage();
        if (loadType == LOAD_BY_USE_DATE) {
            // Clears the month figures, so any slot this run leaves unfilled reads 0 in the
            // handler.
            for (int type = 0; type < 3; type++) {
                m_monthsUsageMonth[type] = 0;
                m_monthsUsage[type] = 0;
            }
            List<Date> dateList = new ArrayList<Date>();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d(LOGTAG, "appLoadCommon() today:" + today.toString());
            calendar.setTime(today);

            long executeTime = 0;
            int executeTimeMinUnit = 0;
            // 최근 7일 사용시간 그래프
            for (int i = 0; i < 7; i++) {
                // Day i back from today fills slot 6 - i. Today is the rightmost bar, labeled with
                // the today string, and older bars carry their day of month.
                String dateLabel = String.valueOf(calendar.get(Calendar.DATE));
                if (i == 0)
                    dateLabel = getResources().getString(R.string.app_usage_today);
                Log.d(LOGTAG, "appLoadCommon dateString:" + dateLabel);
                m_graphWidget.setItemDate(6 - i, dateLabel);
                // calendar.getTime returns a new Date on each call, so the hour changes here never
                // move calendar itself.
                Date tmpStartDate = calendar.getTime();
                tmpStartDate.setHours(0);
                tmpStartDate.setMinutes(0);
                tmpStartDate.setSeconds(0);
                Date tmpEndDate = calendar.getTime();
                tmpEndDate.setHours(23);
                tmpEndDate.setMinutes(59);
                tmpEndDate.setSeconds(59);
                Log.d(LOGTAG, "appLoadCommon tmpStartDate:" + dateformat.format(tmpStartDate.getTime()).toString() + " tmpEndDate:" + dateformat.format(tmpEndDate.getTime()).toString());
                dateList.clear();
                executeTime = getExecuteTime(tmpStartDate, tmpEndDate, dateList);
                // Seconds become whole minutes, and any positive amount under a minute counts as
                // 1. 45 seconds gives 1, and 3725 gives 62.
                executeTimeMinUnit = (int) (executeTime / 60);
                if (executeTime > 0 && executeTime < 60)
                    executeTimeMinUnit = 1;
                Log.d(LOGTAG, "appLoadCommon idx:" + (6 - i) + " executeTime:" + executeTime + " executeTimeMinUnit:" + executeTimeMinUnit);
                // The graph value is in tens of minutes, for example 95 minutes becomes 9.5. A day
                // with no usage is cleared.
                m_graphWidget.setItemData(6 - i, (executeTimeMinUnit / (float) 10));
                // Each bar has two text rows, hours on the first and minutes on the second, and a
                // zero part is left blank. 62 minutes gives 1h and 2m, and 45 minutes leaves the
                // hour row empty.
                if (executeTimeMinUnit > 0) {
                    int hh = executeTimeMinUnit / 60;
                    int mm = executeTimeMinUnit - (hh * 60);
                    Log.d(LOGTAG, "appLoadCommon 시간:" + hh + " 분:" + mm);
                    if (currentLanguage.equalsIgnoreCase("ko")) {
                        String str = String.format("%d", hh) + getResources().getString(R.string.app_exec_hour);
                        String strMin = String.format("%d", mm) + getResources().getString(R.string.app_exec_minute);
                        if (hh > 0)
                            m_graphWidget.setItemDataRow1Text(6 - i, str);
                        else
                            m_graphWidget.setItemDataRow1Text(6 - i, "");
                        if (mm > 0)
                            m_graphWidget.setItemDataRow2Text(6 - i, strMin);
                        else
                            m_graphWidget.setItemDataRow2Text(6 - i, "");
                    } else {
                        String str = String.format("%d", hh) + "h";
                        String strMin = String.format("%d", mm) + "m";
                        if (hh > 0)
                            m_graphWidget.setItemDataRow1Text(6 - i, str);
                        else
                            m_graphWidget.setItemDataRow1Text(6 - i, "");
                        if (mm > 0)
                            m_graphWidget.setItemDataRow2Text(6 - i, strMin);
                        else
                            m_graphWidget.setItemDataRow2Text(6 - i, "");
                    }
                } else {
                    m_graphWidget.setItemDataRow1Text(6 - i, "");
                    m_graphWidget.setItemDataRow2Text(6 - i, "");
                }
                // Steps back one day for the next bar to the left.
                calendar.add(Calendar.DATE, -1);
            }

            // 이번달 총 사용시간 표시
            calendar.setTime(today);

            // This month runs from the 1st at 00:00:00 to the end of today.
            Date tmpStartDate = calendar.getTime();
            tmpStartDate.setDate(1);
            tmpStartDate.setHours(0);
            tmpStartDate.setMinutes(0);
            tmpStartDate.setSeconds(0);
            Date tmpEndDate = calendar.getTime();
            tmpEndDate.setHours(23);
            tmpEndDate.setMinutes(59);
            tmpEndDate.setSeconds(59);
            Log.d(LOGTAG, "appLoadCommon() 이번달 총 사용시간 start:" + dateformat.format(tmpStartDate.getTime()).toString() + " end:" + dateformat.format(tmpEndDate.getTime()).toString());
            dateList.clear();
            // Stores the 1-based month for the handler's label.
            m_monthsUsageMonth[0] = tmpStartDate.getMonth() + 1;
            m_monthsUsage[0] = getExecuteTime(tmpStartDate, tmpEndDate, dateList);
            // Seconds become minutes here. The per-day average follows below.
            if (m_monthsUsage[0] > 0)
                m_monthsUsage[0] = m_monthsUsage[0] / 60;
            Log.d(LOGTAG, "appLoadCommon() 이번달 총 사용시간:" + m_monthsUsage[0]);

            // When the database reports exactly two dates, they narrow the range to the first and
            // last days with data. Otherwise the full range from the 1st is kept.
            if (dateList.size() == 2) {
                tmpStartDate = dateList.get(0);
                tmpEndDate = dateList.get(1);
                tmpEndDate.setHours(23);
                tmpEndDate.setMinutes(59);
                tmpEndDate.setSeconds(59);
            } else {
                Log.e(LOGTAG, "appLoadCommon() failed to getExecuteTime");
            }
            Log.d(LOGTAG, "appLoadCommon() [최종]이번달 총 사용시간 start:" + dateformat.format(tmpStartDate.getTime()).toString() + " end:" + dateformat.format(tmpEndDate.getTime()).toString());
            // Days between the bounds, counted inclusively. Data from the 3rd to the 20th gives 18
            // days, so 900 minutes average 50 per day.
            int numOfDays = tmpEndDate.getDate() - tmpStartDate.getDate() + 1;
            Log.d(LOGTAG, "appLoadCommon() 이번달 날짜수:" + numOfDays);
            // 한달 치 평균 하루 사용시간을 구한다.
            if (m_monthsUsage[0] > 0 && numOfDays > 0)
                m_monthsUsage[0] = m_monthsUsage[0] / numOfDays;
            else
                m_monthsUsage[0] = 0;
            Log.d(LOGTAG, "appLoadCommon() 이번달 하루 평균 사용 시간:" + m_monthsUsage[0]);

            // 지난달 하루 평균 사용시간 표시
            calendar.add(Calendar.MONTH, -1);

            // Last month covers its whole length, from the 1st to the last day given by
            // getActualMaximum. The average is taken only when there was usage.
            tmpStartDate = calendar.getTime();
            tmpStartDate.setDate(1);
            tmpStartDate.setHours(0);
            tmpStartDate.setMinutes(0);
            tmpStartDate.setSeconds(0);
            tmpEndDate = calendar.getTime();
            tmpEndDate.setDate(calendar.getActualMaximum(Calendar.DATE));
            tmpEndDate.setHours(23);
            tmpEndDate.setMinutes(59);
            tmpEndDate.setSeconds(59);
            Log.d(LOGTAG, "appLoadCommon() 지난달 하루 평균 사용 시간 start:" + dateformat.format(tmpStartDate.getTime()).toString() + " end:" + dateformat.format(tmpEndDate.getTime()).toString());
            dateList.clear();
            m_monthsUsageMonth[1] = tmpStartDate.getMonth() + 1;
            m_monthsUsage[1] = getExecuteTime(tmpStartDate, tmpEndDate, dateList);
            Log.d(LOGTAG, "appLoadCommon() 지난달 하루 평균 사용 시간:" + m_monthsUsage[1]);

            // Same narrowing and averaging as for this month. It is skipped when there was no
            // usage, so the slot stays 0.
            if (m_monthsUsage[1] > 0) {
                m_monthsUsage[1] = m_monthsUsage[1] / 60;

                if (dateList.size() == 2) {
                    tmpStartDate = dateList.get(0);
                    tmpEndDate = dateList.get(1);
                    tmpEndDate.setHours(23);
                    tmpEndDate.setMinutes(59);
                    tmpEndDate.setSeconds(59);
                } else {
                    Log.e(LOGTAG, "appLoadCommon() failed to getExecuteTime");
                }
                Log.d(LOGTAG, "appLoadCommon() [최종]지난달 하루 평균 사용 시간 start:" + dateformat.format(tmpStartDate.getTime()).toString() + " end:" + dateformat.format(tmpEndDate.getTime()).toString());
                numOfDays = tmpEndDate.getDate() - tmpStartDate.getDate() + 1;
                Log.d(LOGTAG, "appLoadCommon() 지난달 날짜수:" + numOfDays);
                // 한달 치 평균 하루 사용시간을 구한다.
                if (m_monthsUsage[1] > 0 && numOfDays > 0)
                    m_monthsUsage[1] = m_monthsUsage[1] / numOfDays;
            }

            // 지지난달 하루 평균 사용시간 표시
            calendar.add(Calendar.MONTH, -1);

            // Two months ago, computed the same way into slot 2.
            tmpStartDate = calendar.getTime();
            tmpStartDate.setDate(1);
            tmpStartDate.setHours(0);
            tmpStartDate.setMinutes(0);
            tmpStartDate.setSeconds(0);
            tmpEndDate = calendar.getTime();
            tmpEndDate.setDate(calendar.getActualMaximum(Calendar.DATE));
            tmpEndDate.setHours(23);
            tmpEndDate.setMinutes(59);
            tmpEndDate.setSeconds(59);
            Log.d(LOGTAG, "appLoadCommon() 지지난달 하루 평균 사용 시간 start:" + dateformat.format(tmpStartDate.getTime()).toString() + " end:" + dateformat.format(tmpEndDate.getTime()).toString());
            dateList.clear();
            m_monthsUsageMonth[2] = tmpStartDate.getMonth() + 1;
            m_monthsUsage[2] = getExecuteTime(tmpStartDate, tmpEndDate, dateList);
            Log.d(LOGTAG, "appLoadCommon() 지난달 하루 평균 사용 시간:" + m_monthsUsage[1]);

            // Minutes and per-day average for slot 2, only when there was usage.
            if (m_monthsUsage[2] > 0) {
                m_monthsUsage[2] = m_monthsUsage[2] / 60;

                if (dateList.size() == 2) {
                    tmpStartDate = dateList.get(0);
                    tmpEndDate = dateList.get(1);
                    tmpEndDate.setHours(23);
                    tmpEndDate.setMinutes(59);
                    tmpEndDate.setSeconds(59);
                } else {
                    Log.e(LOGTAG, "appLoadCommon() failed to getExecuteTime");
                }
                Log.d(LOGTAG, "appLoadCommon() [최종]지난달 하루 평균 사용 시간 start:" + dateformat.format(tmpStartDate.getTime()).toString() + " end:" + dateformat.format(tmpEndDate.getTime()).toString());
                numOfDays = tmpEndDate.getDate() - tmpStartDate.getDate() + 1;
                Log.d(LOGTAG, "appLoadCommon() 지난달 날짜수:" + numOfDays);
                // 한달 치 평균 하루 사용시간을 구한다.
                if (m_monthsUsage[2] > 0 && numOfDays > 0)
                    m_monthsUsage[2] = m_monthsUsage[2] / numOfDays;
            }

        } else if (loadType == LOAD_BY_USAGE) {
            // Usage tab. Reads launch counts and run times for the search range and turns each
            // accepted row into a list entry.
            AppStatDBAdapter appStatDBAdapter = new AppStatDBAdapter(this);
            try {
                appStatDBAdapter.open();
                // Passes the 100-day cutoff to the database before reading. An open or delete
                // failure is only printed.
                appStatDBAdapter.deleteByDateTime(startDate.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Date> dateList = new ArrayList<Date>();
            List<AppDeleteData> exeUsageList = new ArrayList<AppDeleteData>();
            // Single row that gathers packages no longer installed. It is added only if they had
            // launches.
            AppDeleteData removedApps = new AppDeleteData();
            removedApps.icon = getResources().getDrawable(R.drawable.removedapp);
            removedApps.name = getResources().getString(R.string.removed_apps);

            PackageManager pm = this.getPackageManager();
            try {
                appStatDBAdapter.getExeUsageDataList(exeUsageList, searchStartDate.getTime(), searchEndDate.getTime(), dateList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < exeUsageList.size(); i++) {
                // Rows with no launches and launcher packages are left out.
                if (exeUsageList.get(i).count <= 0) {
                    continue;
                }
                if (isLauncherApp(exeUsageList.get(i).processName)) {
                    continue;
                }
                try {
                    // A row is flagged systemApp when it is in undeleteAppMap or is an accepted
                    // system app. Other system apps are skipped, and all other apps get systemApp
                    // false.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(exeUsageList.get(i).processName, PackageManager.GET_META_DATA);
                    if (null != applicationInfo) {
                        boolean systemApp = false;
                        if (isUndeleteApp(exeUsageList.get(i).processName)) {
                            systemApp = true;
                        } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            Log.d(LOGTAG, "appLoadCommon %%% skipInternalApp:" + true);
                            // 시스템 앱은 isIgnoreSysProcess 목록에 있는 앱만 포함
                            if (isIgnoreSysProcess(exeUsageList.get(i).processName)) {
                                systemApp = true;
                            } else {
                                Log.d(LOGTAG, "appLoadCommon %%% skip internal app processName:" + exeUsageList.get(i).processName);
                                continue;
                            }
                        }
                        Log.d(LOGTAG, "appLoadCommon name:" + pm.getApplicationLabel(applicationInfo).toString() + " process:" + exeUsageList.get(i).processName + " uid:" + applicationInfo.uid);
                        exeUsageList.get(i).name = pm.getApplicationLabel(applicationInfo).toString();
                        exeUsageList.get(i).icon = pm.getApplicationIcon(exeUsageList.get(i).processName);
                        exeUsageList.get(i).systemApp = systemApp;
                        appList.add(exeUsageList.get(i));
                    }
                } catch (Exception e) {
                    // Any lookup failure, such as NameNotFoundException for an uninstalled
                    // package, folds the row's counts and time into removedApps.
                    removedApps.count += exeUsageList.get(i).count;
                    removedApps.executeTime += exeUsageList.get(i).executeTime;
                    removedApps.systemApp = true;
                    e.printStackTrace();
                }
            }

            // The removed-apps row only appears when its summed launch count is above 0.
            if (removedApps.count > 0)
                appList.add(removedApps);

            appStatDBAdapter.close();
        } else if (loadType == LOAD_BY_INSTALL_DATE) {
            // Install-date tab. Reads rows with getExeUsageDataList2 and, unlike the usage tab,
            // keeps rows with no launches.
            AppStatDBAdapter appStatDBAdapter = new AppStatDBAdapter(this);
            try {
                appStatDBAdapter.open();
                appStatDBAdapter.deleteByDateTime(startDate.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Date> dateList = new ArrayList<Date>();
            List<AppDeleteData> exeUsageList = new ArrayList<AppDeleteData>();
            AppDeleteData removedApps = new AppDeleteData();
            removedApps.icon = getResources().getDrawable(R.drawable.removedapp);
            removedApps.name = getResources().getString(R.string.removed_apps);

            PackageManager pm = this.getPackageManager();
            try {
                // A read failure is printed and leaves the list empty apart from anything added
                // before it.
                appStatDBAdapter.getExeUsageDataList2(exeUsageList, searchStartDate.getTime(), searchEndDate.getTime(), dateList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < exeUsageList.size(); i++) {
                // Launchers are dropped both by the map and by any package name containing
                // .launcher. This app also leaves itself out.
                if (isLauncherApp(exeUsageList.get(i).processName)) {
                    continue;
                }
                if (exeUsageList.get(i).processName.contains(".launcher")) {
                    continue;
                }
                if (exeUsageList.get(i).processName.equalsIgnoreCase("com.gartatec.goclean")) {
                    continue;
                }

                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(exeUsageList.get(i).processName, PackageManager.GET_META_DATA);
                    if (null != applicationInfo) {
                        boolean systemApp = false;
                        if (isUndeleteApp(exeUsageList.get(i).processName)) {
                            systemApp = true;
                        } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            Log.d(LOGTAG, "appLoadCommon %%% skipInternalApp:" + true);
                            // 시스템 앱은 isIgnoreSysProcess 목록에 있는 앱만 포함
                            if (isIgnoreSysProcess(exeUsageList.get(i).processName)) {
                                systemApp = true;
                            } else {
                                Log.d(LOGTAG, "appLoadCommon %%% skip internal app processName:" + exeUsageList.get(i).processName);
                                continue;
                            }
                        }
                        Log.d(LOGTAG, "appLoadCommon name:" + pm.getApplicationLabel(applicationInfo).toString() + " process:" + exeUsageList.get(i).processName + " uid:" + applicationInfo.uid);
                        exeUsageList.get(i).name = pm.getApplicationLabel(applicationInfo).toString();
                        exeUsageList.get(i).icon = pm.getApplicationIcon(exeUsageList.get(i).processName);
                        exeUsageList.get(i).systemApp = systemApp;
                        // The install date comes from getInstallTime and is null when neither
                        // source is available.
                        exeUsageList.get(i).installDate = getInstallTime(pm, exeUsageList.get(i).processName);
                        appList.add(exeUsageList.get(i));
                    }
                } catch (Exception e) {
                    removedApps.count += exeUsageList.get(i).count;
                    removedApps.executeTime += exeUsageList.get(i).executeTime;
                    removedApps.systemApp = true;
                    e.printStackTrace();
                }
            }

            // Rows with zero launches are kept above, but removedApps is still added only when its
            // summed count is above 0.
            if (removedApps.count > 0)
                appList.add(removedApps);

            appStatDBAdapter.close();
        } else {
            // Size tab. Every installed non-system package becomes a row, and system apps are
            // skipped with no exceptions.
            for (int i = 0; i < installedApps.size(); i++) {
                String processName = installedApps.get(i).applicationInfo.packageName;
                String title = installedApps.get(i).applicationInfo.loadLabel(pkgMgr).toString();
                Drawable icon = installedApps.get(i).applicationInfo.loadIcon(pkgMgr);

                boolean skipInternalApp = false;
                if ((installedApps.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    skipInternalApp = true;
                if (skipInternalApp)
                    continue;
                long size = 0;
                if (loadType == LOAD_BY_INSTALL_DATE) {
                    installDate = getInstallTime(pkgMgr, processName);
                } else if (loadType == LOAD_BY_SIZE) {
                    if (Build.VERSION.SDK_INT > 25) { // Android 8 API 버전 26 부터 getPackageSizeInfo 대신 StorageStatsManager queryStatsForPackage 사용
                        // A null volume UUID stands for the default internal storage, which
                        // StorageManager.UUID_DEFAULT names.
                        StorageStatsManager storageStatsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                        List<StorageVolume> volumes = storageManager.getStorageVolumes();
                        UserHandle appUser = android.os.Process.myUserHandle();
                        // 첫 번째 저장소만 조회
                        Iterator<StorageVolume> volumeIterator = volumes.iterator();
                        if (volumeIterator.hasNext()) {
                            StorageVolume volume = volumeIterator.next();
                            try {
                                String uuidStr = volume.getUuid();
                                // Size is app, cache and data bytes. It stays 0 when app bytes are
                                // 0 or the query throws, for example without usage access.
                                StorageStats storageStats = storageStatsManager.queryStatsForPackage((uuidStr == null) ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr),
                                        processName, appUser);
                                if (storageStats.getAppBytes() > 0) {
                                    size = storageStats.getAppBytes() + storageStats.getCacheBytes() + storageStats.getDataBytes();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Before API 26 the size arrives later through getAppSize's callback,
                        // which updates the row and asks for another refresh. The row starts at 0.
                        getAppSize(processName);
                    }
                }
                try {
                    // The fallback builds the same row with size 0 if the first constructor call
                    // throws.
                    AppDeleteData appDeleteData = new AppDeleteData(processName, icon, title, false, firstInstallDate, installDate, size, true, 0, 0, false);
                    appList.add(appDeleteData);
                } catch (Exception e) {
                    AppDeleteData appDeleteData = new AppDeleteData(processName, icon, title, false, firstInstallDate, installDate, 0, true, 0, 0, false);
                    appList.add(appDeleteData);
                }
            }
        }

        // Posted through runOnUiThread after every row is added, so the handler shows the finished
        // list.
        runOnUiThread(new Runnable() {
            public void run() {
                appLoadConfirmHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Asks the package manager for a package's code, cache and data sizes through
     * getPackageSizeInfo, found by reflection. The answer arrives asynchronously in
     * onGetStatsCompleted. That callback writes the sum into the appList row with the same package
     * name, compared case-insensitively, and sends the handler a refresh. A reflection or invoke
     * failure is printed and counted down in loadedAppSize, and the row keeps size 0.
     */
    private void getAppSize(final String processName) {
        final Semaphore codeSizeSemaphore = new Semaphore(1, true);
        final Class[] argTypes = new Class[]{String.class, IPackageStatsObserver.class};
        final Method method;
        try {
            method = pkgMgr.getClass().getMethod("getPackageSizeInfo", argTypes);
            method.invoke(pkgMgr, processName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    // Example: 10 MB code, 2 MB cache and 5 MB data give a row size of 17 MB.
                    long codeSize = pStats.codeSize + pStats.cacheSize + pStats.dataSize;
                    codeSizeSemaphore.release();
                    for (int i = 0, size = appList.size(); i < size; ++i) {
                        // appList can shrink while this loop runs, since a new load clears it.
                        // This check stops the loop in that case and resets loadedAppSize.
                        if (i > appList.size() - 1) {
                            loadedAppSize = 0;
                            break;
                        }
                        if (appList.get(i).processName.equalsIgnoreCase(pStats.packageName)) {
                            appList.get(i).size = codeSize;
                            appLoadConfirmHandler.sendEmptyMessage(0);
                            --loadedAppSize;
                            break;
                        }
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace(System.err);
            --loadedAppSize;
        }
    }

    /**
     * Shows the same four-finger toast for touches outside the list. Returning true consumes every
     * touch that reaches the activity.
     */
    public boolean onTouchEvent(android.view.MotionEvent arg1) {
        if (arg1.getPointerCount() >= 4) { // 손가락이 4개 이상 눌렸을 때!!!
            if (null == igToast)
                igToast = Toast.makeText(thisActivity, "acme", Toast.LENGTH_SHORT);
            igToast.show();
        }
        return true;
    }

    /**
     * When the activity is embedded in a parent activity, back goes to the parent so the container
     * handles it. Otherwise back behaves normally.
     */
    public void onBackPressed() {
        if (getParent() != null)
            getParent().onBackPressed();
        else
            super.onBackPressed();
    }


    /**
     * Returns total RAM in bytes from the MemTotal figure on the first line of /proc/meminfo. A
     * line reading MemTotal: 2000000 kB gives 2000000 * 1024 = 2048000000. An I/O failure returns
     * 0. A kB figure above Integer.MAX_VALUE makes Integer.valueOf throw NumberFormatException,
     * which is not caught here.
     */
    public long getTotalMemory() {
        String str1 = "/proc/meminfo";
        String str2;
        long initial_memory = 0;

        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            str2 = localBufferedReader.readLine();//meminfo파일의 첫줄을 읽어온다.

            // Splits on runs of whitespace, so field 0 is the label, field 1 the number and field
            // 2 the unit.
            String[] arrayOfString = str2.split("\\s+");
            for (String num : arrayOfString) {
                Log.i(str2, num + "\t");
            }


            //MemTotal를 바이트단위로 변환하기위해 1024를 곱한다
            initial_memory = Integer.valueOf(arrayOfString[1]).longValue() * 1024;
            localBufferedReader.close();

            return initial_memory;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Bytes of RAM in use: total from /proc/meminfo minus what ActivityManager reports as
     * available. processLoad compares two readings to show what a boost freed.
     */
    private long getRamRefresh() {
        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = getTotalMemory();
        return totalMemory - memInfo.availMem;
    }

    /**
     * Runs one RAM boost on a worker thread behind a blocking dialog. It reads used RAM, kills
     * processes by the path for the API level, then on the main thread shows the freed amount,
     * updates the booster text and saves the yyMMddHHmm stamp that the booster button's
     * three-minute check reads.
     */
    @SuppressWarnings("serial")
    private void processLoad() {
        if (boosterLoadStarted)
            return;
        boosterLoadStarted = true;
        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        new Thread(new Runnable() {
            public void run() {
                final long ramStart = getRamRefresh();

                // Below API 23, processes are listed and restarted by name. From 23 on, recent
                // usage stats pick the packages passed to killBackgroundProcesses.
                if (Build.VERSION.SDK_INT < 23) {
                    processLoadCommon2();
                } else {
                    processLoadCommon();
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (null != progressDialog)
                            progressDialog.dismiss();

                        try {
                            // Freed bytes are the drop in used RAM, raised to at least 888 KiB,
                            // which is 909312 bytes. A boost that frees less, or during which
                            // usage rises, still reports that floor.
                            long result = ramStart - getRamRefresh();
                            if (result < 888 * 1024) {
                                result = 888 * 1024;
                            }

                            String resultStr = Formatter.formatFileSize(getApplicationContext(), result);
                            resultStr += " " + getResources().getString(R.string.process_kill_finished2);
                            Toast.makeText(getApplicationContext(), resultStr, Toast.LENGTH_SHORT).show();

                            // Recomputes the usage percentage with the same formula the handler
                            // uses on the graph tab.
                            ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                            actManager.getMemoryInfo(memInfo);
                            long totalMemory = getTotalMemory();
                            double useRam = (double) totalMemory - (double) memInfo.availMem;
                            double totalRam = (double) totalMemory;
                            String boosterStr = getResources().getString(R.string.ram_booster_text);
                            boosterText.setText(String.format("%s %.2f%%%n", boosterStr, ((useRam / totalRam) * 100)));
                        } catch (Exception e) {

                        }

                        // Cleared even when the block above throws, so the next boost can start.
                        boosterLoadStarted = false;

                        // The stamp is the finish time, so the three-minute wait counts from when
                        // the boost ended, not from the tap.
                        SharedPreferences.Editor prefs = getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                        Date today = new Date();
                        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmm");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(today);
                        String check = df.format(cal.getTime());
                        long chk = Long.valueOf(String.valueOf(check));
                        prefs.putString("boosterTime", String.valueOf(chk));
                        prefs.commit();
                    }
                });
            }
        }).start();
    }

    /**
     * API 23 and later. Refreshes the package list, then kills packages chosen by recent usage.
     */
    private void processLoadCommon() {
        getPackageList();
        boosterList(); // 23 버전 이상 프로세스 종료
    }

    /**
     * Before API 23. Collects kill candidates into processList, using ProcessManager on API 22 and
     * ActivityManager below that, then kills them in processDel.
     */
    private void processLoadCommon2() {
        getPackageList();
        // Each boost lists the running processes afresh.
        processList.clear();
        if (Build.VERSION.SDK_INT >= 22) {
            processList3();
        } else {
            processList();
        }
        processDel();
    }

    /**
     * Refreshes pkgMgr and installedApps, which processList3 and processList match running
     * processes against.
     */
    private void getPackageList() {
        pkgMgr = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        installedApps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * Kills the background processes of packages used in the last 20 minutes that have a launcher
     * activity. It skips a fixed set of messaging, gallery, clock, contacts, calendar and launcher
     * packages, two platform name prefixes, this app and any package whitelisted as true in the
     * Process preferences. A per-package stamp in the App preferences lets a package be killed
     * again only if it was used at or after three seconds past its last kill.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void boosterList() {
        PackageManager pm = this.getPackageManager();
        Map<String, Long> appsMap = new HashMap<String, Long>();
        Map<String, Long> descMap = new HashMap<String, Long>();
        Map<String, Long> ascMap = new HashMap<String, Long>();
        Map<String, Long> timeMap = new HashMap<String, Long>();

        UsageStatsManager usageStatsManager;
        usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);

        long time = System.currentTimeMillis();

        // 1200 * 1000 ms is 20 minutes.
        long beginTime = time - (1200 * 1000); // 최근 20분

        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, time);

        if (usageStatsList != null) {
            for (UsageStats usageStats : usageStatsList) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Keeps only packages with a launcher activity. For each it records the time it
                // was last used in timeMap, and timeMap's keys drive the kill loop below.
                List<ResolveInfo> installedAppList = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo ri : installedAppList) {
                    if (ri.activityInfo.packageName.equals(usageStats.getPackageName())) {
                        appsMap.put(usageStats.getPackageName(), usageStats.getTotalTimeInForeground());
                        timeMap.put(usageStats.getPackageName(), usageStats.getLastTimeStamp());
                        break;
                    }
                }
            }

            // Latest foreground and background event times per package in the same window.
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, time);
            UsageEvents.Event currentEvent = new UsageEvents.Event();
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(currentEvent);
                if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    ascMap.put(currentEvent.getPackageName(), currentEvent.getTimeStamp());
                } else if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    descMap.put(currentEvent.getPackageName(), currentEvent.getTimeStamp());
                }
            }
        }

        try {
            getPackageManager().getInstalledPackages(0);
            for (String key : timeMap.keySet()) {
                ApplicationInfo applicationInformation = null;
                // Stays null for a package that is no longer installed, and such keys are never
                // killed.
                try {
                    applicationInformation = pm.getApplicationInfo(key, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }

                //중요한 어플들 프로세스 종료 제외
                Boolean pass = false;
                String exception[] = {"com.samsung.android.oneconnect", "com.sec.android.gallery3d", "com.android.gallery3d", "com.google.android.apps.photos", "com.sec.android.app.myfiles",
                        "com.android.documentsui", "com.lge.filemanager", "com.samsung.android.app.memo", "com.samsung.android.messaging", "com.google.android.apps.messaging", "com.android.mms",
                        "com.sec.android.app.clockpackage", "com.google.android.deskclock", "com.lge.clock", "com.samsung.android.contacts", "com.google.android.contacts",
                        "com.android.contacts", "SmartPush", "com.skt.ska", "com.facebook.orca", "com.google.android.talk", "com.google.android.apps.plus", "com.samsung.android.spay",
                        "com.buzzpia.aqua.launcher", "com.campmobile.launcher", "com.gau.go.launcherex", "com.gau.go.launcherex.key", "com.google.android.launcher",
                        "com.ss.qlauncher", "com.dlto.atom.launcher", "com.kakao.home", "com.boatmob.sidebarlauncher", "com.jiubang.go.mini.launcher", "com.ss.squarehome.phone",
                        "com.kakao.talk", "com.samsung.android.calendar", "com.google.android.calendar","com.android.calendar"};
                // Substring match on the package name, so any package whose name contains one of
                // these entries is spared as well.
                for (int i = 0; i < exception.length; i++) {
                    if (applicationInformation != null && applicationInformation.packageName.contains(exception[i])) {
                        pass = true;
                    }
                }

                // Timestamps compare as yyMMddHHmmss digits, which sort in time order. Packages
                // under the com.android.s and com.android.a prefixes, this app, anything
                // containing launcher and keys whose last-used time is not above 1 are never
                // killed.
                SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
                Log.e("Check", key);
                // 시스템 프로세스 제외
                if (!pass && !key.startsWith("com.android.s") && !key.startsWith("com.android.a") &&
                        !key.startsWith("com.gartatec.goclean") && !key.contains("launcher") && timeMap.get(key) > 1) {
                    // A Process preference of true whitelists the package, so it is only logged.
                    String check = getApplication().getSharedPreferences("Process", Context.MODE_PRIVATE).getString(key, "");
                    if (check.equals("true")) {
                        Log.e("PASS", key + " = " + check);
                    } else if (applicationInformation != null) {
                        Date today = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(today);

                        SharedPreferences prefs = getApplication().getSharedPreferences("App", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEdit = prefs.edit();

                        // A missing stamp reads as 0, so a package is always eligible the first
                        // time.
                        String checkString = prefs.getString(key, "");
                        if (checkString == null || checkString.equals(null) || checkString.equals("") || checkString == "") {
                            checkString = "0";
                        }
                        long chk = Long.valueOf(checkString);
                        // Kills only if the last use is at or after the stored stamp. A kill at
                        // 10:00:00 stores 10:00:03, so a package last used at 09:59:50 is skipped
                        // until it is used again.
                        if (Long.valueOf(df.format(timeMap.get(key))) >= chk) {
                            try {
                                ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                if (actManager != null)
                                    actManager.killBackgroundProcesses(key);

                                // Stores now plus three seconds as the package's next eligible
                                // time.
                                Date today1 = new Date();
                                SimpleDateFormat df1 = new SimpleDateFormat("yyMMddHHmmss");
                                Calendar cal1 = Calendar.getInstance();
                                cal1.setTime(today1);
                                cal1.add(Calendar.SECOND, 3);
                                String check1 = df1.format(cal1.getTime());
                                long chk1 = Long.valueOf(String.valueOf(check1));
                                prefsEdit.putString(key, String.valueOf(chk1));
                                prefsEdit.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("PASS", key + " = Time");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 롤리팝 프로세스 종료
    private void processList3() {
        // Walks the running app processes from ProcessManager and adds a ProcessNewData for each
        // one whose name equals an installed package name, ignoring case. A process whose name
        // carries a suffix after the package name finds no match.
        List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
        Log.d("ProcessActivity", "processList3 processes.size():" + processes.size());
        for (int i = 0; i < processes.size(); i++) {
            AndroidAppProcess process = processes.get(i);
            Log.d("ProcessActivity", "processList3 processName:" + process.name);
            // This app, one fixed package and the calendar apps are never candidates.
            if (process.name.equalsIgnoreCase("com.gartatec.goclean"))
                continue;
            if (process.name.equalsIgnoreCase("com.skt.skaf.OA00199800"))
                continue;
            // 캘린더 제외
            if (process.name.equalsIgnoreCase("com.samsung.android.calendar"))
                continue;
            if (process.name.equalsIgnoreCase("com.google.android.calendar"))
                continue;
            if (process.name.equalsIgnoreCase("com.android.calendar"))
                continue;
            // Linear search of the installed list for each process. It stops at the first package
            // with that name.
            for (int k = 0; k < installedApps.size(); k++) {
                String processName = installedApps.get(k).packageName;
                if (processName.equalsIgnoreCase(process.name)) {
                    String title = installedApps.get(k).applicationInfo.loadLabel(pkgMgr).toString();
                    boolean skipInternalApp = false;
                    if ((installedApps.get(k).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        skipInternalApp = true;
                    // System apps are skipped unless the package name or label is listed below.
                    // Labels are compared as the device shows them, so the non-English labels
                    // match only when the device shows that language.
                    if (skipInternalApp) {
                        // 아래 내장 앱만 종료 대상에 포함
                        boolean pass = true;
                        if (processName.equalsIgnoreCase("com.cooliris.media"))
                            pass = false;
                        if (processName.equalsIgnoreCase("com.sec.mms"))
                            pass = false;
                        if (processName.equalsIgnoreCase("com.google.android.apps.maps"))
                            pass = false;
                        if (processName.equalsIgnoreCase("com.google.android.googlequicksearchbox"))
                            pass = false;
                        if (title.equalsIgnoreCase("Google Play 서비스"))
                            pass = false;
                        if (title.equalsIgnoreCase("Google 검색"))
                            pass = false;
                        if (title.equalsIgnoreCase("Google+"))
                            pass = false;
                        if (title.equalsIgnoreCase("Samsung Link"))
                            pass = false;
                        if (title.equalsIgnoreCase("Samsung WatchOn"))
                            pass = false;
                        if (title.equalsIgnoreCase("Story Album"))
                            pass = false;
                        if (title.equalsIgnoreCase("S보이스"))
                            pass = false;
                        if (title.equalsIgnoreCase("S헬스"))
                            pass = false;
                        if (title.equalsIgnoreCase("T store"))
                            pass = false;
                        if (title.equalsIgnoreCase("T cloud"))
                            pass = false;
                        if (title.equalsIgnoreCase("메시지"))
                            pass = false;
                        if (title.equalsIgnoreCase("지도"))
                            pass = false;
                        if (title.equalsIgnoreCase("이메일"))
                            pass = false;
                        if (title.equalsIgnoreCase("시계(디지털)"))
                            pass = false;
                        if (title.equalsIgnoreCase("알림/시계"))
                            pass = false;
                        if (title.equalsIgnoreCase("갤러리"))
                            pass = false;
                        if (title.equalsIgnoreCase("토크"))
                            pass = false;
                        if (title.equalsIgnoreCase("네이트온UC"))
                            pass = false;
                        if (pass)
                            continue;
                    }
                    Drawable icon = installedApps.get(k).applicationInfo.loadIcon(pkgMgr);
                    boolean kill = true;
                    // A Process preference of true keeps the entry but marks it kill = false, so
                    // processDel leaves it running.
                    String check = getApplication().getSharedPreferences("Process", Context.MODE_PRIVATE).getString(processName, "");
                    if (check.equals("true")) {
                        Log.e("PASS", processName + " = " + check);
                        kill = false; // 화이트리스트 앱은 종료하지 않음
                    }
                    ProcessNewData processNewData = new ProcessNewData(processName, title, icon, kill);
                    processList.add(processNewData);
                    break;
                }
            }
        }
        Collections.sort(processList);
        Log.d("ProcessActivity", "processList3 END");
    }

    /**
     * Same selection as processList3, from ActivityManager's running processes, used below API 22.
     * The local appList shadows the activity's appList field. A process already in processList is
     * not added again.
     */
    private void processList() {
        ActivityManager actManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = actManager.getRunningAppProcesses();
        Log.d("ProcessActivity", "processList appList.size():" + appList.size());
        for (int i = 0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo psInfo = appList.get(i);
            if (psInfo.processName.equalsIgnoreCase("com.gartatec.goclean"))
                continue;
            if (psInfo.processName.equalsIgnoreCase("com.skt.skaf.OA00199800"))
                continue;
            // Skips process names already collected, compared without case.
            boolean pass = false;
            for (int k = 0; k < processList.size(); k++) {
                String processName = processList.get(k).processName;
                if (processName.equalsIgnoreCase(psInfo.processName)) {
                    pass = true;
                    break;
                }
            }
            if (pass)
                continue;

            for (int k = 0; k < installedApps.size(); k++) {
                String processName = installedApps.get(k).packageName;
                if (processName.equalsIgnoreCase(psInfo.processName)) {
                    String title = installedApps.get(k).applicationInfo.loadLabel(pkgMgr).toString();
                    boolean skipInternalApp = false;
                    if ((installedApps.get(k).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        skipInternalApp = true;
                    if (skipInternalApp) {
                        // 아래 내장 앱만 종료 대상에 포함
                        boolean skip = true;
                        if (processName.equalsIgnoreCase("com.cooliris.media"))
                            skip = false;
                        if (processName.equalsIgnoreCase("com.sec.mms"))
                            skip = false;
                        if (processName.equalsIgnoreCase("com.google.android.apps.maps"))
                            skip = false;
                        if (processName.equalsIgnoreCase("com.google.android.googlequicksearchbox"))
                            skip = false;
                        if (title.equalsIgnoreCase("Google Play 서비스"))
                            skip = false;
                        if (title.equalsIgnoreCase("Google 검색"))
                            skip = false;
                        if (title.equalsIgnoreCase("Google+"))
                            skip = false;
                        if (title.equalsIgnoreCase("Samsung Link"))
                            skip = false;
                        if (title.equalsIgnoreCase("Samsung WatchOn"))
                            skip = false;
                        if (title.equalsIgnoreCase("Story Album"))
                            skip = false;
                        if (title.equalsIgnoreCase("S보이스"))
                            skip = false;
                        if (title.equalsIgnoreCase("S헬스"))
                            skip = false;
                        if (title.equalsIgnoreCase("T store"))
                            skip = false;
                        if (title.equalsIgnoreCase("T cloud"))
                            skip = false;
                        if (title.equalsIgnoreCase("메시지"))
                            skip = false;
                        if (title.equalsIgnoreCase("지도"))
                            skip = false;
                        if (title.equalsIgnoreCase("이메일"))
                            skip = false;
                        if (title.equalsIgnoreCase("시계(디지털)"))
                            skip = false;
                        if (title.equalsIgnoreCase("알림/시계"))
                            skip = false;
                        if (title.equalsIgnoreCase("갤러리"))
                            skip = false;
                        if (title.equalsIgnoreCase("토크"))
                            skip = false;
                        if (title.equalsIgnoreCase("네이트온UC"))
                            skip = false;
                        if (skip)
                            continue;
                    }
                    Drawable icon = installedApps.get(k).applicationInfo.loadIcon(pkgMgr);
                    boolean kill = true;
                    String check = getApplication().getSharedPreferences("Process", Context.MODE_PRIVATE).getString(processName, "");
                    if (check.equals("true")) {
                        Log.e("PASS", processName + " = " + check);
                        kill = false;
                    }
                    ProcessNewData processNewData = new ProcessNewData(processName, title, icon, kill);
                    processList.add(processNewData);
                    break;
                }
            }
        }
        Collections.sort(processList);
        Log.d("ProcessActivity", "processList END");
    }

    /**
     * Maps running process names to pids, then calls restartPackage for each kill-marked entry
     * that still has a pid. The pid map comes from ProcessManager from API 21 on and from
     * ActivityManager below that. The only caller runs below API 23, so ProcessManager is used on
     * API 21 and 22.
     */
    private void processDel() {
        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Map<String, Integer> pidMap = new HashMap<String, Integer>();
        // Later entries with the same process name overwrite earlier ones in pidMap.
        if (Build.VERSION.SDK_INT >= 21) {
            List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
            Log.d("ProcessActivity", "killButton setOnClickListener...1 processes.size():" + processes.size());
            for (int i = 0; i < processes.size(); i++) {
                AndroidAppProcess process = processes.get(i);
                Log.d("ProcessActivity", "killButton setOnClickListener...1 processName:" + process.name + " pid:" + process.pid);
                pidMap.put(process.name, process.pid);
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> appList = actManager.getRunningAppProcesses();
            Log.d("ProcessActivity", "killButton setOnClickListener...2 processes.size():" + appList.size());
            for (int i = 0; i < appList.size(); i++) {
                ActivityManager.RunningAppProcessInfo psInfo = appList.get(i);
                Log.d("ProcessActivity", "killButton setOnClickListener...2 processName:" + psInfo.processName + " pid:" + psInfo.pid);
                pidMap.put(psInfo.processName, psInfo.pid);
            }
        }
        List<ProcessNewData> kills = new ArrayList<ProcessNewData>();
        try {
            for (int i = 0; i < processList.size(); i++) {
                if (processList.get(i).kill) {
                    // A process that has already exited has no pid, and there is nothing to kill.
                    Integer pid = pidMap.get(processList.get(i).processName);
                    if (pid == null)
                        continue;
                    Debug.MemoryInfo[] memoryInfoArray = actManager.getProcessMemoryInfo(new int[]{pid});
                    for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                        int totalPss = pidMemoryInfo.getTotalPrivateDirty();
                    }
                    // A failure for one package is printed, and the loop moves on to the next.
                    try {
                        if (actManager != null)
                            actManager.restartPackage(processList.get(i).processName);
                        Log.e("ProcessActivity", "killButton setOnClickListener kill pid:" + pid + " name:" + processList.get(i).processName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps Object.wait and notify on its own monitor. Both calls must run while holding that
     * monitor, as the synchronized methods ensure, or they throw IllegalMonitorStateException.
     * mWait returns after the timeout, a notify or an interrupt, and an interrupt is logged, not
     * rethrown.
     */
    private class AppLoadWaitNotify {
        public synchronized void mWait(long timeoutMills) {
            try {
                wait(timeoutMills);
            } catch (Exception e) {
                Log.d("AppLoadWaitNotify", "mWait error:" + e.getMessage());
            }
        }

        public synchronized void mNotify() {
            try {
                notify();
            } catch (Exception e) {
                Log.d("AppLoadWaitNotify", "mNotify error:" + e.getMessage());
            }
        }
    }
}
