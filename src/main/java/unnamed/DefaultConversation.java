package unnamed;

import android.content.Context;

import com.alibaba.mobileim.lib.presenter.conversation.IConversation;

/**
 * Adds nothing to TribeConversationImpl. It only forwards its constructor arguments, with the Context
 * passed as channel.
 */
public class DefaultConversation extends TribeConversationImpl {

	public DefaultConversation(AccountSession account,
						IConversation.IConversationListListener listener, ConversationModel conversation, Context channel) {
		super(account, listener, conversation, channel);
		
	}
	
}
