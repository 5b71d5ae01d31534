/*
 * An accessibility service whose two callbacks ignore every event and every interruption, so
 * enabling it changes nothing on screen; its static INVOKE_TYPE flag is the only state that other
 * code reads or writes.
 */
package com.gartatec.goclean;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service CacheActivity asks the user to enable before its cache clean-up.
 * INVOKE_TYPE is 1 while CacheActivity has opened the storage settings for a clean-up and 0
 * otherwise. That clean-up runs only below SDK 10 by CacheActivity's own check, so the service
 * acts on no event.
 */
public class CacheActivitySubActivity extends AccessibilityService {

	public static int INVOKE_TYPE = 0;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public void onInterrupt() {
	}
}
