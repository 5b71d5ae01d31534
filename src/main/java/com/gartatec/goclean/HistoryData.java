/*
 * Holds one history entry: a package name, a display name, an icon, the kill and useRemove flags,
 * and a size that both constructors start at 0. Entries order by name through compareTo, and
 * toString returns that name.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

/**
 * The Class HistoryData.
 */
public class HistoryData implements Comparable
{
	/** The process name. */
	public String processName;
	
	/** The name. */
	public String name;
	
	/** The icon. */
	public Drawable icon;
	
	/** The kill. */
	public boolean kill;
	
	/** The use remove. */
	public boolean useRemove;
	
	/** The size. */
	public long size;

	/**
	 * Instantiates a new history data.
	 */
	public HistoryData()
	{
		this.kill = false;
		this.useRemove = false;
		this.size = 0;
	}
	
	/**
	 * Instantiates a new history data.
	 *
	 * @param processName the process name
	 * @param name the name
	 * @param icon the icon
	 * @param kill the kill
	 * @param useRemove the use remove
	 */
	public HistoryData(String processName, String name, Drawable icon, boolean kill, boolean useRemove)
	{
		this.processName = processName;
		this.name = name;
		this.icon = icon;
		this.kill = kill;
		this.useRemove = useRemove;
		this.size = 0;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return this.name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object another)
	{
		// A non-HistoryData argument throws ClassCastException, and a null name on either side
		// throws NullPointerException; the order is case-sensitive.
		return this.name.compareTo(((HistoryData) another).name);
	}
}
