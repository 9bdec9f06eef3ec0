/*
 * Classifies conversation ids by prefix or exact match; null or empty ids are never custom or
 * system.
 */
package unnamed;

import android.text.TextUtils;

public class ConversationTypeUtils {

    /**
     * 判断是否为custom前缀的会话
     */
    public static boolean isCustomConversation(String conversationId) {
        if((TextUtils.isEmpty(conversationId)))
            return false;
        return (conversationId.startsWith("custom") || conversationId.startsWith("custom_view_conversation"));
    }

    public static boolean isSystemConversation(String conversationId) {

        if (TextUtils.isEmpty(conversationId))
            return false;

        // Only the exact ids "sysfrdreq" and "sysTribe" count as system conversations.
        return (TextUtils.equals(conversationId, "sysfrdreq") || TextUtils.equals(conversationId, "sysTribe"));

    }
}
