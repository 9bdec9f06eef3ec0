// Stands in for the IM library's IMPushNotificationHandler (outside code that can't be had).
package com.alibaba.mobileim.kit.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Shows the notification of new chat messages, and takes it away once they are read.
 */
public class IMPushNotificationHandler {

	private static final int NOTIFICATION_ID = 0x494d;
	private static final IMPushNotificationHandler instance = new IMPushNotificationHandler();

	private NotificationManager notificationManager;

	public static IMPushNotificationHandler a() {
		return instance;
	}

	/** Shows (or replaces) the new-message notification. */
	public void a(Context context, Notification notification) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	/** Takes the new-message notification away. */
	public void c() {
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}
}
