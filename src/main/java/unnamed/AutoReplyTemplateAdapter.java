/*
 * Renders cloud auto-reply template messages as rows of tappable text entries in a chat list.
 * createItemView inflates a row and caches its children once. bindItem then fills that row for a
 * position: it rebuilds one TextView per sub-item for template id 20013 and, when given a loader,
 * sets avatars, bubble, send state, time and source label. A tap on a sub-item either builds a
 * chat message on a pool thread and posts it back to the presenter, or hands the tagged action
 * list to ActionDispatcher.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.CloudAutoReplyTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.dorvavan.market.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模版消息Item的Adapter，用于云自动回复消息
 */
public class AutoReplyTemplateAdapter extends BaseMessageAdapter {

	/**
	 * These listeners come from the owner, and each may be null, in which case it is simply not
	 * attached.
	 */
	private OnLongClickListener longClickListener;
	private OnClickListener clickListener;
	/**
	 * Receives the messages built from a single prefixed action, and is only called through the
	 * handler.
	 */
	private ChattingPresenter presenter;
	private OnClickListener sendStateClickListener;
	/**
	 * Bound to the looper of the thread that constructs the adapter. The click path uses it to
	 * hand a message built on a pool thread back before presenter.sendMessage runs, so the adapter
	 * is expected to be built on the main thread.
	 */
	private Handler handler = new Handler();

	public AutoReplyTemplateAdapter(Context context, List<YWMessage> messages,
			OnLongClickListener longClickListener,
			OnClickListener clickListener,
			OnClickListener sendStateClickListener, ChattingPresenter presenter) {
		super(context, messages);
		this.presenter = presenter;
		this.longClickListener = longClickListener;
		this.clickListener = clickListener;
		this.sendStateClickListener = sendStateClickListener;
	}

	/**
	 * Child views of one inflated row. createItemView stores this as the root view's tag, and
	 * bindItem reads it back.
	 */
	class ItemHolder {
		protected TextView showTime;

		protected ImageView divider;

		protected WXNetworkImageView leftHead;

		protected WXNetworkImageView rightHead;

		protected TextView leftName;

		private TextView leftFrom;

		protected LinearLayout contentLayout;
		public View sendState;
		public View sendStateProgress;
	}

	/**
	 * Inflates one row and caches its children in an ItemHolder tag. The avatar and send-state
	 * click listeners are attached once here, and binding never re-attaches them.
	 */
	public View createItemView() {
		// Because the parent is null, the root's XML layout width and height are not applied as
		// layout params until the list attaches the view.
		View convertView = View.inflate(context,
				ResourceUtils.getResourceId("layout", "aliwx_template_cloud_auto_reply_item"),
				null);
		ItemHolder holder = new ItemHolder();
		holder.showTime = (TextView) convertView.findViewById(ResourceUtils
				.getResourceId("id", "show_time"));
		holder.divider = (ImageView) convertView
				.findViewById(ResourceUtils.getResourceId("id", "line"));
		holder.leftHead = ((WXNetworkImageView) convertView
				.findViewById(ResourceUtils.getResourceId("id", "left_head")));
		holder.rightHead = ((WXNetworkImageView) convertView
				.findViewById(ResourceUtils.getResourceId("id", "right_head")));
		// The same listener serves both avatars. During binding each avatar is tagged with the
		// author user id and app key so the listener can tell whose avatar was tapped.
		if (clickListener != null) {
			holder.leftHead.setOnClickListener(clickListener);
			holder.rightHead.setOnClickListener(clickListener);
		}
		holder.sendState = convertView.findViewById(ResourceUtils.getResourceId("id", "send_state"));
		holder.sendStateProgress = convertView.findViewById(ResourceUtils.getResourceId("id", "send_state_progress"));
		holder.contentLayout=(LinearLayout)convertView.findViewById(ResourceUtils.getResourceId("id", "content_layout"));
		// The listener finds the message through this view's tag, which bindMessageLayout sets
		// only when it shows the view for an unsent message.
		if(sendStateClickListener != null){
			holder.sendState.setOnClickListener(sendStateClickListener);
		}
		holder.leftFrom = ((TextView) convertView.findViewById(ResourceUtils
				.getResourceId("id", "left_from")));
		holder.leftName = ((TextView) convertView.findViewById(ResourceUtils
				.getResourceId("id", "left_name")));
		// bindItem casts this tag back to ItemHolder, so every view passed to it must come from
		// this method.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Binds the message at position into a view made by createItemView. Returns true on every
	 * path, including when position is out of range, in which case only the time and divider are
	 * hidden.
	 */
	public boolean bindItem(View parentView, int position, AvatarLoader loader) {
		ItemHolder holder = (ItemHolder) parentView.getTag();
		// Hidden first so a recycled row never shows a stale timestamp. bindMessageTime shows them
		// again only for template messages when a loader is given.
		holder.showTime.setVisibility(View.GONE);
		holder.divider.setVisibility(View.GONE);
		// The checks run left to right, so messages is null-tested before its size is read, and an
		// empty list binds nothing.
		if (messages != null && position < messages.size() && holder != null) {
			YWMessage pubMsg = messages.get(position);

			// Non-template messages leave tmpid at 0 and templateMsg null, so the 20013 branch
			// below is skipped for them.
			int tmpid = 0;
			BaseTemplateMsg templateMsg = null;
			if (pubMsg instanceof TemplateMessage) {
				TemplateMessage templateMessage = (TemplateMessage) pubMsg;
				templateMsg = templateMessage.getTemplateMsg();
				tmpid = templateMessage.getTmpid();
			}
			
			holder.contentLayout.setVisibility(View.VISIBLE);
			// The row position is kept under a keyed tag that survives the unkeyed setTag below.
			// The unkeyed tag is set only when a long-click listener exists.
			holder.contentLayout.setTag(ResourceUtils.getResourceId("id", "pubplat_list_position"), position);
			// 20013: 云自动回复模版
			if (tmpid == 20013
					&& templateMsg instanceof CloudAutoReplyTemplateMsg) {

				if (longClickListener != null) {
					holder.contentLayout.setOnLongClickListener(longClickListener);
					holder.contentLayout.setTag(position);
				}
				// Every 20013 row starts with the plain background, and bindMessageLayout may then
				// replace it with a left or right bubble.
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				// An empty item list leaves the cleared layout holding no entries, with only its
				// background.
				ArrayList<SubItem> items = ((CloudAutoReplyTemplateMsg) templateMsg).getItems();
				// The layout is reused across rows, so old sub-item views are removed before the
				// new ones are added.
				holder.contentLayout.removeAllViews();
				// Padding is zeroed here. In the non-side layouts, bindMessageLayout then adds a
				// 10dp top padding.
				holder.contentLayout.setPadding(0, 0, 0, 0);
				// New views are created on every binding, so a template with N items adds N new
				// TextViews each time the row is bound.
				for (int i = 0; i < items.size(); i++) {
					TextView itemTextView = new TextView(context);
					// A MATCH_PARENT width lets each entry wrap its text within the bubble instead
					// of growing sideways.
					LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each entry gets 10dp side margins and 15dp below it. At density 2.0 that is
					// 20px and 30px.
					textparams.leftMargin=dpToPx(context, 10);
					textparams.rightMargin=dpToPx(context, 10);
					textparams.bottomMargin=dpToPx(context, 15);
					// The action list is tagged before bindSubItem so that its click listener can
					// read it later. Blank actions are dropped, so an item whose actions are all
					// empty gets an empty list.
					setActionList(itemTextView,
							collectNonEmpty(items.get(i).getAction()));
					bindSubItem(items.get(i), itemTextView);
					holder.contentLayout.addView(itemTextView, textparams);
				}
				
			}

			// Non-template messages and a null loader skip avatar, time and source binding.
			if (!(pubMsg instanceof TemplateMessage) || loader == null) {
				return true;
			}

			// bindMessageLayout compares this id with the author id to decide whether the message
			// is shown as the user's own.
			String currentUserId = WXAPI.getInstance().getLoginUserId();
			bindMessageLayout(loader, holder, (TemplateMessage) pubMsg,
					currentUserId);
			// This runs after the hiding at the top, so it alone decides whether this row shows a
			// time.
			bindMessageTime(position, holder.showTime, holder.divider);
			String templateFrom = null;
			if (templateMsg != null) {
				templateFrom = templateMsg.getFrom();
			}
			// A null or empty source hides the label, so a recycled row does not keep an old
			// source.
			if (!TextUtils.isEmpty((CharSequence) templateFrom)) {
				holder.leftFrom.setText(templateFrom);
				holder.leftFrom.setVisibility(View.VISIBLE);
			} else {
				holder.leftFrom.setVisibility(View.GONE);
			}
		}
		return true;
	}
	
	/**
	 * Sets avatar side, bubble background and send-state indicators. A message whose author user
	 * id equals the logged-in id counts as the user's own. Only the layout value "side" (any case)
	 * places avatars. Null or any other value gives a card with no right avatar.
	 */
	private void bindMessageLayout(AvatarLoader loader, ItemHolder holder,
			TemplateMessage templateMessage, String currentUserId) {
		// An empty layout string is treated the same as null.
		boolean sideLayout = false;
		String layout = templateMessage.getLayout();
		if (!TextUtils.isEmpty(layout)
				&& layout.equalsIgnoreCase("side")) {
			sideLayout = true;
		}
		// Both indicators are reset first. Only the user's own messages switch one back on,
		// according to send state.
		holder.sendState.setVisibility(View.GONE);
		holder.sendStateProgress.setVisibility(View.GONE);
		// TextUtils.equals is null-safe: if both ids are null the message counts as the user's
		// own, and if only one is null it does not.
		if (TextUtils.equals(currentUserId, templateMessage.getAuthorUserId())) {
			if (sideLayout) {
				// The last argument to setHeadView is true for the user's own avatar and false for
				// others' avatars.
				loader.setHeadView(holder.rightHead,
						templateMessage.getAuthorUserId(),
						templateMessage.getAuthorAppkey(), true);
				holder.rightHead.setVisibility(View.VISIBLE);
				holder.rightHead.setTag(ResourceUtils.getResourceId("id", "head"),
						templateMessage.getAuthorUserId());
				holder.rightHead.setTag(R.id.aliwx_avatar_cc,
						templateMessage.getAuthorAppkey());
				// INVISIBLE rather than GONE keeps the left avatar's space, so the bubble stays
				// aligned as though a left avatar were there.
				holder.leftHead.setVisibility(View.INVISIBLE);
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable",
						"aliwx_comment_r_nested"));
				// For init, the state view is tagged with the message so that
				// sendStateClickListener can identify which message was tapped.
				if (templateMessage.getHasSend() == YWMessageType.SendState.init) {
					// Only init shows the tappable state view, sending shows the progress instead,
					// and other states leave both hidden.
					holder.sendState.setVisibility(View.VISIBLE);
					holder.sendState.setTag(templateMessage);
				} else if (templateMessage.getHasSend() == YWMessageType.SendState.sending) {
					holder.sendStateProgress.setVisibility(View.VISIBLE);
				}
			} else {
				holder.rightHead.setVisibility(View.GONE);
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable",
						"aliwx_weitao_msg_bg"));
				holder.contentLayout.setPadding(0, dpToPx(context,10), 0, 0);
			}
			// These rules keep the bubble between the two avatar slots.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			// addRule replaces any earlier value for the same verb, so adding these again on every
			// bind does not pile up rules.
			layoutParams.addRule(RelativeLayout.RIGHT_OF,
					ResourceUtils.getResourceId("id", "left_head"));
			layoutParams.addRule(RelativeLayout.LEFT_OF,
					ResourceUtils.getResourceId("id", "right_head"));
			// This check covers both own-message layouts, so in the card layout an unsent or
			// sending message still shows its indicator.
			if (templateMessage.getHasSend() == YWMessageType.SendState.init) {
				holder.sendState.setVisibility(View.VISIBLE);
				holder.sendState.setTag(templateMessage);
			} else if (templateMessage.getHasSend() == YWMessageType.SendState.sending) {
				holder.sendStateProgress.setVisibility(View.VISIBLE);
			}
		} else {
			// Messages from others never show send-state views, since both stay hidden after the
			// reset above.
			if (sideLayout) {
				holder.leftName.setVisibility(View.VISIBLE);
				holder.leftHead.setTag(ResourceUtils.getResourceId("id", "head"),
						templateMessage.getAuthorUserId());
				holder.leftHead.setTag(R.id.aliwx_avatar_cc,
						templateMessage.getAuthorAppkey());
				loader.setHeadView(holder.leftHead,
						templateMessage.getAuthorUserId(),
						templateMessage.getAuthorAppkey(), false);
				holder.leftHead.setVisibility(View.VISIBLE);
				holder.rightHead.setVisibility(View.INVISIBLE);
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable",
						"aliwx_comment_l_nested"));
				// Fills the name view made visible above. A name is shown only for others'
				// side-layout messages.
				bindAuthorName(holder.leftName, templateMessage);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout
						.getLayoutParams();
				layoutParams.addRule(RelativeLayout.RIGHT_OF,
						ResourceUtils.getResourceId("id", "left_head"));
				layoutParams.addRule(RelativeLayout.LEFT_OF,
						ResourceUtils.getResourceId("id", "right_head"));
			} else {
				// The card layout for others hides both avatars and the name, leaving the full row
				// width to the bubble.
				holder.leftName.setVisibility(View.GONE);
				holder.leftHead.setVisibility(View.GONE);
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable",
						"aliwx_weitao_msg_bg"));
				holder.contentLayout.setPadding(0, dpToPx(context,10), 0, 0);
				holder.rightHead.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Renders one sub-item label with smileys. If the parsed label is empty, the view is left
	 * untouched, with no text and no click handler. Items with at least one action get blue text
	 * and a click handler; other items get black text.
	 */
	public void bindSubItem(final SubItem item, final TextView itemTextView) {
		if (item != null && itemTextView != null) {
			// The column-width dimension is cast to int, which truncates, so for example 24.75
			// becomes 24 pixels.
			CharSequence message = SmileyParser.getInstance().parse(
					context,
					item.getLabel(),
					(int) context.getResources().getDimension(
							ResourceUtils.getResourceId("dimen",
									"aliwx_smily_column_width")), true);
			if (!TextUtils.isEmpty(message)) {
				// The builder only wraps the parsed text, and no spans are added before setText.
				SpannableStringBuilder style = new SpannableStringBuilder(
						message);
				// 15 is in scaled pixels, the unit setTextSize uses by default.
				itemTextView.setTextSize(15);
				// The test uses the raw action array, not the filtered list tagged in bindItem, so
				// an array whose entries are all blank still turns the text blue and clickable.
				if (item.getAction() != null && item.getAction().length > 0) {
					itemTextView.setTextColor(Color.parseColor("#0F93FF"));
					itemTextView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only a single action with this prefix is turned into a chat message
							// and sent. Every other action list goes to ActionDispatcher.
							if(item.getAction().length==1 && !TextUtils.isEmpty(item.getAction()[0]) && item.getAction()[0].startsWith("wangwang://p2sconversation/package")){
								// 1.解析action
								WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable(){

									@Override
									public void run(){
										// Runs on a pool thread. Parsing and message building
										// happen here, and only the send is posted back through
										// handler.
										String serviceType = null, toId = null;
										// obj stays null only when uri is null, and in that case
										// no message is built or sent.
										JSONObject obj = null;
										Uri uri = Uri.parse(item.getAction()[0]);
										if (uri != null) {
											obj = new JSONObject();
											// serviceType and toId are matched case-insensitively;
											// every other parameter is copied into obj. For
											// example, "?serviceType=a&toId=b&x=1" gives
											// serviceType "a", toId "b" and obj {"x":"1"}. If
											// either parameter is absent, it stays null.
											Set<String> queryKeys = parseQueryKeys(uri);
											if (!queryKeys.isEmpty()) {
												for (String key : queryKeys) {
													if (key
															.equalsIgnoreCase("serviceType")) {
														serviceType = uri
																.getQueryParameter(key);
													} else if (key
															.equalsIgnoreCase("toId")) {
														toId = uri
																.getQueryParameter(key);
													} else {
														String queryValue = uri
																.getQueryParameter(key);
														try {
															obj.put(key, queryValue);
														} catch (JSONException e) {
															Logger.e("WxException",
																	e.getMessage(),
																	e);
														}
													}
												}
											}
											// The sender is the logged-in user's long id converted
											// to an account id. serviceType and toId may still be
											// null at this point.
											YWMessage autoSendMsg = MessageFactory.createActionMessage(serviceType,obj,ConversationIdHelper.toAccountId(WXAPI
													.getInstance()
													.getLongLoginUserId()),
													toId);
 											// The posted Runnable captures this final copy of the
 											// built message.
 											final YWMessage finalAutoSendMsg = autoSendMsg;
											handler.post(new Runnable() {
												@Override
												public void run() {
													presenter.sendMessage(finalAutoSendMsg);
												}
											});
											
										}
									}
									
								});
								
							}else{
								// The tag holds the list stored by setActionList in bindItem. If
								// there is no such tag, the click does nothing.
								Object tag = itemTextView
										.getTag(ResourceUtils.getResourceId("id",
												"template_item_action"));
								// The cast is unchecked. bindItem stores only the String list from
								// collectNonEmpty under this key, so the elements are strings.
								if (tag != null && tag instanceof List<?>) {
									List<String> actions = (List<String>) tag;
									// ActionDispatcher receives the filtered list, so blank
									// actions are never launched. If it reports a result intent,
									// ChatActionCallback starts it.
									ActionDispatcher.launch(context, actions,
											new ChatActionCallback());
								}
							}
						}
					});
				} else {
					itemTextView.setTextColor(Color.BLACK);
				}
				itemTextView.setText(style);
				itemTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Flattens the arrays in order, skipping null arrays and null or empty strings. For example,
	 * {"a",""}, null, {"b"} gives [a, b]. The result is never null.
	 */
	private List<String> collectNonEmpty(String[]... actions) {
		// bindItem calls this with a single array, though it accepts any number of arrays.
		List<String> actionList = new ArrayList<String>();
		if (actions != null) {
			for (String[] childActionList : actions) {
				if (childActionList != null && childActionList.length > 0) {
					for (String childAction : childActionList) {
						if (!TextUtils.isEmpty(childAction)) {
							actionList.add(childAction);
						}
					}
				}
			}
		}
		return actionList;
	}

	/**
	 * A keyed tag keeps the list apart from the view's other tags, and bindSubItem's click handler
	 * reads it back with the same key.
	 */
	private void setActionList(View view, List<String> actionList) {
		view.setTag(ResourceUtils.getResourceId("id", "template_item_action"), actionList);
	}

	/**
	 * Returns the distinct decoded query parameter names of the URI, in the
	 * order they first appear, or an empty set if the URI has no query.
	 */
	private Set<String> parseQueryKeys(Uri uri) {
		// An opaque URI has no query to split, so this throws instead of returning an empty set.
		if (uri.isOpaque()) {
			throw new UnsupportedOperationException(
					"This isn't a hierarchical URI.");
		}

		// The raw encoded query is split before decoding, so an encoded "%26" inside a name does
		// not split that name.
		String query = uri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}

		// Insertion order is kept and repeats are dropped, so "a=1&a=2" yields only "a".
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		// An empty query yields one empty name, and so does a leading '&'. A trailing '&' ends the
		// loop without adding a name.
		do {
			// Two '&' in a row give an empty name, so "x=1&&y" yields "x", "" and "y".
			int nextAmpersand = query.indexOf('&', start);
			int end = nextAmpersand != -1 ? nextAmpersand : query.length();

			// An '=' beyond the current '&' belongs to a later pair, so the name runs to the end
			// of this pair. For example, "a&b=1" gives "a", then "b".
			int separator = query.indexOf('=', start);
			if (separator > end || separator == -1) {
				separator = end;
			}

			String name = query.substring(start, separator);
			// Uri.decode turns percent escapes into characters but leaves '+' alone, so "a%20b"
			// becomes "a b" while "a+b" stays "a+b".
			names.add(Uri.decode(name));

			// Move start past the next '&'.
			start = end + 1;
		} while (start < query.length());

		// Callers get a read-only view, and a URI without a query gets the shared immutable empty
		// set.
		return Collections.unmodifiableSet(names);
	}

	/**
	 * Only intent results are acted on. The intent is started from the adapter's context, and a
	 * missing target activity is logged without crashing. Success maps and errors are ignored.
	 */
	class ChatActionCallback implements IActionCallback {

		/**
		 * The enclosing adapter can still call this private constructor, because an inner class's
		 * private members are visible to the outer class.
		 */
		private ChatActionCallback() {
		}

		@Override
		public void onSuccess(Map<String, Object> resultMap) {

		}

		@Override
		public void onSuccessResultIntent(int requestCode, Intent resultIntent) {
			// requestCode is ignored, and the intent is started directly instead of being used for
			// a result.
			try {
				context.startActivity(resultIntent);
			} catch (ActivityNotFoundException e) {
				// The failure is only printed, and the user gets no feedback.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int errCode, String description) {

		}
	}

}
