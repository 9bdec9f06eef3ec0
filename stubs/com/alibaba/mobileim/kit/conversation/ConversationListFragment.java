// Stands in for the IM library's conversation list fragment (outside code that can't be had).
package com.alibaba.mobileim.kit.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectConversationFragment;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.common.AsyncBaseAdapter;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.ui.WxChattingActvity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;
import unnamed.ConversationAction;
import unnamed.ConversationContent;
import unnamed.ConversationItem;
import unnamed.ImContactResolver;
import unnamed.TribeConversationWrapper;

/**
 * The conversation list: a title, a network warning and the conversations of the logged-in
 * account, the latest first, each with its head, name, latest message and unread count. The host
 * app's IMConversationListUI advice may supply the title and hide the warning; its
 * IMConversationListOperation advice may handle a tap, otherwise the tap opens the chat.
 */
public class ConversationListFragment extends AspectConversationFragment {

	private final List<ConversationItem> conversations = new ArrayList<>();
	private ConversationAdapter adapter;
	private ListView list;
	private AvatarLoader avatarLoader;
	private TextView netWarn;
	private YWConversationManager manager;
	private IMConversationListOperation operationAdvice;

	private final IYWConversationListener conversationListener = new IYWConversationListener() {
		@Override
		public void onItemUpdated() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
		}
	};

	private final NetWorkState.INetWorkStateChangeListener netListener = new NetWorkState.INetWorkStateChangeListener() {
		@Override
		public void onNetWorkChange() {
			updateNetWarn();
		}
	};

	private NetWorkState netWorkState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, this);
		if (advice instanceof IMConversationListOperation) {
			operationAdvice = (IMConversationListOperation) advice;
		}
		netWorkState = new NetWorkState(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams wrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		if (!needHideTitleView(this)) {
			View title = getCustomConversationListTitle();
			if (title == null) {
				TextView defaultTitle = new TextView(getActivity());
				defaultTitle.setGravity(Gravity.CENTER);
				defaultTitle.setText("消息");
				title = defaultTitle;
			}
			if (title.getLayoutParams() != null) {
				// An inflated title keeps the size its layout gives it.
				root.addView(title);
			} else {
				root.addView(title, wrap);
			}
		}

		netWarn = new TextView(getActivity());
		netWarn.setText("网络不可用");
		netWarn.setVisibility(View.GONE);
		root.addView(netWarn, wrap);

		list = new ListView(getActivity());
		adapter = new ConversationAdapter();
		avatarLoader = new AvatarLoader(getActivity(), adapter);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			/** After each layout the rows shown load the heads and profiles they lack. */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				adapter.loadAsyncTask();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openConversation(conversations.get(position));
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		manager = WXAPI.getInstance().getConversationManager();
		if (manager != null) {
			manager.addConversationListener(conversationListener);
		}
		netWorkState.a(netListener);
		updateNetWarn();
		refresh();
	}

	@Override
	public void onPause() {
		if (manager != null) {
			manager.removeConversationListener(conversationListener);
		}
		netWorkState.b(netListener);
		super.onPause();
	}

	private void refresh() {
		conversations.clear();
		if (manager != null) {
			conversations.addAll(manager.getConversationList());
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void updateNetWarn() {
		if (netWarn != null) {
			netWarn.setVisibility(netWorkState.a() && !needHideNullNetWarn(this) ? View.VISIBLE : View.GONE);
		}
	}

	private void openConversation(ConversationItem conversation) {
		if (operationAdvice != null && operationAdvice.onItemClick(this, conversation)) {
			return;
		}
		Intent intent = new Intent(getActivity(), WxChattingActvity.class);
		intent.putExtra("conversationType", conversation.getConversationType().getValue());
		intent.putExtra("conversationId", conversation.getConversationId());
		if (conversation.getConversationBody() instanceof TribeConversationWrapper) {
			intent.putExtra("extraTribeId", ((TribeConversationWrapper) conversation.getConversationBody()).getTribe().getTribeId());
		}
		startActivity(intent);
	}

	/** The contact's display name (ImContactResolver) or tribe's name; else the conversation id. */
	private static String getName(ConversationItem conversation) {
		ConversationAction body = conversation.getConversationBody();
		if (body instanceof ConversationContent) {
			IYWContact contact = ((ConversationContent) body).getContact();
			if (contact != null && !TextUtils.isEmpty(contact.getUserId())) {
				return ImContactResolver.resolveDisplayName(contact.getUserId(), contact.getAppKey(), contact.getShowName());
			}
		} else if (body instanceof TribeConversationWrapper) {
			YWTribe tribe = ((TribeConversationWrapper) body).getTribe();
			if (tribe != null && !TextUtils.isEmpty(tribe.getTribeName())) {
				return tribe.getTribeName();
			}
		}
		return conversation.getConversationId();
	}

	private class ConversationAdapter extends AsyncBaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public ConversationItem getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** Loads the heads, and the profiles (names) that the rows shown lack; a profile that comes redraws them. */
		@Override
		public void loadAsyncTask() {
			avatarLoader.setMaxVisible(list.getChildCount());
			avatarLoader.loadAyncHead();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConversationItem conversation = getItem(position);
			LinearLayout row = new LinearLayout(getActivity());
			ImageView head = new ImageView(getActivity());
			avatarLoader.setHeadView(head, conversation);
			row.addView(head);
			LinearLayout texts = new LinearLayout(getActivity());
			texts.setOrientation(LinearLayout.VERTICAL);
			row.addView(texts);
			TextView name = new TextView(getActivity());
			int unread = conversation.getUnreadCount();
			name.setText(unread > 0 ? getName(conversation) + " (" + unread + ")" : getName(conversation));
			texts.addView(name);
			TextView latest = new TextView(getActivity());
			latest.setText(conversation.getLatestContent());
			texts.addView(latest);
			return row;
		}
	}
}
