/*
 * An abstract ConversationAction whose subclasses supply the contact behind a conversation.
 */
package unnamed;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * The other side of a P2P or shop conversation: the contact.
 */
public abstract class ConversationContent extends ConversationAction {

	public abstract IYWContact getContact();
}
