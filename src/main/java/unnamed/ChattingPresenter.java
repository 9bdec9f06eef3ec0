/*
 * Runs one chat screen: it resolves or creates a conversation from the launch Bundle, loads
 * message batches into a list shared with the list view and adapter, and handles incoming
 * messages, sends, resends, re-downloads, long-press menus and password checks. The expected order
 * is initConversation, then setAdapter, then attachListView, which loads the first batch,
 * registers the message and security listeners and starts the loading indicator;
 * unregisterListeners removes them again. LoadMsgCallback and SendCallback report loader and
 * sender results back into the list view, the adapter and local broadcasts. Secure messages that
 * need a password are collected by id in pendingCheckcodeIds and resent together by
 * resendCheckcodeMsgs once the password is accepted.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSecurityListener;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.kit.chat.view.IListView;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.ITribeConversation;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.utility.IMConstants;
import com.alibaba.wxlib.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taobao.statistic.TBS;

/**
 * 整个聊天界面的控制集合类，对外提供openImageViewer、loadMoreMessages、showMessageMenu等功能
 */
public abstract class ChattingPresenter {

    /**
     * Log tag used by every Logger call in this presenter and its inner callbacks.
     */
    private static final String TAG = ChattingPresenter.class.getSimpleName();
    /**
     * Cleared by requestLoad and set by LoadMsgCallback.onSuccess; the runnable that requestLoad
     * posts shows the loading indicator only while this is still false, so a load that finishes
     * before that runnable runs shows no indicator.
     */
    private boolean loaded;
    /**
     * Starts as the extraUserId argument, but messageListener may fill it in or strip the
     * app-source prefix from it while it builds a read confirmation, and the changed value stays
     * in the field afterwards.
     */
    public String userId;
    /**
     * The list returned by the message loader in loadMessages; it stays null until loadMessages
     * runs with a conversation, and openImageViewer, showMessageMenu, resendCheckcodeMsgs and
     * scrollToBottomIfNeeded read it without a null check.
     */
    protected List<YWMessage> messages;
    private IChattingDetailView detailView;
    /**
     * Set through setAdapter; LoadMsgCallback.onSuccess, messageListener and resendMessage call it
     * without a null check, so it must be set before messages load or arrive.
     */
    protected IWwAsyncBaseAdapter adapter;

    // 聊天会话
    protected ConversationItem conversation;
    /**
     * Volatile and kept at "" whenever no conversation could be resolved; on success it is
     * overwritten with the conversation's own id, so it may differ from the value passed in the
     * Bundle.
     */
    protected volatile String conversationId = "";
    protected Activity activity;
    protected String title;
    protected IListView listView;
    /**
     * Assigned in initConversation; verifyPassword and setCloudEnabled dereference it, so they
     * need initConversation to have run first.
     */
    protected YWCloudManager cloudManager;
    /**
     * Built on the first showKickDialog call and reused afterwards, so later calls show the text
     * given on that first call.
     */
    private Dialog kickDialog;
    /**
     * Built on first use; later showAlertDialog calls only replace its message before showing it
     * again.
     */
    private AlertDialog alertDialog;
    /**
     * 获取消息时，一次获取的消息数
     */
    private int batchSize;
    protected Bundle args;
    protected View view;
    /**
     * Bound to the main looper, so every runnable posted here (load indicator, kick dialog, auth
     * prompt, delayed async load) runs on the UI thread, whatever thread the callback arrived on.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected YWConversationManager conversationManager;
    /**
     * Chooses between scrolling to the newest item and calling onInvisibleItemComing when
     * messageListener sees a new message; also read by scrollToBottomIfNeeded.
     */
    private boolean autoScroll;
    /**
     * Fetched in initConversation only after the early exit for a P2P or SHOP chat with no ids;
     * resendMessage reads it to block resends.
     */
    private NetWorkState networkState;
    /**
     * Pending content and sub-type are set by setPendingMessage and sent by sendPendingMessage
     * after a load finishes; an empty pendingContent means nothing is pending.
     */
    private String pendingContent;
    private int pendingSubType;
    private Message pendingMessage;
    /**
     * Unread count captured by loadMessages before the conversation is marked read; stays 0 if no
     * conversation was loaded.
     */
    private int unreadCount;
    /**
     * Set by the security listener when it posts the password prompt; resendCheckcodeMsgs and
     * resetCheckcodeFlag clear it again.
     */
    private boolean checkcodeFlag = false;// 防止多条msg同时触发onNeedAuthCheck导致密码弹窗重复显示
    /**
     * Ids are appended in arrival order by onNeedAuthCheck and emptied by resendCheckcodeMsgs or
     * resetCheckcodeFlag.
     */
    protected List<Long> pendingCheckcodeIds = new ArrayList<Long>();
    // 场景名
    protected String sceneName;

    /**
     * Becomes true once the fallback creation block in initConversation has run because the first
     * lookup found nothing, even if that block also produced null; creations inside the first
     * lookup block leave it false.
     */
    private boolean conversationCreated;

    /**
     * Only stores references and the default scene name; no conversation is resolved until
     * initConversation is called.
     */
    public ChattingPresenter(Activity activity, Bundle args, View view, IChattingDetailView detailView) {
        this.activity = activity;
        this.view = view;
        this.args = args;
        this.detailView = detailView;
        this.sceneName = "Chat";
        this.conversationCreated = false;
    }

    /**
     * Returns the count captured by loadMessages, not a live value from the conversation.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * 根据单聊用户ID或群ID得到聊天会话
     */
    public boolean initConversation() {
        // Returns true when a conversation was found or created; on false the activity has already
        // been asked to finish and conversationId is "".
        boolean ret = true;
        // Missing Bundle entries read as 0 for the int and long keys and null for the string keys,
        // so an absent extraGroupId skips the EServiceContact path and an absent extraTribeId
        // means tribe id 0.
        int conversationType = args.getInt("conversationType");
        conversationId = args.getString("conversationId");
        userId = args.getString("extraUserId");
        EServiceContact eServiceContact = (EServiceContact) args.getSerializable("eservicecontact");
        long tribeId = args.getLong("extraTribeId");
        // appKey 不为空时按该应用下的用户查找会话
        String appKey = args.getString("extraAppKey");
        int appId = args.getInt("extraGroupId");

        // 单聊既没有会话ID也没有用户ID时，关闭界面
        if ((conversationType == YWConversationType.P2P.getValue() || conversationType == YWConversationType.SHOP.getValue())
                && TextUtils.isEmpty(conversationId) && TextUtils.isEmpty(userId)) {
            conversationId = "";
            activity.finish();
            ret = false;
            return ret;
        }

        /**查看网络状态*/
        networkState = AppContext.getInstance().getNetWorkState();
        // First lookup order: tribe type goes by tribeId; otherwise a conversationId wins, falling
        // back to creating a P2P conversation with that id; otherwise userId is used, with appKey
        // first, then an appId above 0, then the plain user id. Example: P2P, no conversationId,
        // userId "u1", no appKey, extraGroupId 0 leads to getConversationByUserId("u1").
        conversationManager = WXAPI.getInstance().getConversationManager();
        if (conversationManager != null) {
            if (conversationType == YWConversationType.Tribe.getValue()) {

                conversation = conversationManager.getConversation(tribeId);
            } else if (!TextUtils.isEmpty(conversationId)) {
                /**通过conversationId来获取conversation*/
                conversation = conversationManager.getConversationById(conversationId);
                if (conversation == null) {
                    conversation = conversationManager.getConversationCreater().a(conversationId, YWConversationType.P2P);
                }
            } else if (!TextUtils.isEmpty(userId)) {
                if (!TextUtils.isEmpty(appKey)) {
                    conversation = conversationManager.getConversationByUserId(userId, appKey);
                } else {
                    if (appId > 0) {
                        // The contact built from userId and appId is replaced by the serialized
                        // eservicecontact when the Bundle carries one, so only userId and appId
                        // decide whether this branch is taken.
                        EServiceContact esc = new EServiceContact(userId, appId);
                        if (null != eServiceContact)
                            esc = eServiceContact;
                        conversation = conversationManager.getConversationCreater().a(esc);
                    } else {
                        conversation = conversationManager.getConversationByUserId(userId);
                    }
                }
            }
        }
        // batchSize comes from the integer resource aliwx_once_read_msg_size and is the count
        // passed to loadMessage and loadMoreMessage.
        cloudManager = WXAPI.getInstance().getCloudManager();
        batchSize = activity.getResources().getInteger(
                ResourceUtils.getResourceId(activity, "integer", "aliwx_once_read_msg_size"));

        // Second pass, reached only when the first found nothing: it creates the conversation
        // instead of looking it up, and it is the only place that handles HJTribe by tribe id,
        // using the id "tribe" + tribeId, for example "tribe42" for tribe 42.
        if (conversation == null && conversationManager != null) {
            if (conversationType == YWConversationType.Tribe.getValue()) {
                conversation = conversationManager.getConversationCreater().a(tribeId);
            } else if (conversationType == YWConversationType.HJTribe.getValue()) {
                conversation = conversationManager.getConversationCreater().a("tribe" + tribeId,
                        YWConversationType.HJTribe);
            } else if (!TextUtils.isEmpty(userId)) {
                if (!TextUtils.isEmpty(appKey)) {
                    IYWContact contact = new YWAppContactImpl(userId, appKey);
                    conversation = conversationManager.getConversationCreater().a(contact);
                } else if (appId > 0) {
                    EServiceContact esc = new EServiceContact(userId, appId);
                    if (null != eServiceContact)
                        esc = eServiceContact;
                    conversation = conversationManager.getConversationCreater().a(esc);
                } else {
                    conversation = conversationManager.getConversationCreater().a(userId);
                }
            }
            conversationCreated = true;
        }
        // Tribe conversations also check your own membership. Tribe and HJTribe register the tribe
        // listener only when a conversation exists.
        if ((conversationType == YWConversationType.Tribe.getValue() || conversationType == YWConversationType.HJTribe.getValue()) && conversation != null) {
            // The membership check is asynchronous; only an onError with code 9 acts, posting to
            // the main thread to show the kick dialog, delete the conversation and quit the tribe,
            // while success and progress are ignored.
            if (conversationType == YWConversationType.Tribe.getValue()) {
                final ITribeManager tribeManager = WXAPI.getInstance().getWXTribeManger();
                if (tribeManager != null) {
                    tribeManager.getMySelfInfoInTribe(tribeId, new IWxCallback() {

                        @Override
                        public void onSuccess(Object... arg0) {
                        }

                        @Override
                        public void onError(int arg0, final String arg1) {
                            if (arg0 == 9) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        showKickDialog("您已不在该群");
                                        conversationManager.deleteConversation(conversation);
                                        tribeManager.quitTribe(tribeId);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onProgress(int arg0) {
                        }
                    });
                }

            }
            // The tribe listener goes on the message loader so onTribeQuit can show the kick
            // dialog; unregisterListeners removes it.
            conversation.getMessageLoader().addMessageListener(tribeListener);
        }
        // Final outcome: without a conversation the screen finishes; with one, conversationId
        // takes the conversation's id.
        if (conversation == null) {
            conversationId = "";
            activity.finish();
            ret = false;
        } else {
            conversationId = conversation.getConversationId();
        }
        return ret;
    }

    /**
     * Shows nothing once the activity is finishing; the single button sets RESULT_OK with the
     * extra kick=true before finishing, so the calling screen can tell the chat closed for this
     * reason.
     */
    public void showKickDialog(String content) {
        if (activity != null && !activity.isFinishing()) {
            if (kickDialog == null) {
                int iconId = ResourceUtils.getDrawableRes("icon");
                int confirmId = ResourceUtils.getStringRes("aliwx_confirm");

                kickDialog = new WxAlertDialog.Builder(activity).setIcon(iconId).setMessage(content)
                        .setNegativeButton(confirmId, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                intent.putExtra("kick", true);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }).create();
            }
            kickDialog.show();
        }

    }

    /**
     * Shown from SendCallback.onError with the server's text; its button has an empty listener, so
     * pressing it only dismisses the dialog as AlertDialog buttons do.
     */
    public void showAlertDialog(String content) {
        if (activity != null && !activity.isFinishing()) {

            if (alertDialog == null) {
                int iconId = ResourceUtils.getDrawableRes("icon");
                int confirmId = ResourceUtils.getStringRes("confirm");
                alertDialog = new WxAlertDialog.Builder(activity).setIcon(iconId).setMessage(content)
                        .setPositiveButton(confirmId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).create();

            } else {
                alertDialog.setMessage(content);
            }
            alertDialog.show();

        }

    }

    /**
     * Order matters: the unread count is saved before markReaded resets it, and the message and
     * security listeners are attached before loadMessage starts, with loadCallback receiving its
     * progress and result.
     */
    protected void loadMessages() {
        int unread = 0;
        if (conversation != null) {
            unread = unreadCount = conversation.getUnreadCount();
            conversation.getMessageLoader().addMessageListener(messageListener);
            // The sender is cast to TribeConversation to attach the security listener.
            TribeConversation cons = (TribeConversation) conversation.getMessageSender();
            cons.addSecurityListener(securityListener);
            messages = conversation.getMessageLoader().loadMessage(batchSize, loadCallback);
        }

        // Registers this chat as the top conversation id with WXAPI; clearTopConversation sets it
        // back to "".
        WXAPI.getInstance().setTopConversationId(conversationId);
        // unread stays 0 when there is no conversation, so markReaded is only reached with a
        // non-null conversation that has unread messages.
        if (unread > 0) {
            conversationManager.markReaded(conversation);
            IMPushNotificationHandler.a().c();
        }
    }

    /**
     * listView must be stored before loading, because requestLoad's posted runnable and
     * loadCallback call it; the returned list is null when initConversation produced no
     * conversation.
     */
    public List<YWMessage> attachListView(IListView listview) {
        this.listView = listview;
        loadMessages();
        requestLoad();
        return messages;
    }

    /**
     * Each pending id is matched against every loaded message by getMsgId and each match is
     * resent; for pending [7, 9] and messages 5, 7, 9 it resends 7 and 9. Ids with no loaded match
     * are dropped, and the list and flag are cleared even when resendMessage only shows a network
     * or login toast.
     */
    public void resendCheckcodeMsgs() {
        for (long id : pendingCheckcodeIds) {
            Logger.d(TAG, "resendCheckcodeMsgs：" + id);
            for (YWMessage message : messages) {
                if (message.getMsgId() == id) {
                    resendMessage(message);
                }
            }
        }
        pendingCheckcodeIds.clear();
        checkcodeFlag = false;
    }

    /**
     * Drops the pending ids without resending them and re-arms the single password prompt; the
     * adapter refresh is skipped when no adapter is set yet.
     */
    public void resetCheckcodeFlag() {
        Logger.d(TAG, "resetCheckcodeFlag");
        checkcodeFlag = false;
        pendingCheckcodeIds.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Only onError acts, showing the aliwx_conversation_top_fail_tip toast; success and progress
     * are ignored.
     */
    protected IWxCallback topFailCallback = new IWxCallback() {

        @Override
        public void onSuccess(Object... arg0) {

        }

        @Override
        public void onProgress(int arg0) {

        }

        @Override
        public void onError(int arg0, String arg1) {
            Toast.makeText(
                    activity,
                    activity.getResources().getString(
                            ResourceUtils.getResourceId(activity, "string", "aliwx_conversation_top_fail_tip")),
                    Toast.LENGTH_SHORT).show();
        }
    };

    private void showPasswordDialog() {
        detailView.showPsdDialog();
    }

    /**
     * The password goes to the cloud manager only when fromCloudCmd is false; checkcodeCallback
     * then reloads on success or re-prompts on failure.
     */
    public void verifyPassword(String password, boolean fromCloudCmd) {
        if (!fromCloudCmd)
            cloudManager.verifyCloudPassword(password, checkcodeCallback);
    }

    /**
     * Passes isSync to setCloudState with a null callback, so no result comes back to this
     * presenter.
     */
    public void setCloudEnabled(boolean isSync, boolean fromCloudCmd) {
        cloudManager.setCloudState(isSync, null);

    }

    /**
     * One shared instance used for every password verification.
     */
    protected CheckcodeCallback checkcodeCallback = new CheckcodeCallback();

    /**
     * On success loads another batch so messages that needed the password can be fetched; on
     * failure it re-prompts unless the activity is finishing or the code is 60000.
     */
    class CheckcodeCallback implements IWxCallback {

        private CheckcodeCallback() {
        }

        @Override
        public void onProgress(int arg0) {
        }

        @Override
        public void onSuccess(Object... arg0) {
            loadMoreMessages();
        }

        @Override
        public void onError(int code, String info) {
            if (!activity.isFinishing()) {
                if (code != 60000) {
                    ToastUtils.showToast(
                            ResourceUtils.getString3("aliwx_password_invalid"),
                            activity);
                    showPasswordDialog();
                }
            }
        }
    }

    /**
     * Resets loaded and posts the indicator instead of showing it at once, so a load whose
     * onSuccess runs first on the main thread never shows it.
     */
    protected void requestLoad() {
        loaded = false;
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!loaded) {
                    listView.onLoadMsg();
                }
            }
        });
    }

    /**
     * Only sub-types 1 and 4 open the viewer; the row's right_gif_stub is used unless it is
     * missing or GONE, then left_gif_stub, and nothing opens when neither exists. The viewer
     * starts with request code 24 and receives the conversation id and the message cast to
     * Message.
     */
    public void openImageViewer(int position, View convertView) {
        if (position >= 0 && position < messages.size()) {
            YWMessage msg = messages.get(position);
            if (msg != null) {
                switch (msg.getSubType()) {
                    case 1:
                    case 4:
                        View view = convertView.findViewById(ResourceUtils.getResourceId(activity, "id",
                                "right_gif_stub"));
                        if (view == null || view.getVisibility() == View.GONE)
                            view = convertView.findViewById(ResourceUtils.getResourceId(activity, "id",
                                    "left_gif_stub"));
                        if (view != null) {
                            // 收回键盘
                            detailView.hidKeyBoard();
                            Intent intent = new Intent(activity, ShowImageActivity.class);
                            intent.putExtra("fragmentType", "multiImageViewer");
                            intent.putExtra("conversation_id", conversation.getConversationId());
                            intent.putExtra("current_message", (Message) msg);
                            activity.startActivityForResult(intent, 24);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 加载更多消息
     */
    public void loadMoreMessages() {
        // Puts the list in its load-more state first, then asks the loader for another batchSize,
        // with the result going to the same loadCallback as the first load.
        listView.onloadMoreMsg();
        if (conversation != null) {
            conversation.getMessageLoader().loadMoreMessage(batchSize, loadCallback);
        }
    }

    /**
     * startIndex goes into the same argument of loadMoreMessage that loadMoreMessages fills with
     * batchSize.
     */
    public void loadMoreMessagesFrom(int startIndex) {
        listView.onloadMoreMsg();
        if (conversation != null) {
            conversation.getMessageLoader().loadMoreMessage(startIndex, loadCallback);
        }
    }

    /**
     * A single instance (loadCallback) serves every load, so lastSize and cloudShown carry over
     * from one load to the next.
     */
    class LoadMsgCallback implements IWxCallback {

        /**
         * True while the cloud view shown on progress 50 is visible; success and error both hide
         * it and reset this.
         */
        private boolean cloudShown = false;
        /**
         * Size of messages recorded at the latest onProgress; onSuccess compares against it to see
         * how many items the load added.
         */
        private int lastSize = 0;

        private LoadMsgCallback() {
        }

        @Override
        public void onSuccess(Object... arg0) {
            // An unchanged size turns auto-scroll on, a grown list turns it off. Example: lastSize
            // 20 and 40 messages now gives auto-scroll off and setListToPosition(40 - 20 + 1) =
            // 21; with no progress event and an empty result, 0 == 0 gives auto-scroll on and
            // position 1.
            if (lastSize == messages.size()) {
                listView.setListAutoScroll(true);
            } else {
                listView.setListAutoScroll(false);
            }
            loaded = true;
            if (cloudShown) {
                listView.hideCloudView();
                cloudShown = false;
            }
            adapter.notifyDataSetChanged();
            listView.setListToPosition(messages.size() - lastSize + 1);
            // After 100 ms a second post queues the adapter's async task and the pending-message
            // send behind whatever is already on the main queue, so a pending message is only sent
            // after a load has completed.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.loadAsyncTask();
                            sendPendingMessage();
                        }
                    });
                }
            }, 100);
            // Runs right away, before the delayed async load and pending send.
            listView.finishLoadMsg();
        }

        @Override
        public void onProgress(int arg0) {
            // Every progress event refreshes lastSize; the value 50 also ends the loading
            // indicator and shows the cloud view.
            if (messages != null) {
                lastSize = messages.size();
            }
            if (arg0 == 50) {
                listView.finishLoadMsg();
                listView.showCloudView();
                cloudShown = true;
            }
        }

        @Override
        public void onError(int code, String info) {
            // Code 5 asks for the password again while the activity is alive; the cloud view and
            // loading indicator are cleared for every error.
            if (!activity.isFinishing() && code == 5) {
                showPasswordDialog();
            }
            if (cloudShown) {
                listView.hideCloudView();
                cloudShown = false;
            }
            listView.finishLoadMsg();
        }
    }
    /**
     * Shared by loadMessages, loadMoreMessages, loadMoreMessagesFrom and nothing else in this
     * file.
     */
    protected LoadMsgCallback loadCallback = new LoadMsgCallback();

    /**
     * 按住消息弹出菜单
     *
     * @param position 当前长按消息的位置
     * @param title 菜单标题
     * @param convertView 当前消息的视图
     */
    protected void showMessageMenu(int position, String title, View convertView) {
        // Items are added conditionally: delete always; resend for the user's own messages still
        // in SendState.init; copy for sub-type 0 text, and also for sub-types 1 or 4 whose image
        // download succeeded and whose file exists under IMConstants.rootPath; receive-again for
        // sub-types 1 or 2 with a failed download that the user did not author.
        if (position >= 0 && position < messages.size()) {
            final YWMessage message = messages.get(position);
            if (message != null) {
                List<String> menuItems = new ArrayList<String>();
                menuItems.add(activity.getResources().getString(
                        ResourceUtils.getResourceId(activity, "string", "aliwx_del_message")));
                if ((message.getHasSend() == YWMessageType.SendState.init)
                        && TextUtils.equals(WXAPI.getInstance().getLoginUserId(), message.getAuthorUserId())) {
                    menuItems.add(activity.getResources().getString(
                            ResourceUtils.getResourceId(activity, "string", "aliwx_re_send")));
                }
                if (message.getSubType() == 0) {
                    menuItems.add(activity.getResources().getString(
                            ResourceUtils.getResourceId(activity, "string", "aliwx_copy")));
                }
                if (((message.getSubType() == 1) || (message.getSubType() == 4))
                        && ((YWImageMessageBody) message.getMessageBody()).getDownloadState() != null
                        && ((YWImageMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.success) {
                    String picPath = FileUtil.getFileName(((YWImageMessageBody) message.getMessageBody())
                            .getOriContent());
                    File picFile = new File(IMConstants.rootPath, picPath);
                    if (picFile.exists())
                        menuItems.add(activity.getResources().getString(
                                ResourceUtils.getResourceId(activity, "string", "aliwx_copy")));
                }
                if ((message.getSubType() == 1 || message.getSubType() == 2)
                        && ((YWFileMessageBody) message.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail
                        && !TextUtils.equals(WXAPI.getInstance().getLoginUserId(), message.getAuthorUserId())) {
                    menuItems.add(activity.getResources().getString(
                            ResourceUtils.getResourceId(activity, "string", "aliwx_receiver_again")));
                }
                // The clicked item is resolved by comparing its label with the resource strings
                // rather than by index, because the set and order of items changes per message.
                final String[] items = new String[menuItems.size()];
                menuItems.toArray(items);
                AlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
                builder.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dispatch by label: delete removes the message through the loader, resend
                        // calls resendMessage, copy puts text or an image path on the clipboard,
                        // and receive-again (or aliwx_reload_again) resets a download to init.
                        if (which < items.length) {
                            if (activity.getResources()
                                    .getString(
                                            ResourceUtils.getResourceId(activity, "string", "aliwx_del_message"))
                                    .equals(items[which])) {
                                // 删除消息
                                conversation.getMessageLoader().deleteMessage(message);
                            } else if (activity.getResources()
                                    .getString(
                                            ResourceUtils.getResourceId(activity, "string", "aliwx_re_send"))
                                    .equals(items[which])) {
                                // 重发消息
                                resendMessage(message);
                            } else if (activity.getResources()
                                    .getString(ResourceUtils.getResourceId(activity, "string", "aliwx_copy"))
                                    .equals(items[which])) {
                                // 拷贝消息内容
                                ClipboardManager copy = (ClipboardManager) activity
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                // Text messages copy the body content; for sub-types 1 and 4 the
                                // same content is treated as an image path.
                                String clipboardString = message.getMessageBody().getContent();
                                if ((message.getSubType() == 1) || (message.getSubType() == 4)) {
                                    ((YWImageMessageBody) message.getMessageBody()).getOriContent();
                                }
                                if (!TextUtils.isEmpty(clipboardString))
                                    if ((message.getSubType() == 1) || (message.getSubType() == 4)) {
                                        // A path already under IMConstants.rootPath is copied as
                                        // is; otherwise rootPath, the separator and the name from
                                        // FileUtil.getFileName are joined and copied whether or
                                        // not that file exists.
                                        if (clipboardString.startsWith(IMConstants.rootPath))
                                            copy.setText(clipboardString);
                                        else {
                                            String picName = FileUtil.getFileName(clipboardString);
                                            String picPath = IMConstants.rootPath + File.separator + picName;
                                            File picFile = new File(picPath);
                                            if (picFile.exists())
                                                copy.setText(picPath);
                                            else {
                                                // NullPointerException and IllegalStateException
                                                // from setText are caught and printed, so a failed
                                                // copy leaves the menu click without effect.
                                                try {
                                                    copy.setText(picPath);
                                                } catch (NullPointerException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        try {
                                            copy.setText(clipboardString);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                    }
                            } else if (activity
                                    .getResources()
                                    .getString(
                                            ResourceUtils.getResourceId(activity, "string",
                                                    "aliwx_receiver_again")).equals(items[which])
                                    || activity
                                    .getResources()
                                    .getString(
                                            ResourceUtils.getResourceId(activity, "string",
                                                    "aliwx_reload_again")).equals(items[which])) {
                                // 重新下载
                                if (message.getSubType() == 1) {
                                    ((YWImageMessageBody) message.getMessageBody())
                                            .setHasDownload(YWMessageType.DownloadState.init);
                                } else if (message.getSubType() == 2) {
                                    ((YWAudioMessageBody) message.getMessageBody())
                                            .setHasDownload(YWMessageType.DownloadState.init);
                                }
                                // Once the download state is back at init, the adapter refreshes
                                // with async loading so the row can download again.
                                adapter.notifyDataSetChangedWithAsyncLoad();
                            }
                        }
                    }
                })
                        .setNegativeButton(activity.getResources().getString(
                                ResourceUtils.getResourceId(activity, "string", "aliwx_cancel")),
                                new DialogInterface.OnClickListener() {
                                    // Cancel closes the menu without acting on the message.
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).create().show();
            }
        }
    }

    /**
     * 清除最近会话置顶
     */
    public void clearTopConversation() {
        // Resets the top conversation id to "" and marks the chat read only when it still has
        // unread messages, so leaving with nothing unread makes no manager call.
        WXAPI.getInstance().setTopConversationId("");
        int unRead = 0;
        if (conversation != null) {
            unRead = conversation.getUnreadCount();
        }
        if (unRead > 0) {
            conversationManager.markReaded(conversation);
        }
    }

    /**
     * 清空聊天消息的确认对话框
     */
    public void confirmClearMessages() {
        // The dialog cannot be cancelled by back or outside taps; on confirm the cleared toast is
        // shown even when there is no conversation to clear.
        AlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
        builder.setMessage("清空的消息再次漫游时不会出现。你确定要清空聊天消息吗？").setCancelable(false)
                .setPositiveButton(ResourceUtils.getResourceId(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (conversation != null) {
                            conversation.getMessageLoader().deleteAllMessage();
                        }
                        ToastUtils
                                .showToast(
                                        activity.getResources().getString(
                                                ResourceUtils.getResourceId(activity, "string",
                                                        "aliwx_chatting_msg_cleared")), activity);

                    }
                })
                .setNegativeButton(ResourceUtils.getResourceId(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 重新接收消息的确认对话框
     */
    public void showRedownloadDialog(final YWMessage msg) {
        // Confirming resets the download state of an image (sub-type 1) or audio (sub-type 2) body
        // to init and refreshes the list; other sub-types are only refreshed.
        AlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
        builder.setTitle(ResourceUtils.getResourceId(activity, "string", "aliwx_receiver_again"))
                .setCancelable(false)
                .setNegativeButton(ResourceUtils.getResourceId(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setPositiveButton(ResourceUtils.getResourceId(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (msg.getSubType() == 1) {
                            ((YWImageMessageBody) msg.getMessageBody())
                                    .setHasDownload(YWMessageType.DownloadState.init);
                        } else if (msg.getSubType() == 2) {
                            ((YWAudioMessageBody) msg.getMessageBody())
                                    .setHasDownload(YWMessageType.DownloadState.init);
                        }
                        adapter.notifyDataSetChangedWithAsyncLoad();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // Skipped while the activity is finishing, so no dialog attaches to a closing window.
        if (!activity.isFinishing() && !alertDialog.isShowing())
            alertDialog.show();

    }

    /**
     * 消息重发对话框
     */
    public void showResendDialog(final YWMessage msg) {
        //显示重发对话框
        AlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
        // The title follows the same test order as the confirm action: send state init or failed
        // gives aliwx_re_send_msg, otherwise a failed image or audio download gives
        // aliwx_re_sync_msg, and any other message gets no title.
        if (msg != null && (msg.getHasSend() == YWMessageType.SendState.init || msg.getHasSend() == YWMessageType.SendState.failed))
            builder.setTitle(ResourceUtils.getResourceId(activity, "string", "aliwx_re_send_msg"));
        else if (msg.getSubType() == 1
                && ((YWImageMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail)
            builder.setTitle(ResourceUtils.getResourceId(activity, "string", "aliwx_re_sync_msg"));
        else if (msg.getSubType() == 2
                && ((YWAudioMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail)
            builder.setTitle(ResourceUtils.getResourceId(activity, "string", "aliwx_re_sync_msg"));
        // Not cancelable, so the user must pick cancel or confirm.
        builder.setCancelable(false)
                .setNegativeButton(ResourceUtils.getResourceId(activity, "string", "aliwx_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setPositiveButton(ResourceUtils.getResourceId(activity, "string", "aliwx_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirm resends an unsent message or resets a failed image or audio
                        // download to init; a message matching neither test does nothing.
                        if (msg != null && (msg.getHasSend() == YWMessageType.SendState.failed || msg.getHasSend() == YWMessageType.SendState.init)) {
                            resendMessage(msg);
                        } else if (msg.getSubType() == 1
                                && ((YWImageMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
                            ((YWImageMessageBody) msg.getMessageBody())
                                    .setHasDownload(YWMessageType.DownloadState.init);
                            adapter.notifyDataSetChangedWithAsyncLoad();
                        } else if (msg.getSubType() == 2
                                && ((YWAudioMessageBody) msg.getMessageBody()).getDownloadState() == YWMessageType.DownloadState.fail) {
                            ((YWAudioMessageBody) msg.getMessageBody())
                                    .setHasDownload(YWMessageType.DownloadState.init);
                            adapter.notifyDataSetChangedWithAsyncLoad();
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing())
            alertDialog.show();
    }

    /**
     * Logging runs only when the message and body are present; the callback choice and everything
     * after it read the message directly.
     */
    public void sendMessage(final YWMessage message) {
        // 发送消息
        if (message != null && message.getMessageBody() != null) {
            LogHelper.i("im@msgsend", "[MsgSend-sendMsg]开始发送消息：" + message.getMessageBody().getContent());
            LogHelper.d("im@msgsend", "[MsgSend-sendMsg]start send "+" message type " +message.getSubType());
        }
        // Only sub-type 1 gets an image-aware SendCallback holding the body content at send time
        // as localUrl, which it later uses to move cached thumbnails and broadcast upload events.
        SendCallback callback = message.getSubType() == 1 ? new SendCallback(
                ((YWImageMessageBody) message.getMessageBody()).getContent(), message) : new SendCallback();
        // One statistics event per sub-type: 0 SendMessage, 2 SendAudioMessage, 1 SendPicture, 4
        // SendGif, 67 SendAutoReply; any other sub-type is sent without an event.
        if (message.getSubType() == 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("event", "SendMessage");
            TBS.Ext.commitEvent(24227, "OpenIM", 0, params, "Chat");
        } else if (message.getSubType() == 2) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("event", "SendAudioMessage");
            TBS.Ext.commitEvent(24227, "OpenIM", 0, params, "Chat");
        } else if (message.getSubType() == 1) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("event", "SendPicture");
            TBS.Ext.commitEvent(24227, "OpenIM", 0, params, "Chat");
        } else if (message.getSubType() == 4) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("event", "SendGif");
            TBS.Ext.commitEvent(24227, "OpenIM", 0, params, "Chat");
        } else if (message.getSubType() == 67) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("event", "SendAutoReply");
            TBS.Ext.commitEvent(24227, "OpenIM", 0, params, "Chat");
        }
        // Needs a conversation from initConversation; the 120 and the callback go straight to the
        // sender.
        conversation.getMessageSender().sendMessage(message, 120, callback);
    }

    public void sendText(String text) {
        sendMessage(MessageFactory.createTextMessage(text));
    }

    /**
     * Checked in order: when networkState.a() returns true an aliwx_net_null toast is shown, else
     * a login state other than success shows aliwx_server_unconnected, and only otherwise is the
     * list refreshed and the message sent again.
     */
    public void resendMessage(YWMessage msg) {
        if (networkState.a()) {
            Toast.makeText(activity,
                    ResourceUtils.getResourceId(activity, "string", "aliwx_net_null"), Toast.LENGTH_SHORT)
                    .show();
        } else if (WXAPI.getInstance().getLoginState() != YWLoginState.success) {
            Toast.makeText(activity,
                    ResourceUtils.getResourceId(activity, "string", "aliwx_server_unconnected"),
                    Toast.LENGTH_SHORT).show();
        } else {
            adapter.notifyDataSetChanged();
            sendMessage(msg);
        }
    }

    public void setAdapter(IWwAsyncBaseAdapter adapter) {
        this.adapter = adapter;

    }

    /**
     * Only onTribeQuit acts, showing the kick dialog with the text supplied by the conversation.
     */
    private ITribeConversation.ITribeConversationListener tribeListener = new ITribeConversation.ITribeConversationListener() {

        @Override
        public void onTribeQuit(String msg) {
            showKickDialog(msg);
        }

        @Override
        public void onItemComing() {

        }

        @Override
        public void onItemUpdated() {

        }

        @Override
        public void onInputStatus(byte status) {

        }
    };
    private IYWMessageListener messageListener = new IYWMessageListener() {

        // A last message whose sub-type equals updateMemberNick ends the callback before any
        // refresh, read confirmation or scroll.
        @Override
        public void onItemComing() {
            int preSize = 0;
            if (messages != null && messages.size() > 0) {
                preSize = messages.size();
                if (messages.get(preSize - 1) != null) {
                    IMsg msg = (IMsg) messages.get(preSize - 1);
                    Logger.d(TAG, "msg:"+msg.getSubType());
                    if (msg.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()) {
                        return;
                    }
                }
            }
            // Refresh happens before the read confirmation and scroll, so the new item is in the
            // adapter before the list is moved.
            adapter.notifyDataSetChangedWithAsyncLoad();

            //如果当前聊天界面可见，则发送已读确认！
            if (activity instanceof WxChattingActvity && ((WxChattingActvity) activity).isVisible()) {
                Logger.d(TAG, "发送已读确认！");
                // The read confirmation only covers the last message. The screen must be a visible
                // WxChattingActvity, the message a Message with at-flag above 0, and the
                // conversation a TribeConversationImpl.
                if (messages != null && preSize > 0 && messages.get(preSize - 1) instanceof Message) {
                    /**
                     * 群会话中最后一条消息的atflag大于0时，发送已读确认
                     */
                    if (((Message) messages.get(preSize - 1)).getAtFlag() > 0 && conversation instanceof TribeConversationImpl) {
                        TribeConversationImpl tribeConversation = (TribeConversationImpl) conversation;
                        if (TextUtils.isEmpty(userId)) {
                            // With no userId, the leading imAccount.getAppSource().length() characters are
                            // cut from imAccount.getLid(). The same cut is applied below when
                            // userId starts with imAccount.getAppSource().
                            userId = tribeConversation.imAccount.getLid().substring(tribeConversation.imAccount.getAppSource().length());
                        }
                        // Strips the app-source prefix even from a userId that came from the
                        // Bundle; with app source "abc", userId "abcbob" becomes "bob".
                        if (userId.startsWith(tribeConversation.imAccount.getAppSource())){
                            userId = userId.substring(tribeConversation.imAccount.getAppSource().length());
                        }
                        String content = ((Message) messages.get(preSize - 1)).getContent();
                        // When IMChannel.f() returns 2 the confirmation also needs the content to
                        // contain "@" + userId + " " or "@all ", so with userId "bob", "hi @bob
                        // ok" qualifies but "hi @bobby" does not. For TcmsConstants.TcmsCode.CODE
                        // the positive at-flag alone is enough; both send with empty callbacks.
                        if (IMChannel.f() == 2) {
                            if (content.contains("@" + userId + " ") || content.contains("@all ")) {
                                conversation.sendReadConfirm(messages.get(preSize - 1), new IWxCallback() {
                                    @Override
                                    public void onSuccess(Object... arg0) {
                                    }
                                    @Override
                                    public void onProgress(int arg0) {
                                    }
                                    @Override
                                    public void onError(int arg0, String arg1) {
                                    }
                                });
                            }
                        } else if (IMChannel.f() == TcmsConstants.TcmsCode.CODE && messages.get(preSize - 1).getAtFlag() > 0) {
                            conversation.sendReadConfirm(messages.get(preSize - 1), new IWxCallback() {
                                @Override
                                public void onSuccess(Object... arg0) {
                                }

                                @Override
                                public void onProgress(int arg0) {
                                }

                                @Override
                                public void onError(int arg0, String arg1) {
                                }
                            });
                        }
                    }
                }
            }
            // With auto-scroll on the list jumps to position messages.size(); otherwise the list
            // view is told an item arrived off screen.
            if (autoScroll) {
                listView.scollListToPosition(messages.size());
            } else
                listView.onInvisibleItemComing();
        }

        @Override
        public void onItemUpdated() {
            // Updates to existing items only refresh the list; no scroll or read confirmation
            // happens here.
            adapter.notifyDataSetChangedWithAsyncLoad();
        }

        @Override
        public void onInputStatus(byte arg0) {
        }
    };

    private IYWSecurityListener securityListener = new IYWSecurityListener() {
        @Override
        public void onNeedAuthCheck(final long msgId, final String command, final String secureKey) {
            // Every id is queued so it can be resent after verification, but the prompt is posted
            // only for the first one until the flag is reset.
            Logger.d(TAG, "onNeedAuthCheck msgId:" + msgId);
            // 保存此消息id,以便在密码验证后重新发送此消息
            pendingCheckcodeIds.add(msgId);
            if (!checkcodeFlag) {
                // 收到多条尚未验证过的消息时只会弹出一次密码框
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        detailView.onNeedAuthCheck(msgId, command, secureKey);
                    }
                });
                // Set on the calling thread right after posting, so further events arriving before
                // the prompt shows still only add ids.
                checkcodeFlag = true;
            }
        }

    };

    /**
     * Undoes what loadMessages and initConversation registered; it does nothing without a
     * conversation.
     */
    public void unregisterListeners() {
        if (conversation != null) {
            conversation.getMessageLoader().removeMessageListener(messageListener);
            TribeConversation cons = (TribeConversation) conversation.getMessageSender();
            cons.removeSecurityListener(securityListener);
            conversation.getMessageLoader().removeMessageListener(tribeListener);
        }
    }

    /**
     * Marks this chat as the top conversation again, for example after clearTopConversation reset
     * it.
     */
    public void setTopConversation() {
        WXAPI.getInstance().setTopConversationId(conversationId);
    }

    /**
     * The two-argument constructor is used for image sends and keeps the pre-upload content as
     * localUrl; the no-argument one leaves imageBody null, so every image step below is skipped
     * for other messages.
     */
    public class SendCallback implements IWxCallback {

        private String localUrl;
        private YWMessage message;
        private YWImageMessageBody imageBody;

        protected SendCallback(String data, YWMessage message) {
            localUrl = data;
            this.message = message;
            this.imageBody = (YWImageMessageBody) message.getMessageBody();
        }

        protected SendCallback() {
        }


        /**
         * Re-keys cached thumbnails from localUrl to the body's current content: first in
         * TypedBitmapCache.getInstance(2), then, when a non-http local path became an http
         * content, in BitmapCache by moving localUrl to the content, or when that entry is
         * missing, localUrl + "r" to content + "r".
         */
        private void cacheThumbnail() {
            if (this.imageBody != null) {
                TypedBitmapCache bitmapCache3 = TypedBitmapCache.getInstance(2);
                if (bitmapCache3 != null) {
                    Bitmap bmp = bitmapCache3.get(localUrl);
                    Logger.d(TAG, "get bitmapCache pre" + localUrl);
                    if (bmp != null) {
                        bitmapCache3.put(this.imageBody.getContent(), bmp);
                        Logger.d(TAG, "get bitmapCache after" + imageBody.getContent());
                    }
                }
                if (!TextUtils.isEmpty(localUrl) && !TextUtils.isEmpty(imageBody.getContent())
                        && !localUrl.equals(this.imageBody.getContent()) && !localUrl.startsWith("http")
                        && this.imageBody.getContent().startsWith("http")) {
                    //把按本地路径缓存的缩略图，改存到网络url下
                    BitmapCache bitmapCache = BitmapCache.getInstance(AppContext.getContext(), IMConstants.rootPath);
                    if (bitmapCache != null) {
                        Bitmap bmp = bitmapCache.getBitmap(localUrl);
                        if (bmp != null) {
                            //leftRightTheSame
                            String leftUrl = imageBody.getContent();
                            bitmapCache.removeBitmap(localUrl);//删除原有的,上传的临时img
                            bitmapCache.putBitmap(leftUrl, bmp);
                            if (IMChannel.a_3) {
                                Logger.d(TAG + "@OriginalPic", " [leftRightTheSame] picSendThreadCached thumbnail pic update before! url = " + localUrl);
                            }
                            if (IMChannel.a_3) {
                                Logger.d(TAG + "@OriginalPic", " [leftRightTheSame] picSendThreadCached thumbnail pic update after! url = " + leftUrl);
                            }
                        } else {

                            String rightUrl = localUrl + "r";
                            Bitmap bmpRight = bitmapCache.getBitmap(rightUrl);
                            if (bmpRight != null) {
                                String rightUrlNew = imageBody.getContent() + "r";
                                bitmapCache.removeBitmap(rightUrl);
                                bitmapCache.putBitmap(rightUrlNew, bmpRight);
                                if (IMChannel.a_3) {
                                    Logger.d(TAG + "@OriginalPic", " [right] picSendThreadCached thumbnail pic update before! url = " + rightUrl);
                                }
                                if (IMChannel.a_3) {
                                    Logger.d(TAG + "@OriginalPic", " [right] picSendThreadCached thumbnail pic update after! url = " + rightUrlNew);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Passes the original-resolution content of the image body to
         * OriginalImageUtils.createOriginalTag; nothing happens for non-image sends.
         */
        private void deleteOriginalImage() {
            if (this.imageBody != null) {
                String orimgid = this.imageBody.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
                OriginalImageUtils.createOriginalTag(orimgid);
            }
        }

        /**
         * For image sends it broadcasts com.alibaba.mobileim.upload.result with the uploaded
         * content, true and the message id, then moves cached thumbnails and refreshes the list if
         * an adapter is set.
         */
        @Override
        public void onSuccess(Object... arg0) {
            LogHelper.i("im@msgsend", "发送消息成功！");
            LogHelper.d("im@msgsend", "send message success！");
            if (arg0[0] instanceof Message) {
                Logger.d(TAG + "@tribe", "发送消息成功！");
                Logger.d(TAG + "@tribe", " message content = " + ((Message) arg0[0]).toString());
                Logger.d(TAG + "@tribe", "key info of message = atflag = " + ((Message) arg0[0]).getAtFlag() + " getDirection = " + ((Message) arg0[0]).getDirection());
            }
            if (this.imageBody != null) {
                Intent intent = new Intent("com.alibaba.mobileim.upload.result");
                intent.putExtra("upload_url", this.imageBody.getContent());
                intent.putExtra("upload_result", true);
                intent.putExtra("upload_msg_id", this.message.getMsgId());
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
            }
            cacheThumbnail();
            deleteOriginalImage();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        /**
         * Once the body's content differs from localUrl and is not empty, the thumbnail cache is
         * moved early; each progress value is also broadcast with the content and message id.
         */
        @Override
        public void onProgress(int arg0) {
            if (this.imageBody != null) {
                if (imageBody.getContent() != null
                        && !imageBody.getContent().equals(localUrl)) {
                    if (!TextUtils.isEmpty(imageBody.getContent())) {
                        cacheThumbnail();
                    }
                }
                Intent intent = new Intent("com.alibaba.mobileim.progress");
                intent.putExtra("upload_url", this.imageBody.getContent());
                intent.putExtra("upload_progress", arg0);
                intent.putExtra("upload_msg_id", this.message.getMsgId());
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
            }
        }

        /**
         * Code -4 and other codes log different texts; code 1003 with non-empty info shows that
         * info in the shared alert dialog.
         */
        @Override
        public void onError(int arg0, String arg1) {
            if (arg0 == -4) {
                LogHelper.i("im@msgsend", "发送消息失败,未能连接到服务器，请确认网络是否正常");
            } else {
                LogHelper.i("im@msgsend", "发送消息失败,错误码： " + arg0 + " 错误信息：" + arg1);
            }
            if (arg0 == 1003 && !TextUtils.isEmpty(arg1)) {
                showAlertDialog(arg1);
            }
            LogHelper.d("im@msgsend", "send message fail！ code=" + arg0 + " info=" + arg1);
            // Image sends broadcast upload.result with false; code 206 with non-empty info builds
            // a new message from the info and sends it through sendMessage, which gives it its own
            // callback.
            if (imageBody != null) {
                Intent intent = new Intent("com.alibaba.mobileim.upload.result");
                intent.putExtra("upload_url", this.imageBody.getContent());
                intent.putExtra("upload_result", false);
                intent.putExtra("upload_msg_id", message.getMsgId());
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                if (arg0 == 206 && !TextUtils.isEmpty(arg1)) {
                    YWMessage resendMsg = MessageFactory.createFromErrorInfo(arg1);
                    if (resendMsg != null)
                        sendMessage(resendMsg);
                }
            }
            // 发送失败，刷新界面
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Read by callers deciding whether new messages should pull the list to the bottom.
     */
    public boolean isAutoScroll() {
        return autoScroll;
    }

    /**
     * Controls both messageListener's scroll and scrollToBottomIfNeeded.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * Needs attachListView to have run, since it reads listView and messages without null checks.
     */
    public void scrollToBottomIfNeeded() {
        if (autoScroll) {
            listView.scollListToPosition(messages.size());
        }
    }

    /**
     * Nothing is sent here; sendPendingMessage sends it after the next load completes.
     */
    public void setPendingMessage(String content, int msgType) {
        pendingContent = content;
        pendingSubType = msgType;
    }

    /**
     * An empty string makes sendPendingMessage skip, so clearing also cancels any later send.
     */
    public void clearPendingMessage() {
        pendingContent = "";
        pendingSubType = 0;
    }

    /**
     * A pending text is sent when there is no last message, or when the last message differs in
     * sub-type or content. Example: pending "hello" of sub-type 0 with a last text message "hello"
     * of sub-type 0 sends nothing and leaves it pending for the next load. The message is created
     * with the long login id, conversationId and server time divided by 1000, and sent with a null
     * callback.
     */
    private void sendPendingMessage() {
        if (!TextUtils.isEmpty(pendingContent)) {
            YWMessage message = conversation.getLastMessage();
            if (message == null) {
                String longLoginId = WXAPI.getInstance().getLongLoginUserId();
                pendingMessage = MessageFactory.createPendingMessage(pendingContent,
                        longLoginId,
                        conversationId,
                        pendingSubType,
                        WXAPI.getInstance().getServerTime() / 1000);
                if (conversation != null)
                    conversation.getMessageSender().sendMessage(pendingMessage, 120, null);
                clearPendingMessage();
            } else if (message.getSubType() != pendingSubType
                    || !message.getMessageBody().getContent().equals(pendingContent)) {
                String longLoginId = WXAPI.getInstance().getLongLoginUserId();
                pendingMessage = MessageFactory.createPendingMessage(pendingContent,
                        longLoginId,
                        conversationId,
                        pendingSubType,
                        WXAPI.getInstance().getServerTime() / 1000);
                clearPendingMessage();
                if (conversation != null)
                    conversation.getMessageSender().sendMessage(pendingMessage, 120, null);
            }
        }
    }
    /**
     * Reports whether initConversation fell through to its fallback creation block.
     */
    public boolean isConversationCreated() {
        return conversationCreated;
    }

}
