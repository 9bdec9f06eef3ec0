package unnamed;

/**
 * The other side of a conversation, as a conversation hands it out from getConversationBody(): a
 * ConversationContent (P2P and shop chats: the contact) or a TribeConversationWrapper (tribe chats:
 * the tribe).
 */
public abstract class ConversationAction {
}
