// Stands in for the IM library's InetIO (outside code that can't be had): the network layer and,
// since the IM server can't be had either, the server too. Everything happens in this process:
// a login succeeds unless its password is not the one the app's server set for the user
// (setPassword; loginFail 2), a login ends the login of the same user on another client (a forced
// disconnect pushed to it), and each request gets a success reply of its own kind, built with the
// channel's packets (PackCodec). What was sent is kept in memory so later requests see it: each
// user's contacts, groups, blacklist, read times and unread messages, the tribes with their
// members and messages, the profiles and settings. A message or read notice for a user who is
// logged in here is pushed to that user through the host's push decoder (ResponseRecorder);
// otherwise it waits for that user's offline-message request. While the wire is down
// (setReachable(false), a test's switch), each request fails as on a dropped connection.
//
// Tribe operations (cmd 16777473) carry JSON both ways; the replies have rspCode 200 and these
// shapes: a tribe is {"tid","name","bulletin","icon","tribeType","checkMode","memberCount",
// "master","role","atFlag","recvFlag"}; create -> {"tid","tribeName","bulletin"}; getTribeList ->
// {"tribes":[tribe..]}; getTribeInfo -> tribe; getMembers -> {"tid","members":[{"uid","nick",
// "role"}]}; getMemberNick -> {"members":[{"uid","nick"}]}; getMySelfInfoInTribe -> tribe;
// sendTribeMsg -> {"tid","uuid","time"}; every other operation -> {"tid"}. A change to a tribe
// is pushed to those it concerns who are logged in here, as tribe notices (see tribeNotices), and
// so is a text sent to it, to the other members (a tribeMsg notice of msgType 0).
//
// Cloud (roaming) commands come as common commands (cmd 16778240) with a JSON request; the
// channel's login vouches for the user, as the client skips the cloud token there. 8193 is a page
// of the P2P history with "uid", 8202 of a tribe's with "tribeid" (between "btime" and "etime",
// newest first, "count" from "next_key" on) -> {"code":0,"result":{"msgs":[{"uuid","fromId",
// "time","subType","content"}],"nextKey"}}; 8194 -> {"result":{"stat"}} ("1": the cloud is on);
// 8195 checks "qpwd" against the user's cloud password (the login password) ->
// {"result":{"token"}} or {"code":51002}; 4104 gives the OpenIM profiles of the "uids" that have
// one -> {"result":{"items":{uid:{"userid" (short id),"nick" (the profile's "nickname"),"icon"
// (its "avatar")}}}}; the other commands answer {"code":0,"result":{}}.
package com.alibaba.mobileim.channel.service;

import android.util.Base64;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.AuthCodeReq;
import com.alibaba.mobileim.channel.itf.mimsc.AuthCodeRsp;
import com.alibaba.mobileim.channel.itf.mimsc.CascReqSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.ChgContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqChgContact;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqChggroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspChgContact;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspChggroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.ContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfForcedisconnect;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfImmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqAddcntackNew;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqAddcontactNew;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqChgstatus;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqDelcontact;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqMessageRead;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspAddcntackNew;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspAddcontactNew;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspDelcontact;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpGetSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetUnionContact;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetWwGroup;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.itf.mimsc.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MiscReqGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MsgItem;
import com.alibaba.mobileim.channel.itf.mimsc.ReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.itf.mimsc.UserGroup;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InetIO {

    private static final String TAG = "InetIO";
    /** The user-id prefix of this app's users (see the host's ConversationIdHelper). */
    private static final String APP_PREFIX = "cnhhupan";
    /** The push command of a message for the logged-in user. */
    private static final int NTF_IMMESSAGE = android.R.id.summary;
    /** The push command of a tribe notice. */
    private static final int NTF_TRIBE = 16908545;
    private static final int RSP_OK = 200;

    private static final InetIO instance = new InetIO();

    /** Requests are answered one at a time, off the caller's thread, like replies off a socket. */
    private final ExecutorService server = Executors.newSingleThreadExecutor();
    private final Map<String, WXContextDefault> online = new HashMap<String, WXContextDefault>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<Long, Tribe> tribes = new LinkedHashMap<Long, Tribe>();
    private final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
    private long nextTribeId = 1000001;
    private long nextGroupId = 1;
    private volatile boolean reachable = true;

    public static InetIO getInstance() {
        return instance;
    }

    /** Network options; bit 0 would mean a push channel, and there is none. */
    public int getInetModeConfig() {
        return 0;
    }

    public void login(final WXContextDefault context, final LoginParam param) {
        server.execute(new Runnable() {
            @Override
            public void run() {
                String userId = longId(context.getAccount());
                long now = System.currentTimeMillis();
                if (refused(context, param, userId)) {
                    return;
                }
                WXContextDefault other;
                synchronized (InetIO.this) {
                    context.mChannelListener = param.b();
                    context.mAppId = param.getAppId();
                    context.setId(userId);
                    context.setServerTime(now);
                    context.setLoginToken(UUID.randomUUID().toString());
                    context.setLoginState(WXType.WXLoginState.success);
                    other = online.put(userId, context);
                    user(userId).password = param.getPassword();
                }
                if (other != null && other != context) {
                    kickOff(other);
                }
                invokeRecorder("setWxContext", new Class[]{WXContextDefault.class}, context);
                IChannelListener listener = param.b();
                if (listener != null) {
                    try {
                        listener.loginSuccess(context.getAccount(), userId, new String[0], "cn", "127.0.0.1",
                                IMChannel.a(), shortId(userId), "", now);
                    } catch (Exception e) {
                        Log.w(TAG, "loginSuccess", e);
                    }
                }
            }
        });
    }

    /**
     * What the app's server does through the IM server's account API: sets the user's IM password
     * (null: none set). A password login of the user with another password is then refused.
     */
    public synchronized void setPassword(String account, String password) {
        user(longId(account)).imPassword = password;
    }

    /**
     * What the app's server does through the IM server's account API for each user it holds:
     * sets the user's profile nick and avatar ("nickname" and "avatar").
     */
    public synchronized void setProfile(String account, String name, String avatar) {
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("nickname", name);
        profile.put("avatar", avatar);
        profiles.put(longId(account), new JSONObject(profile));
    }

    /**
     * Refuses a password login whose password is not the one set for the user (setPassword):
     * loginFail with 2 (wrong password) to the login's listener.
     */
    private boolean refused(WXContextDefault context, LoginParam param, String userId) {
        synchronized (this) {
            String password = user(userId).imPassword;
            if (password == null || param.getPwdType() != WXType.WXPwdType.password
                    || password.equals(param.getPassword())) {
                return false;
            }
            context.setLoginState(WXType.WXLoginState.fail);
        }
        IChannelListener listener = param.b();
        if (listener != null) {
            try {
                listener.loginFail(context.getAccount(), 2, "127.0.0.1", IMChannel.a(), "");
            } catch (Exception e) {
                Log.w(TAG, "loginFail", e);
            }
        }
        return true;
    }

    /**
     * The same user logged in from another client: the server ends this one's login and tells it
     * so through the host's push decoder (ResponseRecorder.handleForceDisconnect).
     */
    private void kickOff(WXContextDefault context) {
        context.setLoginState(WXType.WXLoginState.idle);
        ImNtfForcedisconnect ntf = new ImNtfForcedisconnect();
        ntf.setType((byte) 1);
        ntf.setIp("127.0.0.1");
        ntf.setRemark("您的帐号已在其他设备登录");
        invokeRecorder("handleForceDisconnect", new Class[]{WXContextDefault.class, byte[].class}, context,
                ntf.packData());
    }

    public void logout(final IEgoAccount account, int mode, boolean kicked) {
        server.execute(new Runnable() {
            @Override
            public void run() {
                WXContextDefault context;
                synchronized (InetIO.this) {
                    String id = longId(account.getAccount());
                    context = online.get(id) == account ? online.remove(id) : null;
                }
                if (context != null) {
                    context.setLoginState(WXType.WXLoginState.idle);
                    IChannelListener listener = context.mChannelListener;
                    if (listener != null) {
                        try {
                            listener.logout();
                        } catch (Exception e) {
                            Log.w(TAG, "logout", e);
                        }
                    }
                }
            }
        });
    }

    /** Takes the wire down (false) or brings it back up. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void asyncCall(final String account, final int cmdId, final byte[] data, int timeout, int appId,
                          final int bizId, int retry, final IIChannelCallback callback) {
        server.execute(new Runnable() {
            @Override
            public void run() {
                byte[] reply;
                try {
                    synchronized (InetIO.this) {
                        reply = reachable ? answer(longId(account), cmdId, data, bizId) : null;
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "bad request " + cmdId, e);
                    reply = null;
                }
                if (callback == null) {
                    return;
                }
                if (reply == null) {
                    callback.ResponseFail(cmdId, 1, null);
                } else {
                    callback.ResponseSuccess(cmdId, reply);
                }
            }
        });
    }

    private byte[] answer(String userId, int cmdId, byte[] data, int bizId) throws JSONException {
        User user = user(userId);
        int now = (int) (System.currentTimeMillis() / 1000);
        switch (cmdId) {
            case 16777244: {
                ImReqChgstatus req = new ImReqChgstatus();
                req.unpackData(data);
                user.status = req.getBasicStatus();
                return new byte[0];
            }
            case 16777222: {
                ImReqGetToken req = new ImReqGetToken();
                req.unpackData(data);
                JSONObject token = new JSONObject();
                if (req.getType() == WXType.WXAppTokenType.webToken.getValue()) {
                    token.put("wx_web_token", UUID.randomUUID().toString());
                    user.webTokens.put(token.getString("wx_web_token"), now + 86400L);
                } else {
                    token.put("uniqkey", UUID.randomUUID().toString());
                    token.put("token", UUID.randomUUID().toString());
                    user.uniqTokens.put(token.getString("uniqkey"), token.getString("token"));
                    user.uniqExpires.put(token.getString("uniqkey"), now + 86400L);
                }
                token.put("expire", 86400);
                ImRspGetToken rsp = new ImRspGetToken();
                rsp.setType(req.getType());
                rsp.setToken(token.toString());
                return rsp.packData();
            }
            case 33554433: {
                ImRspGetUnionContact rsp = new ImRspGetUnionContact();
                rsp.setTimestamp(now);
                rsp.setContactList(new ArrayList<ContactInfo>(user.contacts.values()));
                return rsp.packData();
            }
            case 33554434: {
                ImReqAddcontactNew req = new ImReqAddcontactNew();
                req.unpackData(data);
                ContactInfo contact = req.getContact();
                if (contact != null && contact.getContactId() != null) {
                    user.contacts.put(longId(contact.getContactId()), contact);
                }
                ImRspAddcontactNew rsp = new ImRspAddcontactNew();
                rsp.setTimestamp(now);
                return rsp.packData();
            }
            case 33554435: {
                CntReqChgContact req = new CntReqChgContact();
                req.unpackData(data);
                for (ChgContactInfo change : req.getContactList()) {
                    ContactInfo contact = user.contacts.get(longId(change.getContactId()));
                    if (contact == null) {
                        continue;
                    }
                    if ((change.getMask() & WXType.WxContactOperate.chgnick_name.getValue()) != 0) {
                        contact.setNickName(change.getNickName());
                    } else {
                        contact.setGroupId(change.getGroupId());
                    }
                }
                CntRspChgContact rsp = new CntRspChgContact();
                rsp.setTimestamp(now);
                rsp.setContactList(req.getContactList());
                return rsp.packData();
            }
            case 33554436: {
                ImReqDelcontact req = new ImReqDelcontact();
                req.unpackData(data);
                for (String id : req.getContactList()) {
                    user.contacts.remove(longId(id));
                }
                ImRspDelcontact rsp = new ImRspDelcontact();
                rsp.setTimestamp(now);
                rsp.setContactList(req.getContactList());
                return rsp.packData();
            }
            case 33554437: {
                ImReqAddcntackNew req = new ImReqAddcntackNew();
                req.unpackData(data);
                if (req.getOpcode() == 0 && req.getContactId() != null) {
                    ContactInfo contact = new ContactInfo();
                    contact.setContactId(req.getContactId());
                    contact.setNickName(req.getNickName());
                    user.contacts.put(longId(req.getContactId()), contact);
                }
                return new ImRspAddcntackNew().packData();
            }
            case 33554438: {
                ImRspGetWwGroup rsp = new ImRspGetWwGroup();
                rsp.setTimestamp(now);
                rsp.setGroupList(new ArrayList<UserGroup>(user.groups.values()));
                return rsp.packData();
            }
            case 33554440: {
                CntRspGetblack rsp = new CntRspGetblack();
                rsp.setTimestamp(now);
                rsp.setTotalCount(user.blacklist.size());
                rsp.setBlackList(new ArrayList<String>(user.blacklist));
                return rsp.packData();
            }
            case 33554441: {
                CntReqAddblack req = new CntReqAddblack();
                req.unpackData(data);
                user.blacklist.add(req.getBlackId());
                CntRspAddblack rsp = new CntRspAddblack();
                rsp.setBlackId(req.getBlackId());
                return rsp.packData();
            }
            case 33554442: {
                CntReqDelblack req = new CntReqDelblack();
                req.unpackData(data);
                user.blacklist.remove(req.getBlackId());
                CntRspDelblack rsp = new CntRspDelblack();
                rsp.setBlackId(req.getBlackId());
                return rsp.packData();
            }
            case 33554443: {
                CntReqAddgroup req = new CntReqAddgroup();
                req.unpackData(data);
                UserGroup group = new UserGroup();
                group.setGroupId(nextGroupId++);
                group.setParentId(req.getParentId());
                group.setGroupName(req.getGroupName());
                user.groups.put(group.getGroupId(), group);
                CntRspAddgroup rsp = new CntRspAddgroup();
                rsp.setGroupInfo(group);
                return rsp.packData();
            }
            case 33554444: {
                CntReqChggroup req = new CntReqChggroup();
                req.unpackData(data);
                for (UserChggroup change : req.getGroupInfo()) {
                    UserGroup group = user.groups.get(change.getGroupId());
                    if (group != null) {
                        if (change.getGroupName() != null) {
                            group.setGroupName(change.getGroupName());
                        }
                        group.setParentId(change.getParentId());
                    }
                }
                return new CntRspChggroup().packData();
            }
            case 33554445: {
                CntReqDelgroup req = new CntReqDelgroup();
                req.unpackData(data);
                for (Long id : req.getGroupId()) {
                    user.groups.remove(id);
                }
                return new CntRspDelgroup().packData();
            }
            case 16777249:
                return sendMessage(user, data, bizId, now);
            case 16777245:
                return offlineMessages(user, data, bizId);
            case 16777746: {
                ImReqMessageRead req = new ImReqMessageRead();
                req.unpackData(data);
                ReadTimes times = req.getReadTimes();
                if (times != null && times.getContact() != null) {
                    user.readTimes.put(times.getContact(), times.getTimestamp());
                }
                return new byte[0];
            }
            case 16777745: {
                ImRspReadTimes rsp = new ImRspReadTimes();
                List<ReadTimes> list = new ArrayList<ReadTimes>();
                for (Map.Entry<String, Integer> e : user.readTimes.entrySet()) {
                    ReadTimes times = new ReadTimes();
                    times.setContact(e.getKey());
                    times.setTimestamp(e.getValue());
                    list.add(times);
                }
                rsp.setReadTimesList(list);
                return rsp.packData();
            }
            case 67108865:
                return new ImRspGetLogonInfo().packData();
            case 16777345: {
                ImRspEhelpGetSrvMode rsp = new ImRspEhelpGetSrvMode();
                rsp.setOnServer(1);
                rsp.setTimestamp(now);
                return rsp.packData();
            }
            case 50331649: {
                MiscReqGetRequest req = new MiscReqGetRequest();
                req.unpackData(data);
                AuthCodeReq code = new AuthCodeReq();
                code.unpackData(req.getData());
                AuthCodeRsp result = new AuthCodeRsp();
                result.setSessionId(code.getSessionId());
                MiscRspGetRequest rsp = new MiscRspGetRequest();
                rsp.setResult(result.packData());
                return rsp.packData();
            }
            case 16778240: {
                ImReqCommoncmd req = new ImReqCommoncmd();
                req.unpackData(data);
                ImRspCommoncmd rsp = new ImRspCommoncmd();
                rsp.setRsp(cloud(user, req.getCmd(), new JSONObject(req.getReq() == null ? "{}" : req.getReq()))
                        .toString());
                return rsp.packData();
            }
            case 301991425:
                return siteApp(user, data);
            case 16777473:
                return tribe(user, data, now);
            default:
                Log.w(TAG, "unknown request " + cmdId);
                return null;
        }
    }

    /** A chat message is kept for the target and pushed to it when it is logged in here. */
    private byte[] sendMessage(User user, byte[] data, int bizId, int now) {
        ImReqSendimmessage req = new ImReqSendimmessage();
        req.unpackData(data);
        String target = longId(req.getTargetId());
        if (req.getMsgType() == 0) {
            MessageBody body = new MessageBody();
            body.unpackData(req.getMessage());
            if (body.getMessageList() != null) {
                for (MsgItem item : body.getMessageList()) {
                    item.setReceiverFlag(1);
                }
            }
            Stored msg = new Stored();
            msg.from = user.id;
            msg.nick = req.getNickName();
            msg.msgId = req.getMsgId();
            msg.time = now;
            msg.body = body.packData();
            msg.ext = req.getMsgExInfo();
            msg.bizId = bizId;
            user(target).sent.add(msg);
            if (!push(target, msg, 0)) {
                user(target).inbox.add(msg);
            }
        } else if (req.getMsgType() == 1) {
            Stored status = new Stored();
            status.from = user.id;
            status.msgId = 0;
            status.time = now;
            status.body = req.getMessage();
            status.bizId = bizId;
            push(target, status, 1);
        }
        ImRspSendimmessage rsp = new ImRspSendimmessage();
        rsp.setSendTime(now);
        return rsp.packData();
    }

    private boolean push(String target, Stored msg, int msgType) {
        WXContextDefault context = online.get(target);
        if (context == null) {
            return false;
        }
        ImNtfImmessage ntf = new ImNtfImmessage();
        ntf.setSendId(Base64Util.fetchEcodeLongUserId(msg.from));
        ntf.setMsgId(msg.msgId);
        ntf.setMsgType((byte) msgType);
        ntf.setSendTime(msg.time);
        ntf.setNickName(msg.nick);
        ntf.setMessage(msg.body);
        ntf.setExtInfo(msg.ext);
        dispatch(context, msg.bizId, NTF_IMMESSAGE, ntf.packData(), msg.msgId);
        return true;
    }

    /** Hands a pushed packet to the client's push decoder (ResponseRecorder.dispatchAction), on the server thread. */
    private void dispatch(final WXContextDefault to, final int bizId, final int cmd, final byte[] bytes, final long uuid) {
        server.execute(new Runnable() {
            @Override
            public void run() {
                invokeRecorder("dispatchAction",
                        new Class[]{WXContextDefault.class, int.class, int.class, byte[].class, long.class, boolean.class},
                        to, bizId, cmd, bytes, uuid, true);
            }
        });
    }

    /** Hands the user's unread messages over, newest first, and forgets them. */
    private byte[] offlineMessages(User user, byte[] data, int bizId) throws JSONException {
        ImReqOfflinemsg req = new ImReqOfflinemsg();
        req.unpackData(data);
        JSONObject json = new JSONObject();
        json.put("retcode", 0);
        json.put("leftCount", 0);
        long lastTime = 0;
        JSONArray items = new JSONArray();
        if ("get".equals(req.getOperation()) || "get2".equals(req.getOperation())) {
            for (int i = user.inbox.size() - 1; i >= 0; i--) {
                Stored msg = user.inbox.get(i);
                JSONObject item = new JSONObject();
                item.put("data", Base64.encodeToString(msg.body, Base64.NO_WRAP));
                if (msg.nick != null) {
                    item.put("nickname", Base64.encodeToString(msg.nick.getBytes(), Base64.NO_WRAP));
                }
                item.put("bizId", msg.bizId);
                item.put("loginId", Base64.encodeToString(Base64Util.fetchEcodeLongUserId(msg.from).getBytes(),
                        Base64.NO_WRAP));
                item.put("gmtSend", msg.time * 1000L);
                item.put("msgType", 0);
                item.put("msgId", msg.msgId);
                if (msg.ext != null) {
                    item.put("ext", new JSONObject(msg.ext));
                }
                items.put(item);
                lastTime = Math.max(lastTime, msg.time * 1000L);
            }
            user.inbox.clear();
        }
        json.put("lastTime", lastTime);
        json.put("rsp_data", items);
        ImRspOfflinemsg rsp = new ImRspOfflinemsg();
        rsp.setOperations(req.getOperation());
        rsp.setRspData(json.toString());
        return rsp.packData();
    }

    /** A cloud (roaming) command of the user; see the top of this file. */
    private JSONObject cloud(User user, int cmd, JSONObject req) throws JSONException {
        JSONObject rsp = new JSONObject();
        JSONObject result = new JSONObject();
        if (cmd == 8193 || cmd == 8202) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            if (cmd == 8193) {
                String peer = longId(req.optString("uid"));
                for (Stored msg : user(peer).sent) {
                    if (msg.from.equals(user.id)) {
                        found.addAll(cloudItems(msg));
                    }
                }
                for (Stored msg : user.sent) {
                    if (msg.from.equals(peer)) {
                        found.addAll(cloudItems(msg));
                    }
                }
            } else {
                Tribe tribe = tribes.get(Long.parseLong(req.optString("tribeid", "0")));
                for (int i = 0; tribe != null && tribe.members.containsKey(user.id) && i < tribe.messages.size(); i++) {
                    JSONObject msg = tribe.messages.get(i);
                    JSONObject item = new JSONObject();
                    item.put("uuid", msg.optLong("msgId"));
                    item.put("fromId", msg.optString("fromId"));
                    item.put("time", msg.optLong("msgSendTime"));
                    item.put("subType", msg.optInt("subType"));
                    item.put("content", msg.optString("content"));
                    found.add(item);
                }
            }
            long from = Math.min(req.optLong("btime"), req.optLong("etime"));
            long to = Math.max(req.optLong("btime"), req.optLong("etime"));
            List<JSONObject> inRange = new ArrayList<JSONObject>();
            for (JSONObject item : found) {
                if (item.getLong("time") >= from && item.getLong("time") <= to) {
                    int at = 0;
                    while (at < inRange.size() && inRange.get(at).getLong("time") >= item.getLong("time")) {
                        at++;
                    }
                    inRange.add(at, item);
                }
            }
            int start = req.optString("next_key").isEmpty() ? 0 : Integer.parseInt(req.optString("next_key"));
            int end = Math.min(inRange.size(), start + Math.max(req.optInt("count", 20), 1));
            result.put("msgs", new JSONArray(inRange.subList(Math.min(start, end), end)));
            result.put("nextKey", end < inRange.size() ? String.valueOf(end) : "");
        } else if (cmd == 8194) {
            result.put("stat", "1");
        } else if (cmd == 8195) {
            String password = user.password == null ? "" : user.password;
            String qpwd = "_" + md5("PWD_SALT_PLACEHOLDER" + md5(password).substring(1) + req.optLong("now")
                    + req.optString("actor"));
            if (!qpwd.equals(req.optString("qpwd"))) {
                rsp.put("code", 51002);
                return rsp;
            }
            result.put("token", UUID.randomUUID().toString());
        } else if (cmd == 4104) {
            JSONObject items = new JSONObject();
            JSONArray uids = req.optJSONArray("uids");
            for (int i = 0; uids != null && i < uids.length(); i++) {
                JSONObject profile = profile(uids.getString(i));
                if (profile.length() > 0) {
                    items.put(uids.getString(i), new JSONObject().put("userid", shortId(longId(uids.getString(i))))
                            .put("nick", profile.optString("nickname")).put("icon", profile.optString("avatar")));
                }
            }
            result.put("items", items);
        }
        rsp.put("code", 0);
        rsp.put("result", result);
        return rsp;
    }

    /** The cloud form of the items of a stored P2P message. */
    private static List<JSONObject> cloudItems(Stored msg) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        MessageBody body = new MessageBody();
        body.unpackData(msg.body);
        for (int i = 0; body.getMessageList() != null && i < body.getMessageList().size(); i++) {
            MsgItem part = body.getMessageList().get(i);
            JSONObject item = new JSONObject();
            item.put("uuid", msg.msgId + i);
            item.put("fromId", Base64Util.fetchEcodeLongUserId(msg.from));
            item.put("time", msg.time);
            item.put("subType", part.getSubType());
            item.put("content", part.getData() == null ? "" : new String(part.getData()));
            items.add(item);
        }
        return items;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] siteApp(User user, byte[] data) throws JSONException {
        CascReqSiteApp req = new CascReqSiteApp();
        req.unpackData(data);
        JSONObject reqData = new JSONObject(req.getReqData() == null ? "{}" : req.getReqData());
        JSONObject rspData = new JSONObject();
        rspData.put("code", RSP_OK);
        if ("openim".equals(req.getAppid())) {
            JSONObject request = reqData.optJSONObject("request");
            if ("getprofile".equals(reqData.optString("method")) && request != null) {
                JSONArray ids = request.optJSONArray("userids");
                JSONArray found = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject profile = profiles.get(ids.getString(i));
                    JSONObject out = new JSONObject();
                    out.put("userid", ids.getString(i));
                    if (profile != null) {
                        for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            out.put(key, profile.get(key));
                        }
                    }
                    found.put(out);
                }
                rspData.put("users", found);
            } else if ("setprofile".equals(reqData.optString("method")) && request != null) {
                String id = request.optString("userid");
                JSONObject profile = profiles.get(id);
                if (profile == null) {
                    profile = new JSONObject();
                    profiles.put(id, profile);
                }
                JSONObject changes = request.optJSONObject("profile");
                for (Iterator<String> keys = changes == null ? null : changes.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    profile.put(key, changes.get(key));
                }
            }
        } else if ("openim_profile".equals(req.getAppid())) {
            JSONArray settings = reqData.optJSONArray("tribe");
            for (int i = 0; settings != null && i < settings.length(); i++) {
                JSONObject setting = settings.getJSONObject(i);
                user.tribeSettings.put(setting.optLong("tid"), setting);
            }
            if (reqData.has("query")) {
                rspData.put("tribe", new JSONArray(user.tribeSettings.values()));
            }
        } else if ("private_chat_readflag".equals(req.getAppid())) {
            String from = longId(reqData.optString("fromid"));
            JSONObject notice = new JSONObject();
            notice.put("msgs", reqData.optJSONArray("msgs"));
            notice.put("toid", Base64Util.fetchEcodeLongUserId(user.id));
            Stored read = new Stored();
            read.from = user.id;
            read.time = (int) (System.currentTimeMillis() / 1000);
            read.body = notice.toString().getBytes();
            read.bizId = WXType.MsgCollectionType.Biz_WX_OTHER.getValue();
            push(from, read, 33);
        }
        CascRspSiteApp rsp = new CascRspSiteApp();
        rsp.setRspData(rspData.toString());
        return rsp.packData();
    }

    private byte[] tribe(User user, byte[] data, int now) throws JSONException {
        ImReqTribe req = new ImReqTribe();
        req.unpackData(data);
        String operation = req.getOperation();
        JSONObject reqData = new JSONObject(req.getReqData() == null ? "{}" : new String(req.getReqData()));
        long tid = findTid(reqData);
        Tribe tribe = tribes.get(tid);
        JSONObject rspData = new JSONObject();
        rspData.put("tid", tid);
        if ("create".equals(operation)) {
            tribe = new Tribe(nextTribeId++);
            tribe.name = reqData.optString("name");
            tribe.bulletin = reqData.optString("bulletin");
            tribe.tribeType = reqData.optInt("tribeType");
            tribe.checkMode = reqData.optInt("status");
            tribe.master = user.id;
            tribe.members.put(user.id, new Member(shortId(user.id), "host"));
            JSONArray members = reqData.optJSONArray("members");
            for (int i = 0; members != null && i < members.length(); i++) {
                String id = longId(members.getString(i));
                if (!tribe.members.containsKey(id)) {
                    tribe.members.put(id, new Member(shortId(id), "normal"));
                }
            }
            tribes.put(tribe.tid, tribe);
            rspData.put("tid", tribe.tid);
            rspData.put("tribeName", tribe.name);
            rspData.put("bulletin", tribe.bulletin);
        } else if ("getTribeList".equals(operation)) {
            JSONArray list = new JSONArray();
            for (Tribe t : tribes.values()) {
                if (t.members.containsKey(user.id)) {
                    list.put(t.toJson(user));
                }
            }
            rspData = new JSONObject();
            rspData.put("tribes", list);
        } else if (tribe == null) {
            ImRspTribe rsp = new ImRspTribe();
            rsp.setRetcode(1);
            rsp.setRspCode(404);
            rsp.setOperation(operation);
            rsp.setRspData(rspData.toString());
            return rsp.packData();
        } else if ("getTribeInfo".equals(operation) || "getMySelfInfoInTribe".equals(operation)) {
            rspData = tribe.toJson(user);
        } else if ("getMembers".equals(operation)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Member> e : tribe.members.entrySet()) {
                list.put(new JSONObject().put("uid", Base64Util.fetchEcodeLongUserId(e.getKey()))
                        .put("nick", e.getValue().nick).put("role", e.getValue().role));
            }
            rspData.put("members", list);
        } else if ("getMemberNick".equals(operation)) {
            JSONArray ids = reqData.optJSONArray("members");
            JSONArray list = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                Member member = tribe.members.get(longId(ids.getString(i)));
                if (member != null) {
                    list.put(new JSONObject().put("uid", ids.getString(i)).put("nick", member.nick));
                }
            }
            rspData.put("members", list);
        } else if ("invite".equals(operation)) {
            JSONArray ids = reqData.optJSONArray("invitees");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String id = longId(ids.getString(i));
                if (!tribe.members.containsKey(id)) {
                    tribe.members.put(id, new Member(shortId(id), "normal"));
                }
            }
        } else if ("join".equals(operation) || "onInviteTribe".equals(operation)) {
            if (!tribe.members.containsKey(user.id)) {
                tribe.members.put(user.id, new Member(shortId(user.id), "normal"));
            }
        } else if ("quitTribe".equals(operation)) {
            tribe.members.remove(user.id);
        } else if ("expel".equals(operation)) {
            tribe.members.remove(longId(reqData.optString("transportee")));
        } else if ("closeTribe".equals(operation)) {
            tribes.remove(tid);
        } else if ("updateInfo".equals(operation)) {
            if (reqData.has("name")) {
                tribe.name = reqData.optString("name");
            }
            if (reqData.has("bulletin")) {
                tribe.bulletin = reqData.optString("bulletin");
            }
            if (reqData.has("checkmode")) {
                tribe.checkMode = reqData.optInt("checkmode");
            }
        } else if ("setMemberLevel".equals(operation)) {
            Member member = tribe.members.get(longId(reqData.optString("member")));
            if (member != null) {
                int level = reqData.optInt("level");
                member.role = level == 1 ? "host" : level == 2 ? "manager" : "normal";
            }
        } else if ("updateMemberNick".equals(operation)) {
            Member member = tribe.members.get(longId(reqData.optString("uid")));
            if (member != null) {
                member.nick = reqData.optString("nick");
            }
        } else if ("sendTribeMsg".equals(operation)) {
            JSONObject msg = new JSONObject(reqData.toString());
            msg.put("fromId", Base64Util.fetchEcodeLongUserId(user.id));
            msg.put("msgSendTime", now);
            tribe.messages.add(msg);
            rspData.put("uuid", reqData.optLong("uuid", reqData.optLong("msgId")));
            rspData.put("time", now);
        }
        tribeNotices(operation, user, tribe, reqData, now);
        ImRspTribe rsp = new ImRspTribe();
        rsp.setRspCode(RSP_OK);
        rsp.setOperation(operation);
        rsp.setRspData(rspData.toString());
        return rsp.packData();
    }

    /**
     * What a tribe operation tells the users it concerns who are logged in here: an invitee gets
     * an invitation (inviteTribe), and the members (and one who left or was removed) a system
     * message of the change (tribeMsg; its msgType is a WXTribeMsgType value, "fromId" who made
     * it, "msgContent" what changed and the member it is about, "uid" and encoded "userId").
     */
    private void tribeNotices(String operation, User user, Tribe tribe, JSONObject reqData, int now)
            throws JSONException {
        JSONObject content = new JSONObject();
        if ("invite".equals(operation)) {
            JSONArray ids = reqData.optJSONArray("invitees");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String id = longId(ids.getString(i));
                JSONObject invite = new JSONObject().put("tid", tribe.tid).put("name", tribe.name)
                        .put("recommender", Base64Util.fetchEcodeLongUserId(user.id)).put("validatecode", "")
                        .put("manager", Base64Util.fetchEcodeLongUserId(tribe.master)).put("ackId", "")
                        .put("tribeType", tribe.tribeType);
                notifyTribe(id, "inviteTribe", invite);
                tribeSysMessage(tribe, id, 101, member(id), now);
            }
        } else if ("join".equals(operation) || "onInviteTribe".equals(operation)) {
            tribeSysMessage(tribe, user.id, 101, member(user.id), now);
        } else if ("quitTribe".equals(operation)) {
            tribeSysMessage(tribe, user.id, 102, member(user.id), now, user.id);
        } else if ("expel".equals(operation)) {
            String id = longId(reqData.optString("transportee"));
            tribeSysMessage(tribe, user.id, 103, member(id), now, id);
        } else if ("closeTribe".equals(operation)) {
            tribeSysMessage(tribe, user.id, 104, content, now);
        } else if ("updateInfo".equals(operation)) {
            content.put("tribeName", tribe.name).put("bulletin", tribe.bulletin).put("checkMode", tribe.checkMode);
            tribeSysMessage(tribe, user.id, 107, content, now);
        } else if ("setMemberLevel".equals(operation)) {
            String id = longId(reqData.optString("member"));
            tribeSysMessage(tribe, user.id, reqData.optInt("level") == 2 ? 105 : 106, member(id), now);
        } else if ("updateMemberNick".equals(operation)) {
            String id = longId(reqData.optString("uid"));
            tribeSysMessage(tribe, user.id, 108, member(id).put("nick", reqData.optString("nick")), now);
        } else if ("sendTribeMsg".equals(operation) && reqData.optInt("subType") == 0) {
            JSONObject item = new JSONObject().put("msgType", 0).put("fromId", Base64Util.fetchEcodeLongUserId(user.id))
                    .put("msgSendTime", now).put("uuid", reqData.optLong("msgId"))
                    .put("msgContent", new JSONArray().put(new JSONArray().put("T").put(reqData.optString("content"))));
            for (String id : tribe.members.keySet()) {
                if (!id.equals(user.id)) {
                    notifyTribe(id, "tribeMsg", new JSONObject().put("tid", tribe.tid).put("messages", new JSONArray().put(item)));
                }
            }
        }
    }

    private static JSONObject member(String longId) throws JSONException {
        return new JSONObject().put("uid", longId).put("userId", Base64Util.fetchEcodeLongUserId(longId));
    }

    /** A system message of the tribe to its members and to the users named, as one tribeMsg notice. */
    private void tribeSysMessage(Tribe tribe, String from, int msgType, JSONObject content, int now, String... also)
            throws JSONException {
        JSONObject item = new JSONObject().put("msgType", msgType).put("fromId", Base64Util.fetchEcodeLongUserId(from))
                .put("msgSendTime", now).put("msgContent", content);
        JSONObject notice = new JSONObject().put("tid", tribe.tid).put("messages", new JSONArray().put(item));
        LinkedHashSet<String> to = new LinkedHashSet<String>(tribe.members.keySet());
        to.addAll(java.util.Arrays.asList(also));
        for (String id : to) {
            notifyTribe(id, "tribeMsg", notice);
        }
    }

    /** Pushes a tribe notice (ImNtfTribe) to the user when logged in here. */
    private void notifyTribe(String userId, String operation, JSONObject data) {
        WXContextDefault to = online.get(userId);
        if (to == null) {
            return;
        }
        ImNtfTribe ntf = new ImNtfTribe();
        ntf.setOperation(operation);
        ntf.setData(data.toString());
        dispatch(to, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), NTF_TRIBE, ntf.packData(), 0L);
    }

    /** The tribe id of a request: its "tid", or the first "tid" found inside it; 0 when none. */
    private static long findTid(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            if (obj.has("tid")) {
                return obj.optLong("tid");
            }
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                long tid = findTid(obj.get(keys.next()));
                if (tid != 0) {
                    return tid;
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                long tid = findTid(array.get(i));
                if (tid != 0) {
                    return tid;
                }
            }
        }
        return 0;
    }

    // What the IM HTTP services (ImHttpServer) look up; ids are accounts or encoded ids.

    /** The token of a uniqkey issued to the user; null when unknown or expired. */
    synchronized String uniqToken(String account, String uniqKey) {
        User user = user(longId(account));
        Long expire = user.uniqExpires.get(uniqKey);
        return expire == null || expire <= System.currentTimeMillis() / 1000 ? null : user.uniqTokens.get(uniqKey);
    }

    /** Whether the web token was issued to the user and has not expired. */
    synchronized boolean isWebToken(String account, String token) {
        Long expire = user(longId(account)).webTokens.get(token);
        return expire != null && expire > System.currentTimeMillis() / 1000;
    }

    synchronized boolean isOnline(String account) {
        return online.containsKey(longId(account));
    }

    /** A copy of the user's profile (as set through "setprofile" or setProfile); empty when none was set. */
    synchronized JSONObject profile(String account) throws JSONException {
        for (Map.Entry<String, JSONObject> entry : profiles.entrySet()) {
            if (longId(entry.getKey()).equals(longId(account))) {
                return new JSONObject(entry.getValue().toString());
            }
        }
        return new JSONObject();
    }

    private User user(String id) {
        User user = users.get(id);
        if (user == null) {
            user = new User(id);
            users.put(id, user);
        }
        return user;
    }

    /** The long (prefixed) form of an account or an encoded id. */
    private static String longId(String id) {
        if (id == null) {
            return null;
        }
        id = Base64Util.fetchDecodeLongUserId(id);
        if (id.length() >= 8 && (id.startsWith("cn") || id.startsWith("iwangxin"))) {
            return id;
        }
        return APP_PREFIX + id;
    }

    private static String shortId(String longId) {
        return longId.length() > 8 ? longId.substring(8) : longId;
    }

    /** Calls the host's push decoder (ResponseRecorder), which decodes what the server pushes. */
    private static void invokeRecorder(String method, Class<?>[] types, Object... args) {
        try {
            Class<?> recorder = Class.forName("unnamed.ResponseRecorder");
            Object target = recorder.getMethod("getInstance").invoke(null);
            Method m = recorder.getMethod(method, types);
            m.invoke(target, args);
        } catch (Exception e) {
            Log.w(TAG, "push decoder " + method, e);
        }
    }

    /** What the server keeps for one user. */
    private static class User {
        final String id;
        final Map<String, ContactInfo> contacts = new LinkedHashMap<String, ContactInfo>();
        final Map<Long, UserGroup> groups = new LinkedHashMap<Long, UserGroup>();
        final LinkedHashSet<String> blacklist = new LinkedHashSet<String>();
        final Map<String, Integer> readTimes = new LinkedHashMap<String, Integer>();
        final Map<Long, JSONObject> tribeSettings = new LinkedHashMap<Long, JSONObject>();
        final List<Stored> inbox = new ArrayList<Stored>();
        final List<Stored> sent = new ArrayList<Stored>();
        /** The cloud tokens issued to the user (uniqkey -> token) and when each expires (seconds). */
        final Map<String, String> uniqTokens = new HashMap<String, String>();
        final Map<String, Long> uniqExpires = new HashMap<String, Long>();
        /** The web tokens issued to the user and when each expires (seconds). */
        final Map<String, Long> webTokens = new HashMap<String, Long>();
        /** The login password, which is also the cloud password. */
        String password;
        /** The IM password the app's server set (setPassword); null when none. */
        String imPassword;
        byte status;

        User(String id) {
            this.id = id;
        }
    }

    private static class Stored {
        String from;
        String nick;
        long msgId;
        int time;
        byte[] body;
        Map<String, String> ext;
        int bizId;
    }

    private static class Member {
        String nick;
        String role;

        Member(String nick, String role) {
            this.nick = nick;
            this.role = role;
        }
    }

    private static class Tribe {
        final long tid;
        String name;
        String bulletin;
        int tribeType;
        int checkMode;
        String master;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
        final List<JSONObject> messages = new ArrayList<JSONObject>();

        Tribe(long tid) {
            this.tid = tid;
        }

        JSONObject toJson(User user) throws JSONException {
            Member me = members.get(user.id);
            JSONObject setting = user.tribeSettings.get(tid);
            JSONObject json = new JSONObject();
            json.put("tid", tid);
            json.put("name", name);
            json.put("bulletin", bulletin);
            json.put("icon", "");
            json.put("tribeType", tribeType);
            json.put("checkMode", checkMode);
            json.put("memberCount", members.size());
            json.put("master", Base64Util.fetchEcodeLongUserId(master));
            json.put("role", me == null ? "normal" : me.role);
            json.put("nick", me == null ? "" : me.nick);
            json.put("atFlag", setting == null ? 1 : setting.optInt("atFlag", 1));
            json.put("recvFlag", setting == null ? 2 : setting.optInt("flag", 2));
            return json;
        }
    }
}
