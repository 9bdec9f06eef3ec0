/*
 * Builds the cloud managers for messages, conversations and @-messages from the given account,
 * session and conversation details. Three of the four factory methods also hand a new
 * protocol-type parser to CloudChatSyncUtil.a before returning the manager.
 * createSimpleMessageManager skips that step. The conversation manager comes from
 * CloudRecentMsgManager.getInstance, so repeated calls return the same object until that class
 * recycles it.
 */
package unnamed;

import android.content.Context;

import com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudConversationManager;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.mobileim.lib.presenter.cloud.callback.ICloudAtMessageManager;

public class CloudManagerFactory {
    public static ICloudMessageManager createMessageManager(String userId, Context context, AccountSession accountSession, YWConversationType conversationType, long subType, String conversationId, int startSequence) {
        CloudMessageManager mgr = new CloudMessageManager(userId, context, accountSession, conversationType, subType, conversationId, startSequence);
        // The parser handed over answers 0 for any protocol type it is given, and a fresh parser
        // object is passed on every call.
        CloudChatSyncUtil.a(new CloudChatSyncUtil.ProcotolTypeParser() {
            @Override // com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil.ProcotolTypeParser
            public int parseProcotolType(int protocolType) {
                return 0;
            }
        });
        return mgr;
    }

    /**
     * No parser is handed over here; only the context and session reach the two-argument
     * constructor.
     */
    public static ICloudMessageManager createSimpleMessageManager(Context mContext, AccountSession session) {
        return new CloudMessageManager(mContext, session);
    }

    public static ICloudConversationManager createConversationManager(Context context, AccountInfo accountInfo) {
        // Returns the shared instance, so accountInfo only matters when no instance exists yet; a
        // different account passed while one is alive is not used.
        ICloudConversationManager mgr = CloudRecentMsgManager.getInstance(context, accountInfo);
        CloudChatSyncUtil.a(new CloudChatSyncUtil.ProcotolTypeParser() {
            @Override // com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil.ProcotolTypeParser
            public int parseProcotolType(int protocolType) {
                return 0;
            }
        });
        return mgr;
    }

    public static ICloudAtMessageManager createAtMessageManager(String userId, Context context, AccountSession accountSession, YWConversationType conversationType, long subType, int startSequence) {
        // Arguments go to CloudAtMessageManager in a different order from CloudMessageManager:
        // context and session come before userId, and there is no conversation id.
        CloudAtMessageManager mgr = new CloudAtMessageManager(context, accountSession, userId, conversationType, subType, startSequence);
        CloudChatSyncUtil.a(new CloudChatSyncUtil.ProcotolTypeParser() {
            @Override // com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil.ProcotolTypeParser
            public int parseProcotolType(int protocolType) {
                return 0;
            }
        });
        return mgr;
    }
}
