/*
 * Handles one-to-one conversations on top of TribeConversation. sendMessage filters each message
 * in order: auto-reply subtype, the special subtype -4, already-sent state, a local-only origin,
 * the blocked and blacklist checks, and an empty target. Only a message that passes all of these
 * is sent in chunks to a normalized target id through P2PSendCallback. The display name is cached
 * in the shared icon field, which a contact-list listener clears so that getConversationName
 * rebuilds it. Input-status notices start a 30-second timer on the main handler that resets the
 * indicator unless a newer notice cancels it first.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.lib.presenter.conversation.IP2PConversation;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogHelper;

import java.util.List;
import com.taobao.statistic.TBS;

/**
 * 点到点的消息处理
 */
public class P2PConversation extends TribeConversation implements IP2PConversation {
	/**
	 * Static, so it is read once when the class loads, and later config changes do not affect
	 * sendInputStatus.
	 */
	private static boolean inputStatusEnabled = FeatureConfig.getInstance().enableInputStatus();
	/**
	 * Starts as the conversation id and is the address used by sendMessage and sendInputStatus.
	 * Subclasses may replace it through setTargetId.
	 */
	protected String targetId;
	
	public P2PConversation(AccountSession account, IConversation.IConversationListListener listener, ConversationModel conversationModel, Context context) {
		super(account, listener, conversationModel, context);
		targetId = conversationModel.getConversationId();
		// The listener is registered on the main handler rather than inline. Any contact change
		// empties the cached name so that the next getConversationName call rebuilds it from the
		// contact.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				contactManager.registerContactsListener(new IContactListListener() {

					@Override
					public void onChange(int changeType) {
						icon = "";
					}

					@Override
					public void onDeleteContact(String[] userIds) {
					}

				});
			}
		});
	}
	@Override
	public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
		if(message != null && message.getMessageBody() != null){
			LogHelper.d("im@msgsend","[MsgSend-sendMessage]sendP2PMessage content="+message.getMessageBody().getContent());
		}
		// Subtype 67 goes through sendAutoReplyRsp and returns, so none of the sent-state or
		// blacklist checks below apply to it.
		if (message.getSubType() == 67) {
			LogHelper.d("im@msgsend","[MsgSend-sendMessage]sendP2PMessage content="+message.getMessageBody().getContent());
			messagePresenter.sendAutoReplyRsp(imAccount.getWXContext(), message, timeout, callback);
			return;
		}
		if(message.getSubType() == -4){
			Object ext = message.getMessageBody().getExtraData();
			if(ext == null){
				return;
			}
			// 附加数据为1时替换同类型的旧消息并更新会话，为2时只显示
			int result = (Integer)ext;
			if(result == 1){
				Message lastErrorMsg = null;
				// Only the first subtype -4 message met in the list is taken; it is handed to the
				// list with false before the new message is persisted and added.
				List<YWMessage> msgs = messageList.d();
				for(YWMessage msg : msgs){
					if(msg.getSubType() == -4){
						lastErrorMsg = (Message)msg;
						break;
					}
				}
				if(lastErrorMsg != null){
					messageList.a((IMsg) lastErrorMsg, false);
				}
				persistMessage(message);
				// After the model's author, summary and time are updated, execution falls through
				// to the normal send path below; result 2 returns early instead.
				messageList.a(message, false);
				conversationModel.setAuthorId(message.getAuthorUserId());
				conversationModel.setExtraId(message.getAuthorUserName());
				String content =  ImUtils.getMessageSummary(message, imAccount.getLid(),getConversationType());
				conversationModel.setContent(content);
				conversationModel.setMessageTime(message.getTime());
			}else if(result == 2){
				messageList.a(message, true);
				return;
			}
		}
		// Resending an already sent message is refused with code 100 and an empty info string.
		if(message.getHasSend() == YWMessageType.SendState.sended){
			LogHelper.i("im@msgsend","[MsgSend-sendMessage]消息已经发送过");
			LogHelper.d("im@msgsend","[MsgSend-sendMessage]msg has send!");
			if(callback!=null) callback.onError(100, "");
			return;
		}
		// A from value of exactly "local" marks a message that is shown but never sent over the
		// network; it also skips the blocked-contact requirement below.
		String from = ((Message)message).getFrom();
		boolean locSend = false;
		if(!TextUtils.isEmpty(from) && from.equals("local")){
			locSend = true;
		}
		IWxContact selectContact = contactManager.getContact(conversationModel.getConversationId());
		// A conversation whose contact is unknown or blocked goes to the else branch, which
		// reports code 101, unless the message is local.
		if ((selectContact != null && !selectContact.isBlocked()) || locSend) {
			YWContactManagerImpl contactService = imAccount.getImContext().getContactService();
			
			IYWContact contact = ((ConversationContent) getConversationBody()).getContact();
			if (contactService != null && contact != null) {
				// For a blacklisted contact, a missing listener or a listener returning false
				// drops the message silently, without calling the callback.
				if (contactService.isInBlacklist(contact.getUserId(), contact.getAppKey())) {
					IYWSendMessageToContactInBlackListListener sendMessageToContactInBlackListListener = imAccount.getConversationManager()
							.getSendMessageToContactInBlackListListener();
					if (sendMessageToContactInBlackListListener == null) {
						return;
					} else {
						boolean ret = sendMessageToContactInBlackListListener.sendMessageToContactInBlackList(this, message);
						if (!ret) {
							return;
						}
					}
				}
			}
			// A local message is initialised, marked sent and added to the list, and it succeeds
			// immediately.
			if(locSend){
				initMessage(message);
				((Message)message).setHasSend(YWMessageType.SendState.sended);
				messageList.a(message, true);
				if(callback != null) callback.onSuccess(message);
				return;
			}
			// The parent's send step runs before the empty-target check, so a message with no
			// target still passes through it before being rejected with 103.
			super.sendMessage(message, timeout, callback);
			if(TextUtils.isEmpty(targetId)){
				LogHelper.d("im@msgsend","[MsgSend-sendMessage]send msg targetId is null");
				// The state reset to init and the database update happen only when a callback was
				// supplied.
				if(callback != null){
					((Message)message).setHasSend(YWMessageType.SendState.init);
					LogHelper.i("im@msgsend","[MsgSend-sendMessage]发送消息失败：无效的消息，只显示不发送");
					callback.onError(103, "");
					updateMessageInDb((Message)message);
				}
				if (IMChannel.a_3) {
					throw new WXRuntimeException("mTarget id is empty");
				}
				return;
			}

			LogHelper.i("im@msgsend","[MsgSend-sendMessage]消息发送中");
			String toId = normalizeTargetId(targetId);
			LogHelper.d("im@msgsend","[MsgSend-sendMessage]check targetId ="+toId);
			// When IMChannel.f() is not 2, an es_flag that is empty or "1" gets a suffix added to
			// the target. Any other flag value, or a message with no extra info, keeps the plain
			// id.
			if (IMChannel.f() != 2 && message != null && ((Message) message).getMsgExInfo() != null) {
				 String esFlag = ((Message) message).getMsgExInfo().get("es_flag");
				 if(TextUtils.isEmpty(esFlag) || "1".equals(esFlag)){
					 toId = ConversationIdHelper.appendSuffix(toId);
				 }
			}
			messagePresenter.sendP2PChunkMessage(imAccount.getWXContext(), toId, message, timeout,
					new P2PSendCallback(message, callback));
		} else {
			LogHelper.d("im@msgsend","[MsgSend-sendMessage]send msg targetId in backlist or contact is equal null ");
			if(callback!=null){
				LogHelper.i("im@msgsend","[MsgSend-sendMessage]发送消息失败：发送的消息对象为黑名单对象");
				callback.onError(101, "");
			}
		}

	}
	
	/**
	 * Records the first progress event in progressStarted, then hands every event, the first
	 * included, to SendCallback.
	 */
	class P2PSendCallback extends SendCallback {

		private boolean progressStarted;

		protected P2PSendCallback(YWMessage message, IWxCallback callback) {
			super(message, callback);
		}

		@Override
		public void onProgress(int progress) {
			if (!progressStarted) {
				int type = message.getSubType();
				if (type == 0
						|| type == 2
						|| type == 1
						|| type == 4) {
				}
				progressStarted = true;
			}
			super.onProgress(progress);
		}
	}

	@Override
	public void sendInputStatus(WXType.WXInpuState state) {
		if(inputStatusEnabled){
			BlacklistService.getInstance().sendInputStatus(imAccount.getWXContext(), null, state, normalizeTargetId(targetId), 10);
		}
	}
	
	/**
	 * An id that is non-empty but neither a short id nor a cn id is reported as a statistics event
	 * and converted to conversation-id form. An empty, short or cn id is returned unchanged.
	 */
	private String normalizeTargetId(String tid){
		if (!TextUtils.isEmpty(tid) && !ConversationIdHelper.isShortId(tid)
				&& !ConversationIdHelper.isCnId(tid)) {
			if (IMChannel.a_3) {
				throw new WXRuntimeException("incorrect conversationId=" + tid);
			}
			TBS.Ext.commitEvent(2, "P2PConversation", "userid:" + tid);
			tid = ConversationIdHelper.toConversationId(tid);
		}
		return tid;
	}

	@Override
	public String getLatestAuthorName() {
		return conversationModel.getExtraId();
	}

	@Override
	public String getLatestAuthorId() {
		return conversationModel.getAuthorId();
	}

	/**
	 * Computed once and kept until the contact listener clears it. When no contact is known, the
	 * display form of the conversation id is used.
	 */
	@Override
	public String getConversationName() {
		if (TextUtils.isEmpty(icon)) {
			IWxContact selectContact = contactManager.getContact(conversationModel.getConversationId());
			if (selectContact != null) {
				icon = selectContact.getShowName();
			} else {
				icon = ConversationIdHelper.toDisplayId(conversationModel.getConversationId());
			}
		}
		return icon;
	}

	/**
	 * Any pending reset is cancelled first. Status 0 clears the indicator at once, while any other
	 * status shows it and schedules a reset 30000 ms later, so repeated notices keep pushing the
	 * expiry back.
	 */
	protected void notifyInputStatus(byte status, String convId) {
		mainHandler.removeCallbacks(inputStatusResetTask);
		if (status == 0) {
			messageList.g();
		} else {
			messageList.a(contactManager.getContact(convId));
			mainHandler.postDelayed(inputStatusResetTask, 30000L);
		}
		if (messageListeners != null) {
			for (IYWMessageListener listener : messageListeners) {
				listener.onInputStatus(status);
			}
		}

	}

	/**
	 * Runs 30 seconds after the last non-zero status and tells listeners the status is back to 0,
	 * as a status-0 notice would.
	 */
	private Runnable inputStatusResetTask = new Runnable() {

		@Override
		public void run() {
			messageList.g();
			for (IYWMessageListener listener : messageListeners) {
				listener.onInputStatus((byte) 0);
			}
		}
	};
	
	@Override
	public boolean isP2PConversation() {
		return conversationModel.getType() == YWConversationType.P2P;
	}
	/**
	 * ShopConversation overrides this to choose an online service contact, so calls can land on a
	 * different id than the one passed.
	 */
	protected void setTargetId(String targetId){
		this.targetId = targetId;
	}
	@Override
	public String getConversationId() {
		return conversationModel.getConversationId();
	}
	/**
	 * Saves through updateMessageInDb. sendMessage calls it for subtype -4 messages whose extra
	 * data is 1.
	 */
	public void persistMessage(YWMessage msg){
		updateMessageInDb((Message)msg);
	}
	/**
	 * A new object is built on each call, so its cached contact lasts only as long as that object.
	 * The conversation id must have at least 8 characters: the first 8 form the prefix and the
	 * rest the user id. For example, "abcdefghuser1" gives the prefix "abcdefgh" and the user id
	 * "user1".
	 */
	@Override
	public ConversationAction getConversationBody() {
		return new ConversationContent(){
			private YWAppContactImpl contact;
			@Override
			public IYWContact getContact() {
				if(contact == null){
					String targetId = conversationModel.getConversationId();
					String prefix = targetId.substring(0,8);
					contact = new YWAppContactImpl(targetId.substring(8), AppKeyUtil.getPrefix(prefix));
					contact.setPrefix(prefix);
				}
				return contact;
			}
			
		};
	}

}
