// Stands in for the IM library's ChattingFragment (outside code that can't be had).
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.model.message.Message;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationAction;
import unnamed.ConversationContent;
import unnamed.ConversationItem;
import unnamed.TribeConversationWrapper;

/**
 * The chat page: a title, the messages of one conversation and an input to send text. The
 * arguments name the conversation: "conversationType" with "conversationId", or "extraUserId" and
 * "extraAppKey" (P2P), or "extraTribeId" (tribe). The host app's IMChattingPageUI advice may
 * supply the title and the bubble backgrounds; its IMChattingPageOperateion advice may supply the
 * views of links and custom messages, handle their taps, and a message to send on opening.
 */
public class ChattingFragment extends AspectChattingFragment {

	private static final int PAGE_SIZE = 20;
	/** Messages of this subtype carry custom content (YWCustomMessageBody). */
	private static final int SUBTYPE_CUSTOM = 17;

	private ConversationItem conversation;
	private IMChattingPageUI uiAdvice;
	private IMChattingPageOperateion operationAdvice;
	/** The conversation's live message list, oldest first. */
	private List<YWMessage> messages = new ArrayList<>();
	private MessageAdapter adapter;

	private final IYWMessageListener messageListener = new IYWMessageListener() {
		@Override
		public void onItemUpdated() {
			refresh();
		}

		@Override
		public void onItemComing() {
			refresh();
			markReaded();
		}

		@Override
		public void onInputStatus(byte status) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
		if (advice instanceof IMChattingPageUI) {
			uiAdvice = (IMChattingPageUI) advice;
		}
		advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this);
		if (advice instanceof IMChattingPageOperateion) {
			operationAdvice = (IMChattingPageOperateion) advice;
		}
		conversation = findConversation(getArguments() == null ? new Bundle() : getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		if (uiAdvice == null || conversation == null || !uiAdvice.needHideTitleView(this, conversation)) {
			View title = uiAdvice == null || conversation == null ? null
					: uiAdvice.getCustomTitleView(this, getActivity(), inflater, conversation);
			if (title == null) {
				TextView defaultTitle = new TextView(getActivity());
				defaultTitle.setGravity(Gravity.CENTER);
				defaultTitle.setText(getConversationName());
				title = defaultTitle;
			}
			root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		ListView list = new ListView(getActivity());
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout inputBar = new LinearLayout(getActivity());
		final EditText input = new EditText(getActivity());
		inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (!TextUtils.isEmpty(text.trim())) {
					sendText(text);
					input.setText("");
				}
			}
		});
		inputBar.addView(send);
		root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (conversation != null) {
			conversation.getMessageLoader().addMessageListener(messageListener);
			messages = conversation.getMessageLoader().loadMessage(PAGE_SIZE, new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					refresh();
				}

				@Override
				public void onError(int code, String info) {
				}

				@Override
				public void onProgress(int progress) {
				}
			});
			markReaded();
			if (operationAdvice != null) {
				String opening = operationAdvice.messageToSendWhenOpenChatting(this, conversation);
				if (!TextUtils.isEmpty(opening)) {
					sendText(opening);
				}
			}
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (conversation != null) {
			WXAPI.getInstance().setTopConversationId(conversation.getConversationId());
		}
	}

	@Override
	public void onPause() {
		WXAPI.getInstance().setTopConversationId("");
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (conversation != null) {
			conversation.getMessageLoader().removeMessageListener(messageListener);
		}
		super.onDestroyView();
	}

	/** A tap on a phone number in a message; true when handled here. */
	public boolean onNumberClick(Activity activity, String phoneNumber, View widget) {
		return false;
	}

	private ConversationItem findConversation(Bundle args) {
		YWConversationManager manager = WXAPI.getInstance().getConversationManager();
		if (manager == null) {
			return null;
		}
		int type = args.getInt("conversationType", YWConversationType.P2P.getValue());
		String conversationId = args.getString("conversationId");
		String userId = args.getString("extraUserId");
		String appKey = args.getString("extraAppKey");
		long tribeId = args.getLong("extraTribeId");
		ConversationItem found;
		if (type == YWConversationType.Tribe.getValue()) {
			found = manager.getConversation(tribeId);
			return found != null ? found : manager.getConversationCreater().a(tribeId);
		}
		if (!TextUtils.isEmpty(conversationId)) {
			found = manager.getConversationById(conversationId);
			return found != null ? found
					: manager.getConversationCreater().a(conversationId, YWConversationType.valueOf(type));
		}
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		if (TextUtils.isEmpty(appKey)) {
			found = manager.getConversationByUserId(userId);
			return found != null ? found : manager.getConversationCreater().a(userId);
		}
		found = manager.getConversationByUserId(userId, appKey);
		return found != null ? found : manager.getConversationCreater().a(new YWAppContactImpl(userId, appKey));
	}

	private String getConversationName() {
		if (conversation == null) {
			return "";
		}
		ConversationAction body = conversation.getConversationBody();
		if (body instanceof ConversationContent) {
			IYWContact contact = ((ConversationContent) body).getContact();
			if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
				return contact.getShowName();
			}
		} else if (body instanceof TribeConversationWrapper) {
			YWTribe tribe = ((TribeConversationWrapper) body).getTribe();
			if (tribe != null && !TextUtils.isEmpty(tribe.getTribeName())) {
				return tribe.getTribeName();
			}
		}
		return conversation.getConversationId();
	}

	private void sendText(String text) {
		if (conversation == null) {
			return;
		}
		Message message = new Message();
		message.setSubType(0);
		message.setContent(text);
		conversation.getMessageSender().sendMessage(message, 120, null);
	}

	private void markReaded() {
		YWConversationManager manager = WXAPI.getInstance().getConversationManager();
		if (manager != null && conversation != null && conversation.getUnreadCount() > 0) {
			manager.markReaded(conversation);
		}
	}

	private void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** The first link (http, https or www) in a text; null when it has none. */
	private static String findUrl(String text) {
		if (text == null) {
			return null;
		}
		for (String word : text.split("\\s+")) {
			if (word.startsWith("http://") || word.startsWith("https://") || word.startsWith("www.")) {
				return word;
			}
		}
		return null;
	}

	private void openUrl(YWMessage message, String url) {
		if (operationAdvice != null && operationAdvice.onUrlClick(this, message, url, conversation)) {
			return;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("www.") ? "http://" + url : url)));
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public YWMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messages.get(position).getMsgId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final YWMessage message = getItem(position);
			String self = WXAPI.getInstance().getLongLoginUserId();
			boolean isReceive = self == null || !self.equals(message.getAuthorId());
			LinearLayout row = new LinearLayout(getActivity());
			row.setGravity(isReceive ? Gravity.START : Gravity.END);

			View content = null;
			final String url = message.getSubType() == 0 ? findUrl(message.getContent()) : null;
			if (message.getSubType() == SUBTYPE_CUSTOM && operationAdvice != null) {
				content = operationAdvice.getCustomMessageView(ChattingFragment.this, message);
				if (content != null) {
					content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							operationAdvice.onCustomMessageClick(ChattingFragment.this, message);
						}
					});
				}
			} else if (url != null && operationAdvice != null) {
				content = operationAdvice.getCustomUrlView(ChattingFragment.this, message, url, conversation);
			}
			if (content == null) {
				TextView text = new TextView(getActivity());
				text.setText(message.getMessageBody() == null ? message.getContent() : message.getMessageBody().getContent());
				if (url != null) {
					text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrl(message, url);
						}
					});
				}
				content = text;
			}
			if (uiAdvice != null) {
				int background = uiAdvice.getMsgBackgroundResId(conversation, message, isReceive);
				if (background > 0) {
					content.setBackgroundResource(background);
				}
			}
			row.addView(content);
			return row;
		}
	}
}
