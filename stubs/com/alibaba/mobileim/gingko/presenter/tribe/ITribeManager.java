// Stands in for the IM library's ITribeManager (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.lib.presenter.account.IAccount;

import java.util.List;

import unnamed.AccountInfo;
import unnamed.TribeCache;

/**
 * The tribes of the logged-in account: the local cache, the server requests on them and the
 * tribe system messages.
 */
public interface ITribeManager {

	List<ITribe> getTribes();

	/** The cached tribe; null when unknown. */
	ITribe getSingleTribe(long tribeId);

	/** The cached tribe; the callback gets it once fetched from the server. */
	ITribe getTribeInfo(long tribeId, IWxCallback callback);

	void syncTribes(IWxCallback callback);

	boolean isTribeLoaded();

	void setTribeLoeaded(boolean loaded);

	/** The members kept locally; the callback gets them. */
	void getLocalMembers(long tribeId, IWxCallback callback);

	/** The members from the server; the callback gets them. */
	void getMembers(long tribeId, IWxCallback callback);

	/** The name to show for a member; the callback gets it when it has to be fetched. */
	String getTribeShowName(long tribeId, String tribeUserId, IWxCallback callback);

	/** A member's role name (YWTribeRole's description). */
	String getTribeRole(String userId, long tribeId);

	void getMySelfInfoInTribe(long tribeId, IWxCallback callback);

	void getTribeMemberNickFromServer(long tribeId, List<String> memberIds, IWxCallback callback);

	void addTribeListener(IYWTribeChangeListener listener);

	void removeTribeListener(IYWTribeChangeListener listener);

	void createTribe(IWxCallback callback, String tribeName, String bulletin, List<String> users);

	void createNormalTribe(IWxCallback callback, String tribeName, String bulletin, List<String> users, int tribeType);

	void joinTribe(long tribeId, YWTribeCheckMode mode, String verifyMsg, IWxCallback callback);

	/** Accepts an invitation to a tribe. */
	void agreeTribeInvite(AccountInfo account, IWxCallback callback, Long tribeId, String mark);

	/** Forgets a tribe locally. */
	void quitTribe(long tribeId);

	void quitTribeFromServer(long tribeId, IWxCallback callback);

	void closeTribe(long tribeId, IWxCallback callback);

	void expelTribeMember(AccountInfo account, IWxCallback callback, long tribeId, String user);

	void setMemberLevel(long tribeId, String userId, int memberLevel, IWxCallback callback);

	void modifyTribeInfo(long tribeId, String tribeName, String bulletin, IWxCallback callback);

	void modifyTribeCheckMode(long tribeId, int checkMode, String selectType, IWxCallback callback);

	void modifyTribeUserNick(long tribeId, String userId, String nick, IWxCallback callback);

	void blockTribe(ITribe tribe, IWxCallback callback);

	void unblockTribe(ITribe tribe, IWxCallback callback);

	void receiveNotAlertTribeMsg(ITribe tribe, IWxCallback callback);

	void blockAtMessage(ITribe tribe, IWxCallback callback);

	void unblockAtMessage(ITribe tribe, IWxCallback callback);

	/** The callback gets the account's tribe system messages. */
	void getTribeSystemMessages(IWxCallback callback, IAccount account);

	void updateTribeSystemMessage(YWMessage message);

	void clearTribeSystemMessages();

	void clearTribeSystemMessages(long tribeId);

	/** The tribes and member nicks kept in memory. */
	TribeCache getTribeCache();
}
