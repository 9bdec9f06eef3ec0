/*
 * Conversation for one tribe. It builds a message list keyed by the tribe id and takes names for
 * itself and the latest author from the tribe manager. Sending does the shared local part, then
 * either stops for messages marked local or sends by tribe id with a SendCallback. It also sends
 * read acknowledgements for @ messages, asks the cloud who has read a given @ message, and tells
 * tribe listeners when a tribe is quit.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.lib.presenter.conversation.ITribeConversation;
import com.alibaba.mobileim.lib.presenter.message.MessageList;
import com.alibaba.wxlib.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Group conversation that sends by tribe id, takes names from the tribe manager and sends no input
 * status.
 */
public class TribeConversationImpl extends TribeConversation implements ITribeConversation {

	private static final String TAG6 = TribeConversationImpl.class.getSimpleName();
	private long pendingTribeId;
	private ITribeManager tribeManager;

	public TribeConversationImpl(AccountSession account, IConversation.IConversationListListener listener, ConversationModel conversationModel, Context context) {
		super(account, listener, conversationModel, context);
		// This must be set before the list below is built, because isTribeBlocked reads it.
		this.tribeManager = account.getTribeManager();
		// Replaces the message list with one keyed by the tribe id. The last argument is false
		// when the tribe's message receiving is off.
		this.messageList = new MessageList(this.context, account, conversationModel.getConversationId(), conversationModel.getType(),
				conversationModel.getTribeId(), !isTribeBlocked());
		// The presenter listener is attached to the replacement list.
		messageList.a(this.presenterListener);

		new Handler(Looper.getMainLooper());
	}

	@Override
	public void sendInputStatus(WXType.WXInpuState status) {
	}

	@Override
	public void sendMessage(final YWMessage message, long timeout, IWxCallback callback) {
		// An already-sent message fails with code 100; logging and the callback happen only when a
		// callback is given.
		if (message.getHasSend() == YWMessageType.SendState.sended) {
			if (callback != null) {
				LogHelper.i("im@msgsend","[MsgSend-sendMessage]群聊消息已经发送过");
				callback.onError(100, "");
			}
			return;
		}
		if (message != null && message.getMessageBody() != null) {
			LogHelper.d("im@msgsend","[MsgSend-sendMessage]sendTribeMessage content=" + message.getMessageBody().getContent() + " tribeId="+conversationModel.getTribeId());
		}
		// The superclass send runs before the local check, so local messages pass through it too.
		super.sendMessage(message, timeout, callback);

		String from = ((Message) message).getFrom();
		boolean locSend = false;
		if (!TextUtils.isEmpty(from) && from.equals("local")) {
			locSend = true;
		}
		// Local messages are marked sent and shown, but never reach the network.
		if (locSend) {
			((Message) message).setHasSend(YWMessageType.SendState.sended);
			messageList.a(message, true);
			if (callback != null) {
				callback.onSuccess(message);
			}
			return;
		}

		LogHelper.i("im@msgsend","[MsgSend-sendMessage]发送群聊消息中 ");
		// SendCallback later stores the outcome and notifies listeners. Until then, the message
		// stays in the sending state that super.sendMessage gave it.
		messagePresenter.sendTribeChunkMessage(imAccount.getWXContext(), conversationModel.getTribeId(), message, new SendCallback(
				message, callback));
	}

	@Override
	public String getConversationName() {
		// The tribe is looked up on every call, so a renamed tribe shows its new name at once.
		ITribe tribe = tribeManager.getSingleTribe(conversationModel.getTribeId());
		if (tribe == null) {
			// Without tribe details, the numeric tribe id serves as the name.
			return String.valueOf(conversationModel.getTribeId());
		} else {
			return tribe.getShowName();
		}
	}

	@Override
	public long getTribeId() {
		return conversationModel.getTribeId();
	}

	@Override
	public String getLatestAuthorName() {
		String authorId = getLatestAuthorId();
		// A known author gets the tribe-specific display name; otherwise extraId is used.
		if (!TextUtils.isEmpty(authorId)) {
			return tribeManager.getTribeShowName(getTribeId(), authorId, null);
		}
		return conversationModel.getExtraId();
	}

	@Override
	public String getLatestAuthorId() {
		return conversationModel.getAuthorId();
	}

	@Override
	public boolean isTribeBlocked() {
		if (tribeManager != null) {
			ITribe tribe = tribeManager.getSingleTribe(getTribeId());
			if (tribe != null) {
				// msgRecType 0 counts as blocked. An unknown tribe or a missing manager counts as
				// not blocked.
				if (tribe.getMsgRecType() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public ConversationAction getConversationBody() {
		// Each call returns a new wrapper, and the tribe is resolved again each time getTribe
		// runs.
		return new TribeConversationWrapper() {
			@Override
			public YWTribe getTribe() {
				// Removes "tribe" from the id, so "tribe12345" gives 12345. A remainder that is
				// not all digits gives tribe id 0.
				String id = conversationModel.getConversationId().replace("tribe", "");
				ITribe tribe;
				long tribeId;
				if (TextUtils.isDigitsOnly(id)) {
					tribeId = Long.valueOf(id);
					tribe = tribeManager.getSingleTribe(tribeId);
				} else {
					tribe = null;
					tribeId = 0L;
				}
				// 找不到群时用群号构造一个占位对象
				if (tribe == null) {
					TribeInfo placeholder = new TribeInfo();
					tribe = placeholder;
					placeholder.setTribeId(tribeId);
				}
				return tribe;
			}
		};
	}

	/**
	 * A separate flag from isTribeBlocked: it holds only what setBlocked last stored, and i()
	 * returns it.
	 */
	private boolean blocked;

	@Override
	public boolean i() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	protected boolean notifyTribeQuit(String tribeId) {
		boolean result = false;
		// Notifies every tribe listener; returns true if there was at least one.
		for (IYWMessageListener listener : messageListeners) {
			// Only listeners that also implement the tribe listener interface hear of the quit.
			// Plain message listeners are skipped.
			if (listener instanceof ITribeConversation.ITribeConversationListener) {
				result = true;
				((ITribeConversation.ITribeConversationListener) listener).onTribeQuit(tribeId);
			}
		}
		return result;
	}

	public void setPendingTribeId(long tribeId) {
		pendingTribeId = tribeId;
	}

	/**
	 * Set only through setLastMessage and returned by j(). It is separate from the latest message
	 * in the conversation row.
	 */
	private YWMessage lastMessage;

	public void setLastMessage(YWMessage msg) {
		this.lastMessage = msg;
	}

	@Override
	public YWMessage j() {
		return lastMessage;
	}

	@Override
	public void a(YWMessage message, IWxCallback callback) {
		// A single message is wrapped in a list and sent through the list variant.
		List<YWMessage> msgList = new ArrayList<YWMessage>();
		msgList.add(message);
		a(msgList, callback);
	}
	
	@Override
	public void a(List<YWMessage> msgList, IWxCallback callback){
		// A null or empty list sends nothing and never calls the callback.
		if (msgList != null && msgList.size() > 0) {
			List<IMsg> list = new ArrayList<IMsg>();
			for (YWMessage message : msgList) {
				// Every message must be a Message instance, because each is cast to fit the IMsg
				// list.
				list.add((Message) message);
			}
			// SendTribeMessagesCallback gets the account, this conversation, the caller's callback
			// and the same messages.
			BlacklistService.getInstance().sendTribeAtAck(imAccount.getWXContext(), new SendTribeMessagesCallback(imAccount, this, callback, list),
					getTribeId(), list, 10000);
		}
	}

	@Override
	public void b(YWMessage message, IWxCallback callback) {
		// Identifies the @ message to the cloud by tribe, by its author id in the form
		// resolveAuthorId gives, and by its message id as a string.
		CloudHttpClient.getInstance().syncTribeAtMsgReadUnReadList(imAccount.getWXContext(), new AtMsgReadListCallback(context, this, message, callback),
				getTribeId(), resolveAuthorId(message), String.valueOf(message.getMsgId()));
	}

	/**
	 * Ids starting with iwangxin, u or cntaobao pass unchanged. Any other id has the prefix
	 * removed if present and added if absent.
	 */
	private String resolveAuthorId(YWMessage message) {
		// The author id must not be null. The checks are case-sensitive plain prefixes, so any id
		// that begins with the letter u passes unchanged.
		String authorId = message.getAuthorId();
		if (!authorId.startsWith("iwangxin") && !authorId.startsWith("u") && !message.getAuthorId().startsWith("cntaobao")) {
			if (message.getAuthorId().startsWith(ConversationIdHelper.getPrefix())) {
				authorId = ConversationIdHelper.stripPrefix(message.getAuthorId());
			} else {
				authorId = ConversationIdHelper.addPrefix(message.getAuthorId());
			}
		}
		return authorId;
	}
}
