/*
 * A started service with no binding: onBind returns null, so callers can start and stop it but
 * never bind to it.
 */
package com.gartatec.goclean;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service CacheActivity starts when a cache clean-up begins and stops when it scans again.
 * The clean-up runs only below SDK 10 by CacheActivity's own check, so it does no work of its own.
 */
public class CacheActivitySubView extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
