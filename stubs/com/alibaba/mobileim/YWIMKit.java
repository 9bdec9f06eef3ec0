// Stands in for the IM library's YWIMKit (outside code that can't be had).
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.lib.presenter.account.IAccount;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.openim.updatecenter.hotpatch.DataFetcher;

import java.util.Collections;

import unnamed.AccountSession;
import unnamed.CloudHttpClient;
import unnamed.HotPatchManager;
import unnamed.PushManager;
import unnamed.TimeBasedUpdateStrategy;
import unnamed.TribeServiceImpl;
import unnamed.VConnManager;

/**
 * The IM kit of one logged-in user: the conversation and tribe services, the conversation list and
 * the chat screen.
 */
public class YWIMKit {

	private final Context context;
	private final String userId;
	private final String appKey;

	public YWIMKit(Context context, String userId, String appKey) {
		this.context = context.getApplicationContext();
		this.userId = userId;
		this.appKey = appKey;
		// The SDK's start. This app's key registers with the push client; the push service runs in
		// this app (SysUtil.isTcmsServiceExist), so its channel opens here and then keeps the client id.
		VConnManager.getInstance().init(this.context, appKey, null, null);
		PushManager.getInstance().setPushDataListener(null);
		PushManager.getInstance().startPush(this.context);
		// The IM core's hot patch is checked against the patch server at most once a day.
		TimeBasedUpdateStrategy daily = new TimeBasedUpdateStrategy(this.context, 24 * 3600 * 1000L);
		HotPatchManager.getInstance().setDataFetcher(new DataFetcher());
		HotPatchManager.getInstance().setUpdateStrategy(daily);
		if (daily.needUpdate()) {
			String version = IMChannel.getAppVersion();
			HotPatchManager.getInstance().updateInBackground(this.context, CloudHttpClient.getHotpatchUrl(),
					Collections.singletonMap("mainVersion", version), version);
		}
	}

	private TribeServiceImpl tribeService;

	/** The tribe service of the logged-in account: the host's TribeServiceImpl on its session. */
	public synchronized IYWTribeService getTribeService() {
		IAccount account = WXAPI.getInstance().getAccount();
		if (tribeService == null && account instanceof AccountSession) {
			tribeService = new TribeServiceImpl();
			tribeService.setContext((AccountSession) account);
		}
		return tribeService;
	}

	public IYWConversationService getConversationService() {
		return WXAPI.getInstance().getConversationManager();
	}

	/** The conversation list. */
	public Fragment getConversationFragment() {
		return new ConversationListFragment();
	}

	/** Opens the P2P chat with a user of an app. */
	public Intent getChattingActivityIntent(String userId, String appKey) {
		Intent intent = new Intent(context, WxChattingActvity.class);
		intent.putExtra("conversationType", YWConversationType.P2P.getValue());
		intent.putExtra("extraUserId", userId);
		intent.putExtra("extraAppKey", appKey);
		return intent;
	}

	public void logout() {
		WXAPI.getInstance().logout();
	}
}
