/*
 * Binds a list of FileManagerData entries to rows that show an extension-based icon, the name,
 * either a date or a size line, a play button and a checkbox. The checked flag lives on each data
 * entry, not in the row, so recycled rows are re-synced from the model on every bind. Checking an
 * entry, whether by tapping its checkbox or the row itself, first asks for confirmation in a
 * dialog with a custom title, while unchecking happens at once. The play button hands mp3 and mp4
 * files to another app through an ACTION_VIEW intent with a file Uri.
 */
package com.gartatec.goclean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileManagerArrayAdapter extends ArrayAdapter<FileManagerData> implements View.OnClickListener {

    /**
     * Display modes for the second text line; only TYPE_DATE shows the date, while TYPE_SIZE,
     * TYPE_NAME and any other value show the size.
     */
    public static final int TYPE_SIZE = 0;
    public static final int TYPE_NAME = 1;
    public static final int TYPE_DATE = 2;

    private Context context;
    private List<FileManagerData> list = new ArrayList<FileManagerData>();
    /**
     * Current display mode, read on each bind, so a change shows up only once rows are bound
     * again.
     */
    private int type = 0;

    /**
     * Views of the row bound most recently; each getView call overwrites them, so they only point
     * at the right row during that call.
     */
    private ImageView icon;
    private TextView name;
    private CheckBox checkbox;

    @Override
    public int getCount() {
        // Counts the list handed to the constructor, which replaces the field's initial empty
        // list.
        return list.size();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FileManagerData getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
        return this.list.get(index);
    }

    public FileManagerArrayAdapter(Context context, int textViewResourceId, List<FileManagerData> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // Keeps the caller's list; checked flags are written straight into its entries, so the
        // caller sees the selection.
        this.list = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when there is no recycled row; a reused row keeps its previous entry's
        // values until each view below is set again.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.file_manager_listitem_layout, parent, false);
        }
        // The tag carries the position to onClick, which reads it back to find the entry and the
        // row's checkbox.
        row.setTag(position);
        row.setOnClickListener(this);

        final FileManagerData file = getItem(position);

        icon = (ImageView) row.findViewById(R.id.icon);
        // ext must be non-null here and in the play handler. Other extensions show no icon, also
        // in a recycled row.
        if (file.ext.equalsIgnoreCase("mp3")) {
            icon.setImageResource(R.drawable.music);
        } else if (file.ext.equalsIgnoreCase("mp4")) {
            icon.setImageResource(R.drawable.movies);
        } else {
            icon.setImageDrawable(null);
        }

        name = (TextView) row.findViewById(R.id.text);
        name.setText(file.fileName);
        StringBuilder sb = new StringBuilder();
        // TYPE_DATE gives the date label, a colon and the date as year-month-day; any other mode
        // gives the capacity label, a colon and the size formatted by the platform in
        // locale-dependent units.
        if (this.type == TYPE_DATE) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            sb.append(context.getResources().getString(R.string.file_manager_date) + ":" + dateFormat.format(file.date.getTime()));
        } else {
            sb.append(context.getResources().getString(R.string.capacity));
            sb.append(":");
            sb.append(Formatter.formatFileSize(context, file.size));
        }
        TextView text2 = (TextView) row.findViewById(R.id.text2);
        text2.setText(sb);

        final Button playButton = (Button) row.findViewById(R.id.playButton);
        // A fresh listener is set on each bind so it captures the entry at the current position,
        // not one from the row's earlier use.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("FileManagerArrayAdapter", "playButton onClick file.filePath:" + file.filePath);
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {  //对于高版本需要使用VmPolicy
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                    }
                    File videoFile = new File(file.filePath);
                    if (file.ext.equalsIgnoreCase("mp4") || file.ext.equalsIgnoreCase("mp3")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String path = videoFile.getAbsolutePath();
                        File file = new File(path);
                        // The MIME type comes from the path's extension, so a path ending in .mp3
                        // maps through MimeTypeMap to an audio type; an unknown extension gives a
                        // null type.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure, such as no app handling the intent, is only logged and the tap
                    // does nothing.
                    e.printStackTrace();
                }
            }
        });

        checkbox = (CheckBox) row.findViewById(R.id.checkbox);
        // Restores the box from the model, since a recycled row may still show the previous
        // entry's state.
        checkbox.setChecked(file.checked);

        checkbox.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox checkBox = (CheckBox) v;
                // The decision reads the model flag, not the box, because the box has already
                // toggled itself by the time this runs.
                final boolean checked = list.get(position).checked;
                if (checked != true) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View titleView = inflater.inflate(R.layout.filecheck_confirm_title, null);

                    TextView title = titleView.findViewById(R.id.title);
                    title.setText("GoClean");

                    TextView fileName = titleView.findViewById(R.id.filename);
                    fileName.setText(list.get(position).fileName);

                    TextView content = titleView.findViewById(R.id.text);
                    content.setText(context.getResources().getString(R.string.file_manager_delete_confirm));

                    TextView content2 = titleView.findViewById(R.id.text2);
                    content2.setText(context.getResources().getString(R.string.file_manager_delete_continue));

                    // Confirm flips the flag from false to true and checks the box; decline sets
                    // both to false.
                    AlertDialog.Builder deleteCheck = new AlertDialog.Builder(context);
                    deleteCheck.setCustomTitle(titleView);
                    deleteCheck.setPositiveButton(context.getResources().getString(R.string.file_manager_delete_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-reads the flag when the button is pressed rather than using the
                            // value captured before the dialog opened.
                            boolean checked = list.get(position).checked;
                            checked = !checked;
                            list.get(position).checked = checked;
                            checkBox.setChecked(checked);
                        }
                    });
                    deleteCheck.setNegativeButton(context.getResources().getString(R.string.file_manager_delete_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling also runs the cancel listener below, which unchecks the
                            // box again with the same result.
                            dialog.cancel();
                            checkBox.setChecked(false);
                            list.get(position).checked = false;
                        }
                    });
                    deleteCheck.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back or a tap outside leaves the entry unchecked, so the box that
                            // toggled itself is unchecked too.
                            checkBox.setChecked(false);
                        }
                    });

                    try {
                        AlertDialog dialog = deleteCheck.create();
                        dialog.show();
                        // Runs after show so the window exists to resize; it stretches the dialog
                        // to the full screen width.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } catch (Exception e) {
                        // If create, show or the resize throws, the builder shows a dialog at its
                        // default width instead.
                        e.printStackTrace();
                        deleteCheck.show();
                    }
                } else {
                    // An already checked entry is unchecked at once without asking.
                    boolean toggled = list.get(position).checked;
                    toggled = !toggled;
                    list.get(position).checked = toggled;
                    checkBox.setChecked(toggled);
                }
            }
        });

        return row;
    }

    /* Handles a click on the row */
    public void onClick(View v) {
        // The tag was set in getView to the row's position at bind time.
        int position = (Integer) v.getTag();
        final boolean checked = list.get(position).checked;
        // The row's own checkbox is looked up so the dialog buttons can update what is on screen.
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);

        // Same confirm flow as the checkbox handler, but here the box has not toggled itself, so
        // Back or a tap outside leaves the box and flag as they were.
        if (checked != true) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View titleView = inflater.inflate(R.layout.filecheck_confirm_title, null);

            TextView title = titleView.findViewById(R.id.title);
            title.setText("GoClean");

            TextView fileName = titleView.findViewById(R.id.filename);
            fileName.setText(list.get(position).fileName);

            TextView content = titleView.findViewById(R.id.text);
            content.setText(context.getResources().getString(R.string.file_manager_delete_confirm));

            TextView content2 = titleView.findViewById(R.id.text2);
            content2.setText(context.getResources().getString(R.string.file_manager_delete_continue));

            AlertDialog.Builder deleteCheck = new AlertDialog.Builder(context);
            deleteCheck.setCustomTitle(titleView);
            deleteCheck.setPositiveButton(context.getResources().getString(R.string.file_manager_delete_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean checked = list.get(position).checked;
                    checked = !checked;
                    list.get(position).checked = checked;
                    checkBox.setChecked(checked);
                }
            });
            deleteCheck.setNegativeButton(context.getResources().getString(R.string.file_manager_delete_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    checkBox.setChecked(false);
                    list.get(position).checked = false;
                }
            });
            // Unlike the checkbox handler, the dialog keeps its default width here.
            deleteCheck.show();
        } else {
            boolean toggled = list.get(position).checked;
            toggled = !toggled;
            list.get(position).checked = toggled;
            checkBox.setChecked(toggled);
        }
    }

}
