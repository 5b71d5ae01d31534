/*
 * Holds one popup entry's action id, title and icon in package-private final fields, which
 * QuickAction reads when it adds the entry; a null icon shows the title alone.
 */
package com.gartatec.goclean.widget;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: the id handed back on a tap, its title and an optional icon.
 */
public class ActionItem {

	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
