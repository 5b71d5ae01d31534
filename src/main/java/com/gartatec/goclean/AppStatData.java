/*
 * Carries one usage row, keyed by the hour string in dateTime and the package in pkgName; the
 * monitor service adds to count and exeTime and writes the row back. Sorting and text output use
 * only name.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

public class AppStatData implements Comparable {
    public String dateTime;
    public String pkgName;
    public long count=0;
    public long exeTime;
    public long usage=0;
    public long dataUsage=0;
    public long wifiUsage=0;
    public Drawable icon;
    public String name;

    public AppStatData() {
    }

    public AppStatData(String date,  String pkg, long cnt, long exe_time, long usage_time, long
            data_usage, long wifi_usage, Drawable appIcon, String appName) {
        dateTime = date;
        pkgName = pkg;
        count = cnt;
        exeTime = exe_time;
        usage = usage_time;
        dataUsage = data_usage;
        wifiUsage = wifi_usage;
        icon = appIcon;
        name = appName;
    }

    @Override
    public String toString() {
        return name;
    }


    /**
     * Two rows with the same name compare as equal even when their package or hour differ.
     */
    @Override
    public int compareTo(Object o) { 
        AppStatData ap = (AppStatData) o;
 
        return name.compareTo(ap.name); 
    }


}
