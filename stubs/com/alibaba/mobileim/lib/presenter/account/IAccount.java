// Stands in for the IM library's IAccount (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.account;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.lib.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.login.IYWConnectionListener;

import unnamed.AccountInfo;

/**
 * A logged-in (or logging-in) IM account and its managers.
 */
public interface IAccount {

	void login(IWxCallback callback, long timeout);

	void loginOut(IWxCallback callback);

	/** The account's login data (ids, tokens, server time). */
	AccountInfo getWXContext();

	String getAccountId();

	/** The long user id. */
	String getLid();

	String getSid();

	String getShowName();

	/** The app prefix the account belongs to. */
	String getAppSource();

	WXType.WXLoginState getLoginState();

	WXType.WXInitState getInitState();

	WXType.WXOnlineState getOnLineState();

	void setOnLineState(WXType.WXOnlineState state);

	int getLoginCode();

	int getFailCode();

	String getLoginAuthUrl();

	long getServerTime();

	boolean IsDataLoaded();

	String getNewestVersion();

	String getNewestUrl();

	IIMConfig getInternalConfig();

	IConversationManager getConversationManager();

	IContactManager getContactManager();

	ICloudMessageManager getCloudMessageManager();

	ITribeManager getTribeManager();

	IMsgReadedHandlerItf getMsgReadedHandlerItf();

	boolean isEnableMsgReadedCloud();

	void addConnectionListener(IYWConnectionListener listener);

	void removeConnectionListener(IYWConnectionListener listener);
}
