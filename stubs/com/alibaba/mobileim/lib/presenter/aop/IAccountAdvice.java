// Stands in for the IM library's IAccountAdvice (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.aop;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.IRoomMessageCallback;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;

import java.util.List;

import unnamed.AccountInfo;

/**
 * What the host app adds to an account: its initial online state, and callbacks that hear the
 * server's events beside the library's own. The callback getters may return null.
 */
public interface IAccountAdvice {

	void setEgoAccount(AccountInfo account);

	WXType.WXOnlineState getOnlineState();

	/** true to notify of new messages while the account is also online on a PC. */
	boolean notifyMsgWhenPCWWOnline();

	void setNewestVersion(String version);

	void setNewestUrl(String url);

	List<ILoginCallback> getLoginCallback();

	List<IContactCallback> getContactCallback();

	List<IMessgaeReadedCallback> getMessagereadedCallback();

	List<IP2PMessageCallback> getP2PMessageCallback();

	List<IPluginCallback> getPluginCallback();

	List<IPublicMessageCallback> getPublicMessageCallback();

	List<IRoomMessageCallback> getRoomMessageCallback();

	List<ITradeInfoCallback> getTradeInfoCallback();

	List<ITribeMessageCallback> getTribeMessageCallback();
}
