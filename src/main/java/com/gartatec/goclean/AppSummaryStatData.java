/*
 * Plain holder for one row of the statistics table, keyed and ordered by its dateTime string.
 */
package com.gartatec.goclean;

public class AppSummaryStatData implements Comparable
{
	public String dateTime;		// formatted as yyyyMMddHHmmss
	public long count;
	public long exeTime;
	public long lastUsage;
	public long lastDataUsage;
	public long usage;
	public long dataUsage;
	public long wifiUsage;
	
	public AppSummaryStatData()
	{
		count = 0;
		lastUsage = 0;
		lastDataUsage = 0;
		usage = 0;
		dataUsage = 0;
		wifiUsage = 0;
	}
	
	public AppSummaryStatData(String dateTime, long count, long exeTime, long lastUsage, long lastDataUsage, long usage, long dataUsage, long wifiUsage)
	{
		this.dateTime = dateTime;
		this.count = count;
		this.exeTime = exeTime;
		this.lastUsage = lastUsage;
		this.lastDataUsage = lastDataUsage;
		this.usage = usage;
		this.dataUsage = dataUsage;
		this.wifiUsage = wifiUsage;
	}
	
	public String toString()
	{
		return dateTime;
	}
	public int compareTo(Object obj) 
	{
		AppSummaryStatData another = (AppSummaryStatData)obj;
		// Sorts by dateTime text, which is chronological for fixed-width keys. It throws when obj
		// is not this type or when either dateTime is null.
		return dateTime.compareTo(another.dateTime);
	}

}
