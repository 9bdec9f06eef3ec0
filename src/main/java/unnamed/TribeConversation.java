/*
 * Shared base for an account's conversations. It holds the stored ConversationModel row, a
 * MessageList of the messages, and the listener lists, and it keeps the row in step with the list.
 * Sending here is only the local part: initMessage stamps the message, then it is added to the
 * list, stored, and updateConversation refreshes the row. Subclasses do the network send with a
 * SendCallback, which writes the result back. receiveMessages stores, shows and counts arriving
 * batches. List events reach app listeners through presenterListener, and notices for the UI are
 * posted to the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSecurityListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.lib.presenter.message.MessageList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the conversations of an account (P2P, shop, tribe and custom ones): the conversation's
 * stored row (ConversationModel), its message list, sending (the local part: the message is
 * stamped, shown, stored and becomes the latest; subclasses send it on), read confirmation and
 * the listeners.
 */
public abstract class TribeConversation extends ConversationItem
        implements IConversation, ConversationItem.MessageSender {

    protected final AccountSession imAccount;
    protected final IConversation.IConversationListListener listener;
    /**
     * Every getter reads this row, and every change is written back through saveConversation.
     */
    protected final ConversationModel conversationModel;
    protected final Context context;
    protected final IContactManager contactManager;
    /**
     * Subclasses use this for the network part of a send.
     */
    protected final MessageSendPresenter messagePresenter = new MessageSendPresenter();
    /**
     * Posts listener calls to the UI thread, whatever thread a send result or an arriving batch
     * comes in on.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The app's listeners of this conversation's messages. */
    protected final List<IYWMessageListener> messageListeners = new CopyOnWriteArrayList<IYWMessageListener>();
    /** Told when the server holds a message back until the user passes a security check. */
    private final List<IYWSecurityListener> securityListeners = new CopyOnWriteArrayList<IYWSecurityListener>();
    /**
     * Not final, because a subclass constructor may build its own list. That list then needs
     * presenterListener attached again.
     */
    protected MessageList messageList;
    /** Cached display name; empty until looked up. */
    protected String icon = "";

    /** Tells the app's listeners of the message list's changes (a delete brings the row in step itself). */
    protected final IYWMessageListener presenterListener = new IYWMessageListener() {
        @Override
        public void onItemUpdated() {
            // The copy-on-write list lets a listener add or remove itself during this loop without
            // a ConcurrentModificationException.
            for (IYWMessageListener l : messageListeners) {
                l.onItemUpdated();
            }
        }

        @Override
        public void onItemComing() {
            for (IYWMessageListener l : messageListeners) {
                l.onItemComing();
            }
        }

        @Override
        public void onInputStatus(byte status) {
            for (IYWMessageListener l : messageListeners) {
                l.onInputStatus(status);
            }
        }
    };

    public TribeConversation(AccountSession account, IConversation.IConversationListListener listener,
                             ConversationModel conversationModel, Context context) {
        this.imAccount = account;
        this.listener = listener;
        this.conversationModel = conversationModel;
        this.context = context;
        this.contactManager = account.getContactManager();
        // The default list is keyed only by conversation id and type.
        this.messageList = new MessageList(context, account, conversationModel.getConversationId(),
                conversationModel.getType());
        messageList.a(presenterListener);
    }

    @Override
    public String getConversationId() {
        return conversationModel.getConversationId();
    }

    @Override
    public YWConversationType getConversationType() {
        return conversationModel.getType();
    }

    @Override
    public String getConversationName() {
        // By default the name is the id in display form.
        return ConversationIdHelper.toDisplayId(getConversationId());
    }

    @Override
    public String getLatestAuthorId() {
        return conversationModel.getAuthorId();
    }

    @Override
    public String getLatestAuthorName() {
        // In the base class, the latest author's name is the row's extra id.
        return conversationModel.getExtraId();
    }

    @Override
    public boolean isP2PConversation() {
        // This is the base default. sendReadConfirm tells a peer only when a subclass returns true
        // here.
        return false;
    }

    /**
     * The message list; listeners added here are kept in messageListeners, which the list's own
     * notices reach through presenterListener, so they also hear of input status and the like.
     */
    @Override
    public MessageLoader getMessageLoader() {
        return messageLoader;
    }

    private final MessageLoader messageLoader = new MessageLoader() {
        @Override
        public List<YWMessage> loadMessage(int count, IWxCallback callback) {
            return messageList.loadMessage(count, callback);
        }

        @Override
        public void loadMoreMessage(int count, IWxCallback callback) {
            messageList.loadMoreMessage(count, callback);
        }

        @Override
        public List<YWMessage> loadMsgContext(YWMessage message, int initCount, int maxCount, IWxCallback callback) {
            return messageList.loadMsgContext(message, initCount, maxCount, callback);
        }

        @Override
        public void deleteMessage(YWMessage message) {
            messageList.deleteMessage(message);
            // After a delete, the row is rebuilt from what is left in the list and the unread
            // count is kept. A list left empty clears the summary.
            updateConversation(conversationModel.getUnReadCount(), false, 0, 0);
        }

        @Override
        public void deleteAllMessage() {
            messageList.deleteAllMessage();
            updateConversation(conversationModel.getUnReadCount(), false, 0, 0);
        }

        @Override
        public void addMessageListener(IYWMessageListener l) {
            // Null and repeated listeners are ignored, so each listener is called once per event.
            if (l != null && !messageListeners.contains(l)) {
                messageListeners.add(l);
            }
        }

        @Override
        public void removeMessageListener(IYWMessageListener l) {
            messageListeners.remove(l);
        }
    };

    @Override
    public MessageSender getMessageSender() {
        // The conversation itself is the sender.
        return this;
    }

    @Override
    public YWMessage getLastMessage() {
        return conversationModel.getLatestMessage();
    }

    @Override
    public String getLatestContent() {
        return conversationModel.getContent();
    }

    @Override
    public int getUnreadCount() {
        return conversationModel.getUnReadCount();
    }

    /**
     * Marks the conversation read up to the message: the unread count drops to 0 and, for P2P
     * chats, the peer is told.
     */
    @Override
    public void sendReadConfirm(YWMessage message, IWxCallback callback) {
        // Without a message, the read point is the current server time in seconds, since server
        // time is in milliseconds. For example, 12345678 ms gives 12345.
        long time = message != null ? message.getTime() : imAccount.getServerTime() / 1000;
        conversationModel.setReadTimestamp(time);
        conversationModel.setUnReadCount(0);
        saveConversation();
        if (isP2PConversation()) {
            // The read time is cast to int for this call.
            BlacklistService.getInstance().readP2PMessage(imAccount.getWXContext(), callback,
                    getConversationId(), (int) time, 10);
        } else if (callback != null) {
            callback.onSuccess();
        }
        // The conversation list is told in both branches, apart from the callback's outcome.
        if (listener != null) {
            listener.onItemUpdated();
        }
    }

    /**
     * The local part of sending: the message is stamped as this account's, shown, stored and made
     * the conversation's latest. Subclasses then send it to the server.
     */
    @Override
    public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
        // Stamping comes first so that the list entry and the stored row already carry the id,
        // author and time.
        initMessage(message);
        ((Message) message).setHasSend(YWMessageType.SendState.sending);
        messageList.a(message, true);
        updateMessageInDb((Message) message);
        // sendMsg true forces the unread count to 0, and the row now shows this message as the
        // latest.
        updateConversation(0, true, 0, 0);
    }

    public void addSecurityListener(IYWSecurityListener listener) {
        // Unlike message listeners, duplicates are not filtered, so a listener added twice is
        // called twice.
        securityListeners.add(listener);
    }

    public void removeSecurityListener(IYWSecurityListener listener) {
        securityListeners.remove(listener);
    }

    /** The server holds the message back until the user passes the check the command names. */
    protected void notifyNeedAuthCheck(final long msgId, final String command, final String secureKey) {
        // Always posted, so security listeners run on the main thread whatever thread raised the
        // check.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IYWSecurityListener l : securityListeners) {
                    l.onNeedAuthCheck(msgId, command, secureKey);
                }
            }
        });
    }

    /**
     * Messages that arrived from the server: each is stored and shown, and the conversation row
     * moves to the newest of them; those from other accounts count as unread when countUnread is
     * set. Those not marked sent (this account's own) are marked received, as the cloud loaders
     * mark them. The app's listeners hear of them on the main thread.
     */
    protected void receiveMessages(List<Message> messages, boolean countUnread) {
        // Counting starts from the stored count, so a batch adds to it. For example, 2 unread plus
        // 3 messages from others gives 5.
        int unread = conversationModel.getUnReadCount();
        for (Message message : messages) {
            // Each message is bound to this conversation before it is stored, whatever id it
            // arrived with.
            message.setConversationId(getConversationId());
            if (message.getHasSend() == YWMessageType.SendState.init) {
                message.setHasSend(YWMessageType.SendState.received);
            }
            updateMessageInDb(message);
            messageList.a((YWMessage) message, true);
            // Messages whose author matches this account never add to the count.
            if (countUnread && !ConversationIdHelper.isSameUser(imAccount.getLid(), message.getAuthorId())) {
                unread++;
            }
        }
        // The row is updated once for the whole batch, after every message is in the list.
        updateConversation(unread, false, 0, 0);
        // Listeners hear one onItemComing per batch, on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                presenterListener.onItemComing();
            }
        });
    }

    /** Stamps an outgoing message: id, author, conversation, time and direction. */
    protected void initMessage(YWMessage message) {
        Message msg = (Message) message;
        // An id or time that is already set is kept, so a message sent again keeps its identity
        // and timestamp.
        if (msg.getMsgId() == 0) {
            msg.setMsgId(IdGenerator.nextId());
        }
        msg.setAuthorId(imAccount.getLid());
        msg.setConversationId(getConversationId());
        if (msg.getTime() == 0) {
            // Server time is in milliseconds, and message times are in seconds.
            msg.setTime(imAccount.getServerTime() / 1000);
        }
        msg.setDirection(0);
    }

    /** Writes the message's row to the local store (replacing the row with its key). */
    protected void updateMessageInDb(Message message) {
        // Rows are stored under this account's id. This is called after every state change, so the
        // stored send state follows the message.
        ContactDbHelper.insertOrReplace(IMChannel.c(), Constract.g.a, imAccount.getLid(),
                message.getContentValues());
    }

    /**
     * Brings the conversation row up to the latest message of the list: its summary, time and
     * author (an empty summary when none is left), and the unread count given; stores the row and
     * tells the conversation list. Returns the latest message (null when the list is empty).
     *
     * @param sendMsg whether this account just sent; mediaTime and mediaType describe a media
     *                message's length and kind
     */
    protected IMsg updateConversation(int unread, boolean sendMsg, int mediaTime, int mediaType) {
        // The row mirrors whichever message the list returns as latest.
        IMsg latest = (IMsg) messageList.e();
        if (latest != null) {
            YWMessage message = (YWMessage) latest;
            conversationModel.setLatestMessage(message);
            conversationModel.setAuthorId(latest.getAuthorId());
            conversationModel.setContent(ImUtils.getMessageSummary(message, imAccount.getLid(),
                    getConversationType()));
            conversationModel.setMessageTime(latest.getTime());
        } else {
            // An empty list clears the latest message and summary but leaves the old author and
            // message time in the row.
            conversationModel.setLatestMessage(null);
            conversationModel.setContent("");
        }
        // A send always zeroes the unread count, whatever count was passed.
        conversationModel.setUnReadCount(sendMsg ? 0 : unread);
        saveConversation();
        if (listener != null) {
            listener.onItemUpdated();
        }
        return latest;
    }

    /** Stores the conversation row. */
    protected void saveConversation() {
        // Overwrites the stored row with the whole current model.
        ContactDbHelper.insertOrReplace(IMChannel.c(), ContactDbHelper.CONVERSATIONS,
                imAccount.getLid(), conversationModel.toContentValues());
    }

    /**
     * Callback of a message send: records the outcome on the message and its row, and tells the
     * conversation list and the caller.
     */
    protected class SendCallback implements IWxCallback {

        protected final YWMessage message;
        private final IWxCallback callback;

        protected SendCallback(YWMessage message, IWxCallback callback) {
            this.message = message;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object... result) {
            ((Message) message).setHasSend(YWMessageType.SendState.sended);
            // The state is set before finish, so the stored row records the sent state.
            finish();
            if (callback != null) {
                // The caller gets the message back, not the server's result values.
                callback.onSuccess(message);
            }
        }

        @Override
        public void onError(int code, String info) {
            ((Message) message).setHasSend(YWMessageType.SendState.init);
            // On failure the state goes back to init before the row is stored.
            finish();
            if (callback != null) {
                callback.onError(code, info);
            }
        }

        @Override
        public void onProgress(int progress) {
            // Progress is only passed on, and nothing is stored.
            if (callback != null) {
                callback.onProgress(progress);
            }
        }

        private void finish() {
            // The store write runs on the calling thread. Only the listener notices are posted to
            // the main thread.
            updateMessageInDb((Message) message);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenterListener.onItemUpdated();
                    if (listener != null) {
                        listener.onItemUpdated();
                    }
                }
            });
        }
    }
}
