/*
 * Holds one history-cleaner row: a package name, a display name, an icon, extra text, the uri used
 * to open the app, a kill flag and a size. Entries sort by name through compareTo, and toString
 * also returns the name, so a null name makes sorting throw NullPointerException.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

/**
 * The Class HistoryCleanerData.
 */
public class HistoryCleanerData implements Comparable
{

	/** The process name. */
	public String processName;

	/** The name. */
	public String name;

	/** The text. */
	public String text;

	/** The icon. */
	public Drawable icon;
	
	/** The uri. */
	public String uri;

	/** The kill. */
	public boolean kill;

	/** The size. */
	public long size;

	/**
	 * Instantiates a new history cleaner data.
	 */
	public HistoryCleanerData()
	{
		// Only kill is set here; the strings and icon stay null and size stays 0 until the caller
		// fills them.
		kill = false;
	}

	/**
	 * Instantiates a new history cleaner data.
	 *
	 * @param processName the process name
	 * @param name the name
	 * @param icon the icon
	 * @param text the text
	 * @param uri the uri
	 * @param kill the kill
	 */
	public HistoryCleanerData(String processName, String name, Drawable icon, String text, String uri, boolean kill)
	{
		this.processName = processName;
		this.name = name;
		this.icon = icon;
		this.text = text;
		this.uri = uri;
		this.kill = kill;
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
		// Raw Comparable: an argument of any other type throws ClassCastException. The order is
		// case-sensitive String order, so "Zed" sorts before "apple".
		return this.name.compareTo(((HistoryCleanerData) another).name);
	}
}
