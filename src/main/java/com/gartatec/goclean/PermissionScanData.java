/*
 * Holds one scanned app's package name, label, icon, install and last-use dates, size and usage
 * counters as public fields, and orders apps so the most recently used come first.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class PermissionScanData implements Comparable {
  public String processName; //패키지이름
  public Drawable icon; //앱아이콘
  public boolean useDate; //사용날짜 사용여부(체크용)
  public Date installDate;  // 설치 날자
  public String name; //앱이름
  public String ad;
  public Date date;   //사용한 날자
  public long size; //패키지 사이즈 ex. 4201411
  public boolean use; //현재 체크 용도(O,X)
  public long count;   //카운트
  public long executeTime;   //실행시간
  public int progress;
  public boolean systemApp;
  
  /**
   * Leaves the strings, the icon and both dates null, so date must be set before any sort, since
   * compareTo reads it.
   */
  public PermissionScanData(){
	  this.useDate = false;
	  this.size = 0;
	  this.use = false;
	  this.count=0;
	  this.executeTime=0;
	  this.progress=0;
	  this.systemApp=false;
  }
  
  public PermissionScanData(String processName,Drawable icon,String name,String ad, boolean useDate,Date date,Date installDate,long size,boolean use,long count, long executeTime,boolean systemApp){
    this.processName = processName;
    this.icon = icon;
    this.useDate = useDate;
    this.installDate = installDate;
    this.name = name;
    this.ad = ad;
    this.date = date;    
    this.size = size;
    this.use = use;
    this.count = count;
    this.executeTime = executeTime;
    this.systemApp = systemApp;
  }
  public String toString(){
    return this.name;
  }
  /**
   * Orders by date descending: with dates of 10 ms and 20 ms, the 20 ms item comes first; equal
   * timestamps fall back to name order, so ties sort alphabetically.
   */
  public int compareTo(Object o) {
	  PermissionScanData cd = (PermissionScanData)o;
		 if( date.getTime() == cd.date.getTime())
			 return this.name.compareTo(cd.name);
		 else
			 return cd.date.compareTo(this.date);
	 }
}
