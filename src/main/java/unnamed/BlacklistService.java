/*
 * Packs client requests for an instant-messaging channel and hands them to WxChannelDispatcher.
 * The requests cover login, online status, contacts, contact groups, the blacklist, one-to-one and
 * tribe messages, offline messages, read receipts, tribe administration and settings queries.
 * Static fields set by init and applyEnvironment hold the app key, app ids, device type,
 * environment value and allot hosts, and login and the senders read them, so init must run before
 * login or any send. Most senders follow one path: report progress 0, check isLoggedIn, pack a
 * request object, wrap the caller's IWxCallback in a ResponseCallback bound to the command number
 * and response class, call sendAsync, then report the command to StatReporter. Tribe operations go
 * through doTribeOperation or internalReqTribe, and message bodies are built by buildMessageBody,
 * buildTribeContent and buildExtData.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.DegradeStrategyMgr;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.constant.WXType.MsgCollectionType;
import com.alibaba.mobileim.channel.constant.WXType.WXAddContactType;
import com.alibaba.mobileim.channel.constant.WXType.WXAppTokenType;
import com.alibaba.mobileim.channel.constant.WXType.WXEnvType;
import com.alibaba.mobileim.channel.constant.WXType.WXInpuState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.constant.WXType.WXTribeOperation;
import com.alibaba.mobileim.channel.constant.WXType.WxContactOperate;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.mimsc.AuthCodeReq;
import com.alibaba.mobileim.channel.itf.mimsc.CardMsg;
import com.alibaba.mobileim.channel.itf.mimsc.CascReqSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.ChgContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqChgContact;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqChggroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspChgContact;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspChggroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelgroup;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.ContactInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqAddcntackNew;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqAddcontactNew;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqChgstatus;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqCommoncmd;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqDelcontact;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqEhelpGetSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetUnionContact;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetWwGroup;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqMessageRead;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqReadTimes;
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
import com.alibaba.mobileim.channel.itf.mimsc.Inputstatus;
import com.alibaba.mobileim.channel.itf.mimsc.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MiscReqGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MsgItem;
import com.alibaba.mobileim.channel.itf.mimsc.ReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IGeoMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.ITribeImageMsg;
import com.alibaba.mobileim.channel.message.card.ICardMsg;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.service.IChannelListener;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton with a private constructor whose configuration lives in static fields, so the object
 * from getInstance and every static caller read the same values.
 */
public class BlacklistService {
	/**
	 * Allot host given to every login whose password type is not one of the two free types;
	 * applyEnvironment picks it from the environment and, in the default branch, from appId.
	 */
	private static String allotHost;
	/**
	 * Allot host used instead of allotHost when the login password type is freeopenim or
	 * freeopenimtoken.
	 */
	private static String freeOpenImHost;
	/**
	 * Environment value copied into each login param; reallot environments are replaced by their
	 * base environment's value before it is stored.
	 */
	private static int envValue;
	/**
	 * Device type set by init and stamped on login params and on every ImReqSendimmessage built
	 * here.
	 */
	private static byte devType;
	/**
	 * App key stored by init and copied into each login param; it stays null until init succeeds.
	 */
	private static String appKey;
	/**
	 * Static app id stamped on login params and passed as this.appId to most sendAsync calls;
	 * several methods take a parameter with the same name that shadows it inside that method.
	 */
	private static int appId;
	/**
	 * Written only by init, together with appId and with the same value; sendMessage and
	 * sendInputStatus build their ImReqSendimmessage with it.
	 */
	private static int defaultAppId;
	/**
	 * Created on first use by getInstance and never replaced afterwards.
	 */
	private static BlacklistService instance = null;

	private BlacklistService() {
	}

	/**
	 * Synchronized so that two threads calling at the same moment cannot both see null and each
	 * build an instance.
	 */
	public static synchronized BlacklistService getInstance() {
		if (instance == null) {
			instance = new BlacklistService();
		}
		return instance;
	}

	/**
	 * Stores the app configuration and then derives the hosts and envValue. appId is assigned
	 * before applyEnvironment runs because the default environment branch chooses the allot host
	 * from it. A null or empty appKey logs an error with a new RuntimeException for its stack
	 * trace and returns, which leaves every static field as it was.
	 */
	public static void init(String appKey, WXEnvType env, byte devType, int appId) {
		if (TextUtils.isEmpty(appKey)) {
			Logger.e("SocketChannel", "initApp fail.", new RuntimeException());
			return;
		}
		BlacklistService.appKey = appKey;
		BlacklistService.devType = devType;
		BlacklistService.appId = appId;
		defaultAppId = appId;
		applyEnvironment(env);
	}
	/**
	 * Sets allotHost, freeOpenImHost and envValue from env. It reads the static appId, so it must
	 * run after appId has been set, as init arranges.
	 */
	protected static void applyEnvironment(WXEnvType env) {
		if (env == WXEnvType.daily){
			allotHost = "10.125.5.127:8081";
		}else if(env == WXEnvType.pre){
			allotHost = "allot.pre.im-service.example";
		}
		else if(env == WXEnvType.test){
			allotHost = "10.125.5.127:8081";
		}
		else if(env == WXEnvType.onlineReallot){
			allotHost = "10.232.129.213:8082";
		}
		else if(env == WXEnvType.dailyReallot){
			allotHost = "10.232.136.85:8082";
		}
		else{
			// This branch covers online and any env value not named above; app id 2 gets a
			// different allot host from every other app id.
			if (appId == 2) {
				allotHost = "allot.im-service.example";
			}
			else {
				allotHost = "sdkallot.im-service.example";
			}
		}
		// The free-login host does not depend on env: each branch assigns the same value.
		if (env == WXEnvType.daily){
			freeOpenImHost = "10.125.55.30:8084";
		}else if(env == WXEnvType.test){
			freeOpenImHost = "10.125.55.30:8084";
		}
		else if(env == WXEnvType.pre){
			freeOpenImHost = "10.125.55.30:8084";
		}
		else{
			freeOpenImHost = "10.125.55.30:8084";
		}
		// envValue is cast to a byte when login copies it into the login param, so only its low
		// eight bits reach the server.
		envValue = env.getValue();
		// reallot 环境使用对应基础环境的值
		if(env == WXEnvType.onlineReallot)
			envValue = WXEnvType.online.getValue();
		if(env == WXEnvType.dailyReallot)
			envValue = WXEnvType.daily.getValue();
	}
	/**
	 * 登陆
	 * 
	 * @param accountInfo
	 *            账号信息
	 * @param listener
	 *            监听器
	 * @param noncestr
	 *            登录随机字符串
	 */
	public void login(AccountInfo accountInfo,
			ChannelEventDispatcher listener, String noncestr) {
		// The null checks come first. notifyLoginFail either throws, when IMChannel.a_3 is set, or
		// reports loginFail to the listener, so none of these early returns reach loginAsync.
		if (accountInfo == null) {
			notifyLoginFail("ego = null", listener);
			return;
		}
		if (accountInfo.getAccountName() == null) {
			notifyLoginFail("ego.account = null", listener);
			return;
		}
		// A null listener is rejected only when IMChannel.a_3 is true. Otherwise login goes on,
		// and any later failure notice is dropped because notifyLoginFail ignores a null listener.
		if (listener == null && IMChannel.a_3) {
			throw new IllegalArgumentException("listener = null");
		}
		// Each password type needs its own fields. password needs account name and password; auth
		// also needs auth code and auth URL; token and openimToken need encoded id and token;
		// ssoToken needs encoded id and sso param; trust_token needs the sso param plus either the
		// encoded id or the account name. A type matched by none of these branches, such as
		// freeopenim, gets no field check here.
		WXPwdType pwdType = accountInfo.getLoginParam().getPwdType();
		if (pwdType == WXPwdType.password) {
			if (TextUtils.isEmpty(accountInfo.getAccountName()) || TextUtils.isEmpty(accountInfo.getLoginParam().getPassword())) {
				Logger.d("SocketChannel","account:" + accountInfo.getAccountName() + " password empty:"+ TextUtils.isEmpty(accountInfo.getLoginParam().getPassword()));
				notifyLoginFail("pwdtype password with empty account or password", listener);
				return;
			}
		} else if (pwdType == WXPwdType.auth) {
			if (TextUtils.isEmpty(accountInfo.getAccountName()) || TextUtils.isEmpty(accountInfo.getLoginParam().getPassword())
					|| TextUtils.isEmpty(accountInfo.getLoginParam().getAuthCode())
					|| TextUtils.isEmpty(accountInfo.getLoginParam().getAuthUrl())) {
				Logger.d("SocketChannel","account:"+ accountInfo.getAccountName()+ " password empty:"
						+ TextUtils.isEmpty(accountInfo.getLoginParam().getPassword())
						+" authCode empty:" + TextUtils.isEmpty(accountInfo.getLoginParam().getAuthCode())
						+ " authUrl:" + accountInfo.getLoginParam().getAuthUrl());
				notifyLoginFail("pwdtype auth with empty account or password or auth code or auth url", listener);
				return;
			}
		}else if(pwdType == WXPwdType.token || (pwdType == WXPwdType.openimToken)){
			if (TextUtils.isEmpty(accountInfo.getEncodedId()) ||TextUtils.isEmpty(accountInfo.getLoginParam().getToken())) {
				Logger.d("SocketChannel", "id:" + accountInfo.getEncodedId() + " token empty:" + TextUtils.isEmpty(accountInfo.getLoginParam().getToken()));
				notifyLoginFail("pwdtype token with empty id or token", listener);
				return;
			}
		}else if(pwdType == WXPwdType.ssoToken){
			if (TextUtils.isEmpty(accountInfo.getEncodedId()) ||TextUtils.isEmpty(accountInfo.getLoginParam().getSsoParam())) {
				Logger.d("SocketChannel", "id:" + accountInfo.getEncodedId() + " sso Param empty:" + TextUtils.isEmpty(accountInfo.getLoginParam().getSsoParam()));
				notifyLoginFail("pwdtype ssoToken with empty id or ssoParam", listener);
				return;
			}
		}else if(pwdType == WXPwdType.openimToken){
			if (TextUtils.isEmpty(accountInfo.getAccountName()) || TextUtils.isEmpty(accountInfo.getLoginParam().getPassword())) {
				Logger.d("SocketChannel","account:" + accountInfo.getAccountName() + " password empty:"+ TextUtils.isEmpty(accountInfo.getLoginParam().getPassword()));
				notifyLoginFail("pwdtype openimToken with empty account or password", listener);
				return;
			}
		}
		else if(pwdType == WXPwdType.trust_token){
			// Example: an empty encoded id with a set account name and a present sso param passes.
			// Both id and name empty fails, and so does an empty sso param.
			if ((TextUtils.isEmpty(accountInfo.getEncodedId())&&TextUtils.isEmpty(accountInfo.getAccountName())) || TextUtils.isEmpty(accountInfo.getLoginParam().getSsoParam())) {
				String detail = "id:" + accountInfo.getEncodedId()+" account:" + accountInfo.getAccountName() +  " sso Param empty:" + TextUtils.isEmpty(accountInfo.getLoginParam().getSsoParam());
				Logger.d("SocketChannel", detail);
				notifyLoginFail("pwdtype trustToken with empty id or ssoParam,detail="+detail, listener);
				return;
			}
		}

		// For token logins, a session id and secret saved earlier under encodedId + "_sessionId"
		// and encodedId + "_secret" are restored into the login param. Empty stored values, such
		// as those clearSession writes, leave the param's existing values untouched.
		if (pwdType == WXPwdType.token) {
			String token = WxSecurityStore.getString(accountInfo.getEncodedId() + "_sessionId");
			if (!TextUtils.isEmpty(token)) {
				accountInfo.getLoginParam().setSessionId(token);
			}
			token = WxSecurityStore.getString(accountInfo.getEncodedId() + "_secret");
			if (!TextUtils.isEmpty(token)) {
				accountInfo.getLoginParam().setSecret(token);
			}
		}
		// From here on the login param is filled from the static configuration, so a login before
		// a successful init sends a null app key and a null allot host.
		accountInfo.getLoginParam().setAppId(appId);
		accountInfo.getLoginParam().setAppKey(appKey);
		// Only the two free password types use freeOpenImHost; every other type, token types
		// included, uses allotHost.
		if (pwdType == WXPwdType.freeopenim || pwdType == WXPwdType.freeopenimtoken) {
			accountInfo.getLoginParam().setAllotHost(freeOpenImHost);
		} else {
			accountInfo.getLoginParam().setAllotHost(allotHost);
		}
		accountInfo.getLoginParam().setEnvType((byte) envValue);
		accountInfo.getLoginParam().setOsType("android");
		accountInfo.getLoginParam().setOsVersion(Build.VERSION.SDK);
		accountInfo.getLoginParam().setDevType(devType);
		accountInfo.getLoginParam().setNonceStr(noncestr);
		// In IMChannel.a_3 mode a reallot environment clears the nonce that was set just above, so
		// this block must stay after setNonceStr.
		if(IMChannel.a_3){
			WXEnvType env = IMChannel.a(IMChannel.c());
			if(env == WXEnvType.dailyReallot || env == WXEnvType.onlineReallot){
				accountInfo.getLoginParam().setNonceStr((String)null);
			}
		}
		accountInfo.getLoginParam().setListener(listener);
		accountInfo.getLoginParam().setPwdType(pwdType);

		// pushClientId is never left null: it takes IMChannel.d when that is non-empty and an
		// empty string otherwise.
		if(!TextUtils.isEmpty(IMChannel.d)){
			accountInfo.getLoginParam().pushClientId = IMChannel.d;
		}else {
			accountInfo.getLoginParam().pushClientId = "";
		}
		// Example: with inet mode config 6, 6 & 1 is 0, so the push client id is cleared even when
		// the push files exist. With config 7 it is kept only if hasPushFiles returns true.
		boolean fileExist = FileUtil.hasPushFiles();
		if((InetIO.getInstance().getInetModeConfig() & 1) == 0|| !fileExist){
			accountInfo.getLoginParam().pushClientId = "";
		}
		// Login is asynchronous: its outcome reaches the listener stored in the login param, not
		// this method. The timeout negotiator calls below run after the login has been queued,
		// whatever its result.
		WxChannelDispatcher.getInstance().loginAsync(accountInfo.getEgoAccount(),
					accountInfo.getLoginParam());
		DegradeStrategyMgr.a().b();
		AppTimeOutNegotiator.getInstance().onTimeOutChanged(appId, IMChannel.c());
		AppTimeOutNegotiator.getInstance().onAttach(IMChannel.c());
		Logger.i("SocketChannel.api", "nlogin start_login version=" + appKey);
	}

	/**
	 * In IMChannel.a_3 mode it fails loudly by throwing the detail text. Otherwise it sends
	 * loginFail with code -6 and null for every other argument, and it swallows any exception the
	 * listener throws, so that exception cannot escape login.
	 */
	private void notifyLoginFail(String inDetail, IChannelListener listener) {
		if (IMChannel.a_3) {
			throw new IllegalArgumentException(inDetail);
		} else {
			if (listener != null) {
				try{
				listener.loginFail(null, -6, null, null, null);
				}
				catch(Exception e){
					Logger.e("WxException", e.getMessage(), e);
				}
			}
		}
	}
	/**
	 * A logged-out account gets only a warning log, because this method has no callback to notify.
	 * The local online state is set before the send, so it changes even when packing or sending
	 * throws.
	 */
	public void changeStatus(AccountInfo accountInfo,
			final WXOnlineState onlineState,  int appId) {
		if (!isLoggedIn(accountInfo)) {
			Logger.w("SocketChannel", "ego null");
			return;
		}
		ImReqChgstatus chgstatusData = new ImReqChgstatus();
		chgstatusData.setBasicStatus(onlineState.getValue());
		chgstatusData.setPredefStatus((byte) 2);
		accountInfo.setOnlineState(onlineState);
		try {
				// The parameter appId shadows the static field here; this.appId reads the static
				// value. The request goes out with a null callback, so no response is reported.
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(),
					16777244, chgstatusData.packData(),
					 appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,null);
				StatReporter.reportRequest(16777244);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}catch(UnsatisfiedLinkError e){
			WxChannelDispatcher.getInstance().dispatchPacker(accountInfo.getEgoAccount(), 16777244,chgstatusData, appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,null);
		}
		Logger.i("SocketChannel.api", "reqChgStatus");
	}
	/**
	 * Builds the add-contact request with the target id encoded by Base64Util.fetchEcodeLongUserId
	 * and expects an ImRspAddcontactNew in reply. Progress 0 is reported before the login check,
	 * so a caller can see progress followed by onError(2, "").
	 */
	public void addContact(AccountInfo accountInfo, final IWxCallback cb,
			String userId, String nickName, String md5digestOfMobileNo, WXAddContactType type,
			String reason, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		ImReqAddcontactNew addcontactNewData = new ImReqAddcontactNew();
		ContactInfo contact = new ContactInfo();
		contact.setContactId(Base64Util.fetchEcodeLongUserId(userId));
		contact.setNickName(nickName);
		// A null phone digest is left unset rather than being sent as null.
		if (md5digestOfMobileNo != null) {
			contact.setMd5Phone(md5digestOfMobileNo);
		}
		addcontactNewData.setContact(contact);
		addcontactNewData.setType(type.getValue());
		addcontactNewData.setMessage(reason);
		// The support flag is 9 (8 | 1) for static app id 2 and 1 for every other app id.
		if (this.appId == 2) {
			addcontactNewData.setSupportFlag(8 | 1);
		} else {
			addcontactNewData.setSupportFlag(1);
		}

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqAddContactNew invalid");
			return;
		}

		ResponseCallback rspCb = new ResponseCallback(cb, 33554434,
				ImRspAddcontactNew.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554434,
					addcontactNewData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554434);
			// The full request is written to the log only in IMChannel.a_3 mode.
			if(IMChannel.a_3)
				Logger.d("SocketChannel@contact", "imReqAddcontactNew = " + addcontactNewData.toString());
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqAddContactNew");
	}
	
	/**
	 * Sends a token request of the given type together with the caller's data. No isLoggedIn check
	 * precedes the send, unlike most requests in this class.
	 */
	public void getToken(AccountInfo accountInfo, final IWxCallback cb,
			final WXAppTokenType type, int appId, String clientUseData) {
		if (cb != null) {
			cb.onProgress(0);
		}
		ImReqGetToken reqGetToken = new ImReqGetToken();
		reqGetToken.setType(type.getValue());
		reqGetToken.setClientusedata(clientUseData);

		ResponseCallback rspCb = new ResponseCallback(cb, 16777222,
				ImRspGetToken.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 16777222,
					reqGetToken.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(16777222);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqGetToken");
	}
	public void ackContact(AccountInfo accountInfo, final IWxCallback cb,
			boolean agree, String contactId, String nickName, String message,
			int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		ImReqAddcntackNew addcntackNewData = new ImReqAddcntackNew();
		// Opcode 0 accepts the contact request and opcode 1 declines it.
		addcntackNewData.setOpcode(agree ? (byte) 0
				: (byte) 1);
		addcntackNewData.setContactId(contactId);
		addcntackNewData.setNickName(nickName);
		addcntackNewData.setMessage(message);

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqAckContacts invalid");
			return;
		}

		ResponseCallback rspCb = new ResponseCallback(cb, 33554437,
				ImRspAddcntackNew.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554437,
					addcntackNewData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554437);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqAckContacts");
	}
	/**
	 * Every id in contactList goes into one request, passed through as given, with no check for an
	 * empty list or duplicate ids.
	 */
	public void delContact(AccountInfo accountInfo, final IWxCallback cb,
			ArrayList<String> contactList, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		ImReqDelcontact delcontactData = new ImReqDelcontact();
		delcontactData.setContactList(contactList);

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqDelContact invalid");
			return;
		}

		ResponseCallback rspCb = new ResponseCallback(cb, 33554436,
				ImRspDelcontact.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554436,
					delcontactData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554436);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqDelContact");
	}
	/**
	 * 发消息
	 * 
	 * @param accountInfo
	 *            要发消息的账号，非空
	 * @param cb
	 *            发消息的监听器
	 * @param msg
	 *            要发的消息
	 * @param toCntrId
	 *            收送方ID
	 * @param timeout
	 *            接口的超时时间
	 */
	public void sendMessage(AccountInfo accountInfo, final IWxCallback cb,
			IMsg msg, String toCntrId, int timeout) {
		// The public entry always uses defaultAppId, so callers cannot choose the app id for a
		// one-to-one message.
		sendMessageInternal(accountInfo,cb, msg, toCntrId,
				defaultAppId, timeout);
	}
	/**
	 * Chooses the business collection from the subtype, converts and encodes the receiver id,
	 * builds the body and sends with the caller's timeout. There is no isLoggedIn check on this
	 * path.
	 */
	private void sendMessageInternal(AccountInfo accountInfo, final IWxCallback cb,
			IMsg msg, String to, int appId, int timeout) {
		MsgCollectionType wxbizId = MsgCollectionType.Biz_WX_OTHER;
		// Subtypes that MsgTypes reports as supported map to Biz_WW_P2P, special ones to
		// Biz_WX_P2P, and all others stay Biz_WX_OTHER. The supported test is checked first, so it
		// wins if both would match.
		int subType = msg.getSubType();
		if(MsgTypes.isSupportedSubtype(subType))
			wxbizId = MsgCollectionType.Biz_WW_P2P;
		else if(MsgTypes.isSpecialSubtype(subType))
			wxbizId = MsgCollectionType.Biz_WX_P2P;
		if (cb != null) {
			cb.onProgress(0);
		}
		// The receiver id first passes through ConversationIdHelper.getContactId and is then
		// encoded. The encoded form is also what buildMessageBody inspects.
		to = ConversationIdHelper.getContactId(to);
		String toID = Base64Util.fetchEcodeLongUserId(to);
		ImReqSendimmessage imsendmsgdata = new ImReqSendimmessage(appId);
		imsendmsgdata.setMsgId(msg.getMsgId());
		imsendmsgdata.setTargetId(toID);
		imsendmsgdata.setNickName(msg.getAuthorName());
		imsendmsgdata.setType((byte) 1);
		imsendmsgdata.setMsgType((byte) 0);
		// buildMessageBody runs outside the try, so an image or audio message with empty content
		// throws IllegalArgumentException to the caller after onProgress(0) has already been
		// reported.
		imsendmsgdata.setMessage(buildMessageBody(msg,toID));
		imsendmsgdata.setDevtype(devType);

		 // A null extension map is replaced by an empty one, so the request never carries null ex
		 // info.
		 if(msg.getMsgExInfo()==null)
			 imsendmsgdata.setMsgExInfo(new HashMap<String, String>());
		 else
			 imsendmsgdata.setMsgExInfo(msg.getMsgExInfo());
		 ResponseCallback rspCb = new ResponseCallback(cb, 16777249,
				 ImRspSendimmessage.class);
		try {
				// Here the caller's timeout and the static appId are passed directly, and the
				// business id follows the subtype instead of being fixed to Biz_WX_OTHER.
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 16777249,
					imsendmsgdata.packData(), timeout, appId, wxbizId.getValue(), 0, rspCb);


			StatReporter.reportRequest(16777249);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		// The timeout negotiator is set to 0 after each send attempt, even one whose send threw;
		// logout sets it back to Integer.MAX_VALUE.
		AppTimeOutNegotiator.getInstance().updateTimeOut(0);
		Logger.i("SocketChannel.api", "reqSendMessage targetID=" + toID
		+ " extInfo=" + msg.getMsgExInfo());
	}
	/**
	 * Turns one IMsg into packed MessageBody bytes holding a single MsgItem whose data layout
	 * depends on the subtype. The exception is subtype 66 for app ids where
	 * ConversationIdHelper.sendsRawAppCard holds: it returns the raw content bytes without any
	 * MsgItem wrapping.
	 */
	private byte[] buildMessageBody(IMsg msg, String ecodedId) {
		IMsg wrapped = msg;
		// When the encoded receiver id contains the marker text, the message is wrapped through
		// reflection. If the class or its constructor cannot be found or fails, the stack trace is
		// printed and the original message is used unchanged.
		if (ecodedId.contains("旺信团队")) {
			try {
				Class clazz = Class.forName("com.alibaba.mobileim.channel.WXTuanDuiMsgWrapper");
				wrapped = (IMsg) clazz.getConstructor(new Class[]{IMsg.class}).newInstance(new Object[]{msg});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		MsgItem item = new MsgItem();
		// The subtype is narrowed to a byte and the branches below compare that narrowed value,
		// which holds for every subtype tested here because each is below 128.
		item.setSubType((byte) wrapped.getSubType());
		// Example: longitude 120.5, latitude 30.25 and content "Park" give the bytes of
		// "120.5,30.25,Park". The cast expects a subtype 8 message to implement IGeoMsg.
		if(item.getSubType() == 8){
			IGeoMsg geoMsg = (IGeoMsg) wrapped;
			String longitude = geoMsg.getLongitude() + "";
			String latitude = geoMsg.getLatitude() + "";
			item.setData(((longitude + "," + latitude + "," + geoMsg.getContent()).getBytes()));
		}
		else if (item.getSubType() == 1 || item.getSubType() == 4) {
			// Image subtypes 1 and 4 need non-empty content. The content and the preview URL are
			// sent as they are: the receiver downloads from them.
			if (TextUtils.isEmpty(wrapped.getContent())) {
				throw new IllegalArgumentException(
						"图片消息应该包含图片的url: IMsg#getContent()");
			}
			IImageMsg imgMsg = (IImageMsg) wrapped;
			String imgUrl = imgMsg.getImagePreUrl();
			item.setUrl(imgUrl);
			item.setFileSize(imgMsg.getFileSize());
			item.setData((wrapped.getContent()).getBytes());
		} else if (item.getSubType() == 2) {
			if (TextUtils.isEmpty(wrapped.getContent())) {
				throw new IllegalArgumentException("语音消息应该包含语音的url:IMsg#getContent()");
			}
			IAudioMsg audioMsg = (IAudioMsg) wrapped;
			item.setPlayTime(audioMsg.getPlayTime());
			item.setFileSize(audioMsg.getFileSize());
			item.setData(wrapped.getContent().getBytes());
		} else if (item.getSubType() == 20) {
			ICardMsg iMsg = ((ICardMsg) wrapped);
			CardMsg cardMsg = new CardMsg();
			cardMsg.setCardId(iMsg.getCardID());
			String head = FileUtil.getFileName(iMsg.getCardHeadUrl());
			cardMsg.setHeadUrl(head);
			cardMsg.setAudioTime(iMsg.getCardAudioTime());
			String temp = FileUtil.getFileName(iMsg.getCardAudioUrl());
			cardMsg.setAudioUrl(temp);
			cardMsg.setMessage(iMsg.getCardMessage());
			String imgUrl = FileUtil.getFileName(iMsg.getCardImageUrl());
			cardMsg.setImageUrl(imgUrl);
			item.setData(cardMsg.packData());
		} else if(item.getSubType() == 55){
			if(ISharePackerMsg.class.isAssignableFrom(wrapped.getClass())){
				ISharePackerMsg sm = (ISharePackerMsg) wrapped;
				SharePacker packer = new SharePacker(sm);
				String content = packer.packData();
				if(content != null)
					item.setData(content.getBytes());
			}else{
				String content = wrapped.getContent();
				if(content != null)
					item.setData(content.getBytes());
			}
		} else if(item.getSubType() == 52){
			if(IProfileCardPackerMessage.class.isAssignableFrom(wrapped.getClass())){
				IProfileCardPackerMessage sm = (IProfileCardPackerMessage) wrapped;
				ProfileCardPacker packer = new ProfileCardPacker(sm);
				String content = packer.packData();
				if(content != null)
					item.setData(content.getBytes());
			}else{
				String content = wrapped.getContent();
				if(content != null)
					item.setData(content.getBytes());
			}
		} else if (item.getSubType() == 66 && ConversationIdHelper.sendsRawAppCard(appId)) {
			return wrapped.getContent().getBytes();
		} else {
			if(!TextUtils.isEmpty(wrapped.getContent())){
				item.setData((wrapped.getContent()).getBytes());
			}else{
				item.setData(wrapped.getBlob());
			}
		}
		// Whenever buildExtData finishes without a JSONException it returns at least "{}", so
		// cliExtData is set even for a message with no extension fields.
		String extData = buildExtData(wrapped);
		if(!TextUtils.isEmpty(extData)){
			item.setCliExtData(extData);
		}

		ArrayList<MsgItem> itemlist = new ArrayList<MsgItem>();
		itemlist.add(item);
		MessageBody body = new MessageBody();
		body.setMessageList(itemlist);
		return body.packData();
	}

    /**
     * 生成消息的扩展数据（JSON）
     */
    private String buildExtData(IMsg msg) {
        // Gathers the sender field, any original-picture tags that
        // OriginalImageRelatedBasicProcesser adds, and the cstmMsgTrans and xpush extension
        // entries into one JSON object. Example: from "u1" with extInfo {xpush: "x"} gives keys
        // from and xpush, plus any keys the processor adds.
        Map<String, String> extInfo = msg.getMsgExInfo();
        JSONObject reqData = null;
        try {
			reqData = new JSONObject();
			if (!TextUtils.isEmpty(msg.getFrom())) {
				reqData.put("from", msg.getFrom());
			}
			OriginalImageRelatedBasicProcesser.generateExtDataToTagOriginalPicMessage(msg, reqData);
			if (extInfo != null) {
				// cstmMsgTrans is copied whenever the key is present, even with an empty value,
				// while xpush is copied only when its value is non-empty.
				if (extInfo.containsKey("cstmMsgTrans")) {
					reqData.put("cstmMsgTrans", extInfo.get("cstmMsgTrans"));
				}
				if (extInfo.containsKey("xpush") && !TextUtils.isEmpty(extInfo.get("xpush"))) {
					reqData.put("xpush", extInfo.get("xpush"));
				}
			}
			String result = reqData.toString();
			// The string form of a JSONObject is never empty, so this test passes. null is
			// returned only after a JSONException.
			if(!TextUtils.isEmpty(result)){
				return result;
			}
		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
		}
		return null;
	}
	/**
	 * Input state travels as a one-byte Inputstatus inside an ImReqSendimmessage with message id
	 * 0, type 0 and msg type 1, where a normal message uses type 1 and msg type 0.
	 */
	public void sendInputStatus(AccountInfo accountInfo, final IWxCallback cb,
			WXInpuState input, String toID, int timeout) {
		if (cb != null) {
			cb.onProgress(0);
		}
		Inputstatus inputStatus = new Inputstatus();
		inputStatus.setInputStatus((byte) input.getValue());
		byte[] message = inputStatus.packData();
		ImReqSendimmessage imsendmsgdata = new ImReqSendimmessage(
				defaultAppId);
		imsendmsgdata.setMsgId(0L);
		imsendmsgdata.setTargetId(Base64Util.fetchEcodeLongUserId(toID));
		imsendmsgdata.setType((byte) 0);
		imsendmsgdata.setMsgType((byte) 1);
		imsendmsgdata.setMessage(message);
		imsendmsgdata.setDevtype(devType);
		// Unlike sendMessageInternal, this path checks login state, and it does so after the
		// request has been built.
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqSendInputStatus invalid");
			return;
		}
		ResponseCallback rspCb = new ResponseCallback(cb, 16777249,
				ImRspSendimmessage.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 16777249,
					imsendmsgdata.packData(), timeout, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);

			Logger.i("SocketChannel", "reqSendInputStatus" + input.getValue());
			StatReporter.reportRequest(16777249);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqSendInputStatus" +
		 toID + "state" + input);
	}
	/**
	 * Logs out asynchronously, then sets the timeout negotiator to Integer.MAX_VALUE so that it no
	 * longer holds the 0 that sendMessageInternal sets.
	 */
	public void logout(AccountInfo accountInfo) {
		Logger.i("SocketChannel.api", "socketmanagerLogout");
		WxChannelDispatcher.getInstance().logoutAsync(accountInfo, appId);
		AppTimeOutNegotiator.getInstance().updateTimeOut(Integer.MAX_VALUE);
		// The device token is unbound only for login type 2 when bit 0 of the inet mode config is
		// set, the same bit login tests before keeping a push client id. The unbind result is only
		// logged.
		if(accountInfo.getLoginParam().getLoginType() == 2 && (InetIO.getInstance().getInetModeConfig() & 1) != 0){
			CloudHttpClient.getInstance().unbindDeviceToken(accountInfo,new IWxCallback(){
				@Override
				public void onSuccess(Object... result) {
					Logger.d("SocketChannel","unset xpush's clientid success:");
				}
				@Override
				public void onError(int errCode, String errInfo) {
					Logger.d("SocketChannel","unset xpush's clientid failed, code:" + errCode);
				}
				@Override
				public void onProgress(int progress) {
					
				}
			});
		}
	}
	
	/**
	 * The channel type is 3 when the static appId is 1 and 1 otherwise. flags fills the parameter
	 * named appId in getContactInternal, so inside that method appId means flags and this.appId
	 * means the static field. Example: static appId 1 with flags 5 puts flag 3 in the request and
	 * passes 5 as that appId argument.
	 */
	public void getContact(AccountInfo accountInfo, final IWxCallback cb, int timestamp,
			int count, int flags) {
		int channeltype = (appId == 1) ? 3
				: 1;
		getContactInternal(accountInfo, cb, timestamp, count,channeltype, flags);
	}
/**
 * Requests contacts changed since timestamp, up to count entries, with channeltype as the request
 * flag, and expects an ImRspGetUnionContact in reply.
 */
private void getContactInternal(AccountInfo accountInfo,
			final IWxCallback cb, int timestamp, int count, int channeltype,
			int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		ImReqGetUnionContact contactData = new ImReqGetUnionContact();
		contactData.setTimestamp(timestamp);
		contactData.setCount(count);
		contactData.setFlag(channeltype);

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqGetContact invalid");
			return;
		}

		ResponseCallback rspCb = new ResponseCallback(cb, 33554433,
				ImRspGetUnionContact.class);
		try {
			WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(),33554433, contactData.packData(),
					appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
			StatReporter.reportRequest(33554433);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}catch(UnsatisfiedLinkError e){
			WxChannelDispatcher.getInstance().dispatchPacker(accountInfo.getEgoAccount(), 33554433,contactData, appId,this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
		}
		Logger.i("SocketChannel.api", "reqGetContact");
	}

	/**
	 * Requests contact groups changed since timestamp. It uses the same pattern, including the
	 * dispatchPacker fallback for a missing native library.
	 */
	public void getGroup(AccountInfo accountInfo, final IWxCallback cb, int timestamp, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		ImReqGetWwGroup groupData = new ImReqGetWwGroup();
		groupData.setTimestamp(timestamp);

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqGetGroup invalid");
			return;
		}

		ResponseCallback rspCb = new ResponseCallback(cb, 33554438,
				ImRspGetWwGroup.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554438,
					groupData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554438);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}catch(UnsatisfiedLinkError e){
			WxChannelDispatcher.getInstance().dispatchPacker(accountInfo.getEgoAccount(), 33554438,groupData, appId,this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
		}
		Logger.i("SocketChannel.api", "reqGetGroup");
	}

	/**
	 * 添加分组
	 * 
	 * @param accountInfo
	 * @param cb
	 * @param parentId
	 * @param groupName
	 */
	public void addGroup(AccountInfo accountInfo, final IWxCallback cb, int parentId,
			String groupName, int appId) {
		// Here the login check comes before the request is built, so nothing is packed for a
		// logged-out account.
		if (cb != null) {
			cb.onProgress(0);
		}

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqAddGroup invalid");
			return;
		}

		// parentId places the new group under an existing one; the name is sent as given.
		CntReqAddgroup groupData = new CntReqAddgroup();
		groupData.setParentId(parentId);
		groupData.setGroupName(groupName);

		ResponseCallback rspCb = new ResponseCallback(cb, 33554443,
				CntRspAddgroup.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554443,
					groupData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554443);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}catch(UnsatisfiedLinkError e){
			WxChannelDispatcher.getInstance().dispatchPacker(accountInfo.getEgoAccount(), 33554443,groupData, appId,this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
		}
		Logger.i("SocketChannel.api", "reqAddGroup");
	}

	/**
	 * 修改分组
	 * 
	 * @param accountInfo
	 * @param cb
	 * @param list
	 */
	public void changeGroup(AccountInfo accountInfo, final IWxCallback cb,
			List<UserChggroup> list, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqChangeGroup invalid");
			return;
		}

		// The caller's list is sent unchanged as the group info, one UserChggroup entry per group
		// change.
		CntReqChggroup groupData = new CntReqChggroup();
		groupData.setGroupInfo(list);

		ResponseCallback rspCb = new ResponseCallback(cb, 33554444,
				CntRspChggroup.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554444,
					groupData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554444);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}catch(UnsatisfiedLinkError e){
			WxChannelDispatcher.getInstance().dispatchPacker(accountInfo.getEgoAccount(), 33554444,groupData, appId,this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
		}
		Logger.i("SocketChannel.api", "reqChangeGroup");
	}

	/**
	 * 删除分组
	 * 
	 * @param accountInfo
	 * @param cb
	 * @param idList
	 */
	public void delGroup(AccountInfo accountInfo, final IWxCallback cb, List<Long> idList,
			int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqDelGroup invalid");
			return;
		}

		// Every id in idList goes into one delete request.
		CntReqDelgroup groupData = new CntReqDelgroup();
		groupData.setGroupId(idList);

		ResponseCallback rspCb = new ResponseCallback(cb, 33554445,
				CntRspDelgroup.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554445,
					groupData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554445);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}catch(UnsatisfiedLinkError e){
			WxChannelDispatcher.getInstance().dispatchPacker(accountInfo.getEgoAccount(), 33554445,groupData, appId,this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
		}
		Logger.i("SocketChannel.api", "reqDelGroup");
	}

	/**
	 * 获取离线消息
	 * 
	 * @param accountInfo
	 *            要获取离线消息的目标账号，非空。
	 * @param cb
	 *            获取离线消息的监听器。
	 * @param lastMsgTime
	 *            更新消息的时间
	 * @param count
	 *            获取的消息个数
	 * @param timeout
	 *            接口的超时时间
	 */
	protected void getOfflineMessages(AccountInfo accountInfo, IWxCallback cb,
			long lastMsgTime, int count, int timeout) {
		// Always uses the operation "get" with no business id, so requestOfflineMessages falls
		// back to Biz_WX_OTHER for the send.
		requestOfflineMessages(accountInfo, cb, "get", lastMsgTime, count, null, timeout);
	}
	/**
	 * Example: lastMsgTime 1000, count 20 and no bizId give
	 * {"lastMsgTime":"1000","count":"20","domain":"tb,cn,en"}. Every number is sent as a string.
	 */
	private void requestOfflineMessages(AccountInfo accountInfo, IWxCallback cb,
			String oprete, long lastMsgTime, int count,
			WXType.MsgCollectionType bizId, int timeout) {
		String reqdata = "";
		try {
			JSONObject reqDataJson = new JSONObject();
			reqDataJson.put("lastMsgTime", String.valueOf(lastMsgTime));
			reqDataJson.put("count", String.valueOf(count));
			if (bizId != null) {
				reqDataJson.put("bizIds", String.valueOf(bizId.getValue()));
			}
			reqDataJson.put("domain", "tb,cn,en");
			reqdata = reqDataJson.toString();
		} catch (Exception e) {
			Logger.e("WxException", e.getMessage(), e);
		}

		// reqdata stays empty only if building the JSON threw. An empty operation or empty data
		// returns before any progress or error callback, so the caller gets no notice.
		if (TextUtils.isEmpty(oprete) || TextUtils.isEmpty(reqdata)) {
			Logger.w("SocketChannel",
					"reqOfflineMsg oprete or reqdata invalid",
					new RuntimeException());
			return;
		}

		if (cb != null) {
			cb.onProgress(0);
		}

		ImReqOfflinemsg msgData = new ImReqOfflinemsg();
		msgData.setReqData(reqdata);
		msgData.setOperation(oprete);

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqOfflineMsg invalid");
			return;
		}

		ResponseCallback rspCb = new ResponseCallback(cb, 16777245,
				ImRspOfflinemsg.class);
		// The business id sent with the request matches the one written into bizIds, or
		// Biz_WX_OTHER when none was given.
		MsgCollectionType realBizId; 
		if(bizId == null)
			realBizId = MsgCollectionType.Biz_WX_OTHER;
		else
			realBizId = bizId;
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(),
					16777245, msgData.packData(), timeout, appId, realBizId.getValue(), 0, rspCb);

			StatReporter.reportRequest(16777245);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqOfflineMsg");
	}

	/**
	 * True only for a non-null account whose login state equals WXLoginState.success. Every other
	 * state counts as not logged in and is logged.
	 */
	private boolean isLoggedIn(AccountInfo ego) {
		boolean isLogin = true;
		if (ego == null
				|| !WXType.WXLoginState.success.equals(ego.getLoginState())) {
			Logger.i("SocketChannel", "valid req fail");
			isLogin = false;
		}
		return isLogin;
	}

	// 群相关接口
	public void getTribeList(AccountInfo accountInfo, IWxCallback cb, int tribeType,
			int[] tribeFlag) {
		// This method checks login state itself, and doTribeOperation checks it again. A null
		// callback then makes doTribeOperation return silently, or throw in IMChannel.a_3 mode.
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "getTribeList invalid");
			return;
		}
		TribeListRequest packer = new TribeListRequest();
		packer.setTribeType(tribeType);
		packer.setTribeFlags(tribeFlag);
		doTribeOperation(accountInfo, cb, WXTribeOperation.getTribeList.name(), packer.packData(), null);
		Logger.i("SocketChannel.api", "reqGetTribeList");
	}

	public void getTribeInfo(AccountInfo accountInfo, IWxCallback cb, long tid, int tribeFlag, int local) {
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "getTribeInfo invalid");
			return;
		}
		// A single TribeInfoItem carries the tribe id and flag. The request goes through
		// internalReqTribe, where a null callback is allowed.
		TribeInfoRequest packer = new TribeInfoRequest();
		TribeInfoItem item = new TribeInfoItem();
		item.setTid(tid);
		item.setTribeFlag(tribeFlag);
		packer.setItem(item);
		// The local argument fills internalReqTribe's timeout parameter.
		internalReqTribe(accountInfo, cb, WXTribeOperation.getTribeInfo,
				packer.packData(), local);
		Logger.i("SocketChannel.api", "reqGetTribeInfo");
	}

	public void getTribeMemberList(AccountInfo accountInfo, IWxCallback cb, long tid, int onlineOnly,
			int local) {
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "getTribeMemberList invalid");
			return;
		}
		// onlineOnly is sent as given; internalReqTribe receives local as its timeout parameter,
		// as in getTribeInfo.
		TribeMemberRequest packer = new TribeMemberRequest();
		packer.setOnlineOnly(onlineOnly);
		packer.setTid(tid);
		
		internalReqTribe(accountInfo, cb, WXTribeOperation.getMembers,
				packer.packData(), local);
		Logger.i("SocketChannel.api", "reqGetTribeMemberList");
	}

	public void sendTribeMessage(AccountInfo accountInfo, IWxCallback cb, long tid, IMsg msg,
			int timeout) {
		// There is no login check on this path; internalReqTribe sends whatever it receives. The
		// request carries the id, subtype and time from the message, the ext data when
		// buildExtData returns any, and the body from buildTribeContent.
		TribeMsgRequest req = new TribeMsgRequest();
		req.setTid(tid);
		req.setMsgId(msg.getMsgId());
		req.setSubType(msg.getSubType());
		req.setTime(msg.getTime());
		String extData = buildExtData(msg);
		if(!TextUtils.isEmpty(extData)){
			req.setExtData(extData);
		}
		String msgBody = buildTribeContent(msg);
		req.setContent(msgBody);
		internalReqTribe(accountInfo, cb, WXTribeOperation.sendTribeMsg,
				req.packData(), timeout);
		Logger.i("SocketChannel.api", "reqSendTribeMsg");
	}

	public void sendTribeAtMessage(AccountInfo accountInfo, IWxCallback cb, long tid, IMsg msg,
			int toall, List<String> list, int timeout) {
		TribeMsgRequest req = new TribeMsgRequest();
		req.setTid(tid);
		req.setMsgId(msg.getMsgId());
		req.setSubType(msg.getSubType());
		req.setTime(msg.getTime());
		req.setToAll(toall);
		// At-members are attached only when toall equals 1. Any other value sends the toall value
		// with no member list.
		if (toall == 1) {
			req.setAtMembers(list);
		}
		String extData = buildExtData(msg);
		if(!TextUtils.isEmpty(extData)){
			req.setExtData(extData);
		}
		String msgBody = buildTribeContent(msg);
		req.setContent(msgBody);
		internalReqTribe(accountInfo, cb, WXTribeOperation.sendTribeMsg,
				req.packData(), timeout);
		Logger.i("SocketChannel.api", "reqSendTribeAtMsg");
	}

	/**
	 * 发送@某人的群消息
	 * 
	 * @param accountInfo
	 * @param cb
	 * @param tid
	 * @param msg
	 * @param toall
	 * @param list
	 * @param timeout
	 */
	public void sendTribeAtMessageWithExtra(AccountInfo accountInfo, IWxCallback cb, long tid,
			IMsg msg, int toall, List<HashMap<String, String>> list, int timeout) {
		TribeMsgRequest req = new TribeMsgRequest();
		req.setTid(tid);
		req.setMsgId(msg.getMsgId());
		req.setSubType(msg.getSubType());
		req.setTime(msg.getTime());
		req.setToAll(toall);
		// Same rule as sendTribeAtMessage, except that each at-member entry is a string map rather
		// than a plain id.
		if (toall == 1) {
			req.setAtMemberInfos(list);
		}
		String extData = buildExtData(msg);
		if(!TextUtils.isEmpty(extData)){
			req.setExtData(extData);
		}
		String msgBody = buildTribeContent(msg);
		req.setContent(msgBody);
		internalReqTribe(accountInfo, cb, WXTribeOperation.sendTribeMsg,
				req.packData(), timeout);
		Logger.i("SocketChannel.api", "reqSendTribeAtMsg");
	}

	/**
	 * Turns a message into the tribe content string. Subtype 6 gives [["P",content]], subtypes 1
	 * and 4 give an image JSON, 8 gives "longitude,latitude,content", 55 (share packer messages
	 * only) and 52 give
	 * {"type":..,"content":..}, and 2 gives an audio JSON. Any other subtype passes the raw
	 * content.
	 */
	private String buildTribeContent(IMsg msg) {
		String msgBody;
		if (msg.getSubType() == 6) {
			JSONArray p2pArray = new JSONArray();

			JSONArray singleP2PArray = new JSONArray();
			singleP2PArray.put("P").put(msg.getContent());
			p2pArray.put(singleP2PArray);
			msgBody = p2pArray.toString();
		} else if (msg.getSubType() == 1 || msg.getSubType() == 4) {
			ITribeImageMsg tribeImage = (ITribeImageMsg) msg;
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("filelen", tribeImage.getFileSize());
				String fileExtend = tribeImage.getMimeType();
				// An empty MIME type defaults to jpg for subtype 1 and to gif for subtype 4. A dot
				// is then prefixed, so "png" becomes ".png".
				if (TextUtils.isEmpty(fileExtend)) {
					if (msg.getSubType() == 1) {
						fileExtend = "jpg";
					} else if (msg.getSubType() == 4) {
						fileExtend = "gif";
					}
				}
				jobj.put("fileextend", "." + fileExtend);
				jobj.put("ssession", tribeImage.getSsession());
				// csession is the message id written as a string, while the other fields keep
				// their own types.
				jobj.put("csession", String.valueOf(tribeImage.getMsgId()));
				jobj.put("ftsip", tribeImage.getFtsip());
				jobj.put("filehash", tribeImage.getFileHash());
				jobj.put("ftsport", tribeImage.getFtsport());
				jobj.put("width", tribeImage.getWidth());
				jobj.put("height", tribeImage.getHeight());
			} catch (JSONException e) {
				Logger.e("WxException", e.getMessage(), e);
			}
			msgBody = jobj.toString();
		} else if(msg.getSubType() == 8){
			IGeoMsg geoMsg = (IGeoMsg) msg;
			String longitude = geoMsg.getLongitude() + "";
			String latitude = geoMsg.getLatitude() + "";
			msgBody = (longitude + "," + latitude + "," + msg.getContent());
		} else if(msg.getSubType() == 55 && msg instanceof ISharePackerMsg){
			SharePacker packer = new SharePacker((ISharePackerMsg) msg);
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("type", msg.getSubType());
				jobj.put("content", packer.packData());
				msgBody = jobj.toString();
			} catch (JSONException e) {
				Logger.e("WxException", e.getMessage(), e);
				msgBody = msg.getContent();
			}
		} else if(msg.getSubType() == 52){
			// The cast is unchecked, unlike the instanceof test for subtype 55, so a subtype 52
			// message must implement IProfileCardPackerMessage.
			IProfileCardPackerMessage sm = (IProfileCardPackerMessage) msg;
			ProfileCardPacker packer = new ProfileCardPacker(sm);
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("type", msg.getSubType());
				jobj.put("content", packer.packData());
				msgBody = jobj.toString();
			} catch (JSONException e) {
				Logger.e("WxException", e.getMessage(), e);
				msgBody = msg.getContent();
			}
		} else if(msg.getSubType() == 2){
			// The body has the keys fileSize, url and duration. Example: size 2048, content "u"
			// and play time 3 give those keys with the values 2048, "u" and 3.
			JSONObject jobj = new JSONObject();
			try {
				IAudioMsg amsg = (IAudioMsg)msg;
				jobj.put("fileSize", amsg.getFileSize());
				jobj.put("url", amsg.getContent());
				jobj.put("duration", amsg.getPlayTime());
			}catch (JSONException e) {
				Logger.e("WxException", e.getMessage(), e);
			}
			msgBody = jobj.toString();
		}
		else {
			msgBody = msg.getContent();
		}
		return msgBody;
	}

	public void sendTribeAtAck(AccountInfo accountInfo, IWxCallback cb, long tid, List<IMsg> msgs,
			int timeout) {
		// Wraps cb in a new ForwardingCallback, so doTribeOperation's null-callback check passes
		// even when the caller gave null.
		TribeAtAckRequest req = new TribeAtAckRequest();
		req.setTid(tid);
		req.setMessages(msgs);
		doTribeOperation(accountInfo, new TribeServiceImpl.ForwardingCallback(cb), WXTribeOperation.atReadAck.name(),
				req.packData(), null);
		Logger.i("SocketChannel.api", "sendTribeAtAck");
	}

	/**
	 * Sends a tribe operation by its enum name with reqData turned into bytes. A null callback
	 * sends with no response handler; otherwise a ResponseCallback that expects ImRspTribe is
	 * attached. Both paths catch Throwable, so even errors such as UnsatisfiedLinkError are only
	 * logged, and there is no login check.
	 */
	private void internalReqTribe(AccountInfo accountInfo, final IWxCallback cb,
			WXTribeOperation oprete, String reqData, int timeout) {
		ImReqTribe req = new ImReqTribe();
		req.setOperation(oprete.name());
		req.setReqData(reqData.getBytes());
		if (cb == null) {
			Logger.d("SocketChannel", "internalReqTribe cb null");
			try {
					WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 16777473,
						req.packData(), timeout, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
						null);
				StatReporter.reportRequest(16777473);
			} catch (Throwable e) {
				Logger.w("SocketChannel",e);
				Logger.e("WxException", e.getMessage(), e);
			}
		} else {
			Logger.d("SocketChannel", "internalReqTribe cb unnull");
			ResponseCallback rspCb = new ResponseCallback(cb, 16777473,
					ImRspTribe.class);
			try {
					WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 16777473,
						req.packData(), timeout, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
						rspCb);
				StatReporter.reportRequest(16777473);
			} catch (Throwable e) {
				Logger.w("SocketChannel",e);
				Logger.e("WxException", e.getMessage(), e);
			}
		}
		Logger.i("SocketChannel.api", "internalReqTribe");
	}

	/**
	 * Differs from changeContact only in also setting groupId on the single ChgContactInfo entry.
	 * mask is sent as its enum value.
	 */
	public void changeContactWithGroup(AccountInfo accountInfo, final IWxCallback cb,
			String contactId, String nickName, long groupId, WxContactOperate mask, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		CntReqChgContact contactData = new CntReqChgContact();
		ChgContactInfo info = new ChgContactInfo();
		info.setContactId(contactId);
		info.setNickName(nickName);
		info.setMask(mask.getValue());
		info.setGroupId(groupId);
		ArrayList<ChgContactInfo> contact = new ArrayList<ChgContactInfo>();
		contact.add(info);
		contactData.setContactList(contact);

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "chgContact invalid");
			return;
		}
		ResponseCallback rspCb = new ResponseCallback(cb, 33554435,
				CntRspChgContact.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554435,
					contactData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554435);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "chgContact");
	}

	/**
	 * Sends one ChgContactInfo with the id, nick name and mask, and expects a CntRspChgContact in
	 * reply, the same command as changeContactWithGroup.
	 */
	public void changeContact(AccountInfo accountInfo, final IWxCallback cb, String contactId,
			String nickName, WxContactOperate mask, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		CntReqChgContact contactData = new CntReqChgContact();
		ChgContactInfo info = new ChgContactInfo();
		info.setContactId(contactId);
		info.setNickName(nickName);
		info.setMask(mask.getValue());
		ArrayList<ChgContactInfo> contact = new ArrayList<ChgContactInfo>();
		contact.add(info);
		contactData.setContactList(contact);

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "chgContact invalid");
			return;
		}
		ResponseCallback rspCb = new ResponseCallback(cb, 33554435,
				CntRspChgContact.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554435,
					contactData.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554435);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "chgContact");
	}

	public void getBlackList(AccountInfo accountInfo, IWxCallback cb, int timestamp, int flag,
			int count, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqGetContact invalid");
			return;
		}
		// timestamp and count are copied into the request fields as given; the reply is read as
		// CntRspGetblack.
		CntReqGetblack body = new CntReqGetblack();
		body.setCount(flag);
		body.setTimestamp(timestamp);
		body.setReqCount(count);

		ResponseCallback rspCb = new ResponseCallback(cb, 33554440,
				CntRspGetblack.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554440,
					body.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554440);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.d("SocketChannel.api", "getBlackList valid");
	}

	public void addBlack(AccountInfo accountInfo, IWxCallback cb, String contactId, byte flag,
			String msg, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqGetContact invalid");
			return;
		}
		// contactId, flag and msg pass straight into the request, and the reply is read as
		// CntRspAddblack.
		CntReqAddblack bb = new CntReqAddblack();
		bb.setBlackId(contactId);
		bb.setFlag(flag);
		bb.setMsg(msg);

		ResponseCallback rspCb = new ResponseCallback(cb, 33554441,
				CntRspAddblack.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554441,
					bb.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554441);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}

		Logger.d("SocketChannel.api", "reqAddBlack invalid");
	}

	public void delBlack(AccountInfo accountInfo, IWxCallback cb, String contactId, byte flag,
			String msg, int appId) {
		if (cb != null) {
			cb.onProgress(0);
		}
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqGetContact invalid");
			return;
		}
		// Same fields as addBlack, sent with the delete command and read back as CntRspDelblack.
		CntReqDelblack bb = new CntReqDelblack();
		bb.setBlackId(contactId);
		bb.setFlag(flag);
		bb.setMsg(msg);

		ResponseCallback rspCb = new ResponseCallback(cb, 33554442,
				CntRspDelblack.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 33554442,
					bb.packData(), appId, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(33554442);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqAddBlack invalid");
	}

	public void verifyCheckCode(AccountInfo accountInfo, IWxCallback cb, String session,
			String checkcode, int timeout) {
		if (cb != null) {
			cb.onProgress(0);
		}

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "verifyCheckCode invalid");
			return;
		}
		// Wraps the auth code and session in a generic misc request whose interface, method and
		// server name are fixed strings.
		AuthCodeReq packer = new AuthCodeReq();
		packer.setAuthCode(checkcode);
		packer.setSessionId(session);

		MiscReqGetRequest request = new MiscReqGetRequest();
		request.setCallType(0);
		request.setInterface("wangxin_security");
		request.setMethod("authcode_check");
		request.setServerName("wangxin_security");
		request.setServerType(1);
		// The 1000L literal makes the product a long, so a large server time cannot overflow int
		// here.
		request.setTimestamp(accountInfo.getServerTime() * 1000L);
		request.setData(packer.packData());

		ResponseCallback rspCb = new ResponseCallback(cb, 50331649,
				MiscRspGetRequest.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 50331649,
					request.packData(), timeout, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(50331649);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
	}

	/**
	 * 通知服务器P2P方向的未读消息已读
	 * 
	 * @param accountInfo
	 * @param cb
	 * @param contact
	 * @param timestamp
	 * @param timeout
	 */
	public void readP2PMessage(AccountInfo accountInfo, IWxCallback cb, String contact,
			int timestamp, int timeout) {
		if (cb != null) {
			cb.onProgress(0);
		}
		// Only a null account or an empty contact is rejected; login state is not checked on this
		// path.
		if (accountInfo == null || TextUtils.isEmpty(contact)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqConfirmMessage invalid");
			return;
		}
		// A P2P conversation id is reduced to its contact id, and a leading "tribe" is rewritten.
		// Example: "tribe42" becomes "chntribe42". Any other contact is sent unchanged.
		if (ConversationIdHelper.isP2PConversationId(contact)) {
			contact = ConversationIdHelper.getContactId(contact);
		} else if (contact.startsWith("tribe")) {
			contact = contact.replaceFirst("tribe", "chntribe");
		}
		ReadTimes packer = new ReadTimes();
		packer.setContact(contact);
		packer.setTimestamp(timestamp);

		ImReqMessageRead readTimes = new ImReqMessageRead();
		readTimes.setReadTimes(packer);

		// No response class is given here, unlike the other senders.
		ResponseCallback rspCb = new ResponseCallback(cb, 16777746,
				null);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 16777746,
					readTimes.packData(), timeout, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(16777746);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "readP2PMessage invalid");
	}

	/**
	 * 请求已读时间
	 * 
	 * @param accountInfo
	 * @param cb
	 * @param timeout
	 */
	protected void confirmReadTimes(AccountInfo accountInfo, IWxCallback cb, int timeout) {
		if (cb != null) {
			cb.onProgress(0);
		}
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqConfirmMessage invalid");
			return;
		}
		ImReqReadTimes msgStatus = new ImReqReadTimes();
		// Flag 2 is the only value this method sends; the reply is read as ImRspReadTimes.
		msgStatus.setFlag(2);

		ResponseCallback rspCb = new ResponseCallback(cb, 16777745,
				ImRspReadTimes.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(), 16777745,
					msgStatus.packData(), timeout, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
			StatReporter.reportRequest(16777745);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
	}

	/**
	 * 异步获取登录会话信息
	 * 
	 * @param ego
	 * @param cb
	 * @param timeout
	 */
	protected void getLogonSessionInfo(AccountInfo ego, IWxCallback cb, int timeout) {
		if (cb != null) {
			cb.onProgress(0);
		}
		if (!isLoggedIn(ego)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqConfirmMessage invalid");
			return;
		}
		Logger.i("SocketChannel", "start getLogonSessionInfo");

		// The request carries no fields; the reply is read as ImRspGetLogonInfo, and the
		// dispatchPacker fallback below covers a missing native library.
		ImReqGetLogonInfo header = new ImReqGetLogonInfo();

		ResponseCallback rspCb = new ResponseCallback(cb, 67108865,
				ImRspGetLogonInfo.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(ego.getEgoAccount(), 67108865,
					header.packData(), timeout, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(67108865);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}catch(UnsatisfiedLinkError e){
			WxChannelDispatcher.getInstance().dispatchPacker(ego.getEgoAccount(), 67108865,header, timeout, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
		}
	}

	/**
	 * 设置消息为已读
	 * 
	 * @param ego
	 * @param list
	 *            IMsg对象
	 * @param cb
	 */
	public void setMessagesRead(AccountInfo ego, List<IMsg> list, IWxCallback cb) {
		if (cb != null) {
			cb.onProgress(0);
		}

		// Only a null account is rejected; login state is not checked on this path.
		if (ego == null) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqSetMsgReaded invalid");
			return;
		}
		JSONObject reqData = new JSONObject();
		try {
			// fromid comes from the first message alone, so the list must be non-empty: get(0) on
			// an empty list throws IndexOutOfBoundsException, which the JSONException catch does
			// not handle. Example: two messages give msgs
			// [{"time":t1,"uuid":id1},{"time":t2,"uuid":id2}].
			reqData.put("fromid", list.get(0).getAuthorId());
			reqData.put("toid", ego.getEncodedId());
			JSONArray array = new JSONArray();
			for (IMsg msg : list) {
				JSONObject item = new JSONObject();
				item.put("time", msg.getTime());
				item.put("uuid", msg.getMsgId());
				array.put(item);
			}
			reqData.put("msgs", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CascReqSiteApp packer = new CascReqSiteApp();
		packer.setAppid("private_chat_readflag");
		packer.setReqData(reqData.toString());
		packer.setSite("openim");

		ResponseCallback rspCb = new ResponseCallback(cb,
				301991425, CascRspSiteApp.class);
		try {
				// A fixed 120 is passed where sendMessageInternal passes its timeout, and the
				// static appId follows.
				WxChannelDispatcher.getInstance().sendAsync(ego.getEgoAccount(),
					301991425, packer.packData(), 120, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(301991425);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}

		Logger.i("SocketChannel.api", "reqSetMsgReaded data="
				+ reqData.toString());
	}

	public void sendCommonCmd(AccountInfo ego, final IWxCallback cb,
			int servicecode, int cmdid, String reqData) {
		if (cb != null) {
			cb.onProgress(0);
		}
		Logger.d("SocketChannel", "reqCommonCmd, cmdid = " + cmdid
				+ "reqPara = " + reqData);

		// The request is packed before the login check. A logged-out account still gets onError(2,
		// "") and nothing is sent.
		ImReqCommoncmd requestData = new ImReqCommoncmd();
		requestData.setServiceCode(servicecode);
		requestData.setCmd(cmdid);
		requestData.setReq(reqData);

		if (!isLoggedIn(ego)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqCommonCmd invalid");
			return;
		}

		ResponseCallback rspCb = new ResponseCallback(cb,
				16778240, ImRspCommoncmd.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(ego.getEgoAccount(),
					16778240,
					requestData.packData(), 10, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
			// The statistic is recorded under the caller's cmdid, not under the command number
			// used for the send. A fixed 10 is passed in the timeout position.
			StatReporter.reportRequest(cmdid);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxSdk", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqCommonCmd");
	}

	/**
	 * Forgets the session id and secret stored for token logins, so that the next login does not
	 * reuse them.
	 */
	public void clearSession(AccountInfo accountInfo) {
		// Empty strings are written rather than keys removed; login's TextUtils.isEmpty checks
		// treat them as absent.
		WxSecurityStore.putString(accountInfo.getEncodedId() + "_sessionId", "");
		WxSecurityStore.putString(accountInfo.getEncodedId() + "_secret", "");
	}

	public void updateEServiceStatus(AccountInfo accountInfo) {
		// Sends with a ResponseCallback built from a null callback. A logged-out account returns
		// after a log entry, and a fixed 10 is passed where sendMessageInternal passes its
		// timeout.
		ImReqEhelpGetSrvMode packer = new ImReqEhelpGetSrvMode();

		if (!isLoggedIn(accountInfo)) {
			Logger.d("SocketChannel", "updateEServiceStatus ego is invalid");
			return;
		}

		ResponseCallback rspCb = new ResponseCallback(null,
				16777345, ImRspEhelpGetSrvMode.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(),
					16777345,
					packer.packData(), 10, appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
			StatReporter.reportRequest(16777345);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxSdk", e.getMessage(), e);
		}
	}

	public void expelMember(AccountInfo accountInfo, IWxCallback cb, long tribeId,
			String transportee) {
		// A null account throws IllegalArgumentException in IMChannel.a_3 mode and otherwise
		// reports code 6 to a non-null callback. The same guard opens most of the tribe
		// administration methods below, and login and callback checks are left to
		// doTribeOperation.
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (cb != null) {
					cb.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		TransporteeRequest req = new TransporteeRequest();
		req.setTid(tribeId);
		req.setTransportee(transportee);
		doTribeOperation(accountInfo, cb, WXTribeOperation.expel.name(), req.packData(), null);
	}

	/**
	 * Sends only when the account and callback are non-null, the operation and data are non-empty,
	 * and the account is logged in. A logged-out account gets onError(0, ...), and an empty
	 * operation or empty data gets onError(0, "IllegalArgumentException"). A null account or
	 * callback throws NullPointerException in IMChannel.a_3 mode and otherwise returns without
	 * notice.
	 */
	public void doTribeOperation(AccountInfo accountInfo, IWxCallback cb,
			String operation, String reqData, String cliData) {
		if ((accountInfo != null && cb != null)
				&& !(TextUtils.isEmpty(operation) || TextUtils.isEmpty(reqData))) {
			if (isLoggedIn(accountInfo)) {
				ImReqTribe request = new ImReqTribe();
				request.setOperation(operation);
				request.setReqData(reqData.getBytes());
				request.setCliData(cliData);
				Logger.d("SocketChannel", "doTribeOperation:::reqData:"
						+ reqData);
				doAsyncCall(accountInfo, cb, 16777473,
						request.packData(), ImRspTribe.class);
				StatReporter.reportRequest(16777473);
			} else {
				Logger.d("SocketChannel", "doTribeOperation ego is invalid");
				cb.onError(0,
						"doTribeOperation ego is invalid");
				return;
			}
		} else {
			if (IMChannel.a_3) {
				if (accountInfo == null || cb == null) {
					throw new NullPointerException("这么大胆！！");
				}
			}
			if (accountInfo == null || cb == null) {
				return;
			} else if (TextUtils.isEmpty(operation)
					|| TextUtils.isEmpty(reqData)) {
				Logger.e("SocketChannel",
						"IllegalArgumentException doTribeOperation operation="
								+ operation + " reqData=" + reqData);
				cb.onError(0,
						"IllegalArgumentException");
				return;
			}
		}
	}
	/**
	 * Sends with a fixed 10, the static appId and Biz_WX_OTHER, then reports cmdID to
	 * StatReporter. Only Exception is caught, so an Error thrown by sendAsync reaches the caller.
	 */
	private void doAsyncCall(AccountInfo accountInfo, IWxCallback callback,
			int cmdID, byte[] data, Class<? extends ItfPacker> clazz) {
		ResponseCallback rspCb = new ResponseCallback(callback, cmdID, clazz);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(),
					cmdID, 
					data,
					10, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, rspCb);
			StatReporter.reportRequest(cmdID);
			Logger.d("SocketChanneldoAsyncCall", "reqCmdId:" + cmdID
					+ " reqData:" + data + " sAppId:" + appId);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			e.printStackTrace();
		}
	}
	/**
	 * The String appId parameter is the site app id written into the request, while this.appId is
	 * the static numeric app id sent with the call. params carries the reply data, with fromId set
	 * to targetID and toId set to selfID.
	 */
	public void autoReply(final AccountInfo accountInfo, final IWxCallback cb, final String appId, JSONObject reqData,
			String targetID, String selfID, int timeout) {
		if (cb != null) {
			cb.onProgress(0);
		}

		JSONObject params = new JSONObject();
		try {
			params.put("version", IMChannel.a());
			params.put("data", reqData);
			params.put("fromId", targetID);
			params.put("toId", selfID);
		} catch (JSONException e) {
			Logger.e("WXException", e.getMessage(), e);
		}

		CascReqSiteApp packer = new CascReqSiteApp();
		packer.setSite("cntaobao");
		packer.setReqData(params.toString());
		packer.setAppid(appId);

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqAutoReply invalid");
			return;
		}
		ResponseCallback rspCb = new ResponseCallback(cb,
				301991425, CascRspSiteApp.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(),
					301991425, packer.packData(), timeout, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
			StatReporter.reportRequest(301991425);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqAutoReply");
	}

	public void sendCascSiteApp(AccountInfo ego, final IWxCallback cb,
			String reqData, String appId, String site, int timeout) {
		if (cb != null) {
			cb.onProgress(0);
		}

		// Site, data and app id are passed through as given, so this method can send to any site
		// app. Unlike autoReply, this path does not call StatReporter.
		CascReqSiteApp packer = new CascReqSiteApp();

		packer.setSite(site);
		packer.setReqData(reqData);
		packer.setAppid(appId);

		if (!isLoggedIn(ego)) {
			if (cb != null) {
				cb.onError(2, "");
			}
			Logger.d("SocketChannel", "reqCascSiteApp invalid");
			return;
		}
		ResponseCallback rspCb = new ResponseCallback(cb,
				301991425, CascRspSiteApp.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(ego.getEgoAccount(),
					301991425, packer.packData(), timeout, this.appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0,
					rspCb);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.i("SocketChannel.api", "reqCascSiteApp");
	}
	
	public void modifyTribeUserNick(AccountInfo accountInfo,
			long tribeid, String longUserId, String userNick, IWxCallback callback) {
		// The callback is wrapped in a new ForwardingCallback, so doTribeOperation never sees a
		// null callback from here. There is no null-account guard, so a null account goes straight
		// to doTribeOperation's own handling.
		UserNickRequest unr = new UserNickRequest();
		unr.setTid(tribeid);
		unr.setNick(userNick);
		unr.setUserId(longUserId);
		TribeServiceImpl.ForwardingCallback nickCB = new TribeServiceImpl.ForwardingCallback(callback);
		doTribeOperation(accountInfo, nickCB,
				WXTribeOperation.updateMemberNick.name(), unr.packData(),
				null);
		Logger.d(
				"SocketChannel",
				" modifyTribeUserNick: tid: " + tribeid + " longUserId:"
						+ longUserId + "  userNick: " + userNick);

	}
	//配置群消息接受and提示信息
	public void configTribeMsgReceiveSettings2(AccountInfo accountInfo, long tribeid, int msgflag, int notify, int timeout, IWxCallback cb) {
		
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (cb != null) {
					cb.onError(6, "egoAccount object is null.");
				}
			}
			return;
		}

		// Example: tribe 7, flag 1 and notify 0 give {"tribe":[{"tid":7,"flag":1,"atFlag":0}]},
		// sent to a fixed site and app id.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject subObject = new JSONObject();
		try {
			subObject.put("tid", tribeid);
			subObject.put("flag", msgflag);
			subObject.put("atFlag", notify);
			jsonArray.put(subObject);
			jsonObject.put("tribe", jsonArray);

		} catch (JSONException e) {
			Logger.e("SocketChannel", "JSONException in configTribeMsgReceiveSettings():"
					+ e.getMessage());
		}

		CascReqSiteApp app = new CascReqSiteApp();
		app.setSite("openim");
		app.setReqData(jsonObject.toString());
		app.setAppid("openim_profile");

		// A logged-out account gets code 2 with a non-empty message here, where the contact
		// methods send an empty one.
		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "登录状态出错了，请检查是否掉线！");
			}
			return;
		}
		ResponseCallback crc = new ResponseCallback(cb,
				301991425, CascRspSiteApp.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(),
					301991425, app.packData(), timeout,
					appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, crc);
			StatReporter.reportRequest(301991425);
		} catch (Exception e) {
			// Send failures here log only a warning, without the WxException entry the other
			// methods write.
			Logger.w("SocketChannel",e);
		}
		Logger.d("SocketChannel", ".api configTribeMsgReceiveSettings");

	}
	//异步获取settings
	public void asyncGetSetting(AccountInfo accountInfo, IWxCallback cb, String key,
			List<Object> values, int timeout) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (cb != null) {
					cb.onError(6, "egoAccount object is null.");
				}
			}
			return;
		}

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject subObject = new JSONObject();
		try {
			subObject.put("name", key);
			// Only the keys "tribe", "peer" and "extra" add a value array, under tid, nick and
			// item respectively. Any other key sends only its name. Example: key "tribe" with
			// values [1, 2] gives {"query":[{"name":"tribe","tid":[1,2]}]}. A null key throws
			// NullPointerException at equals.
			if (key.equals("tribe")) {
				JSONArray binArray = new JSONArray();
				if (values != null) {
					for (Object value : values) {
						binArray.put(value);
					}
				}
				subObject.put("tid", binArray);
			}
			if (key.equals("peer")) {
				JSONArray binArray = new JSONArray();
				if (values != null) {
					for (Object value : values) {
						binArray.put(value);
					}
				}
				subObject.put("nick", binArray);
			}
			if (key.equals("extra")) {
				JSONArray binArray = new JSONArray();
				if (values != null) {
					for (Object value : values) {
						binArray.put(value);
					}
				}
				subObject.put("item", binArray);
			}
			jsonArray.put(subObject);
			jsonObject.put("query", jsonArray);
			Logger.d("SocketChannel", "query param:" + jsonObject.toString());
		} catch (JSONException e) {
			Logger.e("WXException", e.getMessage(), e);
		}

		CascReqSiteApp app = new CascReqSiteApp();
		app.setSite("openim");
		app.setReqData(jsonObject.toString());
		app.setAppid("openim_profile");

		if (!isLoggedIn(accountInfo)) {
			if (cb != null) {
				cb.onError(2, "登录状态出错了，请检查是否掉线！");
			}
			return;
		}
		ResponseCallback crc = new ResponseCallback(cb,
				301991425, CascRspSiteApp.class);
		try {
				WxChannelDispatcher.getInstance().sendAsync(accountInfo.getEgoAccount(),
					301991425, app.packData(), timeout,
					appId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, crc);
			StatReporter.reportRequest(301991425);
		} catch (Exception e) {
			Logger.w("SocketChannel",e);
			Logger.e("WxException", e.getMessage(), e);
		}
		Logger.d("SocketChannel", ".api asyncGetSetting");
	}
	
	//创建群
	public void createTribe(AccountInfo accountInfo, IWxCallback cb, String name,
			String bulletin, List<String> members, int type, int verifyMode) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (cb != null) {
					cb.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		// verifyMode becomes the packer's status. The member list, name and bulletin go through as
		// given.
		CreateTribePacker packer = new CreateTribePacker();
		packer.setMembers(members);
		packer.setName(name);
		packer.setBulletin(bulletin);
		packer.setTribeType(type);
		packer.setStatus(verifyMode);
		doTribeOperation(accountInfo, cb, WXTribeOperation.create.name(),
				packer.packData(), null);
	}
	// 群邀请
	public void inviteToTribe(AccountInfo accountInfo, long tribeID, String inviter,
			String inviterNick, String reason, IWxCallback cb) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (cb != null) {
					cb.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		// The inviter and the inviter's nick are sent together with the reason under the
		// onInviteTribe operation.
		TribeOnInviteRequest packer = new TribeOnInviteRequest();
		packer.setTid(tribeID);
		packer.setInviter(inviter);
		packer.setInviterNick(inviterNick);
		packer.setReason(reason);
		doTribeOperation(accountInfo, cb, WXTribeOperation.onInviteTribe.name(),
				packer.packData(), null);
	}
	// 修改群信息
	public void updateTribeInfo(AccountInfo accountInfo, IWxCallback cb, long tribeId,
			String tribeName, String notice, int mode, String password) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (cb != null) {
					cb.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		// Every field is sent as given, whether or not it changed; checkmode takes mode and the
		// password rides along with it.
		TribeUpdateRequest packer = new TribeUpdateRequest();
		packer.setTid(tribeId);
		packer.setName(tribeName);
		packer.setBulletin(notice);
		packer.setCheckmode(mode);
		packer.setPassword(password);
		doTribeOperation(accountInfo, cb, WXTribeOperation.updateInfo.name(),
				packer.packData(), null);
	}
	// 解散群
	public void closeTribe(AccountInfo accountInfo, IWxCallback cb, long tribeId) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (cb != null) {
					cb.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		// Only the tribe id is sent, under the closeTribe operation.
		TidPacker packer = new TidPacker();
		packer.setTid(tribeId);
		doTribeOperation(accountInfo, cb, WXTribeOperation.closeTribe.name(),
				packer.packData(), null);
	}
	// 设置群成员级别
	public void setTribeMemberLevel(AccountInfo accountInfo, long tribeId, String id, int role,
			IWxCallback wxCallback) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (wxCallback != null) {
					wxCallback.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		MemberLevelRequest packer = new MemberLevelRequest();
		packer.setLevel(role);
		// The cast boxes the primitive tribe id into a Long for the packer.
		packer.setTid((Long) tribeId);
		packer.setMember(id);
		doTribeOperation(accountInfo, wxCallback,
				WXTribeOperation.setMemberLevel.name(), packer.packData(), null);
	}
	// 获取我在群中的信息
	public void getMySelfInfoInTribe(AccountInfo accountInfo, long tribeId,
			IWxCallback wxCallback) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (wxCallback != null) {
					wxCallback.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		TribeUserInfoPacker packer = new TribeUserInfoPacker();
		packer.setTid(tribeId);
		// getInstance returns the only instance the private constructor allows, so this is the
		// same object as this.
		getInstance().doTribeOperation(accountInfo, wxCallback,
				WXTribeOperation.getMySelfInfoInTribe.name(),
				packer.packData(), null);
	}
	// 获取群成员昵称
	public void getTribeMemberNick(AccountInfo accountInfo, long tribeId,
			List<String> members, IWxCallback wxCallback) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (wxCallback != null) {
					wxCallback.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		// The id list is sent with the tribe id under getMemberNick; empty or duplicate ids are
		// passed through as given.
		MembersRequest packer = new MembersRequest();
		packer.setTid(tribeId);
		packer.setMembers(members);
		doTribeOperation(accountInfo, wxCallback,
				WXTribeOperation.getMemberNick.name(), packer.packData(), null);
	}
	// 申请入群
	public void joinTribe(AccountInfo accountInfo, IWxCallback callback, long tribeId,
			int mode, String reason) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		// The reason becomes vinfo and mode becomes the check mode of the join request.
		VerifyInfoRequest packer = new VerifyInfoRequest();
		packer.setTid(tribeId);
		packer.setVinfo(reason);
		packer.setCheckMode(mode);
		doTribeOperation(accountInfo, callback, WXTribeOperation.join.name(),
				packer.packData(), null);
	}
	// 邀请加入群
	public void inviteMembers(AccountInfo accountInfo, IWxCallback callback, int type,
			long tribeId, List<String> ids) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		// The invitee ids and the tribe type go with the tribe id under the invite operation.
		InviteRequest packer = new InviteRequest();
		packer.setTid(tribeId);
		packer.setInvitees(ids);
		packer.setTribeType(type);
		doTribeOperation(accountInfo, callback, WXTribeOperation.invite.name(),
				packer.packData(), null);
	}
	// 退群
	public void quitTribe(AccountInfo accountInfo, IWxCallback callback, long tribeId) {
		if (accountInfo == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
			}
			return;
		}
		// Only the tribe id is sent, through getInstance(), which returns this same object.
		TidPacker pk = new TidPacker();
		pk.setTid(tribeId);
		getInstance().doTribeOperation(accountInfo, callback, WXTribeOperation.quitTribe.name(), pk.packData(), null);
	}
}
