/*
 * Holder for one process in the selectable list: its package name, label, icon and whether it is
 * marked to be stopped, sorted by label.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

public class ProcessNewData implements Comparable {

	public String processName;
	public String name;
	public Drawable icon;
	public boolean kill;
	public long size;

	/**
	 * Leaves the names and icon null and kill false; name must be set before sorting, because
	 * compareTo reads it.
	 */
	public ProcessNewData(){
		kill = false;
	}
	
	public ProcessNewData(String processName, String name, Drawable icon, boolean kill){
		this.processName = processName;
		this.name = name;
		this.icon = icon;
		this.kill = kill;
	}
	
	public String toString(){
		return this.name;
	}


	public int compareTo(Object p) {
		return this.name.compareTo(((ProcessNewData)p).name);
	}
}
