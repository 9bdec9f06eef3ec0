// Stands in for the IM library's MessageList (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.SystemMessage;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.IAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ContactDbHelper;
import unnamed.ConversationItem;
import unnamed.TemplatePacker;

/**
 * The messages of one conversation, oldest first: the ones loaded from the account's messages
 * table and the ones added since. The list handed out by the load methods is this live list. The
 * listeners are told on the main thread: onItemComing for a message received, onItemUpdated for
 * any other change.
 */
public class MessageList implements ConversationItem.MessageLoader {

	private static final Comparator<YWMessage> BY_TIME = new Comparator<YWMessage>() {
		@Override
		public int compare(YWMessage m1, YWMessage m2) {
			if (m1.getTime() != m2.getTime()) {
				return m1.getTime() < m2.getTime() ? -1 : 1;
			}
			return m1.getMsgId() < m2.getMsgId() ? -1 : (m1.getMsgId() == m2.getMsgId() ? 0 : 1);
		}
	};

	private final Context context;
	private final IAccount account;
	private final String conversationId;
	private final List<YWMessage> messages = new CopyOnWriteArrayList<>();
	private final List<IYWMessageListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The contact shown as typing; null when nobody is. */
	private IWxContact inputContact;

	public MessageList(Context context, IAccount account, String conversationId, YWConversationType type) {
		this.context = context;
		this.account = account;
		this.conversationId = conversationId;
	}

	/** A tribe's list; the messages of a tribe whose messages are not received stay unread. */
	public MessageList(Context context, IAccount account, String conversationId, YWConversationType type,
			long tribeId, boolean receive) {
		this(context, account, conversationId, type);
	}

	/** The listener that keeps the conversation in step with this list. */
	public void a(IYWMessageListener listener) {
		addMessageListener(listener);
	}

	@Override
	public void addMessageListener(IYWMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeMessageListener(IYWMessageListener listener) {
		listeners.remove(listener);
	}

	/** The messages held, oldest first. */
	public List<YWMessage> d() {
		return messages;
	}

	/** The latest message; null when there is none. */
	public YWMessage e() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Adds a message, or replaces the one with its id; notify tells the listeners. */
	public void a(YWMessage message, boolean notify) {
		boolean replaced = false;
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId() == message.getMsgId()) {
				messages.set(i, message);
				replaced = true;
				break;
			}
		}
		if (!replaced) {
			insertSorted(message);
		}
		if (notify) {
			if (!replaced && message instanceof Message && ((Message) message).getDirection() == 1) {
				notifyComing();
			} else {
				notifyUpdated();
			}
		}
	}

	/** Removes a message from the list; notify tells the listeners. */
	public void a(IMsg message, boolean notify) {
		for (YWMessage held : messages) {
			if (held.getMsgId() == message.getMsgId()) {
				messages.remove(held);
				break;
			}
		}
		if (notify) {
			notifyUpdated();
		}
	}

	/** Shows a local notice from the sender (not sent, not stored), e.g. which staff serves now. */
	public void b(String senderId, String text) {
		Message notice = new Message();
		notice.setMsgId(System.nanoTime());
		notice.setSubType(0);
		notice.setContent(text);
		notice.setAuthorId(senderId);
		notice.setConversationId(conversationId);
		notice.setFrom("local");
		notice.setDirection(1);
		notice.setHasSend(YWMessageType.SendState.received);
		Message latest = (Message) e();
		notice.setTime(latest != null ? latest.getTime() : account.getServerTime() / 1000);
		a((YWMessage) notice, true);
	}

	/** The contact is typing. */
	public void a(IWxContact contact) {
		inputContact = contact;
	}

	/** Nobody is typing. */
	public void g() {
		inputContact = null;
	}

	/** Loads count stored messages, skipping the newest start ones; the callback gets them. */
	public void a(int count, int start, IWxCallback callback) {
		final List<YWMessage> page = query(null, count, start);
		Collections.reverse(page);
		for (YWMessage message : page) {
			a(message, false);
		}
		succeed(callback, page);
	}

	@Override
	public List<YWMessage> loadMessage(int count, IWxCallback callback) {
		if (callback != null) {
			callback.onProgress(0);
		}
		List<YWMessage> latest = query(null, count, 0);
		for (YWMessage message : latest) {
			a(message, false);
		}
		succeed(callback, messages);
		return messages;
	}

	@Override
	public void loadMoreMessage(int count, IWxCallback callback) {
		if (callback != null) {
			callback.onProgress(0);
		}
		YWMessage oldest = messages.isEmpty() ? null : messages.get(0);
		String time = oldest == null ? null : String.valueOf(oldest.getTime());
		List<YWMessage> older = oldest == null ? query(null, count, 0)
				: query("(time<? or (time=? and messageId<?))", count, 0, time, time,
						String.valueOf(oldest.getMsgId()));
		for (YWMessage message : older) {
			a(message, false);
		}
		succeed(callback, older);
	}

	@Override
	public List<YWMessage> loadMsgContext(YWMessage message, int initCount, int maxCount, IWxCallback callback) {
		if (callback != null) {
			callback.onProgress(0);
		}
		List<YWMessage> before = query("time<=?", initCount, 0, String.valueOf(message.getTime()));
		List<YWMessage> after = query("time>?", Math.max(maxCount - before.size(), 0), 0, String.valueOf(message.getTime()));
		for (YWMessage held : before) {
			a(held, false);
		}
		for (YWMessage held : after) {
			a(held, false);
		}
		succeed(callback, messages);
		return messages;
	}

	@Override
	public void deleteMessage(YWMessage message) {
		a((IMsg) message, false);
		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		ContactDbHelper.update(context, Constract.g.a, account.getLid(), "messageId=? and conversationId=?",
				new String[] {String.valueOf(message.getMsgId()), conversationId}, values);
		notifyUpdated();
	}

	@Override
	public void deleteAllMessage() {
		messages.clear();
		ContactDbHelper.delete(context, Constract.g.a, account.getLid(), "conversationId=?",
				new String[] {conversationId});
		notifyUpdated();
	}

	/** Stored messages of this conversation, newest first, under an extra condition on time. */
	private List<YWMessage> query(String timeCondition, int count, int offset, String... timeArgs) {
		List<YWMessage> result = new ArrayList<>();
		if (count <= 0) {
			return result;
		}
		String selection = "conversationId=? and deleted=?" + (timeCondition == null ? "" : " and " + timeCondition);
		String[] args = new String[2 + timeArgs.length];
		args[0] = conversationId;
		args[1] = "0";
		System.arraycopy(timeArgs, 0, args, 2, timeArgs.length);
		Cursor cursor = ContactDbHelper.query(context, Constract.g.a, account.getLid(), null, selection, args,
				"time desc, messageId desc limit " + offset + "," + count);
		if (cursor == null) {
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				int subType = cursor.getInt(cursor.getColumnIndex("mimeType"));
				Message message;
				if (subType == 65) {
					message = new TemplateMessage(cursor);
					new TemplatePacker((TemplateMessage) message).unpackData(message.getContent());
				} else if (subType == -1 || subType == -3) {
					message = new SystemMessage(cursor);
				} else {
					message = new Message(cursor);
				}
				result.add(message);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private void insertSorted(YWMessage message) {
		int index = messages.size();
		while (index > 0 && BY_TIME.compare(messages.get(index - 1), message) > 0) {
			index--;
		}
		messages.add(index, message);
	}

	private void succeed(final IWxCallback callback, final List<YWMessage> result) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(result);
			}
		});
	}

	private void notifyComing() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IYWMessageListener listener : listeners) {
					listener.onItemComing();
				}
			}
		});
	}

	private void notifyUpdated() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IYWMessageListener listener : listeners) {
					listener.onItemUpdated();
				}
			}
		});
	}
}
