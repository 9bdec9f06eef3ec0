package unnamed;

import android.content.Context;

import com.alibaba.mobileim.lib.presenter.conversation.IConversation;

/**
 * Adds nothing to TribeConversation2. It only forwards its constructor arguments, with the Context
 * passed as channel.
 */
public class DefaultConversation extends TribeConversation2 {

	public DefaultConversation(AccountSession account,
						IConversation.IConversationListListener listener, ConversationModel conversation, Context channel) {
		super(account, listener, conversation, channel);
		
	}
	
}
