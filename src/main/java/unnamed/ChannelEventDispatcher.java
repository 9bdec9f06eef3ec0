/*
 * Fans channel events (login state, P2P, public, tribe, room, contact, plugin, read-time and trade
 * notices) out to the listener sets filled through the add methods, with each alert flag adjusted
 * by resolveDingdong. P2P and public messages are also coordinated with other dispatcher instances
 * through an Android broadcast that carries the message uuid. When AppTimeOutNegotiator gives a
 * non-zero timeout, a message waits in dispatchQueue until one of two things happens. Either the
 * timeout check on a background HandlerThread delivers it with an alert, or a broadcast from
 * another instance shows the uuid was already handled, and it is delivered silently. Broadcasts
 * that arrive before their message are kept in notifiedMsgs, so the later arrival is delivered at
 * once without an alert.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.DegradeStrategyMgr;
import com.alibaba.mobileim.channel.IDispatchMsg;
import com.alibaba.mobileim.channel.IMChannel;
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
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.itf.mpcsc.RoomUserInfo;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.channel.service.IChannelListener;
import com.alibaba.mobileim.channel.util.AlarmReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.taobao.statistic.TBS;

/**
 * Listener methods run on the caller's thread, except delayed deliveries. Those run on the
 * timeout-check thread or on the thread that runs the broadcast receiver.
 */
public class ChannelEventDispatcher implements IChannelListener {
	private static final String TAG = ChannelEventDispatcher.class.getSimpleName(); // tag for log message
	/**
	 * Elapsed-realtime mark taken when the first offline page is requested. onFinishPushOfflineMsg
	 * and reportOfflineSyncFailure subtract it from the current elapsed realtime to report the
	 * sync duration.
	 */
	private long syncStartTime;
	/**
	 * Read for online flags in resolveDingdong and for login params, and passed to every
	 * BlacklistService request.
	 */
	private AccountInfo session; // current user info
	/**
	 * The listener sets are HashSets. A callback equal to one already registered is added only
	 * once, and delivery follows hash order, not registration order.
	 */
	private Set<ILoginCallback> loginCallbacks = new HashSet<ILoginCallback>(); // loging delegates
	private Set<ITribeMessageCallback> tribeCallbacks = new HashSet<ITribeMessageCallback>(); // tribe delegates
	private Set<IRoomMessageCallback> roomCallbacks = new HashSet<IRoomMessageCallback>(); // room delegates
	private Set<IContactCallback> contactCallbacks = new HashSet<IContactCallback>(); // contacts delegates
	private Set<IP2PMessageCallback> p2pCallbacks = new HashSet<IP2PMessageCallback>(); // message delegates
	private Set<IPluginCallback> pluginCallbacks = new HashSet<IPluginCallback>();
	private Set<IPublicMessageCallback> publicCallbacks = new HashSet<IPublicMessageCallback>();
	private Set<IMessgaeReadedCallback> readedCallbacks = new HashSet<IMessgaeReadedCallback>();
	private Set<ITradeInfoCallback> tradeInfoCallbacks = new HashSet<ITradeInfoCallback>();

	/**
	 * Messages held back until their timeout or a matching broadcast. Access is guarded by
	 * synchronizing on the list itself, because both the timeout thread and the broadcast receiver
	 * touch it.
	 */
	private ArrayList<IDispatchMsg> dispatchQueue = new ArrayList<IDispatchMsg>();
	/**
	 * uuids announced by other instances before this one received the message. isNotified consults
	 * it so late arrivals are delivered silently, and an entry is removed once its message is
	 * delivered.
	 */
	private Map<String, IDispatchMsg> notifiedMsgs = Collections.synchronizedMap(new HashMap<String, IDispatchMsg>()); // records
																														// already
																														// notify
																														// msg
																														// uuid.
	private Map<String, List<String>> subscriptionMap = new HashMap<String, List<String>>();

	/**
	 * Created lazily by scheduleTimeoutCheck and torn down on logout. handler is null whenever no
	 * check thread is running.
	 */
	private HandlerThread handlerThread;
	private Handler handler;

	/**
	 * Registered in the constructor for the same action that broadcastNotified sends. It therefore
	 * also hears this instance's own broadcasts, which handleBroadcast filters out by hash code.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dispatchReceiver(ChannelEventDispatcher.this, context, intent);
		}

	};
	private Context context;

	/**
	 * Static forwarder used by the anonymous receiver. It only calls handleBroadcast on the given
	 * dispatcher.
	 */
	public static void dispatchReceiver(ChannelEventDispatcher channelEventDispatcher, Context context, Intent intent) {
		channelEventDispatcher.handleBroadcast(context, intent);
	}

	/**
	 * Highest e-service status timestamp accepted so far. onNtfEsSysMsg drops status updates whose
	 * timestamp is not strictly greater than this.
	 */
	private long eServiceTimeStamp = 0;

	/**
	 * @param session
	 *            current user info
	 */
	public ChannelEventDispatcher(AccountInfo session, Context context) {
		this.session = session;
		this.context = context;
		// Registering here lets broadcasts from other instances be recorded even before any
		// message arrives. The filter action must match the one built in broadcastNotified.
		this.context.registerReceiver(broadcastReceiver, new IntentFilter("com.alibaba.mobileim.action_broadcast_notifyed2"));
	}

	/**
	 * quit() ends the looper without running posts still waiting, so pending timeout checks are
	 * dropped. Nulling handler makes the next scheduleTimeoutCheck build a fresh thread.
	 */
	private void releaseDispatchThread() {
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		handler = null;
	}

	/**
	 * Input status
	 */
	@Override
	public void onInputStatus(byte inputStatus, String uuid) {
		for (Iterator<IP2PMessageCallback> iter = p2pCallbacks.iterator(); iter.hasNext();) {
			IP2PMessageCallback cb = iter.next();
			cb.onInputStatus(inputStatus, uuid);
		}
	}

	/**
	 * New message callback
	 *
	 * @param strPeer
	 *            Chatting parter
	 * @param msgItemList
	 *            Message list.
	 * @param msgCollectionType
	 */
	@Override
	public boolean onPushMessage(String strPeer, List<MessageItem> msgItemList, int msgCollectionType, String uuid, boolean dingdong) {
		// bHandled is the OR of callback results on the immediate paths, true when the message is
		// queued, and false when nothing is delivered.
		boolean bHandled = false;
		if (IMChannel.a_3) {
			String logInfo = "onPushMessage uuid=" + uuid + " dingdong=" + dingdong + " appid=" + IMChannel.b;
			logInfo += " msgCollectionType=" + msgCollectionType;
			Logger.d(TAG, logInfo);
		}
		// For IMChannel.b values 3 and 8, a batch whose first item has sub type 20, 8 or 52 is
		// dropped and false is returned. Only the first item is checked.
		if (IMChannel.b == 3 || IMChannel.b == 8) {
			if (msgItemList != null && msgItemList.size() > 0) {
				MessageItem itemObject = msgItemList.get(0);
				int subType = itemObject.getSubType();
				if (subType == 20 || subType == 8 || subType == 52) {
					return bHandled;
				}
			}
		}

		// A zero default timeout turns off the wait-for-broadcast scheme. Callbacks are called at
		// once, and the uuid is broadcast so other instances that queued the same message deliver
		// it without an alert.
		if (AppTimeOutNegotiator.getDefaultTimeOut() == 0) {
			if (p2pCallbacks != null && p2pCallbacks.size() > 0) {
				if (msgItemList != null && msgItemList.size() > 0) {
					DispatchMsgImpl msg = new DispatchMsgImpl();
					msg.setMsgIdentify(uuid);
					broadcastNotified(msg);
				}
				for (IP2PMessageCallback cb : p2pCallbacks) {
					// Each callback receives its own copy of the list, so one listener changing it
					// does not affect the next. The alert flag here comes from
					// resolveDingdong(true).
					boolean bCallbackRet = cb.onPushMessage(strPeer, new ArrayList<MessageItem>(msgItemList), resolveDingdong(true));
					// Every callback is always called. bHandled turns true on the first true
					// result and stays true.
					if (!bHandled) {
						bHandled = bCallbackRet;
					}
					Logger.d(TAG, "onPushMessage, " + cb + " is notified, " + "dingdong=" + true + ".");
				}
			}
		} else {
			// Dispatch message, and put it to queue. Also broad cast.
			if (msgItemList != null && msgItemList.size() > 0) {
				DispatchMsgImpl msg = new DispatchMsgImpl();
				msg.setDispatchMsgType(IDispatchMsg.DispatchMsgType.P2P_Online_Msg);
				msg.setMsgIdentify(uuid);
				// The due time is wall-clock now plus the timeout. With a 3000 ms timeout at
				// 1,000,000 ms, the message becomes due at 1,003,000, and the first check at or
				// after that delivers it.
				msg.setTimeToNotify(System.currentTimeMillis() + AppTimeOutNegotiator.getDefaultTimeOut());
				// Parameters are stored as peer, then list. dispatchDelayed reads them back at
				// index 0 and 1 for P2P_Online_Msg.
				msg.addParam(strPeer);
				msg.addParam(msgItemList);

				// Another instance already announced this uuid, so the message is delivered now
				// without an alert instead of waiting.
				if (isNotified(msg)) {
					if (IMChannel.a_3) {
						String logMsg = "hasNotifyed uuid=" + uuid;
						Logger.d(TAG, logMsg);
					}
					// Remove from List cz left uuid would be large.
					removeNotified(msg);

					bHandled = false;
					for (IP2PMessageCallback cb : p2pCallbacks) {
						boolean bCallbackRet = cb.onPushMessage(strPeer, new ArrayList<MessageItem>(msgItemList),
								resolveDingdong(false));
						if (!bHandled) {
							bHandled = bCallbackRet;
						}
						Logger.d(TAG, "onPushMessage, " + cb + " is notified, " + "dingdong=" + false + ".");
					}
				} else {
					if (IMChannel.a_3) {
						String logMsg = "addMsgToDispatchingQueue uuid=" + uuid + " timeOut=" + AppTimeOutNegotiator.getDefaultTimeOut();
						Logger.d(TAG, logMsg);
					}
					// The message is queued before the check is posted, so the check always finds
					// it. Each queued message posts its own check on the handler thread.
					enqueueDispatch(msg);
					scheduleTimeoutCheck(AppTimeOutNegotiator.getDefaultTimeOut());
					bHandled = true;
				}
			}
		}

		// When IMChannel.a_3 is set, arriving here with no P2P listener throws
		// IllegalStateException. Any queuing above has already happened by then.
		if (IMChannel.a_3) {
			if (p2pCallbacks == null || p2pCallbacks.size() == 0) {
				throw new IllegalStateException("messageCallbacks is empty");
			}
		}
		Logger.d(TAG, "onPushMessage bHandled" + bHandled);
		return bHandled;
	}

	@Override
	public boolean onPushPlugin(NotifyPlugin notifyPlugin, int msgCollectionType, String uuid, boolean dingdong) {
		boolean retValue = false;
		// Every plugin callback is called. The result becomes true once any callback returns true,
		// and later results are ignored.
		for (Iterator<IPluginCallback> iter = pluginCallbacks.iterator(); iter.hasNext();) {
			IPluginCallback cb = iter.next();
			boolean bChecked = cb.onPushPlugin(notifyPlugin, msgCollectionType, resolvePluginDingdong(notifyPlugin, dingdong));
			if (retValue == true) {
				continue;
			}
			retValue = bChecked;
		}
		return retValue;
	}

	@Override
	public boolean onPushPlugins(List<NotifyPlugin> notifyPlugins, int msgCollectionType, String uuid, boolean dingdong) {
		boolean retValue = false;
		for (Iterator<IPluginCallback> iter = pluginCallbacks.iterator(); iter.hasNext();) {
			IPluginCallback cb = iter.next();
			// The whole list goes to each callback in one call, with a single alert flag from
			// resolvePluginListDingdong.
			boolean bChecked = cb.onPushPlugin(notifyPlugins, msgCollectionType, resolvePluginListDingdong(notifyPlugins, dingdong));
			if (retValue == true) {
				continue;
			}
			retValue = bChecked;
		}
		return retValue;
	}

	@Override
	public boolean onContactNotify(byte cChangeGroup, String strOpUser, String strDstUser, String strNote, String groupName, boolean dingdong) {
		// Returns true whenever at least one contact callback exists. The callbacks' own outcome
		// is not consulted.
		boolean bCallbackRet = false;
		for (Iterator<IContactCallback> iter = contactCallbacks.iterator(); iter.hasNext();) {
			IContactCallback cb = iter.next();
			cb.onContactOperate(cChangeGroup, strOpUser, strDstUser, strNote, resolveDingdong(dingdong));
			bCallbackRet = true;
		}
		return bCallbackRet;
	}

	@Override
	public void onRecommendFriend(List<FriendRecommendItem> recommendList, String accountId, boolean dingdong) {
		for (Iterator<IContactCallback> iter = contactCallbacks.iterator(); iter.hasNext();) {
			IContactCallback cb = iter.next();
			cb.onRecommendFriend(recommendList, resolveDingdong(dingdong));
		}
	}

	@Override
	public boolean onCreateRoom(String roomId, String anchorId, long dstid, long msgTimes, List<RoomUserInfo> members) {
		// Reports true when any room callback was called, regardless of what it did.
		boolean bCallbackRet = false;
		for (Iterator<IRoomMessageCallback> iter = roomCallbacks.iterator(); iter.hasNext();) {
			IRoomMessageCallback cb = iter.next();
			cb.onCreateRoom(roomId, anchorId, dstid, msgTimes, members);
			bCallbackRet = true;
		}
		return bCallbackRet;
	}

	@Override
	public void onRoomMessageNotify(String roomId, String anchorId, boolean dingdong) {
		for (Iterator<IRoomMessageCallback> iter = roomCallbacks.iterator(); iter.hasNext();) {
			IRoomMessageCallback cb = iter.next();
			cb.onRoomMessageNotify(roomId);
		}
	}

	@Override
	public boolean onRoomsMessageNotify(List<String> roomIds, String cursor, boolean dingdong) {
		boolean bCallbackRet = false;
		for (Iterator<IRoomMessageCallback> iter = roomCallbacks.iterator(); iter.hasNext();) {
			IRoomMessageCallback cb = iter.next();
			cb.onRoomsMessageNotify(roomIds);
			bCallbackRet = true;
		}
		return bCallbackRet;
	}

	@Override
	public void onRoomMemberChange(String operator, String members, String roomId, String anchorId, byte opertype, long lastResetTs, String extraInfo, boolean dingdong) {
		for (Iterator<IRoomMessageCallback> iter = roomCallbacks.iterator(); iter.hasNext();) {
			IRoomMessageCallback cb = iter.next();
			cb.onRoomMemberChange(operator, members, roomId, anchorId, opertype, lastResetTs, dingdong);
		}
	}

	@Override
	public void onOfflineMessageMore(int size, long seq) {
		// The callback does nothing, so listeners are told neither the success nor the failure of
		// this extra page request.
		IWxCallback callback = new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
			}

			@Override
			public void onError(int errCode, String errMsg) {
			}

			@Override
			public void onProgress(int progress) {
			}
		};
		// The argument order here (seq, then size) matches loadOfflineMessages, which asks for seq
		// 0 and size 50.
		BlacklistService.getInstance().getOfflineMessages(session, callback, seq, size, 10);
	}

	@Override
	public boolean onTribeInvite(long circleId, String strSubject, int notifyType, String strFrom, String strTo, String strTime, String strMsg, boolean dingdong) {
		for (ITribeMessageCallback inviteCb : tribeCallbacks) {
			inviteCb.onTribeInvite(circleId, strSubject, notifyType, strFrom, strTo, strTime, resolveDingdong(dingdong));
		}
		// True whenever any tribe callback is registered, whether or not it handled the invite.
		return tribeCallbacks.size() > 0;
	}

	@Override
	public boolean onTribeMessage(long tribeId, List<MessageItem> msgs, String strMsg, boolean dingdong) {
		// An empty batch calls no callback, but the result still reports whether tribe callbacks
		// exist. Each callback gets its own copy, typed as IMsg.
		if (msgs.size() > 0) {
			for (ITribeMessageCallback tribeCb : tribeCallbacks) {
				tribeCb.onTribeMessage(tribeId, new ArrayList<IMsg>(msgs), resolveDingdong(dingdong));
			}
		}
		return tribeCallbacks.size() > 0;
	}

	@Override
	public boolean onTribeSysMessage(long tribeId, List<MessageItem> msgs, String strMsg, boolean dingdong) {
		if (msgs.size() > 0) {
			for (ITribeMessageCallback tribeCb : tribeCallbacks) {
				tribeCb.onTribeSysMessage(tribeId, new ArrayList<ITribeSysMsg>(msgs), resolveDingdong(dingdong));
			}
		}
		return tribeCallbacks.size() > 0;
	}

	@Override
	public void onOtherPlatformLoginStateChange(int platform, int type, int isOnline) {

		Logger.d(TAG, "onOtherPlatformLoginStateChange appId:" + platform + " devType:" + type + " status:" + isOnline);
		// Record other platform login status.
		if (platform == 6 && type == 0) {
			session.setOnline(isOnline == WXType.WXOnlineState.online.getValue());
		}
		for (ILoginCallback cb : loginCallbacks) {
			cb.onOtherPlatformLoginStateChange(platform, type, isOnline);
			Logger.d(TAG, "onOtherPlatformLoginStateChange " + cb + " is notified.");
		}
	}

	@Override
	public void loginSuccess(String strAccount, String strUserId, String[] otherAccounts, String selfCountry, String serverAdress, String version, String strEcode, String negoURL, long serttime) {
		// Pairs with AlarmReceiver.a() in doLogining. loginFail and reconnLoginSuccess call the
		// same method.
		AlarmReceiver.b();
		Logger.d(TAG, "loginSuccess, loginNotifys.size=" + loginCallbacks.size());
		// Notify all registered users about login success.
		for (ILoginCallback cb : loginCallbacks) {

			// Notify server info.
			cb.onServerAddressNotify(serverAdress);
			// Each callback receives server address, then version, then login success, in that
			// order, before the next callback is called.
			cb.onVersionNotify(version, negoURL);
			cb.onLoginSuccess(strUserId, strEcode); // Notify user
			Logger.d(TAG, "loginSuccess " + cb + " is notified.");
		}
		// Called with 0 after a successful login. loginFail calls it with the error code instead.
		DegradeStrategyMgr.a().a(0);
		// Write login info to log
		Logger.i("WxLogin_INFO", "loginSuccess");
		if (this.session != null) {
			if (IMChannel.b != 2 && IMChannel.b != 3 && IMChannel.b == 8) {

			}
		}
		// After login to send asyn request.
		syncAfterLogin();

	}

	/**
	 * After login to sync msgs. Update user account status to online and send asyn sync requests.
	 */
	private void syncAfterLogin() {
		// Under login, lower application layer should set it to online.
		if (session.getLoginParam().getLoginStatus() == 0) {
			// An offline state is switched to online and sent. Any other non-online state is sent
			// unchanged. When the login status is not 0, no status request is made at all.
			WXType.WXOnlineState state = session.getOnlineState();
			if (state != WXType.WXOnlineState.online) {
				if (state == WXType.WXOnlineState.offline) {
					session.setOnlineState(state = WXType.WXOnlineState.online);
				}
				BlacklistService.getInstance().changeStatus(session, state, 10);
			}
		}

		// confirmReadTimes is requested with a null callback, so its outcome is not observed here.
		BlacklistService.getInstance().confirmReadTimes(session, null, 10);
		final long startTime = SystemClock.elapsedRealtime();
		// Success and failure both record the elapsed time and then start the offline-message
		// load. Offline sync therefore always follows the session-info reply, however that reply
		// ends.
		IWxCallback callback = new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// This branch commits false and "1", and the error branch commits true and "0".
				// The value is elapsed milliseconds: a start of 10,000 and a reply at 10,450 give
				// "450".
				TBS.Ext.commitEvent("Page_SessionList", 65116, false, null, "1", String
						.valueOf(SystemClock.elapsedRealtime() - startTime), null);
				loadOfflineMessages();
			}

			@Override
			public void onError(int errCode, String errMsg) {
				TBS.Ext.commitEvent("Page_SessionList", 65116, true, null, "0", String.valueOf(SystemClock
						.elapsedRealtime() - startTime), null);
				loadOfflineMessages();
			}

			@Override
			public void onProgress(int progress) {

			}
		};
		BlacklistService.getInstance().getLogonSessionInfo(session, callback, 10);

		// Start realtime sync.
		if (IMChannel.f() == 1) {
			// Sent only when IMChannel.f() returns 1.
			BlacklistService.getInstance().updateEServiceStatus(session);
		}
	}

	/**
	 * Loads offline messages, 50 at a time.
	 */
	private void loadOfflineMessages() {
		// Send request to get offline messages.
		syncStartTime = SystemClock.elapsedRealtime();
		// Success is a no-op. On failure, listeners get empty maps with the flag true, and the
		// sync is reported as failed with errCode.
		IWxCallback callback = new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {

			}

			@Override
			public void onError(int errCode, String errMsg) {

				// notify callbacks that getting offline messages failed.
				for (Iterator<IP2PMessageCallback> iter = p2pCallbacks.iterator(); iter.hasNext();) {
					IP2PMessageCallback cb = iter.next();
					// Each P2P listener receives a fresh empty map with the flag true, the same
					// call shape as a real offline batch.
					cb.onPushMessages(new HashMap<String, List<MessageItem>>(), true);
				}

				for (Iterator<IPublicMessageCallback> iter = publicCallbacks.iterator(); iter.hasNext();) {
					IPublicMessageCallback cb = iter.next();
					cb.onPushPublicMessages(new HashMap<String, List<MessageItem>>(), true);
				}
				// The failure report runs inside a catch. An exception from a read listener or the
				// TBS event call is logged rather than thrown out of the request callback.
				try {
					reportOfflineSyncFailure(errCode);
				} catch (Exception e){
					Logger.e("WxException",e.getMessage(), e);
				}
			}

			@Override
			public void onProgress(int progress) {

			}
		};

		// Starts at seq 0 with a page size of 50. The syncStartTime set above is the baseline for
		// the duration reported later.
		BlacklistService.getInstance().getOfflineMessages(session, callback, 0, 50, 10);
	}

	/**
	 * Login failed.
	 *
	 * @param strAcount
	 * @param error
	 * @param serverAdress
	 * @param version
	 * @param negoURL
	 */
	@Override
	public void loginFail(String strAcount, int error, String serverAdress, String version, String negoURL) {
		Logger.d(TAG, "loginFail, uid=" + strAcount + " errcode=" + error);
		// Stop login timer after login failed.
		AlarmReceiver.b();
		// For these error codes the stored token and secret are cleared unless the login used the
		// password or auth type. Other codes keep them.
		if (error == 1 || error == 2 || error == 35 || error == 37 || error == 3 || error == 254 || error == 38
				|| error == 32 || error == -3 || error == 128) {
			if (session.getLoginParam().getPwdType() != WXType.WXPwdType.password && session.getLoginParam().getPwdType() != WXType.WXPwdType.auth) {
				session.getLoginParam().setToken(null);
				session.getLoginParam().setSecret(null);
			}
		}

		// Call notify to let application to set login status to wrong. And it
		// will display error in the UI.
		for (ILoginCallback cb : loginCallbacks) {
			// Each callback hears the version before the failure, and all callbacks are notified
			// before the session is cleared.
			cb.onVersionNotify(version, negoURL);
			cb.onFail(error);
			Logger.d(TAG, "loginFail, " + cb + " is notified.");
		}
		// Clear session info under login failure.
		BlacklistService.getInstance().clearSession(this.session);
		// Write login info to log
		Logger.i("WxLogin_INFO", "loginFail errcode=" + error);
		DegradeStrategyMgr.a().a(error);
	}

	@Override
	public void logonKickedOff(byte ForceLogoutReason, String serverAdress, String reason) {
		Logger.d(TAG, "logonKickedOff, type=" + ForceLogoutReason + " remark=" + reason);
		// User in UI should know about LoginOut it self.
		for (ILoginCallback cb : loginCallbacks) {
			cb.onForceDisconnect(ForceLogoutReason, serverAdress, reason);
			Logger.d(TAG, "logonKickedOff, " + cb);
		}
	}

	public void addLoginCallback(ILoginCallback loginCb) {
		Logger.d(TAG, "addLoginNotify " + loginCb);
		loginCallbacks.add(loginCb);
	}

	/**
	 * Add tribe callback
	 *
	 * @param tribeCb
	 */
	public void addTribeCallback(ITribeMessageCallback tribeCb) {
		tribeCallbacks.add(tribeCb);
	}

	/**
	 * Add room callback
	 *
	 * @param roomCb
	 */
	public void addRoomCallback(IRoomMessageCallback roomCb) {
		roomCallbacks.add(roomCb);
	}

	/**
	 * Add contacts callback
	 *
	 * @param contactCb
	 */
	public void addContactCallback(IContactCallback contactCb) {
		contactCallbacks.add(contactCb);
	}

	/**
	 * Add message callback
	 *
	 * @param messageCb
	 */
	public void addP2PCallback(IP2PMessageCallback messageCb) {
		Logger.d(TAG, "addMessageCallback " + messageCb);
		p2pCallbacks.add(messageCb);
	}

	public void addTradeInfoCallback(ITradeInfoCallback info) {
		tradeInfoCallbacks.add(info);
	}

	public void addReadedCallback(IMessgaeReadedCallback callback) {
		this.readedCallbacks.add(callback);
	}

	public void addPluginCallback(IPluginCallback cb) {
		this.pluginCallbacks.add(cb);

	}

	@Override
	public void reconnLoginSuccess() {
		Logger.d(TAG, "reconnLoginSuccess.");
		// Stop login timer
		AlarmReceiver.b();
		// Only onReLoginSuccess is sent on reconnect, without server address or version. The same
		// post-login sync as in loginSuccess then runs.
		for (ILoginCallback cb : loginCallbacks) {
			cb.onReLoginSuccess();
			Logger.d(TAG, "reconnLoginSuccess. " + cb + " is notified.");
		}
		// Send asyn after login.
		syncAfterLogin();
	}

	@Override
	public void doLogining() {

		Logger.d(TAG, "doLogining.");
		// Called before listeners are told. It is paired with AlarmReceiver.b() in loginSuccess,
		// loginFail and reconnLoginSuccess.
		AlarmReceiver.a();
		for (ILoginCallback cb : loginCallbacks) {
			cb.onLogining();
			Logger.d(TAG, "doLogining, " + cb + " is notified.");
		}
	}

	@Override
	public void logout() {
		Logger.d(TAG, "logout notifyed.");
		for (ILoginCallback cb : loginCallbacks) {
			cb.onLogout();
			Logger.d(TAG, "logout " + cb + " is notified.");
		}
		// Releasing after notifying stops pending timeout checks. Messages already in
		// dispatchQueue stay there until a check on a new thread or a matching broadcast removes
		// them.
		releaseDispatchThread();
	}

	@Override
	public boolean onPushMessages(Map msgs, int msgCollectionType, String uuid, boolean dingdong) {
		boolean bHandled = true;
		// Returns false for a null or empty map or an empty uuid. Otherwise the result is always
		// true, since bHandled starts true and is only ever set true.
		if (msgs == null || msgs.isEmpty() || TextUtils.isEmpty(uuid)) {
			return false;
		}

		if (IMChannel.a_3) {
			String logInfo = "onPushMessages offlineMsg uuid=" + uuid + " dingdong=" + dingdong + " appid=" + IMChannel.b;
			logInfo += " msgCollectionType=" + msgCollectionType;
			Logger.d(TAG, logInfo);
		}
		if (AppTimeOutNegotiator.getDefaultTimeOut() == 0) {
			// The immediate path only runs when listeners exist. With a zero timeout and no P2P
			// callbacks, nothing is broadcast or delivered, and true is still returned.
			if (p2pCallbacks != null && p2pCallbacks.size() > 0) {
				Map<String, List<MessageItem>> msgMap = msgs;
				DispatchMsgImpl msg = new DispatchMsgImpl();
				msg.setMsgIdentify(uuid);
				broadcastNotified(msg);
				for (IP2PMessageCallback cb : p2pCallbacks) {
					// Listeners get a copy of the map, with the flag taken from the incoming
					// dingdong through resolveDingdong.
					cb.onPushMessages(new HashMap<String, List<MessageItem>>(msgMap), resolveDingdong(dingdong));
					Logger.d(TAG, "onPushMessages offlineMsg, IP2PMessageCallback " + cb + " uuid:" + uuid + " notified, " + "dingdong=" + dingdong);
				}
				bHandled = true;
			}
		} else {
			// Dispatch message, and put it to queue. Also broad cast.
			DispatchMsgImpl msg = new DispatchMsgImpl();
			msg.setDispatchMsgType(IDispatchMsg.DispatchMsgType.P2P_Offline_Msg);
			msg.setMsgIdentify(uuid);
			msg.setTimeToNotify(System.currentTimeMillis() + AppTimeOutNegotiator.getDefaultTimeOut());
			// Offline entries hold a single parameter, the map, which dispatchDelayed reads back
			// at index 0.
			msg.addParam(msgs);

			if (isNotified(msg)) {
				if (IMChannel.a_3) {
					String logMsg = "offlineMsg hasNotifyed uuid=" + uuid;
					Logger.d(TAG, logMsg);
				}
				// Remove from List cz left uuid would be large.
				removeNotified(msg);
				for (IP2PMessageCallback cb : p2pCallbacks) {
					// Already announced elsewhere, so the messages are delivered at once with the
					// flag false, and the uuid record is dropped just above.
					cb.onPushMessages(new HashMap<String, List<MessageItem>>(msgs), false);
					Logger.d(TAG, "onPushMessages offlineMsg, " + "IP2PMessageCallback " + cb + " uuid:" + uuid + " notified, dingdong=" + false);
				}
				bHandled = true;
			} else {
				if (IMChannel.a_3) {
					String logMsg = "addMsgToDispatchingQueue offlineMsg uuid=" + uuid + " timeOut=" + AppTimeOutNegotiator.getDefaultTimeOut();
					Logger.d(TAG, logMsg);
				}
				enqueueDispatch(msg);
				scheduleTimeoutCheck(AppTimeOutNegotiator.getDefaultTimeOut());
			}
		}

		Logger.d(TAG, "onPushMessages bHandled" + bHandled);
		return bHandled;
	}

	@Override
	public boolean onPushPublicMessage(String strPeer, List<MessageItem> msgItemList, String uuid, boolean dingdong) {
		boolean bHandled = false;
		if (IMChannel.a_3) {
			String logInfo = "onPushPublicMessage uuid=" + uuid + " dingdong=" + dingdong + " appid=" + IMChannel.b;
			Logger.d(TAG, logInfo);
		}
		// Unlike the P2P methods, the choice between immediate and delayed delivery here follows
		// the dingdong argument, not the timeout. True delivers now; false goes through the queue.
		if (dingdong) {
			// The uuid is broadcast only when public listeners exist and the list is non-empty.
			// The flag passed on is dingdong itself, without resolveDingdong.
			if (publicCallbacks.size() > 0 && msgItemList != null && msgItemList.size() > 0) {
				DispatchMsgImpl msg = new DispatchMsgImpl();
				msg.setMsgIdentify(uuid);
				broadcastNotified(msg);
			}
			for (IPublicMessageCallback cb : publicCallbacks) {
				boolean bCallbackRet = cb.onPushPublicMessage(strPeer, new ArrayList<MessageItem>(msgItemList), dingdong);
				if (bHandled) {
					continue;
				}
				bHandled = bCallbackRet;
			}
			Logger.d(TAG, "onPushPublicMessage, " + publicCallbacks + " is notified, " + "dingdong=" + dingdong + ".");
		} else {
			// Dispatch message, and put it to queue. Also broad cast.
			if (msgItemList != null && msgItemList.size() > 0) {
				DispatchMsgImpl msg = new DispatchMsgImpl();
				// Stored as peer, then list, matching the index reads for PubPrivate_Online_Msg in
				// dispatchDelayed.
				msg.setDispatchMsgType(IDispatchMsg.DispatchMsgType.PubPrivate_Online_Msg);
				msg.setMsgIdentify(uuid);
				msg.setTimeToNotify(System.currentTimeMillis() + AppTimeOutNegotiator.getDefaultTimeOut());
				msg.addParam(strPeer);
				msg.addParam(msgItemList);

				if (isNotified(msg)) {
					if (IMChannel.a_3) {
						String logMsg = "hasNotifyed uuid=" + uuid;
						Logger.d(TAG, logMsg);
					}
					bHandled = false;
					for (IPublicMessageCallback cb : publicCallbacks) {
						boolean bCallbackRet = cb.onPushPublicMessage(strPeer, new ArrayList<MessageItem>(msgItemList), false);
						if (bHandled) {
							continue;
						}
						bHandled = bCallbackRet;
					}
					Logger.d(TAG, "onPushPublicMessage, " + publicCallbacks + " is notified, " + "dingdong=" + dingdong + ".");
				} else {
					if (IMChannel.a_3) {
						String logMsg = "addMsgToDispatchingQueue pubMsg uuid=" + uuid + " timeOut=" + AppTimeOutNegotiator.getDefaultTimeOut();
						Logger.d(TAG, logMsg);
					}
					enqueueDispatch(msg);
					scheduleTimeoutCheck(AppTimeOutNegotiator.getDefaultTimeOut());
					bHandled = true;
				}
			}
		}
		return bHandled;
	}

	@Override
	public boolean onPushPublicMessages(Map msgs, String uuid, boolean isLatest) {
		boolean bHandled = false;
		// For IMChannel.b values 2 and 3 the result starts true. It is only overwritten while
		// false, so it stays true whatever the listeners return. Empty input still returns false
		// below.
		if (IMChannel.b == 2 || IMChannel.b == 3) {
			bHandled = true;
		}
		if (msgs == null || msgs.isEmpty() || TextUtils.isEmpty(uuid)) {
			return false;
		}

		if (IMChannel.a_3) {
			String logInfo = "onPushPublicMessages offlineMsg uuid=" + uuid + " dingdong=" + isLatest + " appid=" + IMChannel.b;
			Logger.d(TAG, logInfo);
		}
		// isLatest plays the role of dingdong here. True delivers at once; false goes through the
		// queue and the timeout check.
		if (isLatest) {
			if (publicCallbacks.size() > 0) {
				DispatchMsgImpl msg = new DispatchMsgImpl();
				msg.setMsgIdentify(uuid);
				broadcastNotified(msg);
			}
			for (IPublicMessageCallback cb : publicCallbacks) {
				boolean bCallbackRet = cb.onPushPublicMessages(new HashMap<String, List<MessageItem>>(msgs), isLatest);
				if (bHandled) {
					continue;
				}
				bHandled = bCallbackRet;
			}
			Logger.d(TAG, "onPushPublicMessages offlineMsg, mPublicCallbacks " + publicCallbacks + " uuid:" + uuid + " notified, " + "dingdong="
					+ isLatest);
		} else {
			// Dispatch message, and put it to queue. Also broad cast.
			DispatchMsgImpl msg = new DispatchMsgImpl();
			msg.setDispatchMsgType(IDispatchMsg.DispatchMsgType.PubPrivate_Offline_Msg);
			msg.setMsgIdentify(uuid);
			msg.setTimeToNotify(System.currentTimeMillis() + AppTimeOutNegotiator.getDefaultTimeOut());
			msg.addParam(msgs);

			if (isNotified(msg)) {
				if (IMChannel.a_3) {
					String logMsg = "offlinePubMsg hasNotifyed uuid=" + uuid;
					Logger.d(TAG, logMsg);
				}
				// Delivered now with the flag false, since another instance already announced this
				// uuid.
				for (IPublicMessageCallback cb : publicCallbacks) {
					boolean bCallbackRet = cb.onPushPublicMessages(new HashMap<String, List<MessageItem>>(msgs), false);
					if (bHandled) {
						continue;
					}
					bHandled = bCallbackRet;
				}
				Logger.d(TAG, "onPushPublicMessages offlineMsg, mPublicCallbacks " + publicCallbacks + " uuid:" + uuid + " notified, " + "dingdong="
						+ isLatest);
			} else {
				if (IMChannel.a_3) {
					String logMsg = "addMsgToDispatchingQueue offlinePublicMsg uuid=" + uuid + " timeOut=" + AppTimeOutNegotiator.getDefaultTimeOut();
					Logger.d(TAG, logMsg);
				}
				enqueueDispatch(msg);
				scheduleTimeoutCheck(AppTimeOutNegotiator.getDefaultTimeOut());
			}
		}
		Logger.d(TAG, "onPushPublicMessages bHandled" + bHandled);
		return bHandled;
	}

	public void addPublicCallback(IPublicMessageCallback cb) {
		this.publicCallbacks.add(cb);
	}

	@Override
	public void onMessageReadTimeNotify(ReadTimeItem msgReaded) {
		// Null entries in the set are skipped.
		for (IMessgaeReadedCallback c : readedCallbacks) {
			if (c != null) {
				c.onReadTimesNotify(msgReaded);
			}
		}
	}

	@Override
	public void onMessageReadTimeRsp(List<ReadTimeItem> msgReadedList, int errCode) {
		for (IMessgaeReadedCallback c : readedCallbacks) {
			if (c != null) {
				c.onReadTimesRsp(msgReadedList, errCode);
			}
		}
	}

	@Override
	public void onFinishPushOfflineMsg() {
		for (IMessgaeReadedCallback c : readedCallbacks) {
			if (c != null) {
				c.onFinishPushOfflineMsg();
			}
		}
		// Duration since loadOfflineMessages set syncStartTime. With syncStartTime 5,000 and now
		// 7,300, the value sent is "2300".
		long now = SystemClock.elapsedRealtime();
		TBS.Ext.commitEvent("Page_SessionList", 65120, false, null, "1", String.valueOf(now-syncStartTime), null);
	}

	/**
	 * Tells read listeners the offline push finished even on failure. It then commits the same
	 * event as onFinishPushOfflineMsg with the failure flag, "0", the duration, and the error code
	 * under "code".
	 */
	public void reportOfflineSyncFailure(int errCode) {
		for (IMessgaeReadedCallback c : readedCallbacks) {
			if (c != null) {
				c.onFinishPushOfflineMsg();
			}
		}
		long now = SystemClock.elapsedRealtime();
		Map<String, String> kv = new HashMap<String, String>();
		kv.put("code", String.valueOf(errCode));
		TBS.Ext.commitEvent("Page_SessionList", 65120, true, null, "0", String.valueOf(now - syncStartTime), kv);
	}

	@Override
	public void onMessageReadTime(String strPeer, int readtime) {
		for (IP2PMessageCallback cb : p2pCallbacks) {
			cb.onReadTime(strPeer, readtime);
		}
	}

	@Override
	public void onTribeMessageReadTime(long tribeId, int readtime) {
		for (ITribeMessageCallback cb : tribeCallbacks) {
			cb.onTribeReadTime(tribeId, readtime);
		}
	}

	@Override
	public void onMessageReadTimes(List<ReadTimeItem> readTimes, boolean dingdong) {
		for (IP2PMessageCallback cb : p2pCallbacks) {
			// Each P2P listener gets its own copy of the read-time list.
			cb.onReadTimes(new ArrayList<ReadTimeItem>(readTimes), dingdong);
		}
	}

	@Override
	public void onTribeMessageReadTimes(List<ReadTimeItem> msgReadedList, boolean dingdong) {
		for (ITribeMessageCallback cb : tribeCallbacks) {
			cb.onTribeReadTimes(new ArrayList<IReadedNotify>(msgReadedList), dingdong);
		}
	}

	@Override
	public void onPubMessageReadTime(String peer, int readTime) {
		for (IPublicMessageCallback cb : publicCallbacks) {
			cb.onPublicReadTime(peer, readTime);
		}
	}

	@Override
	public void onPubMessageReadTimes(List<ReadTimeItem> readTimes, boolean dingdong) {
		for (IPublicMessageCallback cb : publicCallbacks) {
			cb.onPublicReadTimes(new ArrayList<ReadTimeItem>(readTimes), dingdong);
		}
	}

	// This is call in timerThread that why I set lock here.
	private synchronized void enqueueDispatch(IDispatchMsg msg) {
		// Locks both this instance and the queue. The queue lock is the one shared with
		// checkDispatchTimeouts and handleBroadcast. A null message is ignored.
		if (msg != null) {
			synchronized (dispatchQueue) {
				dispatchQueue.add(msg);
			}
		}
	}

	private void recordNotified(IDispatchMsg msg) {
		if (msg != null) {
			// Keyed by message identify, so a second broadcast for the same uuid replaces the
			// first record.
			notifiedMsgs.put(msg.getMsgIdentify(), msg);
		}
	}

	private void removeNotified(IDispatchMsg msg) {
		if (msg != null) {
			notifiedMsgs.remove(msg.getMsgIdentify());
		}
	}

	/**
	 * Broadcast received. Indicate others who received same msg.
	 *
	 * @param msg
	 */
	private void broadcastNotified(IDispatchMsg msg) {
		if (msg != null) {
			if (IMChannel.a_3) {
				String logInfo = "broadCastMsgNotifyed msgid=" + msg.getMsgIdentify();
				logInfo += " appid=" + IMChannel.b;
				Logger.d(TAG, logInfo);
			}
			// The action must match the constructor's filter. The sender's hashCode goes in as an
			// extra, so handleBroadcast in this same instance ignores its own announcement.
			Intent intent = new Intent("com.alibaba.mobileim.action_broadcast_notifyed2");
			intent.putExtra("param_broadcast_msgid", msg.getMsgIdentify());
			intent.putExtra("param_sender_hash_code", hashCode());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * After a period of time, check whether msg has been received. If not send it out.
	 *
	 * @param delay
	 */
	private void scheduleTimeoutCheck(long delay) {
		// Starts the check thread lazily. Every call posts another delayed check, so n queued
		// messages give n pending checks, each scanning the whole queue.
		if (handler == null) {
			handlerThread = new HandlerThread("dispatchTimeOutCheckThread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
		// delay is in milliseconds, as postDelayed expects. Callers pass the current default
		// timeout.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkDispatchTimeouts();
			}
		}, delay);
	}

	/**
	 * Check whether uuid has already been received.
	 *
	 * @param msg
	 * @return
	 */
	private boolean isNotified(IDispatchMsg msg) {
		// A null message counts as not notified.
		return (msg == null) ? false : notifiedMsgs.containsKey(msg.getMsgIdentify());
	}

	/**
	 * Check whether message has been timeout.
	 */
	private void checkDispatchTimeouts() {
		// queueEmpty starts as whether the queue had entries and is set true when any entry is
		// delivered. A new check is posted only when it is still false, that is, when entries
		// existed but none was due.
		boolean queueEmpty = true;
		synchronized (dispatchQueue) {
			if (dispatchQueue.size() > 0) {
				queueEmpty = false;
			}
			Iterator<IDispatchMsg> it = dispatchQueue.iterator();
			while (it.hasNext()) {
				IDispatchMsg msg = it.next();
				// An entry is due when timeToNotify is at or before the current wall-clock time.
				// Entries not yet due stay for a later check.
				if (msg.getTimeToNotify() <= System.currentTimeMillis()) {
					// The uuid is announced first. The message is then delivered with an alert
					// unless another instance already announced the same uuid. Finally both the
					// record and the queue entry are dropped, the latter through the iterator so
					// the scan can continue.
					broadcastNotified(msg);
					dispatchDelayed(msg, !isNotified(msg));

					// Conservative way to remove
					removeNotified(msg);

					it.remove();
					queueEmpty = true;
				}
			}
		}

		if (queueEmpty == false) {
			scheduleTimeoutCheck(AppTimeOutNegotiator.getDefaultTimeOut());
		}
	}

	/**
	 * Delayed dispatch already timeout message.
	 *
	 * @param dispatchMsg
	 * @param dingdong
	 *            whether need dingdong
	 */
	private void dispatchDelayed(IDispatchMsg dispatchMsg, boolean dingdong) {
		// P2P types pass the flag through resolveDingdong; public types pass it unchanged.
		// Parameters are read by index, so they must match the order used when the message was
		// built, or the casts and gets fail.
		if (dispatchMsg != null && p2pCallbacks != null) {
			List list = dispatchMsg.getParamList();
			IDispatchMsg.DispatchMsgType msgType = dispatchMsg.getMsgType();
			// Inform online msg
			if (msgType == IDispatchMsg.DispatchMsgType.P2P_Online_Msg) {
				for (IP2PMessageCallback cb : p2pCallbacks) {
					String strPeer = (String) list.get(0);
					List<MessageItem> msgItemList = (List<MessageItem>) list.get(1);
					cb.onPushMessage(strPeer, new ArrayList<MessageItem>(msgItemList), resolveDingdong(dingdong));
					Logger.d(TAG, "dispatchDelayedMsg, " + cb + " notified. dingdong=" + dingdong);
				}
			} else if (msgType == IDispatchMsg.DispatchMsgType.P2P_Offline_Msg) {
				for (IP2PMessageCallback cb : p2pCallbacks) {
					Map<String, List<MessageItem>> msgs = (Map<String, List<MessageItem>>) list.get(0);
					cb.onPushMessages(new HashMap<String, List<MessageItem>>(msgs), resolveDingdong(dingdong));
					Logger.d(TAG, "dispatchDelayedMsg offlineMsg, " + cb + " notified. dingdong=" + dingdong);
				}
			} else if (msgType == IDispatchMsg.DispatchMsgType.PubPrivate_Online_Msg) {
				String strPeer = (String) list.get(0);
				List<MessageItem> msgItemList = (List<MessageItem>) list.get(1);
				for (IPublicMessageCallback cb : publicCallbacks) {
					cb.onPushPublicMessage(strPeer, new ArrayList<MessageItem>(msgItemList), dingdong);
					Logger.d(TAG, "dispatchDelayedMsg publicMsg, " + publicCallbacks + " notified. dingdong=" + dingdong);
				}
			} else if (msgType == IDispatchMsg.DispatchMsgType.PubPrivate_Offline_Msg) {
				for (IPublicMessageCallback cb : publicCallbacks) {
					Map<String, List<MessageItem>> offlineMap = (Map<String, List<MessageItem>>) list.get(0);
					cb.onPushPublicMessages(new HashMap<String, List<MessageItem>>(offlineMap), dingdong);
					Logger.d(TAG, "dispatchDelayedMsg offlinePublicMsg, " + publicCallbacks + " notified. dingdong=" + dingdong);
				}
			} else {
				// A type with no branch throws only when IMChannel.a_3 is set. Otherwise it is
				// dropped without delivery.
				if (IMChannel.a_3) {
					throw new RuntimeException("should deal with new msgType=" + msgType);
				}
			}
		}
	}

	/**
	 * Handle broadcast.
	 *
	 * @param context
	 * @param intent
	 */
	private void handleBroadcast(Context context, Intent intent) {
		if (context != null && intent != null) {
			// A missing extra reads as 0 and is processed. An intent from this instance carries
			// its own hashCode and is ignored.
			int receiverHashcode = intent.getIntExtra("param_sender_hash_code", 0);
			if (receiverHashcode == 0 || receiverHashcode != hashCode()) {
				String msgId = intent.getStringExtra("param_broadcast_msgid");
				if (TextUtils.isEmpty(msgId)) {
					Logger.e(TAG, "handleReceiveBroadCast msgId is null");
					return;
				}
				IDispatchMsg msg = null;
				// Finds and removes the first queued message with the announced uuid, under the
				// queue lock. msg is reset to null after each miss, so it is non-null after the
				// loop only on a match.
				synchronized (dispatchQueue) {
					for (int i = 0; i < dispatchQueue.size(); i++) {
						msg = dispatchQueue.get(i);
						if (msgId.equals(msg.getMsgIdentify())) {
							dispatchQueue.remove(i);
							break;
						}
						msg = null;
					}
				}

				if (msg != null) {
					// Handle msg
					dispatchDelayed(msg, false);// dingdong set false
					removeNotified(msg);

				} else {
					/**
					 * Maybe broadcast come before dispatch.
					 */
					msg = new DispatchMsgImpl();
					msg.setMsgIdentify(msgId);

					// Here means this msg has already been notified.
					recordNotified(msg);
				}
			}
		}
	}

	/**
	 * The alert is suppressed when the session reports WAP online and PC not online; in every
	 * other case the given flag is returned. Example: PC offline, WAP online and isLatest true
	 * give false; PC online and isLatest true give true.
	 */
	private boolean resolveDingdong(boolean isLatest) {
		if (!session.isPcOnline() && session.isWapOnline()) {
			return false;
		}
		return isLatest;
	}

	private boolean resolvePluginDingdong(NotifyPlugin notifyPlugin, boolean isLatest) {
		// Only plugin id 2 goes through the session-based check. Other ids keep isLatest.
		if (notifyPlugin.getPluginid() == 2) {
			return resolveDingdong(isLatest);
		}
		return isLatest;
	}

	private boolean resolvePluginListDingdong(List<NotifyPlugin> plugins, boolean isLatest) {
		boolean retVal = isLatest;
		for (NotifyPlugin notifyPlugin : plugins) {
			retVal = retVal | resolvePluginDingdong(notifyPlugin, retVal);
		}
		return retVal;
	}

	@Override
	public void onMsgFilter(long msgIndex, String uuid) {
		String originId = uuid;
		// Encoded conversation ids are decoded before listeners see them. Other ids pass through
		// unchanged.
		if(ConversationIdHelper.isEncodedId(uuid)){
			originId = ConversationIdHelper.decodeId(uuid);
		}
		for (IP2PMessageCallback cb : p2pCallbacks) {
			cb.onMsgFilter(msgIndex, originId);
		}
	}

	@Override
	public void onMsgSecurity(long scope, String uuidGroup, List<String> msgIdList, int sensitiveWordsType) {
		String originId = uuidGroup;
		// Same decoding as onMsgFilter, applied to the group id.
		if(ConversationIdHelper.isEncodedId(uuidGroup)){
			originId = ConversationIdHelper.decodeId(uuidGroup);
		}
		for(IP2PMessageCallback cb :p2pCallbacks){
			cb.onMsgSecurity(scope, originId, msgIdList, sensitiveWordsType);
		}
		
	}

	@Override
	public void onOrderStatusChange(long orderId, String orderUrl, int status) {
		for (ITradeInfoCallback callback : tradeInfoCallbacks) {
			// The raw int is converted through WXType.WxOrderStatus.valueOf for each callback.
			callback.onOrderStatusChange(orderId, orderUrl, WXType.WxOrderStatus.valueOf(status));
		}
	}

	@Override
	public boolean onPushSyncContactMsg(String peer, MessageItem msg, boolean bLatest) {
		for (IP2PMessageCallback cb : p2pCallbacks) {
			cb.onPushSyncContactMsg(peer, msg, bLatest);
			Logger.d(TAG, "onPushSyncContactMsg, " + cb + " is notified, dingdong=" + true + ".");
		}
		// Always returns true, even with no P2P listeners.
		return true;
	}

	@Override
	public void onNeedAuthCheck(long id, String data1, String data2) {
		for (IP2PMessageCallback cb : p2pCallbacks) {
			cb.onNeedAuthCheck(id, data1, data2);
		}
	}

	@Override
	public void onUpdateData(String account, String strFrom, String key, String value) {
		Logger.v(TAG, "onUpdateData:" + key);
		// An empty account ends processing before the key is checked, for every key.
		if (TextUtils.isEmpty(account)) {
			return;
		}
		if ("renewal_session".equals(key)) {
			Logger.i(TAG, "onUpdateData");
			try {
				// Both id and secret must be present: getString throws JSONException on a missing
				// key, which is logged, and nothing is written. Values are stored under the sender
				// prefix; strFrom "u1" gives keys "u1_sessionId" and "u1_secret".
				JSONObject jsonObject = new JSONObject(value);
				String newSessionId = jsonObject.getString("id");
				String newSecret = jsonObject.getString("secret");
				WxSecurityStore.putString(strFrom + "_sessionId", newSessionId);
				WxSecurityStore.putString(strFrom + "_secret", newSecret);
			} catch (JSONException e) {
				Logger.w(TAG,e);
			}

		} else if ("track".equals(key)) {
			try {
				JSONObject json = new JSONObject(value);
				// optString and optInt give an empty string or 0 for missing fields, so a missing
				// result counts as success below.
				String name = json.optString("name");
				if ("login".equals(name)) {
					int total = json.optInt("comsume");
					int errCode = json.optInt("result");
					Map<String, String> kv = new HashMap<String, String>();
					JSONArray steps = json.optJSONArray("steps");
					if (steps != null) {
						// Steps are keyed by name, so a repeated name keeps the last one seen.
						// Each value is {result, comsume}.
						Map<String, Integer[]> stepsMap = new HashMap<String, Integer[]>();
						for (int i = 0; i < steps.length(); i++) {
							JSONObject step = steps.optJSONObject(i);
							if (step != null) {
								String stepName = step.optString("name");
								int comsume = step.optInt("comsume");
								int result = step.optInt("result");
								stepsMap.put(stepName, new Integer[] { result, comsume });
							}

						}

						if (stepsMap.size() > 0) {
							Set<Map.Entry<String, Integer[]>> entrys = stepsMap.entrySet();
							for (Map.Entry<String, Integer[]> entry : entrys) {
								String stepName = entry.getKey();
								Integer[] c = entry.getValue();
								// Each known step adds its duration and a status of "1" for result
								// 0 or "2" otherwise. For example,
								// {"name":"allot","result":0,"comsume":120} adds allot=120 and
								// allotStatus=1. Unknown step names are ignored.
								if ("allot_dns".equals(stepName)) {
									kv.put("dns", String.valueOf(c[1]));
									if (c[0] == 0) {
										kv.put("dnsStatus", "1");
									} else {
										kv.put("dnsStatus", "2");
									}
								} else if ("allot".equals(stepName)) {
									kv.put("allot", String.valueOf(c[1]));
									if (c[0] == 0) {
										kv.put("allotStatus", "1");
									} else {
										kv.put("allotStatus", "2");
									}
								} else if ("connect2ims".equals(stepName)) {
									kv.put("ct", String.valueOf(c[1]));
									if (c[0] == 0) {
										kv.put("ctStatus", "1");
									} else {
										kv.put("ctStatus", "2");
									}
								} else if ("exchangekey".equals(stepName)) {
									kv.put("cv", String.valueOf(c[1]));
									if (c[0] == 0) {
										kv.put("cvStatus", "1");
									} else {
										kv.put("cvStatus", "2");
									}
								} else if ("loginstep".equals(stepName)) {
									kv.put("login", String.valueOf(c[1]));
									if (c[0] == 0) {
										kv.put("loginStatus", "1");
									} else {
										kv.put("loginStatus", "2");
									}
								} else if ("renewal".equals(stepName)) {
									kv.put("renewal", String.valueOf(c[1]));
									if (c[0] == 0) {
										kv.put("renewalStatus", "1");
									} else {
										kv.put("renewalStatus", "2");
									}
								}
							}
						}
						Logger.d("onUpdateData", kv.toString());
						// The event is committed only when a steps array exists. errCode 0 selects
						// the success form and anything else the failure form, both with the total
						// duration.
						if (errCode == 0) {
							TBS.Ext.commitEvent("Page_Login", 65101, false, "1", "1",String.valueOf( total), kv);
						} else {
							TBS.Ext.commitEvent("Page_Login", 65101, true, "0", "0",String.valueOf( total), kv);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles e-service system notifications: service status updates (onService, timestamp)
	 * and conversation account changes (toId).
	 */
	@Override
	public void onNtfEsSysMsg(int requestId, Bundle data) {
		if (data == null) {
			Logger.e(TAG, "onNtfEsSysMsg bundle is null");
			return;
		}
		// Other request ids fall through with no effect.
		if (requestId == 0) {
		    String cOnService=data.getString("onService");
		    String stimestamp=data.getString("timestamp");
		    if(TextUtils.isEmpty(cOnService)||TextUtils.isEmpty(stimestamp)){
		        Logger.e(TAG, "onNtfEsSysMsg bundle value err onService="+cOnService+" timestamp="+stimestamp);
	            return;
		    }
		    byte onService = 0;
		    long timeStamp=0;
		    try{
		        // A status other than STATUS_UNKNOWN must carry a timestamp strictly newer than
		        // eServiceTimeStamp: with 100 stored, 100 is dropped and 101 is accepted and
		        // stored. STATUS_UNKNOWN skips the check and leaves the stored timestamp alone. A
		        // parse failure ends the method without notifying anyone.
		        onService = Byte.valueOf(cOnService);
		        if(onService!=TcmsConstants.NetStatusCode.STATUS_UNKNOWN){
		            timeStamp = Long.valueOf(stimestamp);
	                if(timeStamp>eServiceTimeStamp){
	                    eServiceTimeStamp=timeStamp;
	                }else{
	                    Logger.w(TAG, "eServiceStatusTimeStamp="+eServiceTimeStamp+" newTimeStamp="+timeStamp);
	                    return;
	                }
		        }
	            for (ILoginCallback cb : loginCallbacks) {
	                if(cb==null){
	                    continue;
	                }
	                cb.onEServiceStatusUpdate(onService);
	                Logger.d(TAG, "onEServiceStatusUpdate " + cb + " is notified.");
	            }
		    }catch(NumberFormatException e){
		        
		    }
		}else if(requestId==2){
		    String toId=data.getString("toId");
		    if(TextUtils.isEmpty(toId)){
		        Logger.e(TAG, "onNtfEsSysMsg bundle value err toId is empty");
                return;
		    }
		    // Each non-null P2P listener is told the new toId.
		    for (IP2PMessageCallback cb : p2pCallbacks) {
                if(cb==null){
                    continue;
                }
                cb.onConversationAccountChanged(toId);
            }
		}
		
	}

	public Map<String, List<String>> getSubscriptionMap() {
		// Returns the map itself, so callers change the dispatcher's own instance rather than a
		// copy.
		return subscriptionMap;
	}

	@Override
	public void onNtfGroupOperate(int opcode, List<UserChggroup> listUserChggroup, long nLastTimeStamp) {
		for (IContactCallback cb : contactCallbacks) {
			cb.onGroupInfoChanged(opcode, listUserChggroup, nLastTimeStamp);
		}
	}

	@Override
	public boolean onOtherTribeMsg(String sdkversion, String pkgjson, int responceCode, int errorcode, String errorstr, boolean noaffair) {
		for (ITribeMessageCallback cb : tribeCallbacks) {
			// noaffair is passed through resolveDingdong as the alert flag. The result reports
			// whether any tribe listeners exist.
			cb.onOtherTribeMsg(sdkversion, pkgjson, responceCode, errorcode, errorstr, resolveDingdong(noaffair));
		}
		return tribeCallbacks.size() > 0;
	}

	@Override
	public void onMsgReallyReaded(List<IMsg> msgs, String strPeer) {
		// The list is passed to each listener as is, without the copy the push methods make.
		for (IP2PMessageCallback cb : p2pCallbacks) {
			cb.onMsgReallyReaded(msgs, strPeer);
			Logger.d(TAG, "onMsgReallyReaded, " + cb);
		}
	}

}
