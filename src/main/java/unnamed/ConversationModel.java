/*
 * Holds one conversation's summary row, built either from an id or from a database cursor;
 * toContentValues writes the same columns back, so the two must agree on column names and
 * encodings. Unread changes go through setUnReadCount, which notifies this conversation's
 * listeners and then the session-wide listeners from the AccountSession's conversation manager.
 * extraId and latestMessage live only in memory; the latest message only decides which author id
 * is stored.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.HashSet;
import java.util.Set;

public class ConversationModel extends BaseModel {
    
    private String conversationId;
    
    private String conversationKey;
    
    private String content;
    
    private String[] userIds;
    
    private long messageTime;
    
    private int unReadCount;
    
    private long readTimestamp;
    
    private String extendData;
    
    private int extendInt1;
    
    private YWConversationType type;
    
    private long top;
    
    private String authorId;
    
    //不存储在本地
    private String extraId;
    
    /**
     * 最近一条消息
     */
    private YWMessage latestMessage;
    
    /**
     * 未读数变化监听
     */
    private Set<IYWConversationUnreadChangeListener> unreadListeners = new HashSet<IYWConversationUnreadChangeListener>();
    
    /**
     * Used only by setUnReadCount to reach the global unread listeners; when null, only this
     * conversation's listeners are told.
     */
    private AccountSession mContext;
    
    /**
     * Requires a non-empty id. Every other field keeps its default, so type is null and the unread
     * count is 0 until set.
     */
    public ConversationModel(String conversationId, AccountSession context) {
        if (TextUtils.isEmpty(conversationId)) {
            throw new IllegalArgumentException("empty cvsId");
        }
        this.conversationId = conversationId;
        mContext = context;
    }
    
    /**
     * Rebuilds a model from a row written by toContentValues; each getColumnIndex lookup expects
     * that column in the query's projection. The row's _id goes into the inherited id field, which
     * toContentValues never writes.
     */
    public ConversationModel(Cursor cursor, AccountSession context) {
        if (null == cursor) {
            throw new IllegalArgumentException("cursor null");
        }
        
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        
        conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
        
        content = cursor.getString(cursor.getColumnIndex("content"));
        
        // userIds以"\r"分隔存储
        String userIdsStr = cursor.getString(cursor.getColumnIndex("userIds"));
        // A null or empty column leaves userIds null. Example: the stored "a\rb\r" splits into
        // ["a","b"], because split drops the trailing empty piece, so a value written by
        // toContentValues reads back unchanged.
        if (!TextUtils.isEmpty(userIdsStr)) {
            String[] ids = userIdsStr.split("\r");
            if (ids.length > 0) {
                userIds = ids;
            }
        }
        
        messageTime = cursor.getLong(cursor.getColumnIndex("messageTime"));
        
        unReadCount = cursor.getInt(cursor.getColumnIndex("unReadCount"));
        
        readTimestamp = cursor.getLong(cursor.getColumnIndex("readTimestamp"));
        
        extendData = cursor.getString(cursor.getColumnIndex("extendData"));
        
        extendInt1 = cursor.getInt(cursor.getColumnIndex("extendInt1"));
        
        top = cursor.getLong(cursor.getColumnIndex("top"));
        
        int iType = cursor.getInt(cursor.getColumnIndex("type"));
        // Zero or negative stored values leave type null, matching toContentValues, which omits
        // the column when type is null.
        if (iType > 0) {
            type = YWConversationType.valueOf(iType);
        }
        
        // The stored latestAuthorId comes back as authorId, since the latest message itself is not
        // stored.
        authorId = cursor.getString(cursor.getColumnIndex("latestAuthorId"));
        mContext = context;
    }
    
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("conversationId", conversationId);
        values.put("content", content);
        // Each id is followed by "\r", so ["a","b"] becomes "a\rb\r". An empty array becomes "",
        // which the cursor constructor reads back as null, and a null array omits the column.
        if (userIds != null) {
            String userIdsStr = "";
            for (int i = 0; i < userIds.length; i++) {
                userIdsStr = userIdsStr + userIds[i] + "\r";
            }
            values.put("userIds", userIdsStr);
        }
        values.put("messageTime", messageTime);
        values.put("unReadCount", unReadCount);
        values.put("extendData", extendData);
        values.put("extendInt1", extendInt1);
        values.put("readTimestamp", readTimestamp);
        if (null != type) {
            values.put("type", type.getValue());
        }
        values.put("top", top);
        // A latest message held in memory takes priority over authorId for the stored author.
        if(null != latestMessage) {
            values.put("latestAuthorId", latestMessage.getAuthorId());
        }else {
            values.put("latestAuthorId", authorId);
        }
        
        return values;
    }
    
    public String getConversationId() {
        return conversationId;
    }
    
    public String getConversationKey() {
        return conversationKey;
    }
    
    public String getContent() {
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public String[] getUserIds() {
        return userIds;
    }
    
    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }
    
    public long getMessageTime() {
        return messageTime;
    }
    
    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
    
    public int getUnReadCount() {
        // Negative counts are clamped to 0 and the field is rewritten, without notifying any
        // listener.
        if (unReadCount < 0) {
            unReadCount = 0;
        }
        return unReadCount;
    }
    
    public void setUnReadCount(int unReadCount) {
        Logger.d("ConversationModel", "this.unReadCount = " + this.unReadCount + ", unReadCount = "
                + unReadCount);
        // Listeners fire only on a real change, so setting the same count twice notifies once.
        // Per-conversation listeners run first, then the global ones, which are skipped when the
        // session or its conversation manager is null.
        if (this.unReadCount != unReadCount) {
            // 如果与之前的未读数不一样，上报一遍变动
            this.unReadCount = unReadCount;
            
            for (IYWConversationUnreadChangeListener unreadChangeListener : unreadListeners) {
                unreadChangeListener.onUnreadChange();
                Logger.d("ConversationModel", "消息未读数变化了@会话:" + conversationId + "/" + conversationKey);
            }

            if (mContext != null && mContext.getConversationManager() != null) {
                for (IYWConversationUnreadChangeListener unreadChangeListener : mContext.getConversationManager().getTotalConversationUnreadChangeListeners()) {
                    unreadChangeListener.onUnreadChange();
                    Logger.d("ConversationModel", "会话:" + conversationId + "/" + conversationKey + "引起了全局消息未读数的变化");
                }
            }
        }
    }
    
    public long getTop() {
        return top;
    }
    
    public void setTop(long top) {
        this.top = top;
    }
    
    public void setType(YWConversationType type) {
        this.type = type;
    }
    
    public YWConversationType getType() {
        return this.type;
    }
    
    public boolean hasValidType() {
        return (null != type && type != YWConversationType.unknow);
    }
    
    public boolean isTop() {
        // Any positive top value counts as pinned; 0 or negative does not.
        return top > 0;
    }
    
    /**
     * Only Tribe and HJTribe conversations yield an id: the first "tribe" is removed and the rest
     * parsed, so "tribe12345" gives 12345. An id that fails to parse, or any other type, logs and
     * gives 0.
     */
    public long getTribeId() {
        long tribeId = 0;
        if (type == YWConversationType.Tribe || type == YWConversationType.HJTribe) {
            try {
                tribeId = Long.valueOf(conversationId.replaceFirst("tribe", ""));
            } catch (Exception e) {
                Logger.e("ConversationModel", "conversationId =" + conversationId);
            }
        } else {
            Logger.w("ConversationModel", "conversation is not a tribe type=" + type);
        }
        return tribeId;
    }
    
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
    
    public String getExtraId() {
        return extraId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public long getReadTimestamp() {
        return readTimestamp;
    }

    public void setReadTimestamp(long readTimestamp) {
        this.readTimestamp = readTimestamp;
    }

    public int getExtendInt1() {
        return extendInt1;
    }

    public void setExtendInt1(int extendInt1) {
        this.extendInt1 = extendInt1;
    }

    public YWMessage getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(YWMessage latestMessage) {
        this.latestMessage = latestMessage;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }
}
