/*
 * Scans the device's Wi-Fi subnet and lists the hosts it finds, and also offers a button that asks
 * the system to restart packages whose names match selected rows. A scan starts from onCreate or a
 * refresh tap only on Wi-Fi. processLoad shows a progress dialog and runs processList3 on a worker
 * thread, which reads the kernel ARP table, probes every address in the /24 prefix, rereads the
 * table and builds rows with vendor names from a raw text resource. The sorted rows are handed to
 * the main thread and shown by processLoadConfirmHandler, which also clears the busy flag. Two
 * SharedPreferences files keep the last IP and the devices seen, so a scan from the same IP can
 * mark new devices and list offline ones.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatec.goclean.pm.ProcessManager;
import com.gartatec.goclean.pm.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ProcessActivity extends Activity
{
    /**
     * Limit in milliseconds passed to InetAddress.isReachable by the probes that pingRunnable
     * builds.
     */
    private static final int TIME_OUT = 110;

    /**
     * Rows with kill false sort before rows with kill true. Within each group, rows sort by
     * processName, the address's last number, parsed as an integer, so "2" comes before "10".
     * Offline devices are built with kill true, so they come last.
     */
    private static final Comparator<ProcessData> countComparator = new Comparator<ProcessData>()
    {
        @Override
        public int compare(ProcessData c1, ProcessData c2)
        {
            if (c1.kill == c2.kill)
            {
                // Octets lie in 0..255, so the difference cannot overflow; for example "2" against
                // "10" gives 2 - 10 = -8, so 2 sorts first.
                return Integer.parseInt(c1.processName) - Integer.parseInt(c2.processName);
            }

            // Boolean.compare orders false before true, so compare(false, true) is negative and
            // unselected rows lead.
            return Boolean.compare(c1.kill, c2.kill);
        }
    };

    /**
     * Filled by getPackageList with the installed packages, queried with the
     * GET_UNINSTALLED_PACKAGES flag.
     */
    private List<PackageInfo> installedApps;
    private PackageManager pkgMgr;

    /**
     * Rows behind the list view. processList3 replaces the whole list on the main thread, and the
     * kill and select-all handlers edit it in place.
     */
    private List<ProcessData> processList = new ArrayList<>();
    /**
     * Copy of processList taken just before each clear, in processLoad and in setListViewRefrash.
     */
    private List<ProcessData> oldProcessList = new ArrayList<>();

    boolean refreshCheckAllFlag = true;
    /**
     * Guard against overlapping scans. processLoad sets it, and only processLoadConfirmHandler
     * clears it.
     */
    private boolean processLoadStarted = false;
    /**
     * Created on the first multi-touch and reused, so repeated touches show the same toast again
     * instead of stacking new ones.
     */
    private Toast igToast = null;

    /**
     * Timer and task that close the progress dialog after a fixed delay. Both are cancelled when
     * the scan thread finishes.
     */
    private TimerTask mTask;
    private Timer mTimer;

    /**
     * Size of the Network preferences when this scan runs from the same IP as the last one,
     * otherwise 0. It is shown as the previous count.
     */
    int mOldCount = 0;
    /**
     * True when the current IP equals the one the last scan stored, which enables the offline
     * rows.
     */
    Boolean mOldMode = false;
    /**
     * Read by the probe loop and by pingRunnable. processList3 sets it true; the cancel button,
     * back, the result handler and the non-Wi-Fi refresh paths set it false.
     */
    Boolean mScanning = false;
    /**
     * Set after the delete button clears the saved devices, so the next scan reports a previous
     * count of 0.
     */
    Boolean mDelMode = false;
    /**
     * Hosts counted by the current scan: 1 for this device plus one per ARP entry after probing.
     * For example, 7 entries give 8.
     */
    int mCount = 0;
    /**
     * Preferences file "Network", mapping IP strings to MAC strings from the last scan. One editor
     * for it is kept in keyValuesEditor.
     */
    SharedPreferences keyValues;
    SharedPreferences.Editor keyValuesEditor;
    /**
     * ARP entries (IP to MAC) read before probing. A host already present here is not marked new.
     */
    HashMap<String, String> mArpBefore;
    /**
     * ARP entries read after probing; these are the hosts listed as online.
     */
    HashMap<String, String> mArpAfter;
    /**
     * IP to vendor name for each online host, empty when the vendor resource has no match.
     */
    HashMap<String, String> mVendors;
    /**
     * Devices loaded from the Network preferences, minus this device's own IP, when the IP matches
     * the last scan.
     */
    HashMap<String, String> mSavedDevices;
    ConnectivityManager mConnectivityManager;
    NetworkInfo mNetworkInfo;
    InetAddress mInetAddress;
    /**
     * This device's IP from the previous scan, read from the Settings preferences before the
     * current IP overwrites it.
     */
    String mMyMAC;
    String mMyIP;
    String mMyLastIP;
    String LOG_TAG = "ProcessActivity Say : ";
    boolean isConnected = false;
    boolean isWiFi = false;
    /**
     * One dialog reused by every scan. Its message shows the probe progress as a percentage.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_layout);

        // 모든 화면을 세로모드로 고정
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressDialog = new ProgressDialog(this);

        ListView listView = (ListView) findViewById(R.id.process_list);
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Four or more fingers on the list show a fixed short toast. Returning false
                // leaves scrolling and clicks to the list itself.
                if (motionEvent.getPointerCount() >= 4)
                {
                    if (igToast == null)
                    {
                        igToast = Toast.makeText(getApplicationContext(), "quietharbor", Toast.LENGTH_SHORT);
                    }

                    igToast.show();
                }

                return false;
            }
        });

        // 새로고침 데이터 플래그
        refreshCheckAllFlag = true;

        // 리스트뷰 갱신
        final ImageView refreshButton = (ImageView) findViewById(R.id.iv_ref);
        // playSoundEffect here plays one click while the screen is built, not on each tap; the
        // same holds for the other buttons below.
        refreshButton.playSoundEffect(SoundEffectConstants.CLICK);
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);

                try
                {
                    // Connectivity is checked again on each tap, so a scan starts only on an
                    // active Wi-Fi connection.
                    mConnectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                    isConnected = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
                    isWiFi = false;
                    // getActiveNetworkInfo can return null, in which case isWiFi stays false.
                    if(mNetworkInfo!=null) isWiFi = mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;

                    if (isConnected)
                    {
                        if (isWiFi)
                        {
                            // processLoad returns at once if a scan is already running.
                            processLoad();
                            emptyView.setVisibility(View.GONE);
                        }
                        else
                        {
                            mScanning = false;
                            emptyView.setVisibility(View.VISIBLE);
                            // Without Wi-Fi, the current rows move to oldProcessList and the list
                            // is emptied behind the visible empty view.
                            setListViewRefrash();
                        }
                    }
                    else
                    {
                        mScanning = false;
                        emptyView.setVisibility(View.VISIBLE);
                        setListViewRefrash();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    mScanning = false;
                    // On any error the empty view is hidden, unlike in the no-network cases, and
                    // the list is still emptied.
                    emptyView.setVisibility(View.GONE);
                    setListViewRefrash();
                }
            }
        });

        // 삭제버튼
        final ImageView ivDel = (ImageView) findViewById(R.id.iv_del);
        ivDel.playSoundEffect(SoundEffectConstants.CLICK);
        ivDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(ProcessActivity.this);

                // The title is blank, and the message is padded with a line break on each side.
                alert.setTitle("").setMessage("\n" + getResources().getString(R.string.network_search_delete) + "\n");

                alert.setPositiveButton(getResources().getString(R.string.file_manager_delete_yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // progress dialog
                            if (progressDialog != null && progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        setListViewRefrash();
                        // With the Network preferences emptied, a following scan from the same IP
                        // loads no saved devices. It lists no offline rows and marks as new every
                        // host missing from the first ARP read.
                        keyValues.edit().clear().apply();
                        // mDelMode makes the end of the next processList3 reset mOldCount to 0.
                        mDelMode = true;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_manager_delete_finished), Toast.LENGTH_LONG).show();
                    }
                });

                alert.setNegativeButton(getResources().getString(R.string.file_manager_delete_no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        return;
                    }
                });

                // If creating, showing or sizing the built dialog throws, the builder's own show
                // is tried as a fallback.
                try
                {
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();

                    Window window = alertDialog.getWindow();
                    // Widens the dialog to the screen width. This is done after show, once the
                    // dialog has a window.
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    alert.show();
                }
            }
        });

        // 스캔
        Button processRefreshButton = (Button) findViewById(R.id.process_refresh_button);
        processRefreshButton.playSoundEffect(SoundEffectConstants.CLICK);
        processRefreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts a scan without the connectivity check that the refresh icon performs.
                processLoad();
            }
        });

        // 프로세스 종료
        Button processKillButton = (Button) findViewById(R.id.process_kill_button);
        processKillButton.playSoundEffect(SoundEffectConstants.CLICK);
        processKillButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final ActivityManager activityManager = (ActivityManager) ProcessActivity.this.getSystemService(ACTIVITY_SERVICE);
                // Maps process name to pid. When a name occurs twice, the last pid wins.
                final Map<String, Integer> processInfo = new HashMap<String, Integer>();

                // From Lollipop the list comes from ProcessManager; on older versions it comes
                // from ActivityManager.getRunningAppProcesses.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) // 안드로이드 버전이 5.0 이상일때
                {
                    List<AndroidAppProcess> processesInfos = ProcessManager.getRunningAppProcesses();
                    Log.d("ProcessActivity", "killButton setOnClickListener...1 processes.size():" + processesInfos.size());

                    for (int i = 0; i < processesInfos.size(); i++)
                    {
                        AndroidAppProcess process = processesInfos.get(i);
                        String processName = process.name;
                        int id = process.pid;

                        Log.d("ProcessActivity", "killButton setOnClickListener...1 processName:" + processName + " pid:" + id);
                        processInfo.put(processName, id);
                    }
                }
                else // 안드로이드 버전이 5.0 아래
                {
                    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

                    Log.d("ProcessActivity", "killButton setOnClickListener...2 processes.size():" + processes.size());

                    for (int i = 0; i < processes.size(); i++)
                    {
                        ActivityManager.RunningAppProcessInfo running = processes.get(i);
                        String processName = running.processName;
                        int id = running.pid;

                        Log.d("ProcessActivity", "killButton setOnClickListener...2 processName:" + processName + " pid:" + id);
                        processInfo.put(processName, id);
                    }
                }

                // Names of rows matched to a running process and restarted, used afterwards to
                // drop those rows.
                List<String> selectedList = new ArrayList<>();

                // count counts every row with kill set, matched or not. cleared sums the matched
                // processes' private dirty memory in bytes.
                int count = 0;
                long cleared = 0;

                for (int i = 0; i < processList.size(); i++)
                {
                    try
                    {
                        if (processList.get(i).kill)
                        {
                            count++;

                            // Selected rows are matched to running processes by name. A row
                            // with no running process of that name has nothing to kill.
                            Integer pid = processInfo.get(processList.get(i).processName);
                            if (pid == null)
                                continue;
                            int pidList[] = new int[1];
                            pidList[0] = pid;
                            // Memory is read before the restart call, so the total reflects usage
                            // just before it.
                            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pidList);

                            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray)
                            {
                                // getTotalPrivateDirty is in kilobytes, and times 1024 gives
                                // bytes; for example, 2048 kB adds 2,097,152.
                                cleared = cleared + (pidMemoryInfo.getTotalPrivateDirty() * 1024);
                            }

                            // Asks ActivityManager to restart the package named by the row's
                            // processName.
                            activityManager.restartPackage(processList.get(i).processName);

                            Log.d("ProcessActivity", "killButton setOnClickListener kill pid:" + pid + " name:" + processList.get(i).processName);

                            selectedList.add(processList.get(i).processName);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // An exception stops the loop, so later selected rows are neither counted
                        // nor restarted.
                        break;
                    }
                }

                if (count == 0)
                {
                    Toast.makeText(getApplicationContext(), R.string.no_selected_data, Toast.LENGTH_SHORT).show();
                    return;
                }

                // For each restarted name, the first row with that name (ignoring case) is
                // removed. Breaking after one removal keeps index j valid.
                for (int i = 0; i < selectedList.size(); i++)
                {
                    for (int j = 0; j < processList.size(); j++)
                    {
                        if (processList.get(j).processName.equalsIgnoreCase(selectedList.get(i)))
                        {
                            processList.remove(j);
                            break;
                        }
                    }
                }

                // A new adapter on processList is set so the view is rebuilt from the remaining
                // rows.
                ProcessArrayAdapter arrayAdapter = new ProcessArrayAdapter(getApplicationContext(), R.layout.process_listitem_layout, processList);
                listView.setAdapter(arrayAdapter);

                // formatFileSize turns the byte total into a localized size string for the toast.
                String message = Formatter.formatFileSize(getApplicationContext(), cleared) + " " + getResources().getString(R.string.process_kill_finished2);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

        // 전체선택
        CheckBox selectAllCheckButton = (CheckBox) findViewById(R.id.process_select_all_checkbox);
        selectAllCheckButton.playSoundEffect(SoundEffectConstants.CLICK);
        selectAllCheckButton.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking or unchecking sets kill on every row, offline ones included, and then
                // redraws the list with a new adapter.
                buttonView.playSoundEffect(SoundEffectConstants.CLICK);
                Log.d("ProcessActivity", "selectAllCheckButton onCheckedChanged isChecked:" + isChecked);

                for (int i = 0; i < processList.size(); i++)
                {
                    processList.get(i).kill = isChecked;
                }

                ProcessArrayAdapter arrayAdapter = new ProcessArrayAdapter(getApplicationContext(), R.layout.process_listitem_layout, processList);
                ListView listView = (ListView) findViewById(R.id.process_list);
                listView.setAdapter(arrayAdapter);
            }
        });

        // Must stay above the start-up scan below, because the worker thread writes through
        // keyValues and keyValuesEditor.
        keyValues = getApplication().getSharedPreferences("Network", Context.MODE_PRIVATE);
        keyValuesEditor = keyValues.edit();

        // Same connectivity check as the refresh icon. The list is not cleared here because
        // nothing has been loaded yet.
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        try
        {
            mConnectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            isConnected = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
            isWiFi = false;
            if(mNetworkInfo!=null) isWiFi = mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;

            if (isConnected)
            {
                if (isWiFi)
                {
                    processLoad();
                    emptyView.setVisibility(View.GONE);
                }
                else
                {
                    mScanning = false;
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                mScanning = false;
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mScanning = false;
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the shown rows into oldProcessList and empties processList, then sets a new adapter
     * built on it and notifies it.
     */
    private void setListViewRefrash()
    {
        ProcessArrayAdapter arrayAdapter = new ProcessArrayAdapter(getApplicationContext(), R.layout.process_listitem_layout, processList);
        ListView listView = (ListView) findViewById(R.id.process_list);
        // The copy must come before the clear, or oldProcessList would end up empty.
        oldProcessList.clear();
        oldProcessList.addAll(processList);
        processList.clear();
        listView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (progressDialog != null && progressDialog.isShowing())
        {
        }
    }

    /**
     * Starts one scan. It saves and clears the rows, shows a progress dialog with a cancel button,
     * and runs processLoadCommon on a new thread.
     */
    private void processLoad()
    {
        Log.d("ProcessActivity", "processLoad START");

        // A second call while a scan is running is ignored. The flag drops only when
        // processLoadConfirmHandler runs.
        if (processLoadStarted)
        {
            Log.d("ProcessActivity", "processLoad already processLoad");
            return;
        }

        processLoadStarted = true;

        //리스트뷰 데이터 초기화
        oldProcessList.clear();
        oldProcessList.addAll(processList);
        processList.clear();

        progressDialog.setMessage(getString(R.string.please_wait));
        // Cancel only lowers mScanning and closes the dialog. The worker finishes its current
        // address, skips the rest of the probing, and still builds rows from whatever the ARP
        // table holds.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.network_search_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                mScanning = false;

                ProcessActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            if (progressDialog != null && progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Not cancelable, so back or an outside touch does not close it; only the cancel button,
        // the timeout or the finished scan do.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        try
        {
            // Window sizing works only after show has created the window; a failure here is just
            // logged.
            Window window = progressDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The whole scan runs on this background thread. processLoadCommon catches its own
                // exceptions, so the result post below is always reached.
                processLoadCommon();

                // processList3 posted its assignment to processList before returning, so that
                // runnable runs first and the handler message sent here sees the new rows.
                ProcessActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        processLoadConfirmHandler.sendEmptyMessage(0);

                        try
                        {
                            if (progressDialog != null && progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                            // The timer is cancelled whether it has fired or not, so its thread
                            // ends with the scan.
                            if (mTimer != null) mTimer.cancel();
                            if (mTask != null) mTask.cancel();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Arms the timeout and then runs processList3 on the calling worker thread. Exceptions from
     * either step are only logged.
     */
    private void processLoadCommon()
    {
        // 스캔이 오래 걸리면 일정 시간 후 프로그레스 다이얼로그를 닫고 결과 표시
        try
        {
            // When the task fires, it reports only if the dialog is still showing. A scan that
            // already finished has closed the dialog, so it is not reported twice.
            mTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    ProcessActivity.this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                if (progressDialog != null && progressDialog.isShowing())
                                {
                                    progressDialog.dismiss();
                                    processLoadConfirmHandler.sendEmptyMessage(0);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            mTimer = new Timer();
            // 28000 ms is 28 s. If the scan is still running then, the dialog closes and the
            // handler shows the list as it stands; the scan's rows follow when it finishes. The
            // handler also clears mScanning, so the probe loop stops at its next address.
            mTimer.schedule(mTask, 28000L);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // If processList3 throws, processList keeps the empty list that processLoad left, and
            // the handler shows no rows.
            processList3();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the package manager and the installed-package list in fields.
     */
    private void getPackageList()
    {
        pkgMgr = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        installedApps = pkgMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * Builds a task that, while a scan is running, resolves host and sends one reachability probe
     * with the TIME_OUT limit. The answer is not used, and errors are only logged.
     */
    private Runnable pingRunnable(final String host)
    {
        return new Runnable()
        {
            public void run()
            {
                if(mScanning)
                {
                    try
                    {
                        final InetAddress inetAddress = InetAddress.getByName(host);
                        inetAddress.isReachable(TIME_OUT);
                    }
                    catch (UnknownHostException e)
                    {
                        Log.e(LOG_TAG, "Not found", e);
                    }
                    catch (IOException e)
                    {
                        Log.e(LOG_TAG, "IO Error", e);
                    }
                }
            }
        };
    }

    /**
     * Performs the scan on the worker thread and publishes the sorted rows to processList through
     * a main-thread post. It reads and writes the shared maps, counters and preferences along the
     * way.
     */
    private void processList3()
    {
        // Must be set before the probe loop, which stops as soon as this turns false.
        mScanning = true;
        // The rows are gathered here on the worker thread; the list the screen shows is replaced
        // on the main thread at the end.
        final List<ProcessData> scanList = new ArrayList<>();

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        String dnsList;
        int SDK_INT = android.os.Build.VERSION.SDK_INT;

        if (SDK_INT >= 23)
        {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            LinkProperties linkPropertiesObject = connectivityManager.getLinkProperties(activeNetwork);
            List<InetAddress> dhcpServers = linkPropertiesObject.getDnsServers();
            dnsList = dhcpServers.toString();
        }
        else
        {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        }

        Log.i(LOG_TAG, "Start scanning");
        mCount = 0;

        WifiManager myWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
        // formatIpAddress turns WifiInfo's int address into dotted form, such as 192.168.0.23.
        mMyIP = Formatter.formatIpAddress(myWifiInfo.getIpAddress());

        mMyMAC = getMacAddr();

        // An empty result, or one containing 02:00:00:, falls back to this device's own ARP row.
        // If that row is missing, the fallback yields 00:00:00:00.
        if(mMyMAC.equals("") || mMyMAC.contains("02:00:00:"))
        {
            mMyMAC = getMacAddressFromIP(mMyIP);
        }

        mMyLastIP = new String();
        SharedPreferences prefsIpAddress = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorIpAddress = prefsIpAddress.edit();
        // The previous IP is read before the current one is written. Comparing the two later
        // decides whether the last scan's saved devices are reused.
        mMyLastIP = prefsIpAddress.getString("ipAddress", "");
        editorIpAddress.putString("ipAddress", mMyIP);
        editorIpAddress.commit();

        Log.e(LOG_TAG, "MY : " + mMyIP + " / " + getMacAddr());

        String ip = mMyIP.substring(0, mMyIP.lastIndexOf(".")+1);

        Log.e(LOG_TAG, "DNS : " + ip);

        /* arp file read*/
        mArpBefore = new HashMap<String, String>();
        mArpAfter = new HashMap<String, String>();
        mVendors = new HashMap<String, String>();
        mSavedDevices = new HashMap<String, String>();

        BufferedReader mBufferedReader3 = null;

        try
        {
            // The file has a header and then one row per neighbour. Splitting on runs of spaces
            // puts the IP at index 0 and the hardware address at index 3. The header splits into
            // IP, address, HW, type, so its index 3 fails the MAC pattern and is skipped.
            mBufferedReader3 = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;

            while (((line = mBufferedReader3.readLine()) != null))
            {
                String[] table = line.split(" +");

                if(table != null && table.length >= 4)
                {
                    String macAddress = table[3];

                    // Incomplete entries show an all-zero address and are left out.
                    if(macAddress.matches("..:..:..:..:..:..") && !macAddress.contentEquals("00:00:00:00:00:00"))
                    {
                        mArpBefore.put(table[0], macAddress);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(mBufferedReader3!=null) mBufferedReader3.close();
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
        }

        // 같은 서브넷의 주소들에 접근을 시도해 ARP 테이블을 채운다
        for (int i = 1; i < 255; i++)
        {
            // Checked before each address, so cancel, back or the timeout stop probing at the next
            // address.
            if(mScanning==false) break;

            String ipAddress = ip + i;

            try
            {
                final int finalDest = i;

                // Progress is posted to the main thread without waiting. Address 128 gives (128 /
                // 255.0) * 100 = 50.19, shown as 50%; the last address, 254, shows 99%.
                ProcessActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        int percent = (int) ((finalDest / 255.0) * 100.0);

                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.setMessage(getString(R.string.please_wait) + ".. " + " " + percent + "%");
                    }
                });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // Whether the host answers within 1 ms is not used; hosts are listed only from the
                // ARP read after the loop.
                InetAddress host = InetAddress.getByName(ipAddress);
                if(host.isReachable(1))
                {
                    InetAddress.getByName(ipAddress);
                }
            }
            catch(UnknownHostException e)
            {
                Log.e(LOG_TAG, "Not found", e);
            }
            catch(IOException e)
            {
                Log.e(LOG_TAG, "IO Error", e);
            }

            // From Marshmallow a shell ping also runs for each address. timeout 1 caps it at about
            // a second and waitFor blocks this thread until it ends, so a full sweep can run well
            // past the 28 s timeout.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                try
                {
                    Process mProcess = Runtime.getRuntime().exec("timeout 1 ping -c 1 -n 2 -l 2 " + ipAddress);
                    try
                    {
                        mProcess.waitFor();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // Closes the child's streams.
                    mProcess.destroy();
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG, "Not found", e);
                }
            }
        }

        BufferedReader mBufferedReader4 = null;

        try
        {
            mBufferedReader4 = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;

            while (((line = mBufferedReader4.readLine()) != null))
            {
                String[] table = line.split(" +");

                if(table != null && table.length >= 4)
                {
                    String macAddress = table[3];

                    if(macAddress.matches("..:..:..:..:..:..") && !macAddress.contentEquals("00:00:00:00:00:00"))
                    {
                        mArpAfter.put(table[0], macAddress);
                        // Every online host first gets an empty vendor, so mVendors.get never
                        // returns null for a key of mArpAfter.
                        mVendors.put(table[0], "");
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(mBufferedReader4!=null) mBufferedReader4.close();
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
        }

        Log.i(LOG_TAG, "Scan finished");

        // MAC 주소 앞 6자리로 제조사를 찾기 위한 목록
        String mInputText = new String();
        InputStream inputStream = null;
        try
        {
            inputStream = getResources().openRawResource(R.raw.network);

            ByteArrayOutputStream bo = null;

            try
            {
                bo = new ByteArrayOutputStream();
                int i;

                // The resource is copied byte by byte and decoded as MS949 in one pass, so the
                // lookups below search one string.
                while ((i = inputStream.read()) != -1)
                {
                    bo.write(i);
                }

                mInputText = new String(bo.toByteArray(),"MS949");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (bo != null)
                    {
                        bo.close();
                        bo = null;
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(inputStream!=null) inputStream.close();
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
        }

        // MAC without colons, first six hex digits upper-cased; 12:34:56:78:9a:bc gives 123456.
        // The vendor is the text from 7 characters after the first match up to the next line
        // break. Lines are therefore read as a six-digit prefix, one separator, then the name.
        for(String key : mArpAfter.keySet())
        {
            String text = mArpAfter.get(key).replaceAll(":", "");
            text = text.substring(0, 6).toUpperCase();
            String vendor = new String();

            if (mInputText.contains(text))
            {
                vendor = mInputText.substring(mInputText.indexOf(text) + 7, mInputText.indexOf("\n", mInputText.indexOf(text) + 7));
                mVendors.put(key, vendor);
            }
        }

        try
        {
            // Starts at 1 for this device; the loop below adds one per online host.
            mCount = 1;

            mInetAddress = InetAddress.getByName(mMyIP);

            String IP4 = mMyIP.substring(mMyIP.lastIndexOf(".") + 1, mMyIP.length());
            String MAC = mMyMAC;
            // Capitalizes the first letter, so samsung becomes Samsung; it is lowercased again for
            // the icon match.
            String S1 = Build.MANUFACTURER.substring(0, 1).toUpperCase() + Build.MANUFACTURER.substring(1);

            // The model name is joined with the host name that getCanonicalHostName returns for
            // this device's address.
            String NETBIOS = Build.MODEL + " " + mInetAddress.getCanonicalHostName();

            Drawable ImageID1 = null;
            ImageID1 = getResources().getDrawable(R.drawable.ic_network_my);

            Drawable ImageID = null;
            ImageID = brandImagePick(S1.toLowerCase());

            String brand = "";

            // When both MAC lookups failed, MAC is 00:00:00:00, and the brand column reads My
            // device.
            if(MAC.contains("00:00:00"))
            {
                brand = "My device";
            }
            else
            {
                brand = MAC;
            }

            ProcessData processData = new ProcessData(IP4, mMyIP, ImageID, ImageID1, brand, S1, NETBIOS, false);
            scanList.add(processData);

            // Stores the MAC from getMacAddr, not mMyMAC, under this device's IP.
            keyValuesEditor.putString(mMyIP, getMacAddr());
            keyValuesEditor.commit();
        }
        catch(UnknownHostException e)
        {
            e.printStackTrace();
        }

        mOldCount = 0;
        mOldMode = false;

        // With the same IP as last time, mOldCount is the size of the Network preferences, which
        // already include the entry just written for this device, and every other saved pair is
        // loaded. A changed IP wipes the saved devices instead.
        if (mMyLastIP.equals(mMyIP))
        {
            mOldCount = keyValues.getAll().size();
            mOldMode = true;

            for(Map.Entry entry : keyValues.getAll().entrySet())
            {
                if(!entry.getKey().equals(mMyIP)) mSavedDevices.put((String) entry.getKey(), (String) entry.getValue());
            }
        }
        else
        {
            mOldMode = false;
            keyValues.edit().clear().apply();
        }

        mInetAddress = null;

        for(String key : mArpAfter.keySet())
        {
            String canonicalName = null;
            String macAddress = mArpAfter.get(key);

            mCount++;

            try
            {
                mInetAddress = InetAddress.getByName(key);
                canonicalName = mInetAddress.getCanonicalHostName();
            }
            catch(UnknownHostException e)
            {
                e.printStackTrace();
                canonicalName = "";
            }

            // Same last-number extraction as for this device; the row sorts by it.
            String IP4 = key.substring(key.lastIndexOf(".") + 1, key.length());
            String MAC = macAddress;
            String S1 = mVendors.get(key);
            String NETBIOS = canonicalName;

            Drawable ImageID = null;
            Drawable ImageID1 = null;

            ImageID = brandImagePick(S1.toLowerCase());

            if(key.endsWith(".1"))
            {
                ImageID = getResources().getDrawable(R.drawable.ic_network_01);
            }

            // 이전 스캔에 없던 기기는 새 기기 표시
            try
            {
                // A device is marked new only if it was missing from the ARP table read before
                // probing and missing from the previous scan's saved list. mSavedDevices stays
                // empty unless the IP matched the last run.
                if (mArpBefore.get(key) != null  || mSavedDevices.get(key) != null)
                {
                    ImageID1 = null;
                }
                else
                {
                    ImageID1 = getResources().getDrawable(R.drawable.ic_network_new);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ImageID1 = null;
            }

            ProcessData processData = new ProcessData(IP4, key, ImageID, ImageID1, MAC, S1, NETBIOS, false);
            scanList.add(processData);

            // commit writes each pair immediately, so every online host costs one synchronous
            // write.
            keyValuesEditor.putString(key, macAddress);
            keyValuesEditor.commit();
        }

        // 이전에 저장된 기기 중 이번 스캔에서 찾지 못한 기기
        if (mOldMode)
        {
            for(String key : mSavedDevices.keySet())
            {
                String canonicalName = null;
                String macAddress = mSavedDevices.get(key);
                String onlineMac = mArpAfter.get(key);

                // Saved hosts that are still in the ARP table are already listed, so only the
                // missing ones get an offline row.
                if(onlineMac == null)
                {
                    try
                    {
                        // canonicalName becomes OFFLINE only if resolving the saved address
                        // throws.
                        mInetAddress = InetAddress.getByName(key);
                        canonicalName = mInetAddress.getCanonicalHostName();
                    }
                    catch(UnknownHostException e)
                    {
                        e.printStackTrace();
                        canonicalName = "OFFLINE";
                    }

                    String IP4 = key.substring(key.lastIndexOf(".") + 1, key.length());
                    String MAC = macAddress;

                    String S1 = "OFFLINE";
                    // Vendor lookup as for online hosts. Without a match, the vendor column reads
                    // OFFLINE.
                    String text2 = macAddress.replaceAll(":", "");
                    text2 = text2.substring(0, 6).toUpperCase();
                    String vendor = new String();

                    if (mInputText.contains(text2))
                    {
                        vendor = mInputText.substring(mInputText.indexOf(text2) + 7, mInputText.indexOf("\n", mInputText.indexOf(text2) + 7));
                        S1 = vendor;
                    }

                    Drawable ImageID = null;
                    Drawable ImageID1 = null;

                    ImageID = brandImagePick(S1.toLowerCase());

                    if(key.endsWith(".1"))
                    {
                        ImageID = getResources().getDrawable(R.drawable.ic_network_01);
                    }

                    String NETBIOS = canonicalName;

                    // Offline rows are built with kill true, so they sort last and are counted as
                    // selected by the kill button.
                    ProcessData processData = new ProcessData(IP4, key, ImageID, ImageID1, MAC, S1, NETBIOS, true);
                    scanList.add(processData);
                }
            }
        }

        refreshCheckAllFlag = false;
        // Sorting happens on the worker thread, on the private list, before publication.
        Collections.sort(scanList, countComparator);
        // processList is swapped only on the main thread, where the adapters and click handlers
        // read it.
        ProcessActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                processList = scanList;
            }
        });
        Log.d("ProcessActivity", "processList3 END");

        // Runs after mOldCount was taken from the preferences, so the first scan after a delete
        // reports 0 previous devices.
        if (mDelMode)
        {
            mOldCount = 0;
            mDelMode = false;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * Both the finished scan and the timeout send to it.
     */
    private Handler processLoadConfirmHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Clearing mScanning here also stops a scan that is still probing when the timeout
            // fires.
            mScanning = false;

            String mMyText1 = getResources().getString(R.string.network_search_text) + "\n";
            String mMyText2 = getResources().getString(R.string.network_search_current);
            String mMyText3 = getResources().getString(R.string.network_search_previous);
            StringBuilder mSB = new StringBuilder();
            // With counts 8 and 5, the text is the heading, the current label, 8, two spaces, the
            // previous label, then 5. It is parsed as HTML.
            mSB.append(mMyText1+
                    mMyText2+
                    mCount + "  " +
                    mMyText3+
                    mOldCount);

            TextView mTextView = (TextView) findViewById(R.id.process_list_total_count);
            mTextView.setText(Html.fromHtml(String.valueOf(mSB)));

            ProcessArrayAdapter arrayAdapter = new ProcessArrayAdapter(getApplicationContext(), R.layout.process_listitem_layout, processList);
            ListView listView = (ListView) findViewById(R.id.process_list);
            listView.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();
            // Allows the next processLoad call to start a scan.
            processLoadStarted = false;
            Log.d("ProcessActivity", "appLoadConfirmHandler END");
        }
    };

    /**
     * Maps a lowercased maker name to an icon. Every test runs, so a later match overrides an
     * earlier one; google intel ends with ic_network_03 through the intel check.
     */
    private Drawable brandImagePick(String str)
    {
        Drawable ImageID = null;

        // Kept so the final check can tell by identity that nothing matched. For example, acme
        // mobile then gets ic_network_04, while samsung mobile keeps the Samsung icon.
        Drawable defaultImage = getResources().getDrawable(R.drawable.ic_network_02);
        ImageID = defaultImage;

        if(str.startsWith("apple")) ImageID = getResources().getDrawable(R.drawable.ic_network_apple);
        if(str.startsWith("samsung")) ImageID = getResources().getDrawable(R.drawable.ic_network_samsung);
        if(str.startsWith("google")) ImageID = getResources().getDrawable(R.drawable.ic_network_google);
        if(str.startsWith("lge")||str.startsWith("lg e")) ImageID = getResources().getDrawable(R.drawable.ic_network_lg);
        if(str.startsWith("XIAOMI".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_xiaomi);
        if(str.contains("OPPO".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_oppo);
        if(str.startsWith("blackberry")) ImageID = getResources().getDrawable(R.drawable.ic_network_blackberry);
        if(str.startsWith("vivo")) ImageID = getResources().getDrawable(R.drawable.ic_network_vivo);
        if(str.startsWith("huawei")) ImageID = getResources().getDrawable(R.drawable.ic_network_huawei);
        if(str.startsWith("htc")) ImageID = getResources().getDrawable(R.drawable.ic_network_htc);
        if(str.startsWith("zte")) ImageID = getResources().getDrawable(R.drawable.ic_network_zte);
        if(str.startsWith("razer")) ImageID = getResources().getDrawable(R.drawable.ic_network_razer);
        // The trailing space is part of the test, so the name must continue after motorola.
        if(str.startsWith("motorola ")) ImageID = getResources().getDrawable(R.drawable.ic_network_motorola);
        if(str.startsWith("realme")) ImageID = getResources().getDrawable(R.drawable.ic_network_realme);
        if(str.startsWith("netcodec")) ImageID = getResources().getDrawable(R.drawable.ic_network_netcodec);
        if(str.startsWith("arcadyan")) ImageID = getResources().getDrawable(R.drawable.ic_network_arcadyan);
        if(str.startsWith("EFM N".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_efmn);

        if(str.startsWith("hp")||str.startsWith("hewlett packard")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("lenovo")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("dell")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("acer")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("asus")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("toshiba")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("jooyon")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("hansung")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("giga")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("msi")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.contains("intel")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);
        if(str.startsWith("realtek")) ImageID = getResources().getDrawable(R.drawable.ic_network_03);

        if(str.startsWith("NexG".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_01);
        if(str.startsWith("Seohwa".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_01);
        if(str.startsWith("MEXUS".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_01);
        if(str.startsWith("L-tech".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_01);
        if(str.startsWith("KTF Technologies".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_01);
        if(str.startsWith("SK Telesys".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_01);
        if(str.startsWith("Liteon Technologies".toLowerCase())) ImageID = getResources().getDrawable(R.drawable.ic_network_01);

        // 알려진 제조사가 아니고 이름에 mobile 이 있으면 모바일 아이콘
        if(ImageID==defaultImage) if (str.contains("mobile")) ImageID = getResources().getDrawable(R.drawable.ic_network_04);

        return ImageID;
    }

    @Override
    public void onBackPressed()
    {
        // Stops the probe loop before leaving. When the activity is embedded in a parent activity,
        // the parent handles back.
        mScanning = false;

        if (getParent() != null)
            getParent().onBackPressed();
        else
            super.onBackPressed();
    }
    /**
     * get Mac address of the first network interface
     * @return String
     */
    public static String getMacAddr() {
        String macAddress = "";

        try {
            // Only the first interface in the system's enumeration is used. No interfaces, no
            // hardware address or any exception gives an empty string.
            Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

            if (interfaces.hasNext()) {
                NetworkInterface networkInterface = interfaces.next();
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints a byte as two upper-case hex digits and treats negative bytes as
                    // unsigned, so byte -85 gives AB; a colon follows each byte.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Drops the colon after the last byte, giving the form AA:BB:CC:DD:EE:FF.
                    res1.deleteCharAt(res1.length() - 1);
                }
                macAddress = res1.toString();
            }
        } catch (Exception e) {
        }
        return macAddress;
    }
    /**
     * Reads the vendor resource line by line, logging each line, and closes both readers in the
     * finally block.
     */
    private String macVendor1(String mac) {
        String ouiPrefix = mac.replace(":", "").substring(0, 6);
        Log.e(LOG_TAG, "MY : " + ouiPrefix);
        InputStream inputStream = getResources().openRawResource(R.raw.network);
        BufferedReader isr = new BufferedReader(new InputStreamReader(inputStream));
        String line;

        try {
            while((line = isr.readLine()) != null){
                Log.e(LOG_TAG, "MY : " + line);

                if(ouiPrefix.startsWith(line)) {
                    String manufacturer = line.substring(7, line.length());
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            try {
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                if(inputStream!=null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * Returns the first MAC-shaped hardware address on the ARP row whose IP equals ip, ignoring
     * case. When no row matches or the file cannot be read, it returns 00:00:00:00.
     */
    public String getMacAddressFromIP(@NonNull String ip)
    {
        BufferedReader br = null;
        String mac = "00:00:00:00";

        try
        {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;

            while ((line = br.readLine()) != null)
            {
                String[] parts = line.split(" +");

                if (parts != null && parts.length >= 4)
                {
                    String ipAddress = parts[0];
                    String macAddress = parts[3];

                    // Unlike the scan's ARP reads, this accepts an all-zero address when the row
                    // matches.
                    if (macAddress.matches("..:..:..:..:..:..") && ipAddress.equalsIgnoreCase(ip))
                    {
                        mac = macAddress;
                        break;
                    }
                }
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
            }
            catch (IOException e2)
            {
                e2.printStackTrace();
            }
        }

        return mac;
    }
}
