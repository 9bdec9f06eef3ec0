/*
 * Builds the intent a chat notification opens, choosing by whether the app is in the foreground.
 * In the foreground, a contact whose id is in AppConfig.allowedTypes opens InviteNoticeActivity
 * for id "4" and the system conversation screen otherwise. Any other conversation opens
 * DoctorHomeActivity flagged imNotification with the contact id, which is null for a conversation
 * without a contact. In the background, StartAppActivity opens. Sound and vibration keep the
 * parent's behaviour.
 */
package com.dorvavan.market.im;

import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWMessage;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.market.activity.DoctorHomeActivity;
import com.dorvavan.market.activity.StartAppActivity;
import com.dorvavan.market.activity.user.InviteNoticeActivity;

import unnamed.AppConfig;
import unnamed.AppForegroundChecker;
import unnamed.ConversationContent;
import unnamed.ConversationItem;
import unnamed.ValidateUtils;

public class MNotificationCustomAdvice extends IMNotification {

	public MNotificationCustomAdvice(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public boolean needSound(ConversationItem conversationItem, YWMessage message) {
		return super.needSound(conversationItem, message);
	}

	@Override
	public boolean needVibrator(ConversationItem conversationItem, YWMessage message) {
		return super.needVibrator(conversationItem, message);
	}

	@Override
	public Intent getCustomNotificationIntent(ConversationItem conversationItem, YWMessage message,
			int unReadCount) {
		Intent clickIntent = null;
		boolean isAppForeground = AppForegroundChecker.isAppForeground(DorvavanApp.APP_CONTEXT,
				DorvavanApp.APP_CONTEXT.getPackageName());
		if (isAppForeground) {
			String imUserId = null;
			// Only ConversationContent bodies carry a contact; any other body leaves imUserId null
			// and falls to the home screen.
			if (conversationItem.getConversationBody() instanceof ConversationContent) {
				imUserId = ((ConversationContent) conversationItem.getConversationBody())
						.getContact().getUserId();
			}
			if (imUserId != null && ValidateUtils.contains(AppConfig.allowedTypes, imUserId)
					&& isAppForeground) {
				// Id "4" goes to invitations in mode 2, the same target the conversation list tap
				// uses.
				if (imUserId.equals("4")) {
					clickIntent = new Intent(DorvavanApp.APP_CONTEXT, InviteNoticeActivity.class);
					clickIntent
							.putExtra("mode", 2);
				} else {
					clickIntent = new Intent(DorvavanApp.APP_CONTEXT,
							DoctorSystemConversationActivity.class);
					clickIntent.putExtra(
							"targetId", imUserId);
				}

			} else {
				clickIntent = new Intent(DorvavanApp.APP_CONTEXT, DoctorHomeActivity.class);
				clickIntent.putExtra("imNotification", true);
				clickIntent.putExtra("targetId",
						imUserId);
			}
		} else {
			// This intent carries no conversation extras.
			clickIntent = new Intent(DorvavanApp.APP_CONTEXT, StartAppActivity.class);
		}
		return clickIntent;
	}
}
