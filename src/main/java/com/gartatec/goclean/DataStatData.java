/*
 * Holds one app's traffic figures for the data-usage list: package name, icon, label, a date, a
 * progress value for the row's bar, and byte counts that DataStatArrayAdapter formats as sizes.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class DataStatData implements Comparable {
    public String processName;
    public Drawable icon;
    public String name;
    public long usage = 0;
    public long dataUsage = 0;
    public long wifiUsage = 0;
    public Date date;
    public int progress;

    public DataStatData() {
    }

    public DataStatData(String processName, Drawable icon, String name, Date date, int progress,long usage, long dataUsage, long wifiUsage) {
        this.processName = processName;
        this.icon = icon;
        this.name = name;
        this.date = date;
        this.progress = progress;
        this.usage = usage;
        this.dataUsage = dataUsage;
        this.wifiUsage = wifiUsage;
    }

    @Override
    public String toString() {
        return name;
    }

    public int compareTo(Object o) {
        // Sorts by label in case-sensitive String order; the argument must be a DataStatData and
        // both names non-null.
        DataStatData d = (DataStatData)o;

        return this.name.compareTo(d.name);
    }
}
