/*
 * Scans external storage for large MP3 and MP4 files and lists them for sorting and deletion.
 * fileLoad clears the results, shows a progress dialog and starts a worker thread that walks the
 * directory tree through listDir. Each match is added to the synchronized fileList, and
 * fileLoadConfirmHandler, running on the main thread, copies that list into fileListForListView,
 * sorts it by the chosen order and refreshes the adapter and the storage header. The
 * fileLoadStarted flag stops a second scan from starting while one runs. Deletion works on
 * fileListForListView only, dropping rows whose files are gone.
 */
package com.gartatec.goclean;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileManagerActivity extends Activity {
    public static final int LOAD_BY_SIZE = 0;
    public static final int LOAD_BY_NAME = 1;
    public static final int LOAD_BY_DATE = 2;

    ProgressDialog progressDialog;
    private FileManagerArrayAdapter listViewAdapter;

    /**
     * Wrapped as synchronized because the scan thread adds to it while the main thread copies it
     * in the handler.
     */
    private List<FileManagerData> fileList = Collections.synchronizedList(new ArrayList<FileManagerData>());
    /**
     * The adapter's backing list; it is changed only on the main thread, by the handler copy and
     * by deletion.
     */
    private List<FileManagerData> fileListForListView = new ArrayList<FileManagerData>();
    /**
     * Set in fileLoad and cleared on the scan thread when the walk ends; while it is true, any
     * further fileLoad call is skipped.
     */
    private boolean fileLoadStarted = false;

    private Toast igToast = null;

    private int loadType = LOAD_BY_SIZE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ListView listView = (ListView)findViewById(R.id.list);
        listViewAdapter = new FileManagerArrayAdapter(this, R.layout.file_manager_listitem_layout, fileListForListView);
        listView.setAdapter(listViewAdapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch with four or more pointers shows a short toast, created once and reused;
                // returning false leaves the event to the list, so scrolling still works.
                if (event.getPointerCount() >= 4) {
                    if (igToast == null)
                        igToast = Toast.makeText(getApplicationContext(), "irongate", Toast.LENGTH_SHORT);
                    igToast.show();
                }
                return false;
            }
        });

        // radio button filter setting
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.fileManagerFilterRadioButtonGroup);
        radioGroup.playSoundEffect(SoundEffectConstants.CLICK);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                group.playSoundEffect(SoundEffectConstants.CLICK);
                RadioButton sizeRadioButton = (RadioButton)findViewById(R.id.sizeRadioButton);
                RadioButton nameRadioButton = (RadioButton)findViewById(R.id.nameRadioButton);
                RadioButton dateRadioButton = (RadioButton)findViewById(R.id.dateRadioButton);
                // All three labels go back to white before the chosen one is highlighted, so only
                // one stays colored.
                sizeRadioButton.setTextColor(Color.parseColor("#ffffff"));
                nameRadioButton.setTextColor(Color.parseColor("#ffffff"));
                dateRadioButton.setTextColor(Color.parseColor("#ffffff"));
                if (checkedId == R.id.sizeRadioButton) {
                    loadType = LOAD_BY_SIZE;
                    sizeRadioButton.setTextColor(Color.parseColor("#9ff726"));
                } else if (checkedId == R.id.nameRadioButton) {
                    loadType = LOAD_BY_NAME;
                    nameRadioButton.setTextColor(Color.parseColor("#9ff726"));
                } else if (checkedId == R.id.dateRadioButton) {
                    loadType = LOAD_BY_DATE;
                    dateRadioButton.setTextColor(Color.parseColor("#9ff726"));
                }

                // Rescanning rebuilds and re-sorts the list in the new order; if a scan is already
                // running, this call is skipped and the new order is applied at the next handler
                // refresh from that scan.
                fileLoad();
            }
        });
        ((RadioButton)findViewById(R.id.sizeRadioButton)).setTextColor(Color.parseColor("#9ff726"));

        Button delete_btn = (Button)findViewById(R.id.delete_on_selected_button);
        delete_btn.playSoundEffect(SoundEffectConstants.CLICK);
        delete_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteSelectedFile();
            }
        });

        Button back_btn = (Button)findViewById(R.id.back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FileManagerActivity.this.finish();
            }
        });

        // The first scan starts before any permission prompt. Read and write are requested from
        // API 23, where run-time grants begin.
        loadType = LOAD_BY_SIZE;
        // onResume, which the system calls right after onCreate, then finds the dialog showing or
        // the flag set and does not start a second scan.
        fileLoad();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck2 = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                // Only request code 1 is acted on in onRequestPermissionsResult, so a write grant
                // on its own does not trigger a rescan.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted read permission reruns onResume, which starts a fresh scan unless
                    // the progress dialog is still up or a scan is running.
                    onResume();
                }
                return;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the field lets the dismiss posted by the scan thread see null, and lets a later
        // onResume try a new scan.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A visible dialog means a scan is in progress, so none is started.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        fileLoad();
    }

    private void deleteSelectedFile() {
        // popup message
        String firstSelectedName = "";
        int selectedCount = 0;
        for (int i = 0; i < fileListForListView.size(); i++) {
            if (fileListForListView.get(i).checked) {
                if (firstSelectedName.length() == 0) {
                    firstSelectedName = fileListForListView.get(i).fileName;
                }
                selectedCount++;
            }
        }
        // With nothing checked only a toast is shown and no confirmation dialog opens.
        if (selectedCount == 0) {
            Toast.makeText(getApplicationContext(), R.string.no_selected_data, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.file_manager);
        dlg.setMessage(R.string.file_manager_delete_question);
        dlg.setPositiveButton(getResources().getString(R.string.file_manager_delete_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // delete
                if (doDeleteSelectedFile()) {
                    String s = getResources().getString(R.string.file_manager_delete_finished);
                    Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dlg.setNegativeButton(getResources().getString(R.string.file_manager_delete_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dlg.show();
    }

    /**
     * Returns true only when every selected file is gone.
     */
    private boolean doDeleteSelectedFile() {
        List<String> listToRemove = new ArrayList<String>();
        boolean allDeleted = true;
        try {
            for (int i = 0; i < fileListForListView.size(); i++) {
                if (fileListForListView.get(i).checked) {
                    try {
                        File file = new File(fileListForListView.get(i).filePath);
                        // A file that is still there after delete() keeps its row.
                        if (!file.delete() && file.exists()) {
                            allDeleted = false;
                            continue;
                        }

                        // From API 24 on, the deleted path is handed to the media scanner so media
                        // indexes stop listing it; the completion callback does nothing.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception here ends the method at once, before the removal pass, so
                        // no row is removed and the header is not refreshed.
                        return false;
                    }

                    listToRemove.add(fileListForListView.get(i).filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // remove
        for (int j = 0; j < listToRemove.size(); j++) {
            // Paths are matched ignoring case, and only the first matching row is removed for each
            // collected path.
            for (int i = 0; i < fileListForListView.size(); i++) {
                if (fileListForListView.get(i).filePath.equalsIgnoreCase(listToRemove.get(j))) {
                    fileListForListView.remove(i);
                    break;
                }
            }
        }
        // Refreshes the file count and the storage figures before the adapter redraws.
        updateUsage();
        listViewAdapter.notifyDataSetChanged();
        return allDeleted;
    }

    private void fileLoad() {
        if (fileLoadStarted) {
            Log.d("FileManagerActivity", "fileLoad already fileLoad");
            return;
        }
        fileLoadStarted = true;

        // Clearing fileList and sending the handler message empties the visible list at once,
        // before the scan thread refills it.
        fileList.clear();
        fileLoadConfirmHandler.sendEmptyMessage(0);

        progressDialog = ProgressDialog.show(FileManagerActivity.this, "", getString(R.string.please_wait), true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fileLoadCommon();
                // The flag is cleared on the worker thread as soon as the walk ends, before the
                // dialog is dismissed on the main thread.
                fileLoadStarted = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onStop may already have dismissed and cleared the dialog
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 파일 로드 진행
     */
    private void fileLoadCommon() {
        fileLoadList();
    }

    /**
     * Created in a field initializer on the main thread, so its messages run there; every message,
     * whatever it holds, rebuilds the shown list as a full sorted copy of fileList.
     */
    private Handler fileLoadConfirmHandler = new Handler() {
        public void handleMessage(Message msg) {
            fileListForListView.clear();
            fileListForListView.addAll(fileList);

            if (loadType == LOAD_BY_SIZE) {
                Collections.sort(fileListForListView, sizeComparator);
                listViewAdapter.setType(FileManagerArrayAdapter.TYPE_SIZE);
            } else if (loadType == LOAD_BY_NAME) {
                Collections.sort(fileListForListView, nameComparator);
                listViewAdapter.setType(FileManagerArrayAdapter.TYPE_NAME);
            } else if (loadType == LOAD_BY_DATE) {
                Collections.sort(fileListForListView, dateComparator);
                listViewAdapter.setType(FileManagerArrayAdapter.TYPE_DATE);
            }
            listViewAdapter.notifyDataSetChanged();
            updateUsage();
        }
    };

    private void updateUsage() {
        // Top title
        StringBuilder sb = new StringBuilder();
        // The title is a prefix string, the number of listed files, then a tail string.
        sb.append(getResources().getString(R.string.file_manager_title)
            + String.valueOf(fileListForListView.size())
            + getResources().getString(R.string.file_manager_title_tail));
        ((TextView)findViewById(R.id.file_manager_title)).setText(sb);

        // Total storage ...
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long blockSize = stat.getBlockSize();
        // getBlockCount returns an int, but multiplying by the long blockSize makes the product
        // long; e.g. 1,000,000 blocks of 4,096 bytes give 4,096,000,000 bytes without int
        // overflow.
        long totalSize = stat.getBlockCount() * blockSize;
        long freeSize = stat.getFreeBlocks() * blockSize;
        sb = new StringBuilder();
        sb.append(getResources().getString(R.string.file_manager_total_storage)
                + Formatter.formatFileSize(getApplicationContext(), totalSize) + "   "
                + getResources().getString(R.string.file_manager_free)
                + Formatter.formatFileSize(getApplicationContext(), freeSize)
        );
        ((TextView)findViewById(R.id.file_manager_total_count)).setText(sb);
    }

    private String getExtension(File file) {
        String ext = null;
        String fileName = file.getName();
        int lastDot = fileName.lastIndexOf('.');
        // lastDot > 0 excludes names starting with a dot such as .nomedia, and the upper bound
        // excludes a trailing dot; e.g. Song.MP3 gives mp3, while Song. and README give null.
        if (lastDot > 0 && lastDot < fileName.length() - 1) {
            ext = fileName.substring(lastDot + 1).toLowerCase();
        }

        return ext;
    }

    private void listDir(File f) {
        try {
            File[] files = f.listFiles();
            // listFiles returns null for an unreadable path or an I/O error, so such a directory
            // is skipped.
            if (files == null) return;
            if (files.length == 0) return;
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recurses depth first, so each subdirectory is walked fully before the next
                    // sibling entry.
                    listDir(file);
                } else {
                    // get extension
                    String ext = getExtension(file);
                    if (ext != null) {
                        // Only mp3 or mp4 files of at least 8 MiB (8,388,608 bytes) are kept; e.g.
                        // a 9,000,000-byte clip.mp4 is listed, a 5,000,000-byte one is not.
                        if ((ext.equalsIgnoreCase("mp3")
                                || ext.equalsIgnoreCase("mp4"))
                                && file.length() >= 8 * 1024 * 1024
                        ) {
                            Date lastModifiedDate = new Date(file.lastModified());
                            FileManagerData data = new FileManagerData(file.getPath(), file.getName(), ext, file.length(), lastModifiedDate);
                            fileList.add(data);

                            // Each match posts a refresh to the main thread, so the list grows and
                            // re-sorts while the scan runs.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fileLoadConfirmHandler.sendEmptyMessage(0);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the walk of this directory only; the caller's loop goes on with
            // its remaining entries.
            e.printStackTrace();
        }
    }

    /**
     * 파일 목록 획득
     */
    private void fileLoadList() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The walk starts from the external storage root with an empty result list.
        fileList.clear();
        listDir(new File(path));
    }

    /**
     * Asynctask
     */
    private class FileLoadTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            fileLoadCommon();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private static final Comparator<FileManagerData> sizeComparator = new Comparator<FileManagerData>() {
        public int compare(FileManagerData m1, FileManagerData m2) {
            // Larger files sort first and equal sizes fall back to name order; e.g. comparing a 10
            // MB file with a 9 MB one returns -1, putting the larger first.
            if (m1.size == m2.size)
                return m1.fileName.compareTo(m2.fileName);

            return m2.size > m1.size ? 1 : -1;
        }
    };
    private static final Comparator<FileManagerData> nameComparator = new Comparator<FileManagerData>() {
        public int compare(FileManagerData m1, FileManagerData m2) {
            // String.compareTo is case-sensitive, so upper-case initials sort before lower-case
            // ones, e.g. Zoo.mp3 before apple.mp3.
            return m1.fileName.compareTo(m2.fileName);
        }
    };
    private static final Comparator<FileManagerData> dateComparator = new Comparator<FileManagerData>() {
        public int compare(FileManagerData m1, FileManagerData m2) {
            // Newer files come first by reversing Date order; identical timestamps fall back to
            // name order.
            if (m1.date.getTime() == m2.date.getTime())
                return m1.fileName.compareTo(m2.fileName);

            return m2.date.compareTo(m1.date);
        }
    };
}
