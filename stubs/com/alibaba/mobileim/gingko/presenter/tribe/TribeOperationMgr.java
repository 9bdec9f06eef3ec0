// Stands in for the IM library's TribeOperationMgr (outside code that can't be had): the tribe
// operations, sent over the host's channel (BlacklistService). Each callback gets the ImRspTribe
// reply, except getMySelfInfoInTribe, whose callback gets the account's WXTribeMember.
package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import unnamed.AccountInfo;
import unnamed.BlacklistService;

public class TribeOperationMgr {

    private static final int TIMEOUT = 10;

    /** The account's tribes of that type. */
    public static void a(AccountInfo account, IWxCallback callback, int tribeType) {
        BlacklistService.getInstance().getTribeList(account, callback, tribeType, new int[0]);
    }

    /** A tribe's info. */
    public static void a(AccountInfo account, IWxCallback callback, long tribeId, int tribeType) {
        BlacklistService.getInstance().getTribeInfo(account, callback, tribeId, tribeType, TIMEOUT);
    }

    /** A tribe's members. */
    public static void b(AccountInfo account, IWxCallback callback, long tribeId, int memberVersion) {
        BlacklistService.getInstance().getTribeMemberList(account, callback, tribeId, 0, TIMEOUT);
    }

    /** Closes (disbands) a tribe. */
    public static void b(AccountInfo account, IWxCallback callback, long tribeId) {
        BlacklistService.getInstance().closeTribe(account, callback, tribeId);
    }

    /** Quits a tribe. */
    public static void a(AccountInfo account, IWxCallback callback, long tribeId) {
        BlacklistService.getInstance().quitTribe(account, callback, tribeId);
    }

    public static void a(AccountInfo account, IWxCallback callback, String name, String bulletin, List<String> members,
                         int checkMode, int tribeType) {
        BlacklistService.getInstance().createTribe(account, callback, name, bulletin, members, tribeType, checkMode);
    }

    /** Asks to join a tribe. */
    public static void a(AccountInfo account, IWxCallback callback, long tribeId, YWTribeCheckMode checkMode,
                         String reason) {
        BlacklistService.getInstance().joinTribe(account, callback, tribeId, checkMode.type, reason);
    }

    /** Accepts an invite to a tribe. */
    public static void a(AccountInfo account, long tribeId, String inviterId, String reason, String validateCode,
                         IWxCallback callback) {
        BlacklistService.getInstance().inviteToTribe(account, tribeId, inviterId, null, reason, callback);
    }

    public static void inviteMembers(AccountInfo account, IWxCallback callback, long tribeId, List<String> userIds) {
        BlacklistService.getInstance().inviteMembers(account, callback, 0, tribeId, userIds);
    }

    /** Removes a member. */
    public static void a(AccountInfo account, IWxCallback callback, long tribeId, String userId) {
        BlacklistService.getInstance().expelMember(account, callback, tribeId, userId);
    }

    /** Changes a tribe's info; a null name or bulletin stays as it is. */
    public static void a(AccountInfo account, IWxCallback callback, long tribeId, String name, String bulletin,
                         int checkMode, String password) {
        BlacklistService.getInstance().updateTribeInfo(account, callback, tribeId, name, bulletin, checkMode, password);
    }

    /** Sets a member's level: 2 manager, 3 normal member. */
    public static void a(AccountInfo account, long tribeId, String userId, int level, IWxCallback callback) {
        BlacklistService.getInstance().setTribeMemberLevel(account, tribeId, userId, level, callback);
    }

    /** Sets a member's nick in the tribe. */
    public static void a(AccountInfo account, long tribeId, String userId, String nick, IWxCallback callback) {
        BlacklistService.getInstance().modifyTribeUserNick(account, tribeId, userId, nick, callback);
    }

    /** The nicks of some members. */
    public static void a(AccountInfo account, long tribeId, List<String> userIds, IWxCallback callback) {
        BlacklistService.getInstance().getTribeMemberNick(account, tribeId, userIds, callback);
    }

    /** The account's own membership of a tribe. */
    public static void a(final AccountInfo account, final long tribeId, final IWxCallback callback) {
        BlacklistService.getInstance().getMySelfInfoInTribe(account, tribeId, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length != 1 || !(result[0] instanceof ImRspTribe)) {
                    callback.onError(0, "");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(((ImRspTribe) result[0]).getRspData());
                    WXTribeMember member = new WXTribeMember(account.getEncodedId());
                    member.setTribeId(tribeId);
                    member.setRole(json.optString("role"));
                    member.setNick(json.optString("nick"));
                    callback.onSuccess(member);
                } catch (JSONException e) {
                    callback.onError(0, e.getMessage());
                }
            }

            @Override
            public void onError(int code, String info) {
                callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }
        });
    }
}
