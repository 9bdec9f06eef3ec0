/*
 * Abstract conversation action whose other side is a tribe, which subclasses supply through
 * getTribe.
 */
package unnamed;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

/**
 * The other side of a tribe conversation: the tribe.
 */
public abstract class TribeConversationWrapper extends ConversationAction {

	public abstract YWTribe getTribe();
}
