// Stands in for the IM library's IChannelListener (outside code that can't be had): the events the
// channel delivers to the logged-in account.
package com.alibaba.mobileim.channel.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.itf.mpcsc.RoomUserInfo;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;

import java.util.List;
import java.util.Map;

public interface IChannelListener {

    void doLogining() throws RemoteException;

    void loginSuccess(String account, String userId, String[] otherAccounts, String country, String serverAddress,
                      String version, String ecode, String negoUrl, long serverTime) throws RemoteException;

    void loginFail(String account, int error, String serverAddress, String version, String negoUrl);

    void reconnLoginSuccess() throws RemoteException;

    void logonKickedOff(byte reason, String serverAddress, String remark) throws RemoteException;

    void logout() throws RemoteException;

    void onInputStatus(byte status, String peer) throws RemoteException;

    boolean onPushMessage(String peer, List<MessageItem> messages, int msgCollectionType, String uuid,
                          boolean dingdong) throws RemoteException;

    boolean onPushMessages(Map msgs, int msgCollectionType, String uuid, boolean dingdong) throws RemoteException;

    boolean onPushPublicMessage(String peer, List<MessageItem> messages, String uuid, boolean dingdong)
            throws RemoteException;

    boolean onPushPublicMessages(Map msgs, String uuid, boolean isLatest) throws RemoteException;

    boolean onPushSyncContactMsg(String peer, MessageItem message, boolean isLatest) throws RemoteException;

    boolean onPushPlugin(NotifyPlugin plugin, int msgType, String uuid, boolean dingdong) throws RemoteException;

    boolean onPushPlugins(List<NotifyPlugin> plugins, int msgType, String uuid, boolean dingdong)
            throws RemoteException;

    boolean onContactNotify(byte type, String opUser, String dstUser, String note, String uuid, boolean dingdong)
            throws RemoteException;

    void onRecommendFriend(List<FriendRecommendItem> recommends, String uuid, boolean dingdong)
            throws RemoteException;

    void onNtfGroupOperate(int opcode, List<UserChggroup> groups, long timestamp) throws RemoteException;

    boolean onCreateRoom(String roomId, String creater, long memberTimes, long msgTimes, List<RoomUserInfo> members)
            throws RemoteException;

    void onRoomMessageNotify(String roomId, String uuid, boolean dingdong) throws RemoteException;

    boolean onRoomsMessageNotify(List<String> roomIds, String cursor, boolean dingdong) throws RemoteException;

    void onRoomMemberChange(String operator, String members, String roomId, String anchorId, byte type,
                            long lastResetTs, String uuid, boolean dingdong) throws RemoteException;

    void onOfflineMessageMore(int size, long lastTime) throws RemoteException;

    boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String masterId, String inviterId,
                          String validateCode, String uuid, boolean dingdong) throws RemoteException;

    boolean onTribeMessage(long tribeId, List<MessageItem> messages, String uuid, boolean dingdong)
            throws RemoteException;

    boolean onTribeSysMessage(long tribeId, List<MessageItem> messages, String uuid, boolean dingdong)
            throws RemoteException;

    boolean onOtherTribeMsg(String operation, String data, int connType, int bizId, String uuid, boolean dingdong)
            throws RemoteException;

    void onOtherPlatformLoginStateChange(int appId, int devType, int status) throws RemoteException;

    void onMessageReadTimeNotify(ReadTimeItem readTime) throws RemoteException;

    void onMessageReadTimeRsp(List<ReadTimeItem> readTimes, int retcode) throws RemoteException;

    void onFinishPushOfflineMsg() throws RemoteException;

    void onMessageReadTime(String peer, int readTime) throws RemoteException;

    void onTribeMessageReadTime(long tribeId, int readTime) throws RemoteException;

    void onMessageReadTimes(List<ReadTimeItem> readTimes, boolean isLatest) throws RemoteException;

    void onTribeMessageReadTimes(List<ReadTimeItem> readTimes, boolean isLatest) throws RemoteException;

    void onPubMessageReadTime(String peer, int readTime) throws RemoteException;

    void onPubMessageReadTimes(List<ReadTimeItem> readTimes, boolean isLatest) throws RemoteException;

    void onMsgFilter(long msgId, String peer) throws RemoteException;

    void onMsgSecurity(long msgId, String peer, List<String> tips, int level) throws RemoteException;

    void onMsgReallyReaded(List<IMsg> messages, String peer) throws RemoteException;

    void onOrderStatusChange(long orderId, String sellerNick, int status) throws RemoteException;

    void onNeedAuthCheck(long msgId, String toId, String account) throws RemoteException;

    void onUpdateData(String account, String from, String key, String value) throws RemoteException;

    void onNtfEsSysMsg(int type, Bundle data) throws RemoteException;
}
