/*
 * Plain holder for one running process shown by ProcessArrayAdapter: its names, two icons, display
 * strings and kill flag, sorted by display name.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

public class ProcessData implements Comparable {
	public String processName;
	public String name;
	public Drawable icon;
	public Drawable icon2;
	public String text;
	public String uri;
	public String des;
	public boolean kill;
	/**
	 * The constructor does not set size, so it stays 0 until assigned.
	 */
	public long size;

	public ProcessData(String processName, String name, Drawable icon, Drawable icon2, String text, String uri,String des, boolean kill){
		this.processName = processName;
		this.name = name;
		this.icon = icon;
		this.icon2 = icon2;
		this.text = text;
		this.uri = uri;
		this.des = des;
		this.kill = kill;
	}
	public String toString(){
		return this.name;
	}


	/**
	 * Uses plain String order on name, so the sort is case-sensitive: "Zoo" sorts before "apple".
	 */
	public int compareTo(Object p) {
		return this.name.compareTo(((ProcessData)p).name);
	}
}
