/*
 * Lists apps the user recently brought to the foreground, lets the user tick them, asks the system
 * to kill their background processes, and then reports roughly how much memory was freed. Loading
 * runs on a worker thread. processLoad guards against overlapping loads and processLoadCommon
 * fills a fresh processList. The handler on the UI thread then binds the list, prints a memory
 * summary and clears the guard. Two SharedPreferences files are shared: "App" maps a package name
 * to a yyMMddHHmmss time before which it stays hidden, and "Process" holds per-package values
 * written by the check-all box and cleared on kill.
 */
package com.gartatec.goclean;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatec.goclean.pm.ProcessManager;
import com.gartatec.goclean.pm.models.AndroidAppProcess;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Locked to portrait in onCreate, which wires every button and starts the first load; onResume
 * reloads on each later return to the screen.
 */
public class ProcessNewActivity2 extends Activity {
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage may touch views. The worker thread reaches it
     * only through runOnUiThread in processLoad.
     */
    private Handler processLoadConfirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            Log.i("ProcessActivity", " memoryInfo.availMem " + memoryInfo.availMem + "\n");
            Log.i("ProcessActivity", " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
            Log.i("ProcessActivity", " memoryInfo.threshold " + memoryInfo.threshold + "\n");

            // Used memory is the MemTotal read from /proc/meminfo minus the system's available
            // figure. For example, 4 GB total and 1.5 GB available prints 2.5 GB used and 1.5 GB
            // free, followed by the row count.
            long totalMemory = getTotalMemory();
            long available = memoryInfo.availMem;

            TextView processListTotalView = (TextView) findViewById(R.id.process_list_total_count);
            StringBuilder buffer = new StringBuilder().append(getResources().getString(R.string.process_list_total_mem_usage)
                    + Formatter.formatFileSize(getApplicationContext(), (totalMemory - available))
                    + "  " + getResources().getString(R.string.process_list_total_mem_free)
                    + Formatter.formatFileSize(getApplicationContext(), available)
                    + "  " + getResources().getString(R.string.process_list_total_count)
                    + String.valueOf(processList.size())
                    + getResources().getString(R.string.file_manager_title_tail));
            processListTotalView.setText(buffer);

            // A new adapter is needed because processLoad swapped in a new list object, and any
            // earlier adapter still points at the old one.
            ProcessNewArrayAdapter processAdapter = new ProcessNewArrayAdapter(getApplicationContext(), R.layout.process_new_listitem_layout, processList);
            ListView processListView = (ListView) findViewById(R.id.process_list);
            processListView.setAdapter(processAdapter);
            processAdapter.notifyDataSetChanged();

            // Cleared only here, after the rows are bound, so refresh taps and onResume calls made
            // during a load are ignored until the new list is on screen.
            processLoadStarted = false;
            Log.d("ProcessActivity", "appLoadConfirmHandler END");
        }
    };
    /**
     * Rows on screen; each entry's kill flag is the row's checked state. Every load replaces this
     * object, and the kill and check-all handlers edit it in place and rebind.
     */
    private List<ProcessNewData> processList = new ArrayList<ProcessNewData>();
    /**
     * Snapshot of the rows from before the current load, read by processList2 and processList3 to
     * carry each package's check state over.
     */
    private List<ProcessNewData> oldProcessList = new ArrayList<ProcessNewData>();
    private PackageManager pkgMgr;
    /**
     * Filled by getPackageList on the worker thread before any list builder runs; processList2 and
     * processList3 scan it to turn a process name into a label and icon.
     */
    private List<PackageInfo> installedApps;
    /**
     * True until processList2 or processList3 completes a pass; while it is true those builders
     * tick every row instead of copying the earlier state.
     */
    boolean refreshCheckAllFlag = true;
    /**
     * Set at the start of processLoad and cleared by the handler, so at most one load is in
     * flight.
     */
    private boolean processLoadStarted = false;
    /**
     * One toast is kept and re-shown, so repeated multi-finger touches do not queue a new toast
     * each time.
     */
    private Toast igToast = null;
    /**
     * Assigned by processLoad; onResume reads it, and its catch absorbs the case where no load has
     * created it yet.
     */
    ProgressDialog progressDialog;
    private MoPubView mMoPubView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.process_new_layout);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ListView listView = (ListView) findViewById(R.id.process_list);
        // Shows a short toast whenever a touch on the list carries four or more pointers.
        // Returning false leaves scrolling and item taps to the ListView.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() >= 4) {
                    if (igToast == null) {
                        igToast = Toast.makeText(ProcessNewActivity2.this.getApplicationContext(), "irongate", Toast.LENGTH_SHORT);
                    }
                    igToast.show();
                }
                return false;
            }
        });
        refreshCheckAllFlag = true;

        Button refreshButton = (Button) findViewById(R.id.process_refresh_button);
        refreshButton.playSoundEffect(SoundEffectConstants.CLICK);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processLoad();
            }
        });

        Button killButton = (Button) findViewById(R.id.process_kill_button);
        killButton.playSoundEffect(SoundEffectConstants.CLICK);

        killButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Memory in use before any kill, compared with a second reading afterwards to
                // estimate what was freed.
                long before = getRamRefresh();

                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                // Maps each running process name to its pid, from ProcessManager on API 21 and
                // later and from ActivityManager before that. A repeated name keeps the last pid
                // seen.
                Map<String, Integer> runningProcesses = new HashMap<String, Integer>();
                if (Build.VERSION.SDK_INT >= 21) {
                    List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
                    Log.d("ProcessActivity", "killButton setOnClickListener...1 processes.size():" + processes.size());
                    for (int i = 0; i < processes.size(); i++) {
                        AndroidAppProcess processInfo = processes.get(i);
                        Log.d("ProcessActivity", "killButton setOnClickListener...1 processName:" + processInfo.name + " pid:" + processInfo.pid);
                        runningProcesses.put(processInfo.name, processInfo.pid);
                    }

                } else {
                    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                    Log.d("ProcessActivity", "killButton setOnClickListener...2 processes.size():" + runningApps.size());
                    for (int i = 0; i < runningApps.size(); i++) {
                        ActivityManager.RunningAppProcessInfo processInfo = runningApps.get(i);
                        Log.d("ProcessActivity", "killButton setOnClickListener...2 processName:" + processInfo.processName + " pid:" + processInfo.pid);
                        runningProcesses.put(processInfo.processName, processInfo.pid);
                    }
                }

                int killCount = 0;
                List<String> toBeRemovedList = new ArrayList<String>();
                try {
                    // Collects every package killed in this tap with its release time. The whole
                    // map is rewritten to "App" after each kill, so earlier names are written
                    // again, but the final file holds one value per package.
                    Map<String, Long> map = new HashMap<String, Long>();

                    SharedPreferences sharedPreference_app = getApplication().getSharedPreferences("App", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit_app = sharedPreference_app.edit();

                    SharedPreferences sharedPreference_process = getApplication().getSharedPreferences("Process", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor edit_process = sharedPreference_process.edit();

                    // Only ticked rows are handled. An exception ends the loop, but kills already
                    // sent and prefs already committed stay in effect, and the rows gathered so
                    // far are still removed below.
                    for (int i = 0; i < processList.size(); i++) {
                        if (processList.get(i).kill) {
                            killCount++;
                            String procName = processList.get(i).processName;
                            am.killBackgroundProcesses(procName);

                            // The release time is now plus 3 seconds, formatted yyMMddHHmmss and
                            // parsed as a number, so a kill at 10:15:58 stores the digits for
                            // 10:16:01. Within one century this 12-digit number orders the same as
                            // time, which processList relies on when it compares it with a
                            // last-used time.
                            Date initDate = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(initDate);
                            calendar.add(Calendar.SECOND, 3);

                            Long date = Long.valueOf(String.valueOf(dateFormat.format(calendar.getTime())));

                            map.put(procName, date);

                            Set<String> keys = map.keySet();
                            Iterator<String> it = keys.iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                // "App" receives the release time, while "Process" drops any value
                                // the check-all box wrote for the same name.
                                edit_app.putString(key, String.valueOf(map.get(key)));
                                edit_process.remove(key);
                            }
                            edit_app.commit();
                            edit_process.commit();

                            toBeRemovedList.add(processList.get(i).processName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When no row was ticked, only a message is shown, and the memory reading taken
                // above goes unused.
                if (killCount == 0) {
                    Toast.makeText(getApplicationContext(), R.string.no_selected_data, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each killed name removes the first row that matches it ignoring case; the inner
                // break keeps the index valid after removal.
                for (int i = 0; i < toBeRemovedList.size(); i++) {
                    for (int j = 0; j < processList.size(); j++) {
                        if (processList.get(j).processName.equalsIgnoreCase(toBeRemovedList.get(i))) {
                            processList.remove(j);
                            break;
                        }
                    }
                }

                // Rebinding the shortened list makes the killed rows disappear at once, without a
                // new load.
                ProcessNewArrayAdapter processAdapter = new ProcessNewArrayAdapter(getApplicationContext(), R.layout.process_listitem_layout, processList);
                ListView appListView = (ListView) findViewById(R.id.process_list);
                appListView.setAdapter(processAdapter);

                long after = getRamRefresh();
                // Freed bytes are the drop in used memory. Any result under 909312, including a
                // negative one when usage rose, is reported as 909312. For example, before
                // 2,000,000,000 and after 1,999,500,000 gives 500,000, which the toast shows as
                // 909312.
                long freeSize = before - after;
                // 최저값 보정
                if (freeSize < 909312) {
                    freeSize = 909312;
                }
                String ramOut = Formatter.formatFileSize(getApplicationContext(), freeSize);

                StringBuffer buffer = new StringBuffer().append(ramOut + " " + getResources().getString(R.string.process_kill_finished2));
                Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        CheckBox selectAllCheckButton = (CheckBox) findViewById(R.id.process_select_all_checkbox);
        selectAllCheckButton.playSoundEffect(SoundEffectConstants.CLICK);

        // Ticks or unticks every row. In "Process", ticking removes each name and unticking stores
        // "true" for it. Each row is committed on its own, and a failure on one row is ignored so
        // the others still update.
        selectAllCheckButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.playSoundEffect(SoundEffectConstants.CLICK);

                Log.d("ProcessActivity", "selectAllCheckButton onCheckedChanged isChecked:" + isChecked);

                SharedPreferences sharedPreference_process = getApplication().getSharedPreferences("Process", Activity.MODE_PRIVATE);
                SharedPreferences.Editor edit_process = sharedPreference_process.edit();

                for (int i = 0; i < processList.size(); i++) {
                    processList.get(i).kill = isChecked;

                    try {
                        if (isChecked) {
                            edit_process.remove(processList.get(i).processName);
                        } else {
                            edit_process.putString(processList.get(i).processName, "true");
                        }
                        edit_process.commit();
                    } catch (Exception e) {
                    }
                }

                // A fresh adapter makes every row's checkbox redraw with the new kill flags.
                ProcessNewArrayAdapter processAdapter = new ProcessNewArrayAdapter(getApplicationContext(), R.layout.process_new_listitem_layout, processList);
                ListView processListView = (ListView) findViewById(R.id.process_list);
                processListView.setAdapter(processAdapter);

            }
        });

        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The ad starts loading before the first process load, so the ad request does not wait for
        // the list.
        initAds();
        processLoad();
    }

    /**
     * Finds the ad view, gives it its unit id and starts a load; onDestroy releases the view.
     */
    protected void initAds() {
        mMoPubView = (MoPubView) findViewById(R.id.adview);
        mMoPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        mMoPubView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Destroys the ad view once and nulls the field so a second call skips it. Errors are
        // swallowed so super.onDestroy always runs.
        try {
            if (mMoPubView != null) {
                mMoPubView.destroy();
                mMoPubView = null;
            }
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    /**
     * Bytes currently in use: total memory minus available. If getTotalMemory fails and returns 0,
     * the result is negative.
     */
    private long getRamRefresh() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return this.getTotalMemory() - mi.availMem;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // A visible dialog means a load is already running, which covers the resume right
            // after onCreate started the first load. The catch covers a dialog that does not exist
            // yet.
            if (progressDialog.isShowing()) {
                return;
            }
        } catch (Exception e) {
        }
        processLoad();
    }

    /**
     * Reads only the first line of /proc/meminfo, expected as "MemTotal:  3844872 kB". Splitting
     * on whitespace gives "MemTotal:", "3844872" and "kB", so token 1 times 1024 yields 3937148928
     * bytes. Returns 0 if the file cannot be read.
     */
    public long getTotalMemory() {
        String str1 = "/proc/meminfo";
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;

        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine();

            arrayOfString = str2.split("\\s+");
            for (String num : arrayOfString) {
                Log.i(str2, num + "\t");
            }

            //total Memory
            initial_memory = Integer.valueOf(arrayOfString[1]).longValue() * 1024;
            localBufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return initial_memory;
    }

    /**
     * Starts an asynchronous rebuild of processList. It runs on a worker thread, then dismisses
     * the dialog and hands off to processLoadConfirmHandler on the UI thread. It returns at once
     * while another load is unfinished.
     */
    private void processLoad() {
        Log.d("ProcessActivity", "processLoad START");

        if (processLoadStarted) {
            Log.d("ProcessActivity", "processLoad already processLoad");
            return;
        }
        processLoadStarted = true;

        // The current list is copied before a new one is started, so the refresh paths can look
        // up each app's earlier check state. The loader thread fills the new list, which no
        // adapter holds until the handler binds it.
        oldProcessList.clear();
        oldProcessList.addAll(processList);
        processList = new ArrayList<ProcessNewData>();
        // Indeterminate wait dialog, left up until the worker's UI runnable dismisses it; onResume
        // checks it to avoid starting a second load.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);

        // Package queries and usage-stat reads run off the UI thread. The thread writes
        // processList, and the UI reads it only after the posted runnable hands over.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                processLoadCommon();

                ProcessNewActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is queued, so the handler binds the list on a later pass of
                        // the main loop, after the dialog has been dismissed.
                        processLoadConfirmHandler.sendEmptyMessage(0);
                        progressDialog.dismiss();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Fills installedApps, then builds the rows with processList on every API level, since both
     * branches make the same call.
     */
    private void processLoadCommon() {
        getPackageList();
        Log.d("ProcessActivity", "processLoadCommon Build.VERSION.SDK_INIT:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 22) {
            processList();
        } else {
            processList();
        }
    }

    /**
     * Caches the package manager and every installed package, including those flagged with
     * GET_UNINSTALLED_PACKAGES, for the matching loops in processList2 and processList3.
     */
    private void getPackageList() {
        pkgMgr = getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        installedApps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * Builds rows from the processes ProcessManager reports. Each process name is matched,
     * ignoring case, against an installed package name, and processes with no matching package are
     * dropped.
     */
    private void processList3() {
        List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
        Log.d("ProcessActivity", "processList3 processes.size():" + processes.size());
        for (int i = 0; i < processes.size(); i++) {
            AndroidAppProcess processInfo = processes.get(i);

            String procName = processInfo.name;
            Log.d("ProcessActivity", "processList3 processName:" + procName);

            // 자신은 제외
            if (procName.equalsIgnoreCase("com.gartatec.goclean") || procName.equalsIgnoreCase("com.skt.skaf.OA00199800")) {
                continue;
            }

            for (int j = 0; j < installedApps.size(); j++) {
                String packageName = installedApps.get(j).packageName;
                if (packageName.equalsIgnoreCase(procName)) {
                    String label = installedApps.get(j).applicationInfo.loadLabel(pkgMgr).toString();
                    // 시스템 프로세스는 제외
                    if ((installedApps.get(j).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        boolean showAnyway = false;

                        if (packageName.equalsIgnoreCase("com.cooliris.media") //갤러리
                                || packageName.equalsIgnoreCase("com.sec.mms") //메시지
                                || packageName.equalsIgnoreCase("com.google.android.apps.maps") //지도
                                || packageName.equalsIgnoreCase("com.google.android.googlequicksearchbox") // 구글 검색, 나우
                                ) {
                            showAnyway = true;
                        }

                        if (label.equalsIgnoreCase("Google Play 서비스") // Google Play 서비스
                                || label.equalsIgnoreCase("Google 검색") // Google 검색
                                || label.equalsIgnoreCase("Google+") // Google+
                                || label.equalsIgnoreCase("Samsung Link") // Samsung Link
                                || label.equalsIgnoreCase("Samsung WatchOn") // Samsung WatchOn
                                || label.equalsIgnoreCase("Story Album") // Story Album
                                || label.equalsIgnoreCase("S보이스") // S보이스
                                || label.equalsIgnoreCase("S헬스") // S헬스
                                || label.equalsIgnoreCase("T store") // T store, 티스토어
                                || label.equalsIgnoreCase("T cloud") // T cloud, 티클라우드
                                || label.equalsIgnoreCase("메시지")
                                || label.equalsIgnoreCase("지도")
                                || label.equalsIgnoreCase("이메일")
                                || label.equalsIgnoreCase("시계(디지털)")
                                || label.equalsIgnoreCase("알림/시계")
                                || label.equalsIgnoreCase("갤러리")
                                || label.equalsIgnoreCase("토크")
                                || label.equalsIgnoreCase("네이트온UC")
                                ) {
                            showAnyway = true;
                        }

                        if (!showAnyway) {
                            continue;
                        }
                    }

                    Drawable processIcon = installedApps.get(j).applicationInfo.loadIcon(pkgMgr);

                    ProcessNewData procData = null;

                    // 최초 로드
                    if (refreshCheckAllFlag) {
                        procData = new ProcessNewData(packageName, label, processIcon, refreshCheckAllFlag);
                    }
                    // 새로고침: 이전 체크 상태 유지
                    else {
                        boolean checkedBefore = false;
                        for (int k = 0; k < oldProcessList.size(); k++) {
                            if (oldProcessList.get(k).processName.equals(packageName)) {
                                checkedBefore = oldProcessList.get(k).kill;
                                break;
                            }
                        }

                        procData = new ProcessNewData(packageName, label, processIcon, checkedBefore);
                    }

                    processList.add(procData);
                    // Stops at the first installed package that matches, so one process yields at
                    // most one row.
                    break;
                }
            }
        }

        // 최초 로드 체크
        refreshCheckAllFlag = false;

        // Rows are ordered by the natural ordering that ProcessNewData defines.
        Collections.sort(processList); // Sort
        Log.d("ProcessActivity", "processList3 END");

    }

    /**
     * Builds rows from the running services ActivityManager reports, keyed by each service's
     * process name, with the same system-app filter and check-state rules as processList3.
     */
    private void processList2() {
        Log.d("ProcessActivity", "processList2 START");
        ActivityManager actvityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procList = actvityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo procInfo : procList) {
            String procName = procInfo.process;
            int pid = procInfo.pid;
            // A pid of 0 means the service has no running process, so it is skipped.
            if (pid == 0) {
                continue;
            }
            Log.d("ProcessActivity", "processList processName:" + procName + " pid:" + pid);

            // 자신은 제외
            if (procName.equalsIgnoreCase("com.gartatec.goclean") || procName.equalsIgnoreCase("com.skt.skaf.OA00199800")) {
                continue;
            }

            // procName 중복 되면 스킵
            boolean checkEnded = false;
            // Several services can share one process, so a name already in the list, compared
            // ignoring case, is skipped to keep one row per process.
            for (int i = 0; i < processList.size(); i++) {
                if (processList.get(i).processName.equalsIgnoreCase(procName)) {
                    checkEnded = true;
                    break;
                }
            }
            if (checkEnded) {
                continue;
            }

            for (int i = 0; i < installedApps.size(); i++) {
                String packageName = installedApps.get(i).packageName;
                if (packageName.equalsIgnoreCase(procName)) {
                    String label = installedApps.get(i).applicationInfo.loadLabel(pkgMgr).toString();
                    // 시스템 프로세스는 제외
                    if ((installedApps.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        boolean showAnyway = false;

                        if (packageName.equalsIgnoreCase("com.cooliris.media") //갤러리
                                || packageName.equalsIgnoreCase("com.sec.mms") //메시지
                                || packageName.equalsIgnoreCase("com.google.android.apps.maps") //지도
                                || packageName.equalsIgnoreCase("com.google.android.googlequicksearchbox") // 구글 검색, 나우
                                ) {
                            showAnyway = true;
                        }

                        if (label.equalsIgnoreCase("Google Play 서비스") // Google Play 서비스
                                || label.equalsIgnoreCase("Google 검색") // Google 검색
                                || label.equalsIgnoreCase("Google+") // Google+
                                || label.equalsIgnoreCase("Samsung Link") // Samsung Link
                                || label.equalsIgnoreCase("Samsung WatchOn") // Samsung WatchOn
                                || label.equalsIgnoreCase("Story Album") // Story Album
                                || label.equalsIgnoreCase("S보이스") // S보이스
                                || label.equalsIgnoreCase("S헬스") // S헬스
                                || label.equalsIgnoreCase("T store") // T store, 티스토어
                                || label.equalsIgnoreCase("T cloud") // T cloud, 티클라우드
                                || label.equalsIgnoreCase("메시지")
                                || label.equalsIgnoreCase("지도")
                                || label.equalsIgnoreCase("이메일")
                                || label.equalsIgnoreCase("시계(디지털)")
                                || label.equalsIgnoreCase("알림/시계")
                                || label.equalsIgnoreCase("갤러리")
                                || label.equalsIgnoreCase("토크")
                                || label.equalsIgnoreCase("네이트온UC")
                                ) {
                            showAnyway = true;
                        }

                        if (!showAnyway) {
                            Log.d("ProcessActivity", "processList2 skip FLAG_SYSTEM process:" + packageName + " name : " + label);
                            continue;
                        }
                    }
                    Drawable icon = installedApps.get(i).applicationInfo.loadIcon(pkgMgr);

                    ProcessNewData procData = null;

                    // 최초 로드
                    if (refreshCheckAllFlag) {
                        procData = new ProcessNewData(packageName, label, icon, refreshCheckAllFlag);
                    }
                    // 새로고침: 이전 체크 상태 유지
                    else {
                        boolean checkedBefore = false;
                        for (int k = 0; k < oldProcessList.size(); k++) {
                            if (oldProcessList.get(k).processName.equals(packageName)) {
                                checkedBefore = oldProcessList.get(k).kill;
                                break;
                            }
                        }

                        procData = new ProcessNewData(packageName, label, icon, checkedBefore);
                    }

                    processList.add(procData);

                    Log.d("ProcessActivity", "processList2 ADD-2 process:" + packageName + " name : " + label + " kill:" + procData.kill);

                    break;
                }
            }
        }

        // 최초 로드 체크
        refreshCheckAllFlag = false;

        Collections.sort(processList); // Sort
        Log.d("ProcessActivity", "processList2 END");

    }

    /**
     * Builds rows from usage statistics rather than running processes. A launchable package used
     * in the last 20 minutes is listed unless it matches an exclusion or the kill button's release
     * time is later than its last use. Every row it adds starts ticked.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void processList() {
        PackageManager pm = getPackageManager();
        HashMap<String, Long> foregroundTimes = new HashMap<String, Long>();
        HashMap<String, Long> activesPackages = new HashMap<String, Long>();
        HashMap<String, Long> pausedPackages = new HashMap<String, Long>();
        HashMap<String, Long> lastTimeUsedPackages = new HashMap<String, Long>();

        UsageStatsManager usageStatsManager = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();

        // The window is 1000 * 60 * 20 = 1,200,000 ms, twenty minutes before now.
        long beginCal = now - (1000 * 60 * 20);
        List<UsageStats> queryStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginCal, now);
        if (queryStats != null) {
            for (UsageStats usageStats : queryStats) {
                // Keeps only packages that own a launcher activity and records each one's
                // foreground time and last-used timestamp. The launcher query is repeated for each
                // stats entry.
                Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = pm.queryIntentActivities(launchIntent, 0);

                for (ResolveInfo rInfo : list) {
                    String pName = rInfo.activityInfo.packageName;
                    if (pName.equals(usageStats.getPackageName())) {
                        foregroundTimes.put(usageStats.getPackageName(), usageStats.getTotalTimeInForeground()); // 포그라운드 상태의 총 시간
                        lastTimeUsedPackages.put(usageStats.getPackageName(), usageStats.getLastTimeStamp());
                        break;
                    }
                }
            }

            // Walks the events in the same window and records, per package, the latest
            // move-to-foreground and move-to-background timestamps; a later event overwrites an
            // earlier one.
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginCal, now);

            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);

                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    activesPackages.put(event.getPackageName(), event.getTimeStamp());
                } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    pausedPackages.put(event.getPackageName(), event.getTimeStamp());
                }
            }
        }

        try {
            getPackageManager().getInstalledPackages(0);

            // Each candidate is a launchable package with usage in the window.
            Set<String> set = lastTimeUsedPackages.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {

                ApplicationInfo ai = null;
                String key = iter.next();

                try {
                    // A package that can no longer be found leaves ai null, and such a candidate
                    // is never added.
                    ai = pm.getApplicationInfo(key, 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }

                String[] myArray = {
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
                        "com.facebook.orca", // Facebook Messenger
                        "com.google.android.talk", // 행아웃
                        "com.google.android.apps.plus",
                        "com.samsung.android.spay",

                        "com.buzzpia.aqua.launcher", //버즈런처
                        "com.campmobile.launcher",
                        "com.gau.go.launcherex", //GO런처
                        "com.gau.go.launcherex.key",
                        "com.google.android.launcher", //G런처(구글)
                        "com.ss.qlauncher",
                        "com.dlto.atom.launcher",
                        "com.kakao.home", //카카오홈
                        "com.boatmob.sidebarlauncher", //보트런처
                        "com.jiubang.go.mini.launcher", //미니런처
                        "com.ss.squarehome.phone", //스퀘어홈
                        "com.kakao.talk",
                        "com.samsung.android.calendar",
                        "com.google.android.calendar",
                        "com.android.calendar"
                };

                // 목록에 포함된 패키지는 제외 대상
                Boolean excluded = false;

                // The match is a substring test, so an entry also excludes any package whose name
                // contains it.
                for (String packageName : myArray) {
                    if (ai != null && ai.packageName.contains(packageName)) {
                        excluded = true;
                    }
                }

                Date initDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");

                // 목록의 앱, com.android.s / com.android.a 로 시작하는 앱, 자신, 런처는 제외
                if (excluded||key.startsWith("com.android.s") || key.startsWith("com.android.a")||key.startsWith("com.gartatec.goclean")||key.contains("launcher")) {
                    continue;
                }

                boolean usedBefore = false;

                // Only a last-used timestamp above 1 ms counts as use, so zero stamps are dropped.
                if(lastTimeUsedPackages.get(key) > 1) {
                    usedBefore = true;
                }
                if (!excluded && usedBefore && (ai != null)) {
                    SharedPreferences sharedPreference_app = getApplication().getSharedPreferences("App", Activity.MODE_PRIVATE);

                    Calendar calendar_curr = Calendar.getInstance();
                    calendar_curr.setTime(initDate);
                    Long curDate = Long.valueOf(String.valueOf(dateFormat.format(calendar_curr.getTime())));
                    // The release time written by the kill button. A missing value becomes "0",
                    // which any real timestamp passes.
                    String awakenDate = sharedPreference_app.getString(key, "");

                    if (awakenDate == null || awakenDate.equals(null) || awakenDate.equals("") || awakenDate == "") {
                        awakenDate = "0";
                    }

                    // 마지막 사용 시간 >= 프로세스 차단 시간
                    if (Long.valueOf(awakenDate)<= Long.valueOf(dateFormat.format(lastTimeUsedPackages.get(key)))) {
                        Drawable drawable = pm.getApplicationIcon(ai.packageName);

                        ProcessNewData procData = new ProcessNewData(ai.packageName, pm.getApplicationLabel(ai).toString(), drawable, true);
                        processList.add(procData);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorted by ProcessNewData's natural ordering, as in the other list builders.
        Collections.sort(processList);
        Log.d("ProcessActivity", "processList END");

    }

}
