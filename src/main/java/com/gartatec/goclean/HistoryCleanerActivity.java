/*
 * Lists a fixed set of installed apps, each with a description and a setting target, and lets the
 * user stop the checked ones and see how much memory that freed. processLoad keeps the old rows,
 * starts a worker thread that reads the installed packages and builds new rows with processList3,
 * then returns to the UI thread, where a handler binds the rows and resets the load guard. The
 * kill button maps running process names to pids, sums the private dirty memory of each checked
 * row that is running, restarts its package and drops its row. The handlers and the worker share
 * processList, oldProcessList, refreshCheckAllFlag and processLoadStarted.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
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

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryCleanerActivity extends Activity {
    /**
     * Set on the worker thread by getPackageList; the list builders use it to load each app's
     * label and icon.
     */
    private PackageManager pkgMgr;
    /**
     * Rows on screen. processLoad replaces it with a new empty list that the worker fills. The
     * kill and select-all handlers change it in place and rebind it.
     */
    private List<HistoryCleanerData> processList = new ArrayList<HistoryCleanerData>();
    /**
     * Rows from before the current load, read only by previousKillFlag to carry each package's
     * check state into the rebuilt list.
     */
    private List<HistoryCleanerData> oldProcessList = new ArrayList<HistoryCleanerData>();
    /**
     * Every installed package from the last getPackageList call; the builders match package or
     * process names against it.
     */
    private List<PackageInfo> installedApps;
    ProgressDialog progressDialog;
    /**
     * While true, every new row starts checked. Each builder sets it to false when it finishes, so
     * only the first load after onCreate checks everything.
     */
    boolean refreshCheckAllFlag = true;
    /**
     * Set in processLoad and cleared only by processLoadConfirmHandler, so a second load can't
     * start until the first one's rows are bound.
     */
    private boolean processLoadStarted = false;
    /**
     * Created on first use and reused, so repeated touches show the same toast again instead of
     * stacking new ones.
     */
    private Toast  igToast = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history_cleaner_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((ListView) findViewById(R.id.process_list)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on touches with four or more pointers. Returning false leaves
                // scrolling and item taps to the list itself.
                if (event.getPointerCount() >= 4) {
                    if(igToast == null) {
                        igToast = Toast.makeText(getApplicationContext(), "irongate", Toast.LENGTH_SHORT);
                    }
                    igToast.show();
                }
                return false;
            }
        });

        // Set again here so the load started at the end of onCreate begins with every row checked.
        refreshCheckAllFlag = true;
        Button refreshButton = (Button)findViewById(R.id.process_refresh_button);
        refreshButton.playSoundEffect(SoundEffectConstants.CLICK);
        refreshButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // processLoad ignores this tap while a load is still running.
                processLoad();
            }
        });
        Button killButton = (Button)findViewById(R.id.process_kill_button);
        killButton.playSoundEffect(SoundEffectConstants.CLICK);
        killButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a map from process name to pid. On API 21 and later the names come from
                // ProcessManager, on earlier levels from ActivityManager. If a name repeats, the
                // later put wins, so the name maps to its last-listed pid.
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                Map<String, Integer> processMap = new HashMap<String, Integer>();
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    List<AndroidAppProcess> processes =  ProcessManager.getRunningAppProcesses();
                    Log.d("HistoryCleanerActivity", "killButton setOnClickListener...1 processes.size():" + processes.size());
                    for (int i = 0; i < processes.size(); i++) {
                        AndroidAppProcess processInfo = processes.get(i);
                        Log.d("HistoryCleanerActivity", "killButton setOnClickListener...1 processName:" + processInfo.name + " pid:" + processInfo.pid);
                        processMap.put(processInfo.name,processInfo.pid);
                    }
                } else {
                    List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
                    Log.d("HistoryCleanerActivity", "killButton setOnClickListener...2 processes.size():" + processes.size());
                    for (int i = 0; i < processes.size(); i++) {
                        ActivityManager.RunningAppProcessInfo processInfo = processes.get(i);
                        Log.d("HistoryCleanerActivity", "killButton setOnClickListener...2 processName:" + processInfo.processName + " pid:" + processInfo.pid);
                        processMap.put(processInfo.processName,processInfo.pid);
                    }
                }

                // killedApps gets each package that was restarted. selectedCount counts every
                // checked row, even one that isn't running and so isn't killed.
                List<String> killedApps = new ArrayList<>();
                int selectedCount = 0;
                long totalFreeSize = 0;
                // One try covers the whole loop. An exception stops the remaining rows, but
                // packages already restarted stay in killedApps and their rows are still removed
                // below.
                try {
                    for (int i = 0; i < processList.size(); i++) {
                        if (processList.get(i).kill) {
                            selectedCount++;
                            // An app that is not running has no pid, and there is nothing to kill.
                            Integer pid = processMap.get(processList.get(i).processName);
                            // A checked row with no running process keeps its row and its check,
                            // and adds nothing to the freed size.
                            if (pid == null)
                                continue;
                            int[] pids = new int[1];
                            pids[0] = pid;
                            // Returns one MemoryInfo per pid passed. Private dirty is in
                            // kilobytes, so for example 2048 kB adds 2,097,152 bytes to the total.
                            Debug.MemoryInfo[] memoryInfoArray = manager.getProcessMemoryInfo(pids);
                            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                                totalFreeSize += 1024 * pidMemoryInfo.getTotalPrivateDirty();
                            }
                            // The package name is both the key for the pid lookup above and the
                            // argument here.
                            manager.restartPackage(processList.get(i).processName);
                            Log.d("HistoryCleanerActivity", "killButton setOnClickListener kill pid:" + pid + " name:" + processList.get(i).processName);
                            killedApps.add(processList.get(i).processName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is rebuilt when no row is checked. If rows are checked but none is
                // running, the list is rebound unchanged and the toast reports a size of zero.
                if (selectedCount == 0) {
                    Toast.makeText(getApplicationContext(), R.string.no_selected_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each killed row adds one name, and each pass removes only the first checked
                // case-insensitive match. The two store rows share a package name, so checking
                // both removes both and checking one removes that one.
                for (int i = 0; i < killedApps.size(); i++) {
                    for (int j = 0; j < processList.size(); j++) {
                        if (processList.get(j).kill && processList.get(j).processName.equalsIgnoreCase(killedApps.get(i))) {
                            processList.remove(j);
                            break;
                        }
                    }
                }
                // A new adapter is bound over the same list, so the removed rows disappear from
                // the screen.
                HistoryCleanerArrayAdapter arrayAdapter = new HistoryCleanerArrayAdapter(
                        getApplicationContext(), R.layout.history_cleaner_listitem_layout, processList);
                ((ListView) findViewById(R.id.process_list)).setAdapter(arrayAdapter);
                // Formats the byte total from the loop above as a readable size ahead of the
                // finished message.
                String toastStr = Formatter.formatFileSize(getApplicationContext(), totalFreeSize)
                        + " " + getResources().getString(R.string.process_kill_finished2);
                Toast.makeText(getApplicationContext(), toastStr, Toast.LENGTH_SHORT).show();
            }
        });
        CheckBox selectAll = (CheckBox)findViewById(R.id.process_select_all_checkbox);
        selectAll.playSoundEffect(SoundEffectConstants.CLICK);
        // Sets every row's kill flag to the box's state and rebinds, so each row's checkbox
        // redraws. The box itself isn't reset when the list reloads.
        selectAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.playSoundEffect(SoundEffectConstants.CLICK);
                Log.d("HistoryCleanerActivity", "selectAllCheckButton onCheckedChanged isChecked:" + isChecked);
                for (int i = 0; i < processList.size(); i++) {
                    processList.get(i).kill = isChecked;
                }
                HistoryCleanerArrayAdapter arrayAdapter = new HistoryCleanerArrayAdapter(
                        getApplicationContext(), R.layout.history_cleaner_listitem_layout, processList);
                ((ListView) findViewById(R.id.process_list)).setAdapter(arrayAdapter);
            }
        });
        Button backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                finish();
            }});
        // First load; onResume, which runs next, sees the progress dialog showing and doesn't
        // start a second one.
        processLoad();
    }

    /**
     * When the user returns to this screen, the list is rebuilt from current packages, and each
     * row keeps its previous check state through oldProcessList.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        processLoad();
    }

    /**
     * Reads only the first line of /proc/meminfo and takes its second whitespace-separated token
     * as kilobytes. For "MemTotal: 3809036 kB" the tokens are "MemTotal:", "3809036" and "kB",
     * giving 3809036 × 1024 = 3,900,452,864 bytes. On IOException it returns 0.
     */
    public long getTotalMemory() {
        long totalMemory = 0;

        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String mMemoryData = br.readLine();
            String mSplitData[] = mMemoryData.split("\\s+");
            for (String mData: mSplitData) {
                Log.i(mMemoryData, mData + "\t");
            }

            totalMemory = Integer.valueOf(mSplitData[1]).longValue() * 1024L;
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    /**
     * Created as a field, so it is bound to the main thread's looper and runs there. It receives
     * the empty message sent after the worker finishes.
     */
    private Handler processLoadConfirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            Log.i("HistoryCleanerActivity", " memoryInfo.availMem " + memoryInfo.availMem + "\n");
            Log.i("HistoryCleanerActivity", " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
            Log.i("HistoryCleanerActivity", " memoryInfo.threshold " + memoryInfo.threshold + "\n");

            StringBuilder builder = new StringBuilder();
            long totalMemoryInfo = getTotalMemory();
            long totalFreeMemory = memoryInfo.availMem;
            builder.append("");
            // With 8 rows the header reads the sub-title string followed by " (8)".
            builder.append(getResources().getString(R.string.history_cleaner_sub) + " ("+ String.valueOf(processList.size()) + ")");
            String countString = builder.toString();

            TextView urInfoTotalCount = (TextView)findViewById(R.id.process_list_total_count);
            urInfoTotalCount.setText(countString);

            HistoryCleanerArrayAdapter arrayAdapter = new HistoryCleanerArrayAdapter(
                    getApplicationContext(), R.layout.history_cleaner_listitem_layout, processList);
            final ListView adminListView = (ListView)findViewById(R.id.process_list);
            // Binds the new list built by the worker; until now the adapter showed the previous
            // list object.
            adminListView.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();
            // Cleared only after the new rows are bound, so a refresh tap or resume during the
            // load can't start a second worker.
            processLoadStarted = false;

            Log.d("HistoryCleanerActivity", "appLoadConfirmHandler END");
        }
    };

    private void processLoad() {
        Log.d("HistoryCleanerActivity", "processLoad START");

        // Returns while a load is pending, leaving the current list and its snapshot untouched.
        if (processLoadStarted == true) {
            Log.d("HistoryCleanerActivity", "processLoad already processLoad");
            return;
        }
        processLoadStarted = true;
        // Takes a snapshot of the current rows before a new list is started, so a rebuild can
        // look up each package's previous kill flag. The worker thread fills the new list, which
        // no adapter holds until the handler binds it.
        oldProcessList.clear();
        oldProcessList.addAll(processList);
        processList = new ArrayList<HistoryCleanerData>();

        // The dialog is indeterminate and kept in a field so onResume can tell that a load is
        // still running.
        progressDialog = ProgressDialog.show(HistoryCleanerActivity.this, "", getString(R.string.please_wait), true);
        // The package scan runs off the UI thread while the dialog blocks input. processList is
        // complete once processLoadCommon returns.
        Thread thread = new Thread(new Runnable(){
            public void run(){
                processLoadCommon();
                // Worker threads can't touch views, so binding and dismissal go back to the UI
                // thread. The message is queued, so the dialog is dismissed before the handler
                // binds the rows.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processLoadConfirmHandler.sendEmptyMessage(0);
                        progressDialog.dismiss();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * getPackageList must run first, since processList3 reads installedApps and pkgMgr.
     */
    private void processLoadCommon() {
        getPackageList();
        processList3();
    }

    /**
     * Asks for all installed packages. The flag also includes packages that were uninstalled while
     * keeping their data.
     */
    private void getPackageList() {
        pkgMgr = getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        installedApps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * Builds rows from running services instead of a fixed package list. Each service's process
     * name is matched case-insensitively against the installed packages. Rows have empty
     * description and setting fields, and system apps are kept only if their package or label is
     * on the allow lists.
     */
    private void processList2() {
        Log.d("HistoryCleanerActivity", "processList2 START");

        HistoryCleanerData Data;
        ActivityManager systemService = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = systemService.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            String processName = runningServiceInfo.process;
            int pid = runningServiceInfo.pid;
            // A pid of 0 means the service has no running process, so there is nothing to show or
            // kill.
            if (pid == 0) {
                continue;
            }
            Log.d("HistoryCleanerActivity", "processList processName:" + processName + " pid:" + pid);
            if (processName.equalsIgnoreCase("com.gartatec.goclean")) {
                continue;
            }
            if (processName.equalsIgnoreCase("com.skt.skaf.OA00199800")) {
                continue;
            }
            // Several services can share one process; only the first one seen adds a row.
            boolean isExist = false;

            for (int i = 0; i < processList.size(); i++) {
                if (processList.get(i).processName.equalsIgnoreCase(processName)) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                continue;
            }
            for (int i = 0; i < installedApps.size(); i++) {
                String packageName = installedApps.get(i).packageName;
                if (packageName.equalsIgnoreCase(processName)) {
                    CharSequence charSequence = installedApps.get(i).applicationInfo.loadLabel(pkgMgr);
                    String name = charSequence.toString();
                    // System apps are skipped unless listed by package or by label
                    if ((installedApps.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        boolean canRemove = true;
                        if (packageName.equalsIgnoreCase("com.cooliris.media")) canRemove = false;
                        else if (packageName.equalsIgnoreCase("com.sec.mms")) canRemove = false;
                        else if (packageName.equalsIgnoreCase("com.google.android.apps.maps")) canRemove = false;
                        else if (packageName.equalsIgnoreCase("com.google.android.googlequicksearchbox")) canRemove = false;
                        if (name.equalsIgnoreCase("Google Play 서비스")
                                || name.equalsIgnoreCase("Google 검색") || name.equalsIgnoreCase("Google+")
                                || name.equalsIgnoreCase("Samsung Link") || name.equalsIgnoreCase("Samsung WatchOn")
                                || name.equalsIgnoreCase("Story Album") || name.equalsIgnoreCase("S보이스")
                                || name.equalsIgnoreCase("S헬스") || name.equalsIgnoreCase("T store")
                                || name.equalsIgnoreCase("T cloud") || name.equalsIgnoreCase("메시지")
                                || name.equalsIgnoreCase("지도") || name.equalsIgnoreCase("이메일")
                                || name.equalsIgnoreCase("시계(디지털)")
                                || name.equalsIgnoreCase("알림/시계")
                                || name.equalsIgnoreCase("갤러리") || name.equalsIgnoreCase("토크")
                                || name.equalsIgnoreCase("네이트온UC")) {
                            canRemove = false;
                        }
                        if (canRemove == true) {
                            Log.d("HistoryCleanerActivity", "processList2 skip FLAG_SYSTEM process:" + packageName + " name : " + name);
                            continue;
                        }
                    }
                    Drawable icon = installedApps.get(i).applicationInfo.loadIcon(pkgMgr);
                    // Same check rule as in processList3: every row is checked on the first load;
                    // after that each row keeps its old flag.
                    boolean killFlag = refreshCheckAllFlag || previousKillFlag(packageName);

                    Data = new HistoryCleanerData(packageName, name, icon, "", "", killFlag);
                    processList.add(Data);
                    Log.d("HistoryCleanerActivity", "processList2 ADD-2 process:" + packageName + " name : " + name + " kill:" + killFlag);
                    // Stops after the first matching package, so each process gives at most one
                    // row.
                    break;
                }
            }
        }
        // Only the first build checks every row; later builds keep each row's previous flags.
        refreshCheckAllFlag = false;
        // Ordering comes from HistoryCleanerData's natural ordering.
        Collections.sort(processList);
        Log.d("HistoryCleanerActivity", "processList2 END");
    }

    /** The kill flag the package's row had in the previous list, or false for a new package. */
    private boolean previousKillFlag(String packageName) {
        // Unlike the other lookups this match is case-sensitive, and it returns the first old row
        // with that package. The store's two rows share a package name, so the earlier of them in
        // the old sorted list sets the flag that both new rows get.
        for (int j = 0; j < oldProcessList.size(); j++) {
            if (oldProcessList.get(j).processName.equals(packageName))
                return oldProcessList.get(j).kill;
        }
        return false;
    }

    /**
     * Builds rows only for those of the seven listed packages that are installed, so there are at
     * most eight rows, counting the store's extra one. Each row gets the app's label and icon, a
     * description string and a setting target.
     */
    private void processList3() {
        HistoryCleanerData Data;
        for (int i = 0; i < installedApps.size(); i++) {
            String packageName = installedApps.get(i).packageName;
            // Each package appears at most once in installedApps, so each matched package adds one
            // row, and the store adds two.
            if (packageName.equalsIgnoreCase("com.android.chrome")
                    || packageName.equalsIgnoreCase("com.android.vending")
                    || packageName.equalsIgnoreCase("com.google.android.youtube")
                    || packageName.equalsIgnoreCase("com.nhn.android.search")
                    || packageName.equalsIgnoreCase("net.daum.android.daum")
                    || packageName.equalsIgnoreCase("com.sec.android.app.sbrowser")
                    || packageName.equalsIgnoreCase("com.google.android.gms")) {
                // The targets below have the form package/class, except the store's second row,
                // which has only the package.
                String settingIntent = "";
                CharSequence charSequence = installedApps.get(i).applicationInfo.loadLabel(pkgMgr);
                String name = charSequence.toString();
                Drawable icon = installedApps.get(i).applicationInfo.loadIcon(pkgMgr);
                String processState = "";
                // Every row starts checked while refreshCheckAllFlag is true. After that, each
                // row keeps its kill flag from the previous list, or starts unchecked if it is new.
                boolean killFlag = refreshCheckAllFlag || previousKillFlag(packageName);
                boolean needStore2Item = false;

                if (packageName.equalsIgnoreCase("com.android.chrome")) {
                    settingIntent = "com.android.chrome/com.google.android.apps.chrome.Main";
                    processState = getResources().getString(R.string.history_cleaner_app_chrome);
                } else if (packageName.equalsIgnoreCase("com.android.vending")) {
                    settingIntent = "com.android.vending/com.google.android.finsky.activities.SettingsActivity";
                    processState = getResources().getString(R.string.history_cleaner_app_store);
                    needStore2Item = true;
                } else if (packageName.equalsIgnoreCase("com.google.android.youtube")) {
                    settingIntent = "com.google.android.youtube/com.google.android.apps.youtube.app.application.Shell$SettingsActivity";
                    processState = getResources().getString(R.string.history_cleaner_app_youtube);
                } else if (packageName.equalsIgnoreCase("com.nhn.android.search")) {
                    settingIntent = "com.nhn.android.search/com.nhn.android.search.setup.SetupActivity";
                    processState = getResources().getString(R.string.history_cleaner_app_naver);
                } else if (packageName.equalsIgnoreCase("net.daum.android.daum")) {
                    settingIntent = "net.daum.android.daum/net.daum.android.daum.setting.SettingMainActivity";
                    processState = getResources().getString(R.string.history_cleaner_app_daum);
                } else if (packageName.equalsIgnoreCase("com.sec.android.app.sbrowser")) {
                    settingIntent = "com.sec.android.app.sbrowser/com.sec.android.app.sbrowser.settings.SettingsActivity";
                    processState = getResources().getString(R.string.history_cleaner_app_sbrowser);
                } else if (packageName.equalsIgnoreCase("com.google.android.gms")) {
                    // For this package the row's name comes from a string resource instead of the
                    // app's label.
                    name = getResources().getString(R.string.history_cleaner_app_gms_name);
                    settingIntent = "com.google.android.gms/com.google.android.gms.ads.settings.AdsSettingsActivity";
                    processState = getResources().getString(R.string.history_cleaner_app_gms);
                }

                Data = new HistoryCleanerData(packageName, name, icon, processState, settingIntent, killFlag);
                processList.add(Data);

                // The store gets a second entry
                if (needStore2Item) {
                    // Same package and icon as the first store row, with its own name suffix,
                    // description and a bare package target.
                    String store2Name = name + getResources().getString(R.string.history_cleaner_app_store2_name);
                    String store2ProcessState = getResources().getString(R.string.history_cleaner_app_store2);
                    settingIntent = "com.android.vending";
                    Data = new HistoryCleanerData(packageName, store2Name, icon, store2ProcessState, settingIntent, killFlag);
                    processList.add(Data);
                    needStore2Item = false;
                }
            }
        }

        // The same flag handling as in the other builders: after the first load, rows keep their
        // previous flags.
        refreshCheckAllFlag = false;
        Collections.sort(processList);
        Log.d("HistoryCleanerActivity", "processList3 END");
    }

    /**
     * Same filtering as processList2, but uses running app processes, with no pid check. Skips
     * this app's own process, one other fixed package, duplicates and system apps that aren't on
     * the allow lists.
     */
    private void processList() {
        HistoryCleanerData Data;
        ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
        Log.d("HistoryCleanerActivity", "processList appList.size():" + appList.size());
        for(int i = 0; i < appList.size(); i++){
            ActivityManager.RunningAppProcessInfo rap = appList.get(i);
            if (rap.processName.equalsIgnoreCase("com.gartatec.goclean")) {
                continue;
            }
            if (rap.processName.equalsIgnoreCase("com.skt.skaf.OA00199800")) {
                continue;
            }

            // A process already added earlier in this pass is skipped, so each name appears once.
            boolean isExist = false;
            for (int j = 0; j < processList.size(); j++) {
                if (processList.get(j).processName.equalsIgnoreCase(rap.processName)) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                continue;
            }

            for (int j = 0; j < installedApps.size(); j++) {
                String packageName = installedApps.get(j).packageName;
                if (packageName.equalsIgnoreCase(rap.processName)) {
                    CharSequence charSequence = installedApps.get(j).applicationInfo.loadLabel(pkgMgr);
                    String name = charSequence.toString();
                    // System apps are skipped unless listed by package or by label
                    if ((installedApps.get(j).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        boolean canRemove = true;
                        if (packageName.equalsIgnoreCase("com.cooliris.media")) canRemove = false;
                        else if (packageName.equalsIgnoreCase("com.sec.mms")) canRemove = false;
                        else if (packageName.equalsIgnoreCase("com.google.android.apps.maps")) canRemove = false;
                        else if (packageName.equalsIgnoreCase("com.google.android.googlequicksearchbox")) canRemove = false;
                        if (name.equalsIgnoreCase("Google Play 서비스")
                                || name.equalsIgnoreCase("Google 검색") || name.equalsIgnoreCase("Google+")
                                || name.equalsIgnoreCase("Samsung Link") || name.equalsIgnoreCase("Samsung WatchOn")
                                || name.equalsIgnoreCase("Story Album") || name.equalsIgnoreCase("S보이스")
                                || name.equalsIgnoreCase("S헬스") || name.equalsIgnoreCase("T store")
                                || name.equalsIgnoreCase("T cloud") || name.equalsIgnoreCase("메시지")
                                || name.equalsIgnoreCase("지도") || name.equalsIgnoreCase("이메일")
                                || name.equalsIgnoreCase("시계(디지털)")
                                || name.equalsIgnoreCase("알림/시계")
                                || name.equalsIgnoreCase("갤러리") || name.equalsIgnoreCase("토크")
                                || name.equalsIgnoreCase("네이트온UC")) {
                            canRemove = false;
                        }
                        if (canRemove == true) {
                            continue;
                        }
                    }
                    Drawable icon = installedApps.get(j).applicationInfo.loadIcon(pkgMgr);
                    // Checked on the first load; after that each row keeps its previous flag, and
                    // a new package starts unchecked.
                    boolean killFlag = refreshCheckAllFlag || previousKillFlag(packageName);

                    Data = new HistoryCleanerData(packageName, name, icon, "", "", killFlag);
                    processList.add(Data);
                    break;
                }
            }
        }

        refreshCheckAllFlag = false;
        Collections.sort(processList);
        Log.d("HistoryCleanerActivity", "processList END");
    }

    /**
     * When this activity runs inside a parent activity, back is passed to the parent. Otherwise
     * the default back handling applies.
     */
    public void onBackPressed(){
        if(getParent() != null){
            getParent().onBackPressed();
        }
        else{
            super.onBackPressed();
        }
    }
}
