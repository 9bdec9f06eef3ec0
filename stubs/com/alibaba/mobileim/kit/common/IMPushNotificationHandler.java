// Stands in for the IM library's IMPushNotificationHandler (outside code that can't be had).
package com.alibaba.mobileim.kit.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.WxChattingActvity;

import unnamed.ConversationItem;

/**
 * Shows the notification of new chat messages, and takes it away once they are read. The host
 * app's IMNotification advice decides on sound and vibration and may supply the intent a tap
 * opens; without one the tap opens the chat.
 */
public class IMPushNotificationHandler {

	private static final int NOTIFICATION_ID = 0x494d;
	private static final String CHANNEL_ID = "im_messages";
	private static final IMPushNotificationHandler instance = new IMPushNotificationHandler();

	private NotificationManager notificationManager;

	public static IMPushNotificationHandler a() {
		return instance;
	}

	/**
	 * Notifies of a new message of a conversation, unless that conversation is open on screen.
	 */
	public void a(Context context, ConversationItem conversation, YWMessage message, int unreadCount) {
		if (TextUtils.equals(conversation.getConversationId(), WXAPI.getInstance().getTopConversationId())) {
			return;
		}
		IMNotification advice = null;
		BaseAdvice bound = AdviceObjectInitUtil.initAdvice(PointCutEnum.NOTIFICATION_POINTCUT, null);
		if (bound instanceof IMNotification) {
			advice = (IMNotification) bound;
		}
		Intent intent = advice == null ? null : advice.getCustomNotificationIntent(conversation, message, unreadCount);
		if (intent == null) {
			intent = new Intent(context, WxChattingActvity.class);
			intent.putExtra("conversationType", conversation.getConversationType().getValue());
			intent.putExtra("conversationId", conversation.getConversationId());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int defaults = 0;
		if (advice == null || advice.needSound(conversation, message)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (advice == null || advice.needVibrator(conversation, message)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		String text = message.getMessageBody() == null ? message.getContent() : message.getMessageBody().getSummary();
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(unreadCount > 1 ? unreadCount + "条新消息" : "新消息")
				.setContentText(text)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/** Takes the new-message notification away. */
	public void c() {
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}
}
