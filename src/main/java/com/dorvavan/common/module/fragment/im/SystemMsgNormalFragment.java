/*
 * Shows the messages of one IM conversation, chosen by targetId, in a pull-to-refresh list.
 * loadData asks the conversation's message loader for ten messages at a time and records whether
 * the load is a refresh. The loader's callback only posts to a Handler, and handleMessage rebuilds
 * or extends the adapter from msgList in reversed order. A message listener added in init appends
 * each incoming message, and onDestroy removes it. Pulling down loads again from the start and
 * pulling up asks the loader for more.
 */
package com.dorvavan.common.module.fragment.im;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.common.module.adpter.SystemConversationAdapter;
import com.dorvavan.common.widget.refresh.PullToRefreshBase;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountCleaner;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ConversationItem;

public class SystemMsgNormalFragment extends BaseFragment {
    /**
     * Messages returned by the last refresh load; handleMessage reads it when message 1 arrives.
     */
    protected List<YWMessage> msgList = null;
    protected View root;
    protected ListView mListView;
    protected String targetId;
    protected SystemConversationAdapter mConversationAdapter;
    protected long mLastSelectMsgId;
    /**
     * Message 1 is posted by the IM load callback, and message 2 by its error. The list is rebuilt
     * on this handler's thread, so the adapter is only touched from there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The flag comes from loadCallback, which loadData sets before the load
                    // begins. A refresh first empties the adapter, then either shows the reversed
                    // list or, with no messages, reveals the android.R.id.empty view in the
                    // layout.
                    if (loadCallback.getRefresh()) {
                        if (mConversationAdapter.getCount() > 0) {
                            mConversationAdapter.clear();
                            mConversationAdapter.notifyDataSetChanged();
                        }
                        if (msgList != null && msgList.size() > 0) {
                            mConversationAdapter.setList(reverseList(msgList));
                        } else {
                            View emptyView = root.findViewById(android.R.id.empty);
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (msgList != null && msgList.size() > 0) {
                            mConversationAdapter.addAll(reverseList(msgList));
                        }
                    }
                    // Ends the pull on success; case 2 does the same on error without touching the
                    // rows.
                    onRefreshComplete();
                    break;
                case 2:
                    onRefreshComplete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    protected PullToRefreshListView mPullToRefreshListView;
    /**
     * Success only posts message 1, so all adapter changes happen in handleMessage; errors go
     * through LoadCallback.onError.
     */
    private LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onSuccess(Object... result) {
            handler.sendEmptyMessage(1);
        }
    };
    protected boolean mIsHaveDBMessage;

    /**
     * Used when the platform re-creates the fragment; onCreate then takes targetId from the
     * restored arguments.
     */
    public SystemMsgNormalFragment() {
    }

    /**
     * targetId is kept in the arguments, so a fragment the system re-creates shows the same
     * conversation.
     */
    public SystemMsgNormalFragment(String targetId) {
        setArguments(new Bundle());
        getArguments().putString("targetId", targetId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateView, so init and loadData can look up the conversation.
        this.targetId = getArguments().getString("targetId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(AppResourceIds.Layout.fram_sys_mes_layout, null);
        init();
        return root;
    }


    protected void init() {
        mIsHaveDBMessage = true;
        mPullToRefreshListView = (PullToRefreshListView) root.findViewById(AppResourceIds.Id.refreshListView);
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        // No dividers and a transparent selector, so rows sit flush without a press highlight.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setCacheColorHint(0);
        mListView.setSelector(new ColorDrawable(0));
        mConversationAdapter = new SystemConversationAdapter(getActivity());
        mListView.setAdapter(mConversationAdapter);
        loadData(true);
        // A message that comes while the screen is open is added at once.
        if (AccountCleaner.imKit != null) {
            // Kept in a field so onItemComing can read the last message and onDestroy can remove
            // the listener; an unknown conversation gets no listener.
            conversation = AccountCleaner.imKit.getConversationService().getConversationByUserId(targetId, AccountCleaner.getAppKey());
            if (conversation != null) {
                conversation.getMessageLoader().addMessageListener(messageListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener before the base teardown, so the conversation stops calling back
        // into this fragment.
        if (conversation != null) {
            conversation.getMessageLoader().removeMessageListener(messageListener);
        }
        super.onDestroy();
    }

    private ConversationItem conversation;
    private IYWMessageListener messageListener = new IYWMessageListener() {
        @Override
        public void onItemUpdated() {
        }

        @Override
        public void onItemComing() {
            // Appends the conversation's newest message to the adapter, one row for each incoming
            // event.
            addItem(conversation.getLastMessage());
        }

        @Override
        public void onInputStatus(byte status) {
        }
    };

    /**
     * Reverses the messages loaded by the IM service into the opposite order before display. For
     * example, [a, b, c] becomes [c, b, a]. As a side effect it records the message id of the new
     * first item.
     */
    protected ArrayList reverseList(List<YWMessage> msgList) {
        if (msgList != null && msgList.size() > 0) {
            ArrayList<YWMessage> resultList = new ArrayList<>();
            for (int i = msgList.size() - 1; i >= 0; i--) {
                resultList.add(msgList.get(i));
            }
            if (resultList != null && resultList.size() > 0) {
                mLastSelectMsgId = resultList.get(0).getMsgId();
            }
            return resultList;
        } else {
            return null;
        }
    }

    @Override
    public void loadData(boolean refresh) {
        // Nothing loads until both the adapter and the IM kit exist. An unknown conversation loads
        // nothing and ends the pull at once.
        if (mConversationAdapter != null && AccountCleaner.imKit != null) {
            // Looked up again on each call; this local shadows the conversation field set in init.
            ConversationItem conversation = AccountCleaner.imKit.getConversationService().getConversationByUserId(targetId, AccountCleaner.getAppKey());
            // Set before the request so the handler knows which branch to take when message 1
            // arrives; for example, a pull-down sets true and the rows are replaced.
            loadCallback.setRefresh(refresh);
            if (conversation != null) {
                if (refresh) {
                    // loadMessage's return value becomes msgList, and its callback only posts
                    // message 1, so the handler sees msgList after this assignment when both run
                    // on the handler's thread.
                    msgList = conversation.getMessageLoader().loadMessage(10, loadCallback);
                } else {
                    conversation.getMessageLoader().loadMoreMessage(10, loadCallback);
                }
            } else {
                onRefreshComplete();
            }
        }
    }

    /**
     * Ends both pull animations and dismisses the loading indicator if there is one; called from
     * both handler cases and when no conversation is found.
     */
    public void onRefreshComplete() {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        if (loading != null) {
            loading.dismiss();
        }
    }

    public void setMIsHaveDBMessage(boolean mIsHaveDBMessage) {
        this.mIsHaveDBMessage = mIsHaveDBMessage;
    }
    /**
     * Single-message entry point used by the live listener; unlike a load, it neither reverses nor
     * resets anything.
     */
    public void addItem(YWMessage ywMessage) {
            mConversationAdapter.addItem(ywMessage);
    }


    /**
     * Holds the refresh flag for the load in progress; subclasses supply the success action, and
     * any error shows the load-failure toast and ends the pull.
     */
    class LoadCallback implements IWxCallback {

        /**
         * Written by loadData before each load and read by handleMessage; it is the only state
         * this callback carries.
         */
        private boolean refresh;
        @Override
        public void onSuccess(Object... arg0) {
        }

        @Override
        public void onError(int code, String description) {
            // code and description are not used: the user always sees the same load-failure text,
            // and message 2 ends the pull without changing the rows.
            AppUtils.showToast(AppUtils.getString(AppResourceIds.Strings.str_im_load_fail));
            handler.sendEmptyMessage(2);
        }
        @Override
        public void onProgress(int arg0) {
        }

        public boolean getRefresh() {
            return refresh;
        }

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }
    }
}
