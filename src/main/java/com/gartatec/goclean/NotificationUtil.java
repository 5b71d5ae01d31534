/*
 * Builds an ongoing notification with the given title, text, small icon and tap intent. From
 * Android 8.0 on, it first registers a low-importance channel whose user-visible name is the
 * notification title, then builds on that channel. Older versions build without a channel.
 */
package com.gartatec.goclean;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Builds the battery notifications; from Android 8.0 on they are posted on their own channel.
 */
public class NotificationUtil {

	private static final String CHANNEL_ID = "battery_channel";

	public static Notification createNotification(Context context, PendingIntent pendingIntent, String title, String text, int smallIconId) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Registering an existing channel id again creates no second channel, so every call
			// may register it; all battery notifications share this one id.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// setOngoing(true) keeps the user from swiping the notification away.
		return builder.setSmallIcon(smallIconId)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.build();
	}
}
