/*
 * Holds one app's display and usage fields as a plain record, filled either field by field or
 * through the all-argument constructor, and orders records newest date first with name as the
 * tie-breaker. The monitor service reads processName, count and executeTime from these records
 * when it totals today's use for its notification.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class AppDeleteData implements Comparable {
    public Drawable icon;
    public Date installDate;
    public Date date;
    public String name;
    public String processName;
    public boolean useDate = false;
    public boolean systemApp;

    public long size = 0;
    public boolean use = false;

    public long count = 0;
    public long executeTime = 0;

    public int progress = 0;

    public AppDeleteData() {
        systemApp = false;
    }

    public AppDeleteData(String prcName, Drawable Icon, String Name, boolean dateFlag, Date deldate, Date inst_date, long Size, boolean Use,
                        long cnt, long exe_time, boolean system_app) {
        processName = prcName;
        icon = Icon;
        useDate = dateFlag;
        installDate = inst_date;
        name = Name;
        date = deldate;
        size = Size;
        use = Use;
        count = cnt;
        executeTime = exe_time;
        systemApp = system_app;
    }

    @Override
    public String toString() {
        return name;
    }


    /**
     * When the two dates are equal in milliseconds the names decide in ascending order; otherwise
     * ap.date.compareTo(date) reverses the usual order, so a record dated 200 sorts before one
     * dated 100.
     */
    @Override
    public int compareTo(Object o) {
        // то сравниваем по времени удаления (свежиые вначале)
        AppDeleteData ap = (AppDeleteData) o;
        if (date.getTime() == ap.date.getTime()) {
            return name.compareTo(ap.name);
        }

        return ap.date.compareTo(date);
    }
}
