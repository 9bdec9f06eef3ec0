/*
 * A tribe-based conversation exposed through ICustomConversation. It keeps the model's id at
 * construction, answers getConversationId from the model, returns an empty action as its body and
 * ignores input-status updates.
 */
package unnamed;

import android.content.Context;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.lib.presenter.conversation.ICustomConversation;

public class CustomConversation extends TribeConversation implements ICustomConversation {

	protected String conversationKey;
	public CustomConversation(AccountSession account,
			IConversation.IConversationListListener listener, ConversationModel conversation, Context context) {
		super(account, listener, conversation, context);
		// conversationKey is a snapshot; getConversationId below reads the model on each call
		// instead.
		conversationKey = conversation.getConversationId();
	}

	@Override
	public String getConversationId() {
		return conversationModel.getConversationId();
	}
	

	@Override
	public ConversationAction getConversationBody() {
		// Each call returns a new anonymous ConversationAction with no overrides.
		return new ConversationAction() {};
	}

	@Override
	public void sendInputStatus(WXType.WXInpuState param0) {}	
	
}
