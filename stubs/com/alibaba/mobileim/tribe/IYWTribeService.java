// Stands in for the IM library's IYWTribeService (outside code that can't be had).
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

import java.util.List;

import unnamed.TribeCreateInfo;

/**
 * The tribes of the logged-in account as the host app reaches them. The callbacks get the
 * result of each server request.
 */
public interface IYWTribeService {

	List<YWTribe> getAllTribes();

	/** The cached tribe; null when unknown. */
	YWTribe getTribe(long tribeId);

	void getAllTribesFromServer(IWxCallback callback);

	void getTribeFromServer(IWxCallback callback, long tribeId);

	void getMembers(IWxCallback callback, long tribeId);

	void getMembersFromServer(IWxCallback callback, long tribeId);

	void getMySelfInfoInTribe(long tribeId, IWxCallback callback);

	void getTribeMemberNickFromServer(long tribeId, List<String> userIds, String appKey, IWxCallback callback);

	void getTribesMsgRecSettingsFromServer(List<Long> tribeIds, int flag, IWxCallback callback);

	void addTribeListener(IYWTribeChangeListener listener);

	void removeTribeListener(IYWTribeChangeListener listener);

	void createTribe(IWxCallback callback, String tribeName, String notice, List<String> memberIds);

	void createTribe(IWxCallback callback, TribeCreateInfo tribe);

	void inviteMembers(IWxCallback callback, long tribeId, List<String> memberIds);

	void joinTribe(IWxCallback callback, long tribeId);

	void joinTribe(IWxCallback callback, long tribeId, YWTribeCheckMode checkMode, String verifyCode);

	/** Accepts a member's request to join. */
	void accept(IWxCallback callback, long tribeId, String memberId);

	void exitFromTribe(IWxCallback callback, long tribeId);

	void disbandTribe(IWxCallback callback, long tribeId);

	void expelMember(IWxCallback callback, long tribeId, String memberId);

	void setMemberRole(IWxCallback callback, long tribeId, String memberId, int role);

	void setTribeManager(IWxCallback callback, long tribeId, String memberId);

	void cancelTribeManager(IWxCallback callback, long tribeId, String memberId);

	void modifyTribeInfo(IWxCallback callback, long tribeId, String name, String notice);

	void modifyTribeCheckMode(IWxCallback callback, long tribeId, int checkMode, String verifyCode);

	void modifyTribeCheckMode(IWxCallback callback, long tribeId, YWTribeCheckMode checkMode, String verifyCode);

	void modifyTribeUserNick(long tribeId, String userId, String nick, String opPerson, IWxCallback callback);

	void blockTribe(YWTribe tribe, IWxCallback callback);

	void unblockTribe(YWTribe tribe, IWxCallback callback);

	void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback);

	void blockAtMessage(YWTribe tribe, IWxCallback callback);

	void unblockAtMessage(YWTribe tribe, IWxCallback callback);

	void getTribeSystemMessages(IWxCallback callback);

	void updateTribeSystemMessage(YWMessage message);

	void clearTribeSystemMessages();

	void clearTribeSystemMessages(long tribeId);
}
