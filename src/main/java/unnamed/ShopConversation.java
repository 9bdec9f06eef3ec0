/*
 * Shop conversations can be served by several contacts, listed in the model's userIds. This class
 * keeps a current target among them, preferring one whose online status is 0. updateConversation
 * reorders userIds so that the latest author who is not the account user ends up last, and it may
 * switch the target to that author. The constructor then starts from the last entry.
 * setPendingTarget sets the target directly and raises needsTargetCheck when the target differs
 * from the conversation id. A later checkTargetId re-runs the selection and posts a service notice
 * to the message list only when that flag was set.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.lib.presenter.conversation.IShopConversation;

import java.util.List;

/**
 * 店铺会话<br>
 * 记录targetId,targetId永远认为是为自己服务的店铺
 */
public class ShopConversation extends P2PConversation implements
		IShopConversation {
	/**
	 * Set only by setPendingTarget and cleared at the end of every checkTargetId call, so each
	 * pending target produces at most one notice.
	 */
	private boolean needsTargetCheck;

	public ShopConversation(
			AccountSession account,
			IConversation.IConversationListListener listener,
			ConversationModel conversationModel,
			Context context) {
		// The parent sets the target to the conversation id; the last userIds entry, which is the
		// most recent author, then replaces it through the selecting setTargetId.
		super(account, listener, conversationModel, context);
		String[] userIds = conversationModel.getUserIds();
		if (userIds != null && userIds.length > 0) {
			setTargetId(userIds[userIds.length - 1]);
		}
	}

	/**
	 * An empty id or the account's own id leaves the target unchanged. A target whose contact
	 * exists with status 0 is kept. Otherwise the first other contact with status 0 is taken,
	 * searching userIds from last to first and then message authors, with the conversation id as
	 * the final fallback.
	 */
	@Override
	public void setTargetId(String targetId) {
		if (TextUtils.isEmpty(targetId)
				|| TextUtils.equals(targetId, imAccount.getLid())) {
			return;
		}
		IWxContact wxContact = contactManager.getContact(targetId);
		if (wxContact == null || wxContact.getOnlineStatus() != 0) {
			String[] userIds = conversationModel.getUserIds();
			if (userIds != null) {
				for (int i = userIds.length - 1; i >= 0; i--) {
					String id = userIds[i];
					if (TextUtils.equals(targetId, id) || TextUtils.equals(conversationModel.getConversationId(), id)) {
						continue;// 原本的客服不筛选
					}
					IWxContact item = contactManager.getContact(id);
					if (item != null
							&& item.getOnlineStatus() == 0) {
						assignTargetId(id);
						return;
					}
				}
			}
			// Next the messages from messageList.d() are checked in order, skipping those written
			// by the account itself or by the current or conversation contact.
			List<YWMessage> msgs = messageList.d();
			for (YWMessage msg : msgs) {
				IMsg message = (IMsg) msg;
				if (ConversationIdHelper.isSameUser(message.getAuthorId(),
						imAccount.getLid())) {
					continue;// 自己的消息不需要筛选
				}
				if (TextUtils.equals(message.getAuthorId(), targetId)
						|| TextUtils.equals(message.getAuthorId(),
								conversationModel.getConversationId())) {
					continue;// 原本的客服不筛选
				}
				IWxContact item = contactManager.getContact(message
						.getAuthorId());
				if (item != null
						&& item.getOnlineStatus() == 0) {
					assignTargetId(message.getAuthorId());
					return;
				}
			}
			assignTargetId(conversationModel.getConversationId());
			return;
		}
		assignTargetId(targetId);
	}

	public void assignTargetId(String target) {
		this.targetId = target;
	}

	/**
	 * 把最后发消息的人调整为接待自己的人<br>
	 * 在离线消息用户第一次接待时，大多数人不会发消息，此时所回复的消息是接待自己消息的人为目标
	 */
	@Override
	protected IMsg updateConversation(int unread, boolean sendMsg, int mediaTime, int mediaType) {
		IMsg msg = super.updateConversation(unread, sendMsg, mediaTime, mediaType);

		// Moves the latest author to the end of userIds. For example, [A,B,C] with author A shifts
		// to [B,C,A]. An author D who is not present is appended, giving [A,B,C,D]. Nothing
		// changes when the author is already last.
		IMsg latest = (IMsg) messageList.e();
		if (latest != null && !ConversationIdHelper.isSameUser(imAccount.getLid(), latest.getAuthorId())) {
			String authorId = latest.getAuthorId();
			String[] userIds = conversationModel.getUserIds();
			if (userIds == null || userIds.length == 0) {
				userIds = new String[1];
				userIds[0] = authorId;
				conversationModel.setUserIds(userIds);
			} else if (!TextUtils.equals(userIds[userIds.length - 1], authorId)) {
				int len = userIds.length;
				boolean found = false;
				for (int i = 0; i < len; i++) {
					String item = userIds[i];
					if (!found && TextUtils.equals(item, authorId)) {
						found = true;
					}
					if (found) {
						if (i + 1 < len) {
							userIds[i] = userIds[i + 1];
						} else {
							userIds[i] = authorId;
						}
					}
				}
				if (found) {
					conversationModel.setUserIds(userIds);
				} else {
					String[] copy = new String[userIds.length + 1];
					copy[userIds.length] = authorId;
					len = userIds.length;
					for (int i = 0; i < len; i++) {
						copy[i] = userIds[i];
					}
					conversationModel.setUserIds(copy);
				}
			}
			// The target follows the latest author only when the update came with sendMsg and at
			// least one unread message.
			if (sendMsg && unread > 0
					&& !TextUtils.equals(authorId, imAccount.getLid())) {
				assignTargetId(authorId);
			}
		}
		return msg;
	}

	/**
	 * Returns true regardless of the model's conversation type, unlike the parent.
	 */
	@Override
	public boolean isP2PConversation() {
		return true;
	}

	/**
	 * Re-runs the target selection on the current target. If the target is unchanged, the notice
	 * names it as serving the user. If selection moved away, the notice names the old target as
	 * offline, using its raw id when no contact is known. Either notice is keyed by the old id.
	 */
	@Override
	public void checkTargetId() {
		String old = targetId;
		setTargetId(targetId);
		if (needsTargetCheck) {
			if (TextUtils.equals(old, targetId)) {
				IWxContact contact = contactManager.getContact(targetId);
				messageList.b(old, contact.getShowName() + "为您服务");
			} else {
				IWxContact contact = contactManager.getContact(old);
				String name = contact != null ? contact.getShowName() : old;
				messageList.b(old, name + "不在线，将分配其它客服为您服务");
			}
		}
		needsTargetCheck = false;
	}
	
	/**
	 * Bypasses the online-status selection. Setting the conversation id itself does not raise
	 * needsTargetCheck.
	 */
	protected void setPendingTarget(String target){
		this.targetId = target;
		if(!TextUtils.equals(conversationModel.getConversationId(), target)){
			needsTargetCheck = true;
		}
	}
}
