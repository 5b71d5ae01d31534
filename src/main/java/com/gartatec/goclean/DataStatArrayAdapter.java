/*
 * Binds DataStatData entries to list rows that show an icon, a name, a progress bar and a usage
 * figure. The type field, set through setType, chooses whether the figure is the entry's
 * mobile-data byte count or its Wi-Fi byte count, formatted as a readable size. The list read by
 * getCount and getItem can be swapped with setList. getItem returns null for a bad index instead
 * of throwing, and getView then hands back the row without binding it.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DataStatArrayAdapter extends ArrayAdapter<DataStatData> {
    private static final String tag = "DataStatArrayAdapter";

    public static final int TYPE_DATA_USAGE = 0;
    public static final int TYPE_WIFI_USAGE = 1;

    private List<DataStatData> list = new ArrayList<DataStatData>();
    private Context context;
    private ImageView icon;
    private TextView name;
    private ProgressBar progressBar;
    private TextView usage;
    private int type;
    private int countDate = 0;

    /* override */
    @Override
    public int getCount() {
        return this.list.size();
    }

    public DataStatData getItem(int i) {
        DataStatData o = null;
        try {
            // An index outside the list throws inside get; the exception is caught and logged, so
            // callers receive null instead.
            o = this.list.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /* custom */
    public void setList(List<DataStatData> list) {
        // Replaces only the reference this adapter reads; the list handed to the ArrayAdapter
        // superclass stays as it was, and rows are not redrawn until notifyDataSetChanged is
        // called.
        this.list = list;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCountDate(int countDate) {
        this.countDate = countDate;
    }

    public DataStatArrayAdapter(Context context, int resource, List<DataStatData> objects) {
        super(context, resource, objects);
        this.context = context;
        list = objects;
        type = TYPE_DATA_USAGE;
        countDate = 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.data_stat_listitem_layout, parent, false);
        }

        DataStatData data = null;
        try {
            data = this.getItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null entry returns the row without touching its views, so a bad position never throws
        // here.
        if (data == null)
            return convertView;

        // icon
        icon = (ImageView)convertView.findViewById(R.id.icon);
        icon.setImageDrawable(data.icon);

        // name
        name = (TextView)convertView.findViewById(R.id.text1);
        name.setText(data.name);

        // progressbar and usage
        progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
        progressBar.setProgress(data.progress);
        StringBuilder mString = new StringBuilder();
        // With a type other than the two constants the builder stays empty and the usage text is
        // set to an empty string.
        if (type == TYPE_DATA_USAGE)
            mString.append(Formatter.formatFileSize(context, data.dataUsage));
        else if (type == TYPE_WIFI_USAGE)
            mString.append(Formatter.formatFileSize(context, data.wifiUsage));

        usage = (TextView)convertView.findViewById(R.id.usage);
        usage.setText(mString);

        return convertView;
    }

}
