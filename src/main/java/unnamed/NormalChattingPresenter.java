/*
 * Extends ChattingPresenter with an unread badge, a peer input-status title and outgoing input
 * status, all driven through the inherited handler. attachListView registers two listeners: a
 * message listener whose status callbacks post title changes, and a conversation listener that
 * recomputes the badge. unregisterListeners, closeConversation and clearTopConversation detach
 * them. State 0 posts resetConversationName, which rebuilds the normal title through
 * showPasswordDialog and sendPendingMessage. Outgoing status is gated by the textInputSent and
 * audioInputSent flags: prepareInputStatus sends once and schedules a 30 s reset, and
 * stopInputStatus sends stop only while a flag is set.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.chat.SelectTribeMemberActivity;
import com.alibaba.mobileim.kit.chat.view.IListView;
import com.alibaba.mobileim.kit.chat.view.INormalChattingDetailView;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;

import java.util.List;

/**
 * Chat presenter that adds an unread badge for other conversations, a typing/speaking indicator in
 * the title, and throttled sending of this side's input status.
 */
public class NormalChattingPresenter extends ChattingPresenter{

    private static final String TAG = NormalChattingPresenter.class.getSimpleName();

    private boolean inputPending;
    /**
     * Stays true from a text status send until clearTextInputTask runs, stop is sent, or audio
     * status is sent. While it is true, further text calls send nothing.
     */
    private boolean textInputSent;
    /**
     * The audio counterpart of textInputSent, cleared by clearAudioInputTask, stop or a text send.
     */
    private boolean audioInputSent;
    private boolean nameChanged = false;
    /**
     * Only stored and returned here, and it starts as true.
     */
    private boolean inputEnabled = true;

    /**
     * Recomputes the badge on every conversation update. It is registered in attachListView and
     * removed in unregisterListeners, closeConversation and clearTopConversation.
     */
    private IYWConversationListener conversationListener = new IYWConversationListener() {

        @Override
        public void onItemUpdated() {
            int unreadCount = 0;
            if (conversationManager != null) {
                // The badge counts unread messages outside this conversation. For example, 12
                // unread in total with 5 here shows 7.
                unreadCount = conversationManager.getAllUnreadCount()
                        - conversation.getUnreadCount();
            }
            // This runs even without a manager, so the badge is reset to 0 in that case.
            chattingView.setUnReadCount(unreadCount);
        }
    };

    /**
     * Only input status is handled here, and item updates and arrivals are ignored.
     */
    private IYWMessageListener messageListener2 = new IYWMessageListener() {

        @Override
        public void onItemUpdated() {
        }

        @Override
        public void onItemComing() {
        }

        @Override
        public void onInputStatus(byte state) {
            // Status updates arriving while the activity is finishing are dropped, so a closing
            // screen is not touched.
            if (!activity.isFinishing()) {
                Logger.d(TAG, "onInputStatus" + state);
                // Incoming state 1 shows typing, 2 shows speaking, and 4 maps to status 1, which
                // changes no title text. 0 restores the name. Any other state is ignored.
                switch (state) {
                    case 1:
                        showInputStatus(0, conversationId);
                        break;
                    case 2:
                        showInputStatus(2, conversationId);
                        break;
                    case 4:
                        showInputStatus(1, conversationId);
                        break;
                    case 0:
                        resetConversationName();
                        break;
                }
            }
        }

    };

    /**
     * 30秒后清除输入状态
     */
    private Runnable clearTextInputTask = new Runnable() {

        @Override
        public void run() {
            // Only the flag resets when the window ends, and no stop status is sent.
            textInputSent = false;
        }
    };

    private Runnable clearAudioInputTask = new Runnable() {

        @Override
        public void run() {
            // Posted by prepareInputStatus(2), and it resets only the audio flag.
            audioInputSent = false;
        }
    };
    /**
     * Kept with its INormalChattingDetailView type so the badge, title, animation and audio calls
     * are available here.
     */
    private INormalChattingDetailView chattingView;

    public NormalChattingPresenter(Activity activity, Bundle bundle, View rootLayout, INormalChattingDetailView chattingView) {
        super(activity, bundle, rootLayout, chattingView);
        this.chattingView = chattingView;
    }

    @Override
    public void setTopConversation() {
        // The title is refreshed from sendPendingMessage after the parent's work.
        super.setTopConversation();
        showPasswordDialog();
    }

    @Override
    public boolean initConversation() {
        // When the parent fails, the animation is not cancelled and the title is not set.
        if (!super.initConversation()) {
            return false;
        }
        chattingView.cancelAnimation();
        showPasswordDialog();
        return true;
    }

    @Override
    public List<YWMessage> attachListView(IListView listView) {
        // The message listener needs a conversation, but the badge below is still computed without
        // one.
        if (conversation != null) {
            conversation.getMessageLoader().addMessageListener(messageListener2);
        }
        int unreadCount = 0;
        // The badge is computed once here so it shows before the first onItemUpdated. Without a
        // manager it stays 0.
        if (conversationManager != null) {
            conversationManager.addConversationListener(conversationListener);
            unreadCount = conversationManager.getAllUnreadCount()
                    - conversation.getUnreadCount();
        }
        chattingView.setUnReadCount(unreadCount);
        // The parent is called last, and its list is returned unchanged.
        return super.attachListView(listView);
    }

    public List<YWMessage> loadMessageContext(final YWMessage orgMsg,
                                              int initLoadCount, final int maxLoadCount, IWxCallback callback) {
        // Passes straight to the message loader with no null check, so a conversation must exist.
        return conversation.getMessageLoader().loadMsgContext(orgMsg, initLoadCount, maxLoadCount, callback);
    }


    /**
     * Posted to the handler so the title change runs in order with the other posted title updates.
     */
    private void showInputStatus(int status, final String conv) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Status 1 matches no case, so the title text stays as it was.
                switch (status) {
                    case 0:
                        chattingView.setConversationName(
                                activity.getResources().getString(ResourceUtils.getResourceId(activity,"string","aliwx_sender_inputing")));
                        break;
                    case 2:
                        chattingView.setConversationName(
                                activity.getResources().getString(ResourceUtils.getResourceId(activity,"string","aliwx_sender_speaking")));
                        break;
                }
                // nameChanged is set for every status, including 1.
                if (!nameChanged) {
                    nameChanged = true;
                }
            }
        });
    }

    /**
     * Recomputes the normal title through showPasswordDialog and clears nameChanged. Does nothing
     * if no handler exists.
     */
    private void resetConversationName() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPasswordDialog();
                    nameChanged = false;
                }
            });
        }
    }

    /**
     * Sets the title to whatever sendPendingMessage resolves.
     */
    public void showPasswordDialog() {
        chattingView.setConversationName(sendPendingMessage());
    }

    /**
     * Resolves the title. Tribe uses the tribe name. HJTribe uses it only when the tribe is
     * non-null, otherwise the previous title is kept. Single chat uses the user id,
     * then the resolver show name, then the WX contact show name. A null conversation gives "".
     */
    public String sendPendingMessage() {
        if (conversation == null) {
            return "";
        }
        // Writes the inherited title field, so the resolved value persists between calls.
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            title = ((TribeConversationWrapper) conversation.getConversationBody()).getTribe()
                    .getTribeName();
        } else if (conversation.getConversationType() == YWConversationType.HJTribe) {
            YWTribe tribe = ((TribeConversationWrapper) conversation.getConversationBody()).getTribe();
            if (tribe != null) {
                title = tribe.getTribeName();
            }
        }else {
            IYWContact contact = ((ConversationContent) conversation.getConversationBody())
                    .getContact();
            String userId = contact.getUserId();
            String appkey=contact.getAppKey();
                // The user id is the fallback when neither contact source gives a show name.
                title = userId;
                IYWContact contactAccount = ImContactResolver.getContact(
                        userId, appkey);
                // For example, a resolver show name "Alice" becomes the title and is returned at
                // once.
                if (contactAccount != null
                        && !TextUtils.isEmpty(contactAccount
                        .getShowName())) {
                    title = contactAccount.getShowName();
                    // This early return skips the feedback-account override below.
                    return title;
                }
                // The WX contact is asked only when the resolver gave no name. If it gives none
                // either, the title stays the user id, and the feedback check below still runs.
                com.alibaba.mobileim.contact.IYWContact contacts = WXAPI.getInstance().getWXIMContact(userId);
                if (contacts != null
                        && !TextUtils.isEmpty(contacts.getShowName())) {
                    title = contacts.getShowName();
                }
              }
        String feedBackAccount = PrefsUtils.getStringOrDefault(IMChannel.c(),
                "FeedbackAccount", "");
        // If this conversation is the stored feedback account and a non-empty name is stored for
        // it, that name wins.
        if (!TextUtils.isEmpty(feedBackAccount)&&
                feedBackAccount.equals(
                conversation.getConversationId())) {
            String feedBackName = PrefsUtils.getStringOrDefault(IMChannel.c(),
                    "FeedbackAccountName", "");
            if (!TextUtils.isEmpty(feedBackName)) {
                // The feedback name is returned but not stored in title.
                return feedBackName;
            }
        }
        return title;
    }

    /**
     * Type 0 is text, 2 is audio, and 1 sends nothing. Each status is sent at most once per 30 s
     * window. Starting one type clears the other's flag, so switching between text and audio sends
     * immediately.
     */
    public void prepareInputStatus(int type) {
        if (type == 0) {
            // Example: a keystroke at 0 s sends typing, keystrokes at 10 s send nothing, the flag
            // clears at 30 s, and a keystroke at 31 s sends again.
            if (!textInputSent) {
                textInputSent = true;
                inputPending = false;
                // The audio reset task is not removed here, so if it is still pending it later
                // clears a flag that is already false.
                audioInputSent = false;
                ((IConversation)conversation).sendInputStatus(WXType.WXInpuState.inputText);

                // Removing first leaves only one pending clear task, so the 30 s window restarts
                // from the latest send.
                handler.removeCallbacks(clearTextInputTask);
                // 30000 ms is 30 s. After it runs, the next keystroke sends the typing status
                // again.
                handler.postDelayed(clearTextInputTask, 30000L);
            }
        } else if (type == 1) {

        } else if (type == 2) {
            if (!audioInputSent) {
                audioInputSent = true;
                inputPending = false;
                textInputSent = false;
                ((IConversation)conversation).sendInputStatus(WXType.WXInpuState.inputAudio);

                handler.removeCallbacks(clearAudioInputTask);
                handler.postDelayed(clearAudioInputTask, 30000L);
            }
        }
        // Logged for every call, including type 1 and calls that sent nothing.
        Logger.d(TAG, "onPrepareMsg" + type);
    }

    /**
     * Sends stop only if a status was sent or pending. Repeated calls therefore send it at most
     * once until new input arrives.
     */
    public void stopInputStatus(int type) {
        // The type argument is ignored. Example: after a text send, the first stop sends inputStop
        // and clears all flags, and a second stop sends nothing.
        if (textInputSent || inputPending || audioInputSent) {
            textInputSent = false;
            inputPending = false;
            audioInputSent = false;
            ((IConversation)conversation).sendInputStatus(WXType.WXInpuState.inputStop);

        }
    }

    /**
     * Only Tribe conversations open the selector. The result returns with request code 99.
     */
    public void openTribeMemberSelector() {
        Intent i = new Intent(activity,
                SelectTribeMemberActivity.class);
        if (conversation.getConversationType() == YWConversationType.Tribe) {
            YWTribe tribe = ((TribeConversationWrapper) conversation.getConversationBody())
                    .getTribe();
            // The selector receives the tribe id, the member-select mode and the tribe type's
            // code.
            i.putExtra("tribeId", tribe.getTribeId());
            i.putExtra("member_select", true);
            i.putExtra("tribeorgroup", tribe
                    .getTribeType().type);
            activity.startActivityForResult(i,
                    99);
        }
    }
    /**
     * Also drops the pending clear tasks so they cannot run after teardown.
     */
    @Override
    public void unregisterListeners () {
        // The parent's listeners are removed first, then this class's two listeners.
        super.unregisterListeners ();
        if (conversationManager != null) {
            conversationManager.removeConversationListener(conversationListener);
        }
        if (conversation != null && conversation.getMessageLoader() != null) {
            conversation.getMessageLoader().removeMessageListener(messageListener2);
        }
        // The flags keep their current values, and only the scheduled resets are cancelled.
        handler.removeCallbacks(clearTextInputTask);
        handler.removeCallbacks(clearAudioInputTask);
    }

    public void bindItemView(int position, View convertView) {
        // The menu gets a freshly resolved title, which reads preferences again on every call.
        super.showMessageMenu(position, sendPendingMessage(), convertView);
    }

    /**
     * Finishes first, then detaches the unread listener.
     */
    public void closeConversation() {
        activity.finish();
        if (conversationManager != null) {
            conversationManager.removeConversationListener(conversationListener);
        }
    }

    @Override
    public void clearTopConversation() {
        // Only the conversation listener is removed here, and the message listener stays until
        // unregisterListeners.
        super.clearTopConversation();
        if (conversationManager != null) {
            conversationManager.removeConversationListener(conversationListener);
        }
    }

    /**
     * 语音消息直接播放，其他消息交给父类处理
     *
     * @param position 当前messge位置
     * @param view     当前view
     */
    @Override
    public void openImageViewer(int position, View view) {
        // Out-of-range positions and null messages are ignored. SubType 2 plays inline, anchored
        // on the parent view.
        if (position >= 0 && position < messages.size()) {
            final YWMessage yWMessage = messages.get(position);
            if (yWMessage != null) {
                int subType = yWMessage.getSubType();
                if (subType == 2) {
                    chattingView.playAudio(yWMessage, (View) view.getParent(), position);
                } else {
                    super.openImageViewer(position, view);
                }
            }
        }
    }

    public ConversationItem getConversation() {
        // Returns the inherited conversation field, which is null when no conversation exists.
        return conversation;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }
}
