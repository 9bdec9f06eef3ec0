/*
 * Wraps a caller's IWxCallback: success marks and stores the messages before passing them on,
 * while errors and progress go through untouched and leave the messages unmarked.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.lib.model.message.Message;

import java.util.List;

/**
 * Callback of the read acknowledgement of tribe @ messages: once the server took it, the messages
 * are marked acknowledged in the conversation and the local store.
 */
public class SendTribeMessagesCallback implements IWxCallback {

    private final AccountSession account;
    private final TribeConversation conversation;
    private final IWxCallback callback;
    private final List<IMsg> messages;

    public SendTribeMessagesCallback(AccountSession account, TribeConversation conversation,
                                     IWxCallback callback, List<IMsg> messages) {
        this.account = account;
        this.conversation = conversation;
        this.callback = callback;
        this.messages = messages;
    }

    @Override
    public void onSuccess(Object... result) {
        // The server's result arguments are ignored; every item is cast to Message, so a list
        // holding any other IMsg type throws ClassCastException partway, after earlier messages
        // were already saved.
        for (IMsg msg : messages) {
            Message message = (Message) msg;
            message.setIsAtMsgAck(true);
            message.setAtMsgAckUid(account.getLid());
            conversation.updateMessageInDb(message);
        }
        if (callback != null) {
            // The caller gets the same list as its single result argument.
            callback.onSuccess(messages);
        }
    }

    @Override
    public void onError(int code, String info) {
        if (callback != null) {
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
