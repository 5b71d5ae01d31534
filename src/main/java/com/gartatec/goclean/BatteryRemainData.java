/*
 * One row of battery-remaining data: an icon, a name, a value string and a type code from 0 to 4.
 * toString returns the name, and compareTo sorts by type in descending order.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

public class BatteryRemainData implements Comparable{
	public final static int TYPE_CALL=0;
	public final static int TYPE_VIDEO=1;
	public final static int TYPE_AUDIO=2;
	public final static int TYPE_WEB=3;
	public final static int TYPE_IDLE=4;
	private int type=TYPE_CALL;
	
	public Drawable icon;
	public String name;
	public String value;

	public BatteryRemainData() {
		
	}
	public BatteryRemainData(int type, Drawable icon, String name, String value) {
		this.type=type;
		this.icon = icon;
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return name;
	}
	@Override
	public int compareTo(Object arg0) {
		BatteryRemainData br1=(BatteryRemainData)arg0;
		// E.g. this type 1 against type 4 gives 3, so higher types sort first; a
		// non-BatteryRemainData argument throws ClassCastException.
		return br1.type-this.type;
	}
}
