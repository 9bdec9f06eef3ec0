package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The conversation list of the logged-in account: the conversations kept in the local store,
 * found or created by id, user or tribe; incoming P2P and tribe messages go to their conversation
 * (which is created when needed); unread counts and the listeners of the list.
 */
public class ConversationManagerImpl extends YWConversationManager implements IConversationManager,
        IP2PMessageCallback, ITribeMessageCallback, ILoginCallback, IContactCallback {

    private static final String TAG = "ConversationManagerImpl";
    private static final String TRIBE_PREFIX = "tribe";

    private final AccountSession account;
    private final Context context;
    private final ContactManagerImpl contactManager;
    private final ImageMessageFactory messageConverter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Conversation id -> conversation, newest first as loaded. */
    private final Map<String, TribeConversation> conversations = new LinkedHashMap<String, TribeConversation>();
    private final List<IYWConversationListener> conversationListeners = new CopyOnWriteArrayList<IYWConversationListener>();
    private final Set<IYWConversationUnreadChangeListener> unreadListeners =
            Collections.synchronizedSet(new HashSet<IYWConversationUnreadChangeListener>());
    private volatile YWContactManagerImpl contactService;
    private volatile IYWSendMessageToContactInBlackListListener blackListListener;

    private final IConversation.IConversationListListener listListener = new IConversation.IConversationListListener() {
        @Override
        public void onItemUpdated() {
            notifyConversationsChanged();
        }
    };

    private final ConversationCreater creater = new ConversationCreater() {
        @Override
        public ConversationItem a(String conversationId, YWConversationType type) {
            return getOrCreate(conversationId, type);
        }

        @Override
        public ConversationItem a(String userId) {
            return getOrCreate(ConversationIdHelper.addPrefix(userId), YWConversationType.P2P);
        }

        @Override
        public ConversationItem a(IYWContact contact) {
            return getOrCreate(AppKeyUtil.getPrefix(contact.getAppKey()) + contact.getUserId(),
                    YWConversationType.P2P);
        }

        @Override
        public ConversationItem a(EServiceContact contact) {
            return getOrCreate(ConversationIdHelper.addPrefix(contact.getUserId()), YWConversationType.SHOP);
        }

        @Override
        public ConversationItem a(long tribeId) {
            return getOrCreate(TRIBE_PREFIX + tribeId, YWConversationType.Tribe);
        }
    };

    public ConversationManagerImpl(AccountSession account, Context context, ContactManagerImpl contactManager) {
        this.account = account;
        this.context = context;
        this.contactManager = contactManager;
        this.messageConverter = new ImageMessageFactory(context, account.getLid());
    }

    public void setContactService(YWContactManagerImpl contactService) {
        this.contactService = contactService;
    }

    public void setSendMessageToContactInBlackListListener(IYWSendMessageToContactInBlackListListener listener) {
        this.blackListListener = listener;
    }

    /**
     * Loads the account's conversation list from the local store. A conversation already held in
     * memory stays: a chat opened before the login's load ends keeps hearing its pushes.
     */
    public void clearMessages(String accountName) {
        Logger.d(TAG, "load conversations of " + accountName);
        List<TribeConversation> loaded = new ArrayList<TribeConversation>();
        Cursor cursor = ContactDbHelper.query(context, ContactDbHelper.CONVERSATIONS, account.getLid(), null, null,
                null, "top desc, messageTime desc");
        try {
            while (cursor.moveToNext()) {
                ConversationModel model = new ConversationModel(cursor, account);
                if (!model.hasValidType()) {
                    model.setType(typeOf(model.getConversationId()));
                }
                loaded.add(create(model));
            }
        } finally {
            cursor.close();
        }
        synchronized (conversations) {
            for (TribeConversation conversation : loaded) {
                if (!conversations.containsKey(conversation.getConversationId())) {
                    conversations.put(conversation.getConversationId(), conversation);
                }
            }
        }
        notifyConversationsChanged();
    }

    // ---- YWConversationManager / IYWConversationService

    /**
     * The conversations, the latest first (those set on top before the rest), as the store orders
     * them.
     */
    @Override
    public List<ConversationItem> getConversationList() {
        List<TribeConversation> list;
        synchronized (conversations) {
            list = new ArrayList<TribeConversation>(conversations.values());
        }
        Collections.sort(list, new Comparator<TribeConversation>() {
            @Override
            public int compare(TribeConversation a, TribeConversation b) {
                if (a.conversationModel.getTop() != b.conversationModel.getTop()) {
                    return a.conversationModel.getTop() > b.conversationModel.getTop() ? -1 : 1;
                }
                long timeA = a.conversationModel.getMessageTime();
                long timeB = b.conversationModel.getMessageTime();
                return timeA == timeB ? 0 : (timeA > timeB ? -1 : 1);
            }
        });
        return new ArrayList<ConversationItem>(list);
    }

    @Override
    public ConversationItem getConversation(long tribeId) {
        return getConversationById(TRIBE_PREFIX + tribeId);
    }

    @Override
    public ConversationItem getConversationById(String conversationId) {
        synchronized (conversations) {
            return conversations.get(conversationId);
        }
    }

    @Override
    public ConversationItem getConversationByUserId(String userId) {
        return getConversationById(ConversationIdHelper.addPrefix(userId));
    }

    @Override
    public ConversationItem getConversationByUserId(String userId, String appKey) {
        return getConversationById(AppKeyUtil.getPrefix(appKey) + userId);
    }

    @Override
    public ConversationCreater getConversationCreater() {
        return creater;
    }

    @Override
    public void markReaded(ConversationItem conversation) {
        conversation.sendReadConfirm(conversation.getLastMessage(), null);
    }

    @Override
    public void deleteConversation(ConversationItem conversation) {
        removeConversation(conversation.getConversationId());
    }

    @Override
    public int getAllUnreadCount() {
        int count = 0;
        synchronized (conversations) {
            for (TribeConversation conversation : conversations.values()) {
                count += conversation.getUnreadCount();
            }
        }
        return count;
    }

    @Override
    public void addConversationListener(IYWConversationListener listener) {
        conversationListeners.add(listener);
    }

    @Override
    public void removeConversationListener(IYWConversationListener listener) {
        conversationListeners.remove(listener);
    }

    // ---- IConversationManager

    /** Removes the conversation, its row and its messages. */
    @Override
    public void removeConversation(String conversationId) {
        synchronized (conversations) {
            conversations.remove(conversationId);
        }
        ContactDbHelper.delete(context, ContactDbHelper.CONVERSATIONS, account.getLid(), "conversationId=?",
                new String[]{conversationId});
        ContactDbHelper.delete(context, Constract.g.a, account.getLid(), "conversationId=?",
                new String[]{conversationId});
        notifyConversationsChanged();
    }

    @Override
    public void getLatestConversationMessages(IWxCallback callback) {
        List<YWMessage> latest = new ArrayList<YWMessage>();
        synchronized (conversations) {
            for (TribeConversation conversation : conversations.values()) {
                if (conversation.getLastMessage() != null) {
                    latest.add(conversation.getLastMessage());
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(latest);
        }
    }

    @Override
    public Collection<IYWConversationUnreadChangeListener> getTotalConversationUnreadChangeListeners() {
        return unreadListeners;
    }

    @Override
    public IYWSendMessageToContactInBlackListListener getSendMessageToContactInBlackListListener() {
        return blackListListener;
    }

    // ---- incoming P2P messages

    @Override
    public boolean onPushMessage(String peer, List<MessageItem> messages, boolean isLatest) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        TribeConversation conversation = getOrCreate(peer, YWConversationType.P2P);
        conversation.receiveMessages(convert(messages), true);
        notifyArrived(conversation);
        return true;
    }

    @Override
    public boolean onPushMessages(Map<String, List<MessageItem>> messages, boolean isLatest) {
        boolean handled = false;
        for (Map.Entry<String, List<MessageItem>> entry : messages.entrySet()) {
            handled |= onPushMessage(entry.getKey(), entry.getValue(), isLatest);
        }
        return handled;
    }

    /** A message this account sent from another device. */
    @Override
    public boolean onPushSyncContactMsg(String peer, MessageItem message, boolean isLatest) {
        TribeConversation conversation = getOrCreate(peer, YWConversationType.P2P);
        List<MessageItem> one = new ArrayList<MessageItem>();
        one.add(message);
        conversation.receiveMessages(convert(one), false);
        return true;
    }

    /** The peer's typing status, handed to his chat on the main thread. */
    @Override
    public void onInputStatus(final byte status, final String peer) {
        final ConversationItem conversation = getConversationById(peer);
        if (conversation instanceof P2PConversation) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((P2PConversation) conversation).notifyInputStatus(status, peer);
                }
            });
        }
    }

    /** The peer has read this account's messages up to the time (seconds); his chat hears it on the main thread. */
    @Override
    public void onReadTime(String peer, int readTime) {
        final TribeConversation conversation = (TribeConversation) getConversationById(peer);
        if (conversation == null) {
            return;
        }
        for (YWMessage message : conversation.messageList.d()) {
            Message msg = (Message) message;
            if (msg.getTime() <= readTime && ConversationIdHelper.isSameUser(account.getLid(), msg.getAuthorId())
                    && msg.getHasRead() != YWMessageType.ReadState.read) {
                msg.setHasRead(YWMessageType.ReadState.read);
                conversation.updateMessageInDb(msg);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                conversation.presenterListener.onItemUpdated();
            }
        });
    }

    @Override
    public void onReadTimes(List<ReadTimeItem> readTimes, boolean isLatest) {
        for (ReadTimeItem item : readTimes) {
            onReadTime(item.getContact(), item.getReadTime());
        }
    }

    @Override
    public void onMsgFilter(long msgId, String peer) {
        Logger.i(TAG, "message " + msgId + " to " + peer + " was filtered by the server");
    }

    @Override
    public void onMsgSecurity(long msgId, String peer, List<String> tips, int level) {
        Logger.i(TAG, "message " + msgId + " from " + peer + " has security level " + level);
    }

    @Override
    public void onMsgReallyReaded(List<IMsg> messages, String peer) {
        onReadTime(peer, Integer.MAX_VALUE);
    }

    @Override
    public void onNeedAuthCheck(long msgId, String toId, String account) {
        ConversationItem conversation = getConversationById(toId);
        if (conversation instanceof TribeConversation) {
            ((TribeConversation) conversation).notifyNeedAuthCheck(msgId, toId, account);
        }
    }

    @Override
    public void onConversationAccountChanged(String toId) {
        notifyConversationsChanged();
    }

    // ---- incoming tribe messages

    @Override
    public boolean onTribeMessage(long tribeId, List<IMsg> messages, boolean isLast) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        TribeConversation conversation = getOrCreate(TRIBE_PREFIX + tribeId, YWConversationType.Tribe);
        List<Message> converted = new ArrayList<Message>();
        for (IMsg msg : messages) {
            converted.add(messageConverter.convertMsg(msg, msg.getAuthorName()));
        }
        boolean blocked = ((TribeConversationImpl) conversation).isTribeBlocked();
        conversation.receiveMessages(converted, !blocked);
        if (!blocked) {
            notifyArrived(conversation);
        }
        return true;
    }

    /** Tribe system messages are kept by TribeManager. */
    @Override
    public boolean onTribeSysMessage(long tribeId, List<ITribeSysMsg> messages, boolean isLast) {
        return false;
    }

    /** Invitations are handled by TribeManager. */
    @Override
    public boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String masterId,
                                 String inviterId, String inviteCode, boolean isOldTribe) {
        return false;
    }

    @Override
    public void onTribeReadTime(long tribeId, int readTime) {
        ConversationItem conversation = getConversation(tribeId);
        if (conversation != null && readTime > 0) {
            TribeConversation tribe = (TribeConversation) conversation;
            tribe.conversationModel.setReadTimestamp(readTime);
            tribe.conversationModel.setUnReadCount(0);
            tribe.saveConversation();
            notifyConversationsChanged();
        }
    }

    @Override
    public void onTribeReadTimes(List<IReadedNotify> readTimes, boolean isLast) {
        notifyConversationsChanged();
    }

    @Override
    public void onOtherTribeMsg(String fromId, String toId, int time, int msgType, String data,
                                boolean isHistory) {
        Logger.d(TAG, "tribe message of type " + msgType + " from " + fromId);
    }

    // ---- login

    @Override
    public void onLogining() {
    }

    @Override
    public void onLoginSuccess(String userId, String nick) {
        clearMessages(account.getWXContext().getAccountName());
    }

    @Override
    public void onReLoginSuccess() {
    }

    @Override
    public void onFail(int code) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onForceDisconnect(byte type, String info, String reason) {
    }

    @Override
    public void onServerAddressNotify(String address) {
    }

    @Override
    public void onVersionNotify(String version, String url) {
    }

    @Override
    public void onOtherPlatformLoginStateChange(int platform, int state, int timeLineStatus) {
    }

    @Override
    public void onEServiceStatusUpdate(byte statusCode) {
    }

    // ---- contacts: names shown in the list may have changed

    @Override
    public void onContactOperate(byte type, String userId, String groups, String remark, boolean isLatest) {
        ConversationItem conversation = getConversationById(userId);
        if (conversation instanceof TribeConversation) {
            ((TribeConversation) conversation).icon = "";
        }
        notifyConversationsChanged();
    }

    @Override
    public void onRecommendFriend(List<FriendRecommendItem> recommends, boolean isLatest) {
    }

    @Override
    public void onGroupInfoChanged(int mask, List<UserChggroup> groups, long version) {
    }

    // ----

    /** Tells the user of the conversation's newest message (unless the conversation is open). */
    private void notifyArrived(TribeConversation conversation) {
        YWMessage latest = conversation.getLastMessage();
        if (latest != null && !ConversationIdHelper.isSameUser(account.getLid(), latest.getAuthorId())) {
            IMPushNotificationHandler.a().a(context, conversation, latest, conversation.getUnreadCount());
        }
    }

    private List<Message> convert(List<MessageItem> items) {
        List<Message> messages = new ArrayList<Message>();
        for (MessageItem item : items) {
            messages.add(messageConverter.convertMsg(item, item.getAuthorName()));
        }
        return messages;
    }

    /** The conversation with the id; one of the type is created (and stored) when there is none. */
    private TribeConversation getOrCreate(String conversationId, YWConversationType type) {
        synchronized (conversations) {
            TribeConversation conversation = conversations.get(conversationId);
            if (conversation == null) {
                ConversationModel model = new ConversationModel(conversationId, account);
                model.setType(type);
                model.setMessageTime(account.getServerTime() / 1000);
                conversation = create(model);
                conversations.put(conversationId, conversation);
                conversation.saveConversation();
            }
            return conversation;
        }
    }

    private TribeConversation create(ConversationModel model) {
        YWConversationType type = model.getType();
        if (type == YWConversationType.P2P) {
            return new P2PConversation(account, listListener, model, context);
        } else if (type == YWConversationType.SHOP) {
            return new ShopConversation(account, listListener, model, context);
        } else if (type == YWConversationType.Tribe || type == YWConversationType.HJTribe) {
            return new TribeConversationImpl(account, listListener, model, context);
        }
        return new CustomConversation(account, listListener, model, context);
    }

    private static YWConversationType typeOf(String conversationId) {
        if (ConversationIdHelper.isTribeConversation(conversationId)) {
            return YWConversationType.Tribe;
        }
        return ConversationIdHelper.isP2PConversationId(conversationId) ? YWConversationType.P2P
                : YWConversationType.unknow;
    }

    private void notifyConversationsChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IYWConversationListener listener : conversationListeners) {
                    listener.onItemUpdated();
                }
                synchronized (unreadListeners) {
                    for (IYWConversationUnreadChangeListener listener : unreadListeners) {
                        listener.onUnreadChange();
                    }
                }
            }
        });
    }
}
