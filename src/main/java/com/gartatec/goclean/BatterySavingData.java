/*
 * Holds one battery-saving setting for the list: a type code, icon, display name, a value string
 * whose format depends on the type, and a description. The adapter reads and rewrites these public
 * fields directly.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

public class BatterySavingData implements Comparable {
    public int type = 0;
	public static final int TYPE_BRIGHTNESS		= 0;
	public static final int TYPE_SCREEN_OFF		= 1;
	public static final int TYPE_WIFI			= 2;
	public static final int TYPE_WIFI_AUTO		= 3;
	public static final int TYPE_BLUETOOTH		= 4;
	public static final int TYPE_GPS			= 5;
	public static final int TYPE_SCREEN_ROTATE	= 6;
    public Drawable icon;
    public String name;
    public String value;
    public String description;
    
    public BatterySavingData() {
    }
    public BatterySavingData(int type, Drawable icon, String name, String value, String description) {
    	this.type = type;
        this.icon = icon;
        this.name = name;
        this.value = value;
        this.description = description;
    }
 
    public String toString() {
        return name;
    }
    
    /**
     * Orders items by type code in descending order, e.g. a GPS item (5) sorts before a brightness
     * item (0). Throws ClassCastException if the argument is not a BatterySavingData.
     */
    public int compareTo(Object otherData) {
        return (((BatterySavingData)otherData).type - this.type);
    } 
}
