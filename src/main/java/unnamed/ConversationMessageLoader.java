/*
 * Loads a conversation's stored messages from the local database, page by page, and turns each row
 * into a ready-to-show Message. The public loaders build a query, then appendMessages walks the
 * cursor newest-first and inserts each message at the front, so every returned list runs oldest to
 * newest. Shared state carries from call to call: lastMessageTime, lastRowTime and lastRowId mark
 * where the next page starts, and seenKeys and seenSystemKeys drop rows already returned. Calling
 * clearCache resets both so the next page starts again at the newest message. While reading, the
 * loader may write template, image-size and preview values back to the row through
 * updateMessageRecord.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.SystemMessage;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class ConversationMessageLoader {
    private static final String TAG = ConversationMessageLoader.class.getSimpleName();
    /**
     * computes preview image sizes
     */
    protected static ImageSizeCalculator imageHelper;
    /**
     * Set only by the constructors that take a conversation; while it is null, resolveAuthorName
     * keeps the stored author name.
     */
    protected IContactManager contactManager;

    protected Context context;
    protected String lid;
    protected AccountInfo wxContext;
    public String conversationId;
    /**
     * Upper time bound for the next older page; 0 means no bound. Set by rememberRow and reset by
     * clearCache.
     */
    protected long lastMessageTime;
    /**
     * Time and _id of the last row read, used to continue past rows that share a time.
     */
    private long lastRowTime;
    /**
     * Only read by queryMessages, and only while the requested time equals lastRowTime.
     */
    private long lastRowId;
    protected long time;
    protected YWConversationType conversationType;
    /**
     * Keys from buildMessageKey for every message appendMessages has seen, in any loader; shared
     * until clearCache.
     */
    protected Set<String> seenKeys = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Keys for system messages seen by loadSystemMessages; kept until clearCache.
     */
    protected Set<String> seenSystemKeys = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Leaves session, wxContext and conversationId null; with no conversationId the queries are
     * not narrowed to one conversation.
     */
    public ConversationMessageLoader(Context context, String lid) {
        this.context = context;
        this.lid = lid;
    }

    protected AccountSession session;

    /**
     * Takes the account context and lid from the session; the conversation stays unset.
     */
    public ConversationMessageLoader(Context context, AccountSession session) {
        this.context = context;
        this.session = session;
        this.wxContext = session.getWXContext();
        this.lid = session.getLid();
    }

    /**
     * @param context
     * @param conversationId {@link com.alibaba.mobileim.conversation.YWConversation#getConversationId()}
     */
    public ConversationMessageLoader(Context context, AccountSession session, String conversationId, YWConversationType conversationType) {
        this.context = context;
        this.lid = session.getLid();
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        contactManager = session.getContactManager();
        this.wxContext = session.getWXContext();
        this.session = session;
        // The image calculator is static, so the first instance built with a conversation creates
        // it and all later instances share it.
        if(imageHelper == null){
            imageHelper = new ImageSizeCalculator(this.context);
        }
    }

    /**
     * @param context
     * @param conversationId {@link com.alibaba.mobileim.conversation.YWConversation#getConversationId()}
     * @param time           msg time
     */
    public ConversationMessageLoader(Context context, AccountSession session, String conversationId, YWConversationType conversationType, long time) {
        this(context, session, conversationId, conversationType);
        this.time = time;
    }

    /**
     * Builds the key used to spot a message already loaded, by joining the parts with no
     * separator.
     */
    protected static String buildMessageKey(String conversationId, IMsg m) {
        String key;
        // When "sysTribe" ends with the conversation id, as it does for "sysTribe" itself, the key
        // leaves out the message id, so messages from one author share one key.
        if ("sysTribe".endsWith(conversationId)) {
            StringBuilder messageFlag = new StringBuilder(64);
            messageFlag.append(conversationId).append(m.getAuthorId());
            key = messageFlag.toString();
        } else {
            // Example: conversation "c1", message id 42 and author "u7" give the key "c142u7".
            StringBuilder messageFlag = new StringBuilder(64);
            messageFlag.append(conversationId).append(m.getMsgId()).append(m.getAuthorId());
            key = messageFlag.toString();
        }
        return key;
    }

    /**
     * Builds the older-page query: rows not deleted, in this conversation if one is set, and older
     * than time, sorted newest first and capped at size rows.
     */
    private Cursor queryMessages(int size, long time) {

        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append("deleted=? ");
        selectionArgs.add("0"); //not deleted
        if (!TextUtils.isEmpty(conversationId)) {
            selection.append(" and conversationId=?");
            selectionArgs.add(conversationId);
        }
        // A time of 0 or less means no bound, starting from the newest message. Rows with exactly
        // this time are returned only when they come after the last row read.
        if (time > 0) {
            // Example: the last page ended at time 1000, _id 57; asking again with time 1000
            // returns rows older than 1000 plus those at 1000 with _id 56 or lower, so rows
            // sharing a time are neither skipped nor repeated.
            if (lastRowId > 0 && time == lastRowTime) {
                selection.append(" and (time<? or (time=? and _id<?))");
                selectionArgs.add(String.valueOf(time));
                selectionArgs.add(String.valueOf(time));
                selectionArgs.add(String.valueOf(lastRowId));
            } else {
                selection.append(" and time<?");
                selectionArgs.add(String.valueOf(time)); //msg time
            }
        }
        StringBuilder atGroup = new StringBuilder();
        // The sort must match the _id tie-break above: time first, then _id, both descending.
        atGroup.append("time desc, _id desc limit " + size);
        return ContactDbHelper.query(context, Constract.g.a, lid,
                null, selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), atGroup.toString());

    }

    /**
     * query the latest msg of the conversation
     *
     * @param size
     * @return
     */
    private Cursor queryRecentMessages(int size) {
        // Same filter as queryMessages but without a time bound, so it always starts at the newest
        // row.
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append("deleted=? ");
        selectionArgs.add("0"); //not deleted
        if (!TextUtils.isEmpty(conversationId)) {
            selection.append(" and conversationId=?");
            selectionArgs.add(conversationId);
        }
        StringBuilder atGroup = new StringBuilder();
        atGroup.append("time desc, _id desc limit " + size);
        return ContactDbHelper.query(context, Constract.g.a, lid,
                null, selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), atGroup.toString());
    }

    /**
     * loaded msg older than the last loaded one
     *
     * @param size
     * @return
     */
    public List<Message> loadMessages(int size) {
        // Loops until size new messages are collected or the database has no older rows. Each pass
        // asks only for as many rows as the last pass dropped as duplicates.
        List<Message> result = new LinkedList<Message>();
        int remain = size;
        do {
            Cursor cursor = null;
            try {
                cursor = queryMessages(remain, lastMessageTime);
                if (cursor != null && cursor.getCount() > 0) {
                    int oldLength = result.size();
                    appendMessages(result, cursor, true);
                    int newSize = result.size() - oldLength;
                    // The next query asks only for rows after the last row of this page, in time
                    // then _id order.
                    cursor.moveToLast();
                    rememberRow(cursor);
                    // Rows in the page minus messages added, which is the number dropped as
                    // duplicates or skipped as nick updates. Example: a 20-row page with 3
                    // duplicates adds 17 and asks for 3 more; a short page with no duplicates
                    // gives 0 and ends the loop.
                    remain = cursor.getCount() - newSize;
                } else {
                    // An empty or null cursor means no older rows remain, so the list is returned
                    // short.
                    break;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } while (remain > 0);
        return result;
    }

    /**
     * loaded system msg
     *
     * @param size
     * @return
     */
    public List<Message> loadSystemMessages(int size) {
        // Builds SystemMessage objects directly and does not go through appendMessages, so these
        // are added in cursor order, newest first.
        List<Message> result = new LinkedList<Message>();
        int remain = 0;
        do {
            Cursor cursor = null;
            try {
                cursor = queryMessages(size - remain, lastMessageTime);
                if (cursor != null && cursor.getCount() > 0) {
                    remain = 0;
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        SystemMessage sysMsg = new SystemMessage(cursor);
                        // For friend-request and group-system conversations the key is the author
                        // id alone, so each author shows at most one system message.
                        if (TextUtils.equals(conversationId, "sysfrdreq")//好友请求
                                || TextUtils.equals(conversationId, "sysTribe")) {//群 系统消息
                            if (seenSystemKeys.add(sysMsg.getAuthorId())) {
                                result.add(sysMsg);
                            }
                        } else {
                            // Elsewhere the key joins sender, author and subtype, so one author
                            // may appear once for each subtype.
                            StringBuilder seenKey = new StringBuilder();
                            seenKey.append(sysMsg.getFrom()).append(sysMsg.getAuthorId()).append(sysMsg.getSubType());
                            if (seenSystemKeys.add(seenKey.toString())) {
                                result.add(sysMsg);
                            }
                        }
                        remain++;
                        // Called for each row, so after the loop the cursor position stored is the
                        // last, oldest row, and the next page continues below it.
                        rememberRow(cursor);
                        cursor.moveToNext();
                    }
                    remain = cursor.getCount() - remain;
                } else {
                    break;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } while (remain > 0);

        return result;
    }

    /**
     * The first query ignores lastMessageTime and starts at the newest row; further passes continue
     * below the oldest row read. lastMessageTime is still set, so a following loadMessages
     * continues below the oldest row returned.
     */
    protected List<Message> loadRecentMessages(int size) {
        List<Message> result = new LinkedList<Message>();
        int remain = size;
        boolean first = true;

        do {
            Cursor cursor = null;
            try {
                // The flag is cleared before the cursor is checked, so any further pass pages down
                // with queryMessages from the row rememberRow stored.
                cursor = first ? queryRecentMessages(remain) : queryMessages(remain, lastMessageTime);
                first = false;
                if (cursor != null && cursor.getCount() > 0) {
                    int oldLength = result.size();
                    appendMessages(result, cursor, true);
                    int newSize = result.size() - oldLength;
                    cursor.moveToLast();
                    rememberRow(cursor);
                    remain = cursor.getCount() - newSize;
                } else {
                    break;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } while (remain > 0);
        return result;
    }

    /**
     * Stores where the next page starts: the row's time becomes both the query bound and the
     * tie-break time, and its _id the tie-break id. The cursor must already be on the row to
     * store.
     */
    private void rememberRow(Cursor cursor) {
        lastMessageTime = cursor.getLong(cursor.getColumnIndex("time"));
        lastRowTime = lastMessageTime;
        lastRowId = cursor.getLong(cursor.getColumnIndex("_id"));
    }

    /**
     * Reads every row from the first; the caller closes the cursor. Since each kept message goes
     * to index 0, a newest-first cursor yields an oldest-first list, and later, older pages land
     * in front of earlier ones.
     */
    private void appendMessages(List<Message> result, Cursor cursor, boolean checkDeplicated) {
        Logger.d(TAG, "cursor count" + cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IMsg m = null;
            int type = cursor.getInt(cursor.getColumnIndex("mimeType"));
            // Member-nick update rows are skipped before a message is built, so they are neither
            // returned nor added to seenKeys.
            if (type == WXType.WXTribeMsgType.updateMemberNick.getValue()) {
                // skip WxTribeMsgType.TRIBE_MEMBER_NICK_UPDATE type message.
                cursor.moveToNext();
                continue;
            }

            if (type == 65) {
                m = new TemplateMessage(cursor);
                // A stored blob takes precedence over the content field as the template source.
                if (((TemplateMessage) m).getBlob() != null) {
                    TemplatePacker contentPacker = new TemplatePacker(
                            (ITemplatePackerMsg) m);
                    int ret = contentPacker.unpackData(new String(((TemplateMessage) m).getBlob()));
                    // unpacking failed: clear the stored blob
                    if (ret <= 0) {
                        ((TemplateMessage) m).setBlob(null);
                        // The cleared blob is written back to the row, so the next load of this
                        // row does not read the same blob.
                        updateMessageRecord((Message) m);
                    }

                } else if (!TextUtils.isEmpty(((Message) m).getContent())) {
                    TemplatePacker contentPacker = new TemplatePacker((ITemplatePackerMsg) m);
                    contentPacker.unpackData(((Message) m).getContent());
                }
            } else {
                m = new Message(cursor);
                // Only @ messages the current user sent load their target user ids from the @
                // table.
                if (((Message) m).getAtFlag() == 1 && lid.equals(((Message) m).getAuthorId())) {// @ message sent by the current user
                    Cursor c = queryAtMessages(String.valueOf(((Message) m).getMsgId()));
                    ((Message) m).setAtUserList(readAtUserIds(c));
                    if (c != null) {
                        c.close();
                    }
                }
                // Any @ message, sent or received, gets its read counts or read state filled.
                if (((Message) m).getAtFlag() > 0) {
                    fillReadState((Message) m);
                }
                //生成图片缩略图地址
                if (((Message) m).getSubType() == 1) {
                    // A preview URL is built only for image messages with an http preview URL and
                    // content; URLs already holding thumb_width are left as they are.
                    if(imageHelper != null &&
                            !TextUtils.isEmpty(((Message) m).getImagePreUrl()) &&
                            !TextUtils.isEmpty(((Message) m).getContent()) &&
                            ((Message) m).getImagePreUrl().startsWith("http") &&
                            ((Message) m).getImagePreUrl().indexOf("thumb_width") < 0) {

                        //图片大小
                        if(((Message) m).getWidth() > 0
                                && ((Message) m).getHeight() > 0){
                            ((Message) m).setPreviewUrl(OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(
                                    ((Message) m).getImagePreUrl(),
                                    ((Message) m).getWidth(),
                                    ((Message) m).getHeight()));
                            // Stored width and height are used as they are, and the new preview
                            // URL is saved to the row.
                            updateMessageRecord((Message) m);
                        }else {
                            // With no stored size, the size is taken from the content and passed
                            // through the shared calculator; the new size and URL are then saved
                            // so the next load takes the branch above.
                            Rect mImageSize = ((Message) m).generateImageSize(((Message) m).getContent());
                            Rect selfCell = imageHelper.getPreImageSize(mImageSize);
                            ((Message) m).setWidth(selfCell.width());
                            ((Message) m).setHeight(selfCell.height());
                            ((Message) m).setPreviewUrl(OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(
                                    ((Message) m).getImagePreUrl(),
                                    selfCell.width(),
                                    selfCell.height()));
                            updateMessageRecord((Message) m);
                        }
                    }
                }
            }
            // skip duplicated
            if (!seenKeys.add(buildMessageKey(((Message) m).getConversationId(), m)) && checkDeplicated) {
                // seenKeys.add runs before checkDeplicated is tested, so even unchecked loads
                // record their keys; a duplicate is dropped only when checking is on.
                Logger.d(TAG,"msg duplicate" + m.getMsgId());
            } else {
                ((Message) m).setAuthorName(
                        resolveAuthorName(
                                ((Message) m).getAuthorId(),
                                ((Message) m).getAuthorName()));
                // Author names are resolved only for messages kept, just before they are inserted
                // at the front.
                result.add(0, (Message) m);
            }
            cursor.moveToNext();
        }
    }

    /**
     * 查询@群里面的消息里的@人的id
     */
    private List<String> readAtUserIds(Cursor cursor) {
        // Collects the uid column of every row in order; the cursor stays open for the caller to
        // close.
        List<String> userIds = new ArrayList<String>();
        Logger.d(TAG, "atTargets userids cursor count" + cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            userIds.add(cursor.getString(cursor.getColumnIndex("uid")));
            cursor.moveToNext();
        }
        return userIds;
    }

    /**
     * Finds the @ table rows whose atMsgId equals the given message id.
     */
    private Cursor queryAtMessages(String atMsgId) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append("atMsgId=? ");
        selectionArgs.add(atMsgId);
        StringBuilder atGroup = new StringBuilder();
        atGroup.append("atMsgId desc");
        return ContactDbHelper.query(context, Constract.d.a, lid,
                null, selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), atGroup.toString());
    }

    /**
     * Fills the read counts or the read state of an @ message.
     */
    private void fillReadState(Message m) {
        // Reads the row keyed by the message id; when no row exists the message keeps its current
        // values.
        Cursor c = ContactDbHelper.query(context, Constract.a.a, lid,
                new String[]{
                        "readCount",
                        "unReadCount",
                        "readState"
                }, "msgId =? ",
                new String[]{String.valueOf(m.getMsgId())}, null);
        if (c != null && c.moveToFirst()) {
            int unRead = c.getInt(c.getColumnIndex("unReadCount"));
            int read = c.getInt(c.getColumnIndex("readCount"));
            int atMsgReadState = c.getInt(c.getColumnIndex("readState"));
            // The sender sees read and unread counts; a recipient sees only whether they have read
            // it, with readState 1 meaning read.
            if (lid.equals(m.getAuthorId())) {
                m.setReadCount(read);
                m.setUnreadCount(unRead);
            } else {
                m.setAtMsgHasRead(atMsgReadState == 1);
            }
            c.close();
        }
    }

    /**
     * @return 根据用户ID获取用户名字
     */
    protected String resolveAuthorName(String authorId, String authorName) {
        // Contacts are consulted only in P2P and SHOP conversations; elsewhere name stays the
        // stored name.
        String name = authorName;
        if (conversationType == YWConversationType.P2P || conversationType == YWConversationType.SHOP) {
            if (contactManager != null) {
                IContact contact = contactManager.getContact(authorId);
                if (contact != null) {
                    name = contact.getShowName();
                }
            }
        }
        // A non-empty contact name wins; otherwise the stored name is kept, and if that is empty
        // too the short form of the author id is used.
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(authorName)) {
                authorName = ConversationIdHelper.getShortUserId(authorId);
            }
        } else {
            authorName = name;
        }
        return authorName;
    }

    /**
     * @param max             msg time
     * @param excludeMessages
     * @param limit
     * @return
     */
    protected List<Message> loadMessagesBefore(long max,
                                               List<Message> excludeMessages, int limit) {
        // The bound is inclusive (time<=max), unlike queryMessages; max of 0 or less means no
        // bound. It neither reads nor moves the paging state and keeps duplicates, but still adds
        // their keys to seenKeys.
        List<String> selectionArgs = new ArrayList<String>();
        StringBuilder selection = new StringBuilder();
        selection.append("conversationId=?");
        selectionArgs.add(conversationId);
        if (max > 0) {
            selection.append(" and time<=?");
            selectionArgs.add(String.valueOf(max));
        }
        List<Message> messageList = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            cursor = queryExcludingMessages(selection, selectionArgs, excludeMessages,
                    limit);
            if (cursor != null && cursor.getCount() > 0) {
                // Pages come back newest first and are reversed by appendMessages, so the list is
                // oldest first; a database error is logged and the list gathered so far is
                // returned.
                appendMessages(messageList, cursor, false);
            }
        } catch (SQLiteException e) {
            Logger.e("SQLiteException", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }

    protected List<Message> loadEdgeMessages(
            final IWxCallback initMore,
            List<YWMessage> startFromMsgs,
            final int size) {
        // Loads the page just below the first given message, or the newest page if none is given,
        // across all directions.
        Cursor cursor = null;
        List<Message> messageList = new ArrayList<Message>();
        List<String> msgIds = new ArrayList<String>();
        StringBuilder selection = new StringBuilder();
        try {
            if (startFromMsgs != null && startFromMsgs.size() > 0) {
                cursor = queryEdgeMessageIds(selection, msgIds, startFromMsgs.get(0), -1,
                        size);
            } else {
                cursor = queryEdgeMessageIds(selection, msgIds, null, -1, size);
            }
            if (cursor != null && cursor.getCount() > 0) {
                appendMessages(messageList, cursor, false);
            }
        } catch (SQLiteException e) {
            Logger.e("SQLiteException", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The callback fires only when a full page of size messages came back; a short page
        // returns without calling it.
        if (messageList.size() == size) {
            initMore.onSuccess(messageList);
        }

        return messageList;
    }

    protected List<Message> loadEdgeMessagesInRange(
            final IWxCallback initMore,
            List<YWMessage> startFromMsgs,
            final int direction, final int size) {
        // Same as loadEdgeMessages but limited to one direction; a negative direction matches any.
        Cursor cursor = null;
        List<Message> messageList = new ArrayList<Message>();
        List<String> msgIds = new ArrayList<String>();
        StringBuilder selection = new StringBuilder();
        try {
            if (startFromMsgs != null && startFromMsgs.size() > 0) {
                cursor = queryEdgeMessageIds(selection, msgIds, startFromMsgs.get(0), direction,
                        size);
            } else {
                cursor = queryEdgeMessageIds(selection, msgIds, null, direction, size);
            }
            if (cursor != null && cursor.getCount() > 0) {
                appendMessages(messageList, cursor, false);
            }
        } catch (SQLiteException e) {
            Logger.e("SQLiteException", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // As above, the callback fires only when exactly size messages were found.
        if (messageList.size() == size) {
            initMore.onSuccess(messageList);
        }

        return messageList;
    }

    /**
     * Appends to the caller's selection one "messageId !=?" clause per excluded message and a
     * not-deleted clause, then runs the newest-first query. A null selection returns null without
     * querying.
     */
    private Cursor queryExcludingMessages(StringBuilder selection,
                                          List<String> args, List<Message> excludeMessages, int limit) {
        Cursor cursor = null;

        if (selection != null) {
            if (excludeMessages != null) {
                for (Message message : excludeMessages) {
                    // Each excluded id is its own bound parameter, so args must line up with the
                    // clauses already in selection.
                    selection.append(" and messageId !=?");
                    args.add(String.valueOf(message.getMsgId()));

                    if (IMChannel.a_3) {
                        StringBuilder debugInfo = new StringBuilder(64);
                        debugInfo.append("AutoCloudChatManager ===").append("mStartEdgeMessage == ").append(message.getContent());
                        Logger.d("mStartEdgeMessage", debugInfo.toString());
                    }
                }
            }
            // Added after the exclusions so the argument order matches the clause order.
            selection.append(" and deleted = ?");
            args.add("0");
            StringBuilder atGroup = new StringBuilder();
            atGroup.append("time desc, _id desc limit " + limit);
            cursor = ContactDbHelper.query(context, Constract.g.a, lid, null,
                    selection.toString(), args.toArray(new String[args.size()]),
                    atGroup.toString());
        }

        return cursor;
    }

    /**
     * @param selection    can be null
     * @param msgIds       can not be null
     * @param startMessage can be null
     * @param direction    direction to filter on, negative for any direction
     * @param limit        page size
     * @return
     */
    private Cursor queryEdgeMessageIds(StringBuilder selection, List<String> msgIds,
                                       YWMessage startMessage, int direction,
                                       int limit) {
        Cursor msgIdsCursor = null;
        Cursor cursor = null;
        // A null selection, like an empty id set below, yields a null cursor, which callers treat
        // as no rows.
        if (selection == null) {
            return null;
        }

        // Only the newest limit ids are fetched: the page below takes no more, and each id is a
        // bound parameter, whose count SQLite limits.
        String newest = "msgId desc limit " + limit;
        // The first step reads message ids from one table, narrowed by start message and
        // direction; the second fetches the full rows for those ids from the message table.
        if (direction < 0) {
            if (startMessage == null) {
                msgIdsCursor = ContactDbHelper.query(context, Constract.a.a, lid,
                        new String[]{"msgId"}, "conversationId=?", new String[]{conversationId},
                        newest);
            } else {
                long msgId = startMessage.getMsgId();
                msgIdsCursor = ContactDbHelper.query(context, Constract.a.a, lid,
                        new String[]{"msgId"}, "conversationId=? and msgId<?",
                        new String[]{conversationId,
                                String.valueOf(msgId)}, newest);
            }
        } else {
            if (startMessage == null) {
                msgIdsCursor = ContactDbHelper.query(context, Constract.a.a, lid,
                        new String[]{"msgId"}, "conversationId=? and direction=?",
                        new String[]{conversationId,
                                String.valueOf(direction)}, newest);
            } else {
                long msgId = startMessage.getMsgId();
                msgIdsCursor = ContactDbHelper.query(context, Constract.a.a, lid,
                        new String[]{"msgId"},
                        "conversationId=? and msgId<? and direction=?",
                        new String[]{conversationId,
                                String.valueOf(msgId),
                                String.valueOf(direction)}, newest);
            }
        }

        // Ids are gathered in msgId descending order, newest first.
        if (msgIdsCursor != null && msgIdsCursor.moveToFirst()) {
            do {
                msgIds.add(msgIdsCursor.getString(msgIdsCursor
                        .getColumnIndex("msgId")));
            } while (msgIdsCursor.moveToNext());
        }
        if (msgIdsCursor != null) {
            msgIdsCursor.close();
        }
        // No matching ids means no message rows, so the second query is skipped.
        if (msgIds.size() == 0) {
            return null;
        }
        // Callers pass an empty builder, so this becomes the whole filter. Each id is its own
        // bound parameter joined by or.
        // Example: ids 5 and 9 give messageId=? or messageId=?.
        for (int i = 0; i < msgIds.size(); i++) {
            if (i < msgIds.size() - 1) {
                selection.append("messageId" + "=?").append(" or ");
            } else {
                selection.append("messageId" + "=?");
            }
        }
        StringBuilder atGroup = new StringBuilder();
        atGroup.append("messageId desc limit " + limit);
        // Sorted newest first by messageId and capped at limit, so appendMessages turns it into an
        // oldest-first list.
        cursor = ContactDbHelper.query(context, Constract.g.a, lid, null,
                selection.toString(), msgIds.toArray(new String[msgIds.size()]),
                atGroup.toString());

        return cursor;
    }

    /**
     * Writes the message's current values back to its database row.
     */
    protected void updateMessageRecord(Message m) {
        // The row is matched on message id, sender (the author id) and conversation together.
        StringBuilder msgIdBuilder = new StringBuilder(64);
        msgIdBuilder.append("messageId")
                .append("=? and ")
                .append("sendId")
                .append("=? and ")
                .append("conversationId")
                .append("=?");

        ContactDbHelper.update(context, Constract.g.a, lid,
                msgIdBuilder.toString(),
                new String[]{
                        String.valueOf(m.getMsgId()),
                        m.getAuthorId(),
                        m.getConversationId()
                }, m.getContentValues());

    }


    /**
     * After this the next loadMessages starts again at the newest row. lastRowTime and lastRowId
     * are kept but unused, since queryMessages reads them only when the time is above 0.
     */
    public void clearCache() {
        seenKeys.clear();
        seenSystemKeys.clear();
        lastMessageTime = 0;
    }

}
