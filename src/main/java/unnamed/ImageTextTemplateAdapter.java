/*
 * Binds template chat messages to list rows for three template ids: a vertical image-text card, a
 * horizontal image-text card, and a multi-image card made of a vertical header plus horizontal
 * child rows. createView inflates one layout holding all three bodies and caches its views in a
 * ViewHolder. bindView hides everything, picks a body by template id, and fills text, images,
 * buttons and action tags, then binds heads and send state through bindHead. Every tappable view
 * shares actionClickListener, which reads the list setActionTags stored and hands it to
 * ActionDispatcher.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.HImageTextMsg;
import com.alibaba.mobileim.gingko.model.message.template.MultiTextImageMsg;
import com.alibaba.mobileim.gingko.model.message.template.MultiTxt;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.model.message.template.VImageTextMsg;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.IMConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * context and messages come from BaseMessageAdapter; rows are built by createView and filled by
 * bindView.
 */
public class ImageTextTemplateAdapter extends BaseMessageAdapter {
	private ImageLoader imageLoader;
	/**
	 * 点击时分发视图上保存的模板动作
	 */
	protected View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only views that had a List stored by setActionTags dispatch anything; a view with no
			// stored actions ignores the click.
			Object tag = v.getTag(ResourceUtils.getResourceId("id",
					"template_item_action"));
			if ((tag != null) && (tag instanceof List)) {
				// The cast is unchecked; every list stored by setActionTags comes from
				// collectActions and holds only non-empty strings.
				List<String> actionList = (List<String>) tag;
				// A new ActivityActionCallback is made for each click, and any intent it receives
				// is started from the adapter's context.
				ActionDispatcher.launch(context, actionList,
						new ActivityActionCallback());
			}
		}
	};
	/**
	 * 头像点击监听
	 */
	private View.OnClickListener clickListener;
	/**
	 * Every view given this listener in bindView also gets the row position as its plain tag.
	 */
	private View.OnLongClickListener longClickListener;
	/**
	 * Attached once per row in createView to the send-state view, whose tag bindHead sets to the
	 * message.
	 */
	private View.OnClickListener sendStateClickListener;
	private LayoutInflater inflater;

	protected Set<String> selectedIds;

	public ImageTextTemplateAdapter(Context context, List<YWMessage> messages,
			Set<String> idSet, View.OnLongClickListener longClickListener,
			View.OnClickListener clickListener,
			View.OnClickListener sendStateClickListener) {
		// super receives the message list itself, which bindView then indexes by row position on
		// every bind.
		super(context, messages);
		selectedIds = idSet;
		// The inflater is kept for addHorizontalItem, which builds child rows into childItemRoot.
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.longClickListener = longClickListener;
		this.clickListener = clickListener;
		this.sendStateClickListener = sendStateClickListener;
		// The queue is fetched with the application context rather than the adapter's context.
		RequestQueue mQueue = VolleyHelper.getRequestQueue(AppContext.getContext());
        // The bitmap cache uses the same IM root path that ImageCache reads and writes under.
        BitmapCache mChromeCache = BitmapCache.getInstance(context, IMConstants.rootPath);
        imageLoader = new ImageLoader(mQueue, mChromeCache);
        // The image loader is created once per adapter and shared by all rows, over the app-wide
        // request queue and a disk cache under the IM root path.
        imageLoader.a(0);
	}

	/**
	 * 创建视图
	 */
	public View createView() {
		// The view tree holds all three template bodies at once; bindView shows just one, so every
		// holder field must be looked up here.
		View view = View.inflate(context,
				ResourceUtils.getResourceId("layout",
						"aliwx_template_image_text_item"), null);
		// The holder is stored as the root view's plain tag at the end of this method, and
		// bindView reads it back from there.
		ViewHolder holder = new ViewHolder();
		holder.timeText = (TextView) view.findViewById(ResourceUtils
				.getResourceId("id", "show_time"));
		holder.lineView = (ImageView) view.findViewById(ResourceUtils
				.getResourceId("id", "line"));
		holder.leftName = (TextView) view.findViewById(ResourceUtils
				.getResourceId("id", "left_name"));
		holder.leftHead = (WXNetworkImageView) view.findViewById(ResourceUtils
				.getResourceId("id", "left_head"));
		holder.rightHead = (WXNetworkImageView) view.findViewById(ResourceUtils
				.getResourceId("id", "right_head"));
		// Head and send-state listeners are set once when the view is created, since they do not
		// depend on the message bound later.
		if (clickListener != null) {
			holder.leftHead.setOnClickListener(clickListener);
			holder.rightHead.setOnClickListener(clickListener);
		}
		// contentLayout must sit in a RelativeLayout, since bindHead casts its layout params to
		// RelativeLayout.LayoutParams.
		holder.contentLayout = view.findViewById(ResourceUtils.getResourceId("id",
				"content_layout"));
		// vertical
		holder.verticalShareLayout = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId("id", "vertical_share_first_layout"));
		holder.verticalMsgView = view.findViewById(ResourceUtils.getResourceId("id", "vertical_msg"));
		// Scoping these lookups to verticalMsgView means the ids are resolved within the vertical
		// body only.
		holder.shareTitle = (TextView) holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "share_title"));
		holder.shareImg = (WXNetworkImageView) holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "share_img"));
		holder.shareImgDesc = (TextView) holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "share_img_description"));
		holder.shareText = (TextView) holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "share_text"));
		holder.verticalButton1 = (Button) holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "button1"));
		holder.verticalButton2 = (Button) holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "button2"));
		holder.verticalButton3 = (Button) holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "button3"));
		holder.verticalButton4 = (Button) holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "button4"));
		holder.verticalButtonLayout = holder.verticalMsgView.findViewById(ResourceUtils.getResourceId("id", "btn_layout"));
		
		// h list
		holder.flowMsgView = view.findViewById(ResourceUtils.getResourceId("id", "flow_msg"));
		// Lookups here are scoped to flowMsgView; childItemRoot must be a LinearLayout, since
		// child rows are appended to it with addView.
		holder.flowShareLayout = (RelativeLayout) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_share_first_layout"));
		holder.flowShareTitle = (TextView) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_share_title"));
		holder.flowShareDescription = (TextView) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_share_description"));
		holder.flowShareImg = (WXNetworkImageView) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_share_img"));
		holder.flowVerticalText = (TextView) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_vertical_text"));
		holder.flowBtnLayout = holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_btn_layout"));
		holder.flowButton1 = (Button) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_button1"));
		holder.flowButton2 = (Button) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_button2"));
		holder.flowButton3 = (Button) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_button3"));
		holder.flowButton4 = (Button) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "flow_button4"));
		holder.childItemRoot = (LinearLayout) holder.flowMsgView.findViewById(ResourceUtils.getResourceId("id", "child_item_root"));
		
		holder.unknownTypeTip = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "unknow_type_tip"));
		holder.bubbleLayout = view.findViewById(ResourceUtils.getResourceId("id",
				"bubble_layout"));
		// Two separate indicators, a retry view and a progress view, whose visibility bindHead and
		// bindView set from the send state.
		holder.sendState = view
				.findViewById(ResourceUtils.getResourceId("id", "send_state"));
		holder.sendStateProgress = view.findViewById(ResourceUtils.getResourceId(
				"id", "send_state_progress"));
		if (sendStateClickListener != null) {
			holder.sendState.setOnClickListener(sendStateClickListener);
		}
		
		// hImageTextMsg
		holder.horizontalMsg = view.findViewById(ResourceUtils.getResourceId("id", "horizontal_msg"));
		holder.shareLeftImg = (WXNetworkImageView) holder.horizontalMsg.findViewById(ResourceUtils.getResourceId("id", "share_left_img"));
		holder.shareRightImg = (WXNetworkImageView) holder.horizontalMsg.findViewById(ResourceUtils.getResourceId("id", "share_right_img"));
		holder.titleText = (TextView) holder.horizontalMsg.findViewById(ResourceUtils.getResourceId("id", "title_text"));
		holder.descriptionText = (TextView) holder.horizontalMsg.findViewById(ResourceUtils.getResourceId("id", "description_text"));
		
		// leftFrom shows the payload's source label when bindView finds one.
		holder.leftFrom = (TextView) view.findViewById(ResourceUtils.getResourceId("id", "left_from"));
		view.setTag(holder);
		return view;
	}

	/**
	 * Returns true in every case, so the caller cannot use the result to tell a bound row from an
	 * unbound one.
	 */
	public boolean bindView(View convertView, int position, AvatarLoader avatarLoader) {
		// The holder is read before the null check below and the reset calls use it at once, so
		// the null check on it never protects anything; every view passed here must come from
		// createView.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// All three template bodies and the time header start hidden, so a recycled row never
		// shows the body from its previous message; each template branch turns on only its own
		// body.
		holder.verticalMsgView.setVisibility(View.GONE);
		holder.horizontalMsg.setVisibility(View.GONE);
		holder.flowMsgView.setVisibility(View.GONE);
		// The time header and its divider are hidden on every bind; below they are handed to
		// bindMessageTime, which is called only when an avatar loader is given.
		holder.timeText.setVisibility(View.GONE);
		holder.lineView.setVisibility(View.GONE);
		// A position past the end of the list leaves the row with every body hidden and still
		// returns true.
		if (messages != null && position < messages.size() && holder != null) {
			// get runs only inside the range check, so an empty list binds nothing.
			YWMessage message = messages.get(position);
			BaseTemplateMsg templateMsg = null;
			boolean isSideList = false;
			// templateId stays 0 for a message that is not a TemplateMessage; 0 matches no branch,
			// so such a row shows only the content layout and no body.
			int templateId = 0;
			// Only a TemplateMessage supplies the payload, id and layout; any other message keeps
			// the defaults null, 0 and false.
			if (message instanceof TemplateMessage) {
				TemplateMessage templateMessage = (TemplateMessage) message;
				templateMsg = templateMessage.getTemplateMsg();
				templateId = templateMessage.getTmpid();
				String listLayout = templateMessage.getLayout();
				// The "side" layout (case-insensitive) picks the narrower 235dp image widths
				// instead of 320dp; any other or empty value uses the wide ones.
				if (!TextUtils.isEmpty(listLayout) && listLayout.equalsIgnoreCase("side")) {
					isSideList = true;
				}
			}
			// Every in-range bind shows the content layout and hides the unknown tip before the id
			// check picks a body.
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.unknownTypeTip.setVisibility(View.GONE);
			holder.horizontalMsg.setVisibility(View.GONE);
			holder.verticalMsgView.setVisibility(View.GONE);
			holder.flowMsgView.setVisibility(View.GONE);
			// The template id picks the body: 20011 vertical image-text, 20010 horizontal
			// image-text, 20012 header plus child list. Any other id leaves all bodies hidden, and
			// so does a message whose payload class does not match its id.
			if (templateId == 20011) {
				// bindHead, when it runs, always sets the bubble background again, so this value
				// stays only on rows bound without an avatar loader.
				holder.bubbleLayout.setBackgroundResource(ResourceUtils
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				if (templateMsg instanceof VImageTextMsg) {
					VImageTextMsg vImageTextMsg = (VImageTextMsg) templateMsg;
					// Only a matching payload shows the vertical body; the title, texts, image and
					// buttons inside it are each shown or hidden below.
					holder.verticalMsgView.setVisibility(View.VISIBLE);
					// 父元素动作
					holder.verticalMsgView.setOnClickListener(actionClickListener);
					if (longClickListener != null) {
						holder.verticalMsgView
								.setOnLongClickListener(longClickListener);
						// The position is stored as the plain tag only when a long-click listener
						// exists, since that listener is what reads it.
						holder.verticalMsgView.setTag(position);
					}
					// These are the card's own actions, used when a tap lands on the card outside
					// any child view that has its own listener.
					List<String> parentActions = collectActions(vImageTextMsg
							.getAction());
					this.setActionTags(holder.verticalMsgView, parentActions);

					SubItem title = vImageTextMsg.getTitle();
					// A title with an empty label is hidden even if it carries actions.
					if (title != null && !TextUtils.isEmpty(title.getLabel())) {
						holder.shareTitle.setVisibility(View.VISIBLE);
						holder.shareTitle.setText(title.getLabel());
						// The title gets the shared listener only while shown; a hidden title
						// keeps its old listener and tags but cannot be tapped.
						holder.shareTitle.setOnClickListener(actionClickListener);

						// A sub item's own actions come first, then the parent message's, so
						// tapping a title with no action of its own still runs the message action.
						List<String> titleActions = collectActions(
								title.getAction(), vImageTextMsg.getAction());
						this.setActionTags(holder.shareTitle, titleActions);

						applyItemStyle(title, holder.shareTitle);

						if (longClickListener != null) {
							holder.shareTitle
									.setOnLongClickListener(longClickListener);
							holder.shareTitle.setTag(position);
						}
					} else {
						holder.shareTitle.setVisibility(View.GONE);
					}

					SubItem description = vImageTextMsg.getDescription();
					if (description != null
							&& !TextUtils.isEmpty(description.getLabel())) {
						holder.shareText.setVisibility(View.VISIBLE);
						holder.shareText.setText(description.getLabel());
						holder.shareText.setOnClickListener(actionClickListener);

						List<String> textActions = collectActions(
								description.getAction(),
								vImageTextMsg.getAction());
						this.setActionTags(holder.shareText, textActions);

						applyItemStyle(description, holder.shareText);

						if (longClickListener != null) {
							holder.shareText
									.setOnLongClickListener(longClickListener);
							holder.shareText.setTag(position);
						}
					} else {
						holder.shareText.setVisibility(View.GONE);
					}

					SubItem imgDescription = vImageTextMsg.getImageDescription();
					if (imgDescription != null
							&& !TextUtils.isEmpty(imgDescription.getLabel())) {
						String imgDescriptionText = imgDescription
								.getLabel();
						// The description strip gets text but no click listener or actions, so a
						// tap on it goes to the card and its actions.
						holder.shareImgDesc.setText(imgDescriptionText);
						holder.shareImgDesc.setVisibility(View.VISIBLE);
						if (isSideList) {
							ViewGroup.LayoutParams layoutParams = holder.shareImgDesc
									.getLayoutParams();
							// Image description strip sizes: side layout 235x45dp, normal layout
							// 320x45dp, matching the widths of the image below.
							layoutParams.height = dpToPx(context, 45);
							layoutParams.width = dpToPx(context, 235);
							holder.shareImgDesc.setLayoutParams(layoutParams);
						} else {
							ViewGroup.LayoutParams layoutParams = holder.shareImgDesc
									.getLayoutParams();
							layoutParams.height = dpToPx(context, 45);
							layoutParams.width = dpToPx(context, 320);
							holder.shareImgDesc.setLayoutParams(layoutParams);
						}
					} else {
						holder.shareImgDesc.setVisibility(View.GONE);
					}

					SubItem image = vImageTextMsg.getImage();
					// getImage() is not null-checked here, unlike in the horizontal branch; a
					// vertical template must always carry an image item, even one with an empty
					// url.
					if (TextUtils.isEmpty(image.getUrl())) {
						holder.shareImg.setVisibility(View.GONE);
					} else {
						holder.shareImg.setVisibility(View.VISIBLE);
						if (isSideList) {
							ViewGroup.LayoutParams layoutParams = holder.shareImg
									.getLayoutParams();
							// Image box: 235x139dp in the side layout, 320x190dp otherwise.
							layoutParams.height = dpToPx(context, 139);
							layoutParams.width = dpToPx(context, 235);
							holder.shareImg.setLayoutParams(layoutParams);
						} else {
							ViewGroup.LayoutParams layoutParams = holder.shareImg
									.getLayoutParams();
							layoutParams.height = dpToPx(context, 190);
							layoutParams.width = dpToPx(context, 320);
							holder.shareImg.setLayoutParams(layoutParams);
						}
						loadImage(holder.shareImg, image.getUrl());

						holder.shareImg.setOnClickListener(actionClickListener);

						List<String> shareImageActions = collectActions(
								image.getAction(), vImageTextMsg.getAction());
						this.setActionTags(holder.shareImg, shareImageActions);

						if (longClickListener != null) {
							holder.shareImg
									.setOnLongClickListener(longClickListener);
							holder.shareImg.setTag(position);
						}
					}

					SubItem[] buttons = vImageTextMsg.getButtons();
					// Buttons are shown only for 1 to 4 entries; with more than 4 the whole button
					// row is hidden, not cut to four.
					if (buttons != null && buttons.length > 0
							&& buttons.length <= 4) {
						holder.verticalButtonLayout.setVisibility(View.VISIBLE);
						// All four buttons are hidden first so that a recycled row with more
						// buttons does not keep the extra ones visible.
						holder.verticalButton1.setVisibility(View.GONE);
						holder.verticalButton2.setVisibility(View.GONE);
						holder.verticalButton3.setVisibility(View.GONE);
						holder.verticalButton4.setVisibility(View.GONE);
						// Buttons fill the slots in array order: two buttons show slots 1 and 2
						// with their labels and styles, while slots 3 and 4 stay hidden from the
						// reset above.
						for (int i = 0; i < buttons.length; i++) {
							if (i == 0) {
								SubItem button1 = buttons[i];
								holder.verticalButton1.setVisibility(View.VISIBLE);
								holder.verticalButton1.setText(button1.getLabel());
								holder.verticalButton1
										.setOnClickListener(actionClickListener);
								String[] buttonActionArray = button1.getAction();
								// Buttons use only their own actions, with no fallback to the
								// message action, so a button with no action does nothing when
								// tapped.
								List<String> buttonActions1 = collectActions(buttonActionArray);
								this.setActionTags(holder.verticalButton1, buttonActions1);
								int buttonType = button1.getType();
								setButtonStyle(holder.verticalButton1, buttonType);
							} else if (i == 1) {
								SubItem button2 = buttons[i];
								holder.verticalButton2.setVisibility(View.VISIBLE);
								holder.verticalButton2.setText(button2.getLabel());
								holder.verticalButton2
										.setOnClickListener(actionClickListener);
								String[] buttonActionArray = button2.getAction();
								List<String> buttonActions1 = collectActions(buttonActionArray);
								this.setActionTags(holder.verticalButton2, buttonActions1);
								int buttonType = button2.getType();
								setButtonStyle(holder.verticalButton2, buttonType);
							} else if (i == 2) {
								SubItem button3 = buttons[i];
								holder.verticalButton3.setVisibility(View.VISIBLE);
								holder.verticalButton3.setText(button3.getLabel());
								holder.verticalButton3
										.setOnClickListener(actionClickListener);
								String[] buttonActionArray = button3.getAction();
								List<String> buttonActions1 = collectActions(buttonActionArray);
								this.setActionTags(holder.verticalButton3, buttonActions1);
								int buttonType = button3.getType();
								setButtonStyle(holder.verticalButton3, buttonType);
							} else if (i == 3) {
								SubItem button4 = buttons[i];
								holder.verticalButton4.setVisibility(View.VISIBLE);
								holder.verticalButton4.setText(button4.getLabel());
								holder.verticalButton4.setOnClickListener(actionClickListener);
								String[] buttonActionArray = button4.getAction();
								List<String> buttonActions1 = collectActions(buttonActionArray);
								this.setActionTags(holder.verticalButton4, buttonActions1);
								int buttonType = button4.getType();
								setButtonStyle(holder.verticalButton4, buttonType);
							}
						}
					} else {
						// With no buttons, or more than four, the row is hidden and the four
						// buttons inside keep the visibility they had before.
						holder.verticalButtonLayout.setVisibility(View.GONE);
					}

					String imgAlign = vImageTextMsg.getImageAlign();
					// imageAlign orders the blocks in the RelativeLayout with BELOW rules and 10dp
					// gaps: "top" gives image, title, text, buttons; "center" or empty gives
					// title, image, text, buttons; "down" gives title, text, image, buttons. Any
					// other value keeps the previous layout params and only logs a warning.
					if(!TextUtils.isEmpty(imgAlign) && imgAlign.equalsIgnoreCase("top")) {
						// New LayoutParams are built each time, so rules from a previous align
						// value never remain on a recycled row.
						LayoutParams shareFirstLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						shareFirstLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						shareFirstLParams.topMargin = dpToPx(context, 10);
						holder.verticalShareLayout.setLayoutParams(shareFirstLParams);
						
						LayoutParams titleLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						// BELOW rules resolve by view id, so these ids must be the ones the views
						// carry in the layout.
						titleLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"vertical_share_first_layout"));
						titleLParams.topMargin = dpToPx(context, 10);
						holder.shareTitle.setLayoutParams(titleLParams);
						
						LayoutParams textLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						textLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"share_title"));
						textLParams.topMargin = dpToPx(context, 10);
						holder.shareText.setLayoutParams(textLParams);
						
						LayoutParams btnLayoutLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						btnLayoutLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"share_text"));
						btnLayoutLParams.topMargin = dpToPx(context, 10);
						// In both the top and center orders the button row sits below the text
						// block.
						holder.verticalButtonLayout.setLayoutParams(btnLayoutLParams);
					}else if ((!TextUtils.isEmpty(imgAlign) && imgAlign.equalsIgnoreCase("center")) || TextUtils.isEmpty(imgAlign)) {
						LayoutParams titleLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						titleLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						titleLParams.topMargin = dpToPx(context, 10);
						holder.shareTitle.setLayoutParams(titleLParams);

						LayoutParams shareFirstLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						shareFirstLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"share_title"));
						shareFirstLParams.topMargin = dpToPx(context, 10);
						holder.verticalShareLayout.setLayoutParams(shareFirstLParams);

						LayoutParams textLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						textLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"vertical_share_first_layout"));
						textLParams.topMargin = dpToPx(context, 10);
						holder.shareText.setLayoutParams(textLParams);

						LayoutParams btnLayoutLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						btnLayoutLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"share_text"));
						btnLayoutLParams.topMargin = dpToPx(context, 10);
						holder.verticalButtonLayout.setLayoutParams(btnLayoutLParams);
					}else if(!TextUtils.isEmpty(imgAlign) && imgAlign.equalsIgnoreCase("down")) {
						LayoutParams titleLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						titleLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						titleLParams.topMargin = dpToPx(context, 10);
						holder.shareTitle.setLayoutParams(titleLParams);

						LayoutParams textLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						textLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"share_title"));
						textLParams.topMargin = dpToPx(context, 10);
						holder.shareText.setLayoutParams(textLParams);

						LayoutParams shareFirstLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						shareFirstLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"share_text"));
						shareFirstLParams.topMargin = dpToPx(context, 10);
						holder.verticalShareLayout.setLayoutParams(shareFirstLParams);

						LayoutParams btnLayoutLParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						btnLayoutLParams.topMargin = dpToPx(context, 10);
						btnLayoutLParams.addRule(RelativeLayout.BELOW,
								ResourceUtils.getResourceId("id",
										"vertical_share_first_layout"));
						holder.verticalButtonLayout.setLayoutParams(btnLayoutLParams);
					}else {
						Logger.w("ImageTextViewManager", "Unspported imageAlign type");
					}
				}
			} else if (templateId == 20010) {
				holder.bubbleLayout.setBackgroundResource(ResourceUtils
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				if (templateMsg instanceof HImageTextMsg) {
					HImageTextMsg hImageTextMsg = (HImageTextMsg) templateMsg;
					holder.horizontalMsg.setVisibility(View.VISIBLE);
					// 父元素动作
					holder.horizontalMsg.setOnClickListener(actionClickListener);
					if (longClickListener != null) {
						holder.horizontalMsg.setOnLongClickListener(longClickListener);
						holder.horizontalMsg.setTag(position);
					}
					// Parent actions go on the whole horizontal card, so a tap outside the title,
					// description and image still dispatches them.
					List<String> parentActions = collectActions(hImageTextMsg.getAction());
					this.setActionTags(holder.horizontalMsg, parentActions);
					
					MultiTxt multitxt = hImageTextMsg.getMultitxt();
					if(multitxt != null) {
						// Title and description are only checked for null, not for empty labels as
						// in the vertical card, so an empty label still shows its view.
						SubItem title = multitxt.getTitle();
						SubItem description = multitxt.getDescription();
						if(title != null) {
							holder.titleText.setVisibility(View.VISIBLE);
							holder.titleText.setText(title.getLabel());
							holder.titleText.setOnClickListener(actionClickListener);
							
							// The title's actions come first, then the multitxt group's, then the
							// card's; for example title {"t"}, group null and card {"c"} give
							// ["t","c"].
							List<String> actions = collectActions(title.getAction(), multitxt.getAction(), hImageTextMsg.getAction());
							this.setActionTags(holder.titleText, actions);

							applyItemStyle(title, holder.titleText);
							
							if (longClickListener != null) {
								holder.titleText.setOnLongClickListener(longClickListener);
								holder.titleText.setTag(position);
							}
							
							// getPaint returns the view's own paint, so fake bold stays on this
							// TextView until it is changed; both branches therefore set it.
							TextPaint paint = holder.titleText.getPaint();
							// With no description the title takes its place, shown in grey at
							// 13sp, not bold, up to 3 lines and filling the height. With a
							// description it is black, 15sp, bold and one line.
							if(description == null) {
								paint.setFakeBoldText(false);
								holder.titleText.setMaxLines(3);
								// #666666 is parsed as an opaque mid grey.
								holder.titleText.setTextColor(Color.parseColor("#666666"));
								// The one-argument setTextSize uses sp units.
								holder.titleText.setTextSize(13);
								holder.titleText.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
							}else {
								paint.setFakeBoldText(true);
								holder.titleText.setMaxLines(1);
								holder.titleText.setTextColor(Color.BLACK);
								holder.titleText.setTextSize(15);
								holder.titleText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
							}
						}else {
							holder.titleText.setVisibility(View.GONE);
							holder.titleText.setText("");
						}
						if(description != null) {
							holder.descriptionText.setVisibility(View.VISIBLE);
							holder.descriptionText.setText(description.getLabel());
							holder.descriptionText.setOnClickListener(actionClickListener);
							
							List<String> actions = collectActions(description.getAction(), multitxt.getAction(), hImageTextMsg.getAction());
							this.setActionTags(holder.descriptionText, actions);

							applyItemStyle(description, holder.descriptionText);
							
							if (longClickListener != null) {
								holder.descriptionText.setOnLongClickListener(longClickListener);
								holder.descriptionText.setTag(position);
							}
						}else {
							holder.descriptionText.setText("");
							holder.descriptionText.setVisibility(View.GONE);
						}
					}else {
						// With no multitxt both texts are emptied, but their visibility is left as
						// the previous bind set it.
						holder.titleText.setText("");
						holder.descriptionText.setText("");
					}
					String imageAlgin = hImageTextMsg.getImageAlign();
					SubItem image = hImageTextMsg.getImage();
					// imgUrl stays null without an image item, and loadImage still runs with that
					// null url.
					String imgUrl = null;
					if(image != null) {
						imgUrl = image.getUrl();
					}
					// Only the exact, case-sensitive value "right" puts the image on the right;
					// null, empty or any other value uses the left image view.
					if(TextUtils.isEmpty(imageAlgin) || !"right".equals(imageAlgin)) {
						// Exactly one of the two image views is shown; the other is hidden but
						// keeps its previous image and tags.
						holder.shareLeftImg.setVisibility(View.VISIBLE);
						holder.shareRightImg.setVisibility(View.GONE);
						holder.shareLeftImg.setOnClickListener(actionClickListener);
						loadImage(holder.shareLeftImg, imgUrl);
						// With no image item the left image still gets an empty action list, so a
						// tap does nothing.
						List<String> actions = new ArrayList<String>();
						if(image != null) { 
							actions = collectActions(image.getAction(), hImageTextMsg.getAction());
						}
						this.setActionTags(holder.shareLeftImg, actions);
						if (longClickListener != null) {
							holder.shareLeftImg.setOnLongClickListener(longClickListener);
							holder.shareLeftImg.setTag(position);
						}
					}else {
						holder.shareLeftImg.setVisibility(View.GONE);
						holder.shareRightImg.setVisibility(View.VISIBLE);
						holder.shareRightImg.setOnClickListener(actionClickListener);
						loadImage(holder.shareRightImg, imgUrl);
						// With no image item the right image keeps whatever actions the recycled
						// view held before.
						if(image != null) {
							List<String> actions = collectActions(image.getAction(), hImageTextMsg.getAction());
							this.setActionTags(holder.shareRightImg, actions);
						}
						if (longClickListener != null) {
							holder.shareRightImg.setOnLongClickListener(longClickListener);
							holder.shareRightImg.setTag(position);
						}
					}
				}
			} else if (templateId == 20012) {
				holder.bubbleLayout.setBackgroundResource(ResourceUtils
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
				// The multi-image body is bound entirely by bindMultiTextImage; only the
				// long-click wiring of the flow body is done here.
				if (templateMsg instanceof MultiTextImageMsg) {
					bindMultiTextImage(holder, (MultiTextImageMsg) templateMsg,
							position, message);
					if (longClickListener != null) {
						holder.flowMsgView.setOnLongClickListener(longClickListener);
						holder.flowMsgView.setTag(position);
					}
				}
			}
			// Heads, time, source label and send state are bound only when an avatar loader is
			// given; without one those views keep their state from the previous bind.
			if (message instanceof TemplateMessage && avatarLoader != null) {
				// The logged-in id is read on every bind, and bindHead uses it to draw the row as
				// sent or received.
				String myId = WXAPI.getInstance().getLoginUserId();
				bindHead(avatarLoader, holder, (TemplateMessage)message, myId);
				bindMessageTime(position, holder.timeText, holder.lineView);
				
				// When the payload is null the source label is left as it was, not hidden.
				if(templateMsg != null) {
					// from is read from the payload whatever the template id, so it can show a
					// label even on a row with no body shown.
					String from = templateMsg.getFrom();
					if(!TextUtils.isEmpty(from)) {
						holder.leftFrom.setText(from);
						holder.leftFrom.setVisibility(View.VISIBLE);
					}else {
						holder.leftFrom.setVisibility(View.GONE);
					}
				}
				// init shows the retry indicator and sending shows the progress view; each leaves
				// the other as bindHead set it.
				if (message.getHasSend() == YWMessageType.SendState.init) {
					holder.sendState.setVisibility(View.VISIBLE);
				} else if (message.getHasSend() == YWMessageType.SendState.sending) {
					holder.sendStateProgress.setVisibility(View.VISIBLE);
				} else {
					// Any other send state hides both indicators, which bindHead has already
					// reset.
					holder.sendState.setVisibility(View.GONE);
					holder.sendStateProgress.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}

	/**
	 * Binds the header of a multi-image message into the flow body; it uses the same rules as the
	 * vertical template, plus 10dp side margins and the child list placed below.
	 */
	private void bindFlowMessage(ViewHolder holder, VImageTextMsg flowHeader, boolean isSide, int position) {
		// The header block is always shown here and is never set to GONE in this class.
		holder.flowShareLayout.setVisibility(View.VISIBLE);
		SubItem title = flowHeader.getTitle();
		if (title != null && !TextUtils.isEmpty(title.getLabel())) {
			holder.flowShareTitle.setVisibility(View.VISIBLE);
			holder.flowShareTitle.setText(title.getLabel());
			holder.flowShareTitle.setOnClickListener(actionClickListener);

			List<String> titleActions = collectActions(title.getAction(),
					flowHeader.getAction());
			this.setActionTags(holder.flowShareTitle, titleActions);

			applyItemStyle(title, holder.flowShareTitle);
			
			if (longClickListener != null) {
				holder.flowShareTitle.setOnLongClickListener(longClickListener);
				holder.flowShareTitle.setTag(position);
			}
		} else {
			holder.flowShareTitle.setVisibility(View.GONE);
		}

		List<String> parentActions = collectActions(flowHeader
				.getAction());
		// Actions are stored on the header layout, but no click listener is set on it here, so
		// those actions run only if one is set elsewhere.
		this.setActionTags(holder.flowShareLayout, parentActions);

		SubItem imgDescription = flowHeader.getImageDescription();

		if (imgDescription != null
				&& !TextUtils.isEmpty(imgDescription.getLabel())) {
			if (isSide) {
				ViewGroup.LayoutParams layoutParams = holder.flowShareDescription
						.getLayoutParams();
				layoutParams.height = dpToPx(context, 45);
				layoutParams.width = dpToPx(context, 235);
				holder.flowShareDescription.setLayoutParams(layoutParams);
			} else {
				ViewGroup.LayoutParams layoutParams = holder.flowShareDescription
						.getLayoutParams();
				layoutParams.height = dpToPx(context, 45);
				layoutParams.width = dpToPx(context, 320);
				holder.flowShareDescription.setLayoutParams(layoutParams);
			}
			// The image description text is made white before applySubItemStyle, so a colour from
			// the sub item wins.
			holder.flowShareDescription.setTextColor(Color.WHITE);
			holder.flowShareDescription.setVisibility(View.VISIBLE);
			holder.flowShareDescription
					.setText(imgDescription.getLabel());
			// Unlike the vertical card's strip, this one is clickable and carries its own actions
			// ahead of the header's.
			holder.flowShareDescription.setOnClickListener(actionClickListener);
			
			applyItemStyle(imgDescription, holder.flowShareDescription);
			
			if (longClickListener != null) {
				holder.flowShareDescription
						.setOnLongClickListener(longClickListener);
				holder.flowShareDescription.setTag(position);
			}
			
			List<String> imgDescriptionActions = collectActions(
					imgDescription.getAction(), flowHeader.getAction());
			this.setActionTags(holder.flowShareDescription, imgDescriptionActions);
		} else {
			holder.flowShareDescription.setVisibility(View.GONE);
		}

		SubItem description = flowHeader.getDescription();
		if (description != null
				&& !TextUtils.isEmpty(description.getLabel())) {
			holder.flowVerticalText.setVisibility(View.VISIBLE);
			holder.flowVerticalText.setText(description.getLabel());
			holder.flowVerticalText
					.setOnClickListener(actionClickListener);

			List<String> textActions = collectActions(
					description.getAction(), flowHeader.getAction());
			this.setActionTags(holder.flowVerticalText, textActions);

			applyItemStyle(description, holder.flowVerticalText);
		
			if (longClickListener != null) {
				holder.flowVerticalText
						.setOnLongClickListener(longClickListener);
				holder.flowVerticalText.setTag(position);
			}
		} else {
			holder.flowVerticalText.setVisibility(View.GONE);
		}

		SubItem image = flowHeader.getImage();
		// As in the vertical template, the header must have an image item; only an empty url hides
		// it.
		if (TextUtils.isEmpty(image.getUrl())) {
			holder.flowShareImg.setVisibility(View.GONE);
		} else {
			holder.flowShareImg.setVisibility(View.VISIBLE);
			if (isSide) {
				ViewGroup.LayoutParams layoutParams = holder.flowShareImg
						.getLayoutParams();
				layoutParams.height = dpToPx(context, 139);
				layoutParams.width = dpToPx(context, 235);
				holder.flowShareImg.setLayoutParams(layoutParams);
			} else {
				ViewGroup.LayoutParams layoutParams = holder.flowShareImg
						.getLayoutParams();
				layoutParams.height = dpToPx(context, 190);
				layoutParams.width = dpToPx(context, 320);
				holder.flowShareImg.setLayoutParams(layoutParams);
			}
			loadImage(holder.flowShareImg, image.getUrl());

			holder.flowShareImg.setOnClickListener(actionClickListener);

			List<String> shareImageActions = collectActions(
					image.getAction(), flowHeader.getAction());
			this.setActionTags(holder.flowShareImg, shareImageActions);

			if (longClickListener != null) {
				holder.flowShareImg
						.setOnLongClickListener(longClickListener);
				holder.flowShareImg.setTag(position);
			}
		}

		String imgAlign = flowHeader.getImageAlign();

		if (!TextUtils.isEmpty(imgAlign)
				&& imgAlign.equalsIgnoreCase("top")) {
			LayoutParams shareFirstLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// In the top order the image block leads and the title and text follow it, each with
			// 10dp top, left and right margins.
			shareFirstLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			shareFirstLParams.topMargin = dpToPx(context, 10);
			shareFirstLParams.rightMargin = dpToPx(context, 10);
			shareFirstLParams.leftMargin = dpToPx(context, 10);
			holder.flowShareLayout.setLayoutParams(shareFirstLParams);

			LayoutParams titleLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleLParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_share_first_layout"));
			titleLParams.topMargin = dpToPx(context, 10);
			titleLParams.rightMargin = dpToPx(context, 10);
			titleLParams.leftMargin = dpToPx(context, 10);
			holder.flowShareTitle.setLayoutParams(titleLParams);

			LayoutParams textLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textLParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_share_title"));
			textLParams.leftMargin = dpToPx(context, 10);
			textLParams.rightMargin = dpToPx(context, 10);
			textLParams.topMargin = dpToPx(context, 10);
			holder.flowVerticalText.setLayoutParams(textLParams);

			// The child list is placed below the text block, or below the image in the "down"
			// order.
			LayoutParams childRootParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			childRootParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_vertical_text"));
			holder.childItemRoot.setLayoutParams(childRootParams);
		} else if ((!TextUtils.isEmpty(imgAlign) && imgAlign
				.equalsIgnoreCase("center"))
				|| TextUtils.isEmpty(imgAlign)) {
			LayoutParams titleLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleLParams.topMargin = dpToPx(context, 10);
			titleLParams.leftMargin = dpToPx(context, 10);
			titleLParams.rightMargin = dpToPx(context, 10);
			holder.flowShareTitle.setLayoutParams(titleLParams);

			LayoutParams shareFirstLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			shareFirstLParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_share_title"));
			shareFirstLParams.topMargin = dpToPx(context, 10);
			shareFirstLParams.leftMargin = dpToPx(context, 10);
			shareFirstLParams.rightMargin = dpToPx(context, 10);
			holder.flowShareLayout.setLayoutParams(shareFirstLParams);

			LayoutParams textLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textLParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_share_first_layout"));
			textLParams.leftMargin = dpToPx(context, 10);
			textLParams.rightMargin = dpToPx(context, 10);
			textLParams.topMargin = dpToPx(context, 10);
			holder.flowVerticalText.setLayoutParams(textLParams);

			LayoutParams childRootParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			childRootParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_vertical_text"));
			holder.childItemRoot.setLayoutParams(childRootParams);
		} else if (!TextUtils.isEmpty(imgAlign)
				&& imgAlign.equalsIgnoreCase("down")) {
			// In the down order the image block comes last, after title and text, and it gets only
			// a top margin.
			LayoutParams titleLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleLParams.topMargin = dpToPx(context, 10);
			titleLParams.leftMargin = dpToPx(context, 10);
			titleLParams.rightMargin = dpToPx(context, 10);
			holder.flowShareTitle.setLayoutParams(titleLParams);

			LayoutParams textLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textLParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_share_title"));
			textLParams.leftMargin = dpToPx(context, 10);
			textLParams.rightMargin = dpToPx(context, 10);
			textLParams.topMargin = dpToPx(context, 10);
			holder.flowVerticalText.setLayoutParams(textLParams);

			LayoutParams shareFirstLParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			shareFirstLParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_vertical_text"));
			shareFirstLParams.topMargin = dpToPx(context, 10);
			holder.flowShareLayout.setLayoutParams(shareFirstLParams);

			LayoutParams childRootParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			childRootParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_share_first_layout"));
			holder.childItemRoot.setLayoutParams(childRootParams);
		} else {
			// An unknown value leaves all four blocks, the child list included, with the rules
			// from the previous bind.
			Logger.w("ImageTextViewManager",
					"Unspported imageAlign type");
		}

		SubItem[] imgTextButtons = flowHeader.getButtons();
		if (imgTextButtons != null && imgTextButtons.length > 0
				&& imgTextButtons.length <= 4) {
			holder.flowBtnLayout.setVisibility(View.VISIBLE);
			holder.flowButton1.setVisibility(View.GONE);
			holder.flowButton2.setVisibility(View.GONE);
			holder.flowButton3.setVisibility(View.GONE);
			holder.flowButton4.setVisibility(View.GONE);
			
			// When buttons are shown the child list is moved below the button row, overriding the
			// position set by the align rules above.
			LayoutParams childRootParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			childRootParams.addRule(RelativeLayout.BELOW,
					ResourceUtils.getResourceId("id",
							"flow_btn_layout"));
			holder.childItemRoot.setLayoutParams(childRootParams);
			for (int i = 0; i < imgTextButtons.length; i++) {
				if (i == 0) {
					SubItem button1 = imgTextButtons[i];
					holder.flowButton1.setVisibility(View.VISIBLE);
					holder.flowButton1.setText(button1.getLabel());
					holder.flowButton1
							.setOnClickListener(actionClickListener);
					String[] buttonActionArray = button1.getAction();
					List<String> buttonActions1 = collectActions(buttonActionArray);
					this.setActionTags(holder.flowButton1,
							buttonActions1);
					int buttonType = button1.getType();
					setButtonStyle(holder.flowButton1, buttonType);
				} else if (i == 1) {
					SubItem button2 = imgTextButtons[i];
					holder.flowButton2.setVisibility(View.VISIBLE);
					holder.flowButton2.setText(button2.getLabel());
					holder.flowButton2
							.setOnClickListener(actionClickListener);
					String[] buttonActionArray = button2.getAction();
					List<String> buttonActions1 = collectActions(buttonActionArray);
					this.setActionTags(holder.flowButton2,
							buttonActions1);
					int buttonType = button2.getType();
					setButtonStyle(holder.flowButton2, buttonType);
				} else if (i == 2) {
					SubItem button3 = imgTextButtons[i];
					holder.flowButton3.setVisibility(View.VISIBLE);
					holder.flowButton3.setText(button3.getLabel());
					holder.flowButton3
							.setOnClickListener(actionClickListener);
					String[] buttonActionArray = button3.getAction();
					List<String> buttonActions1 = collectActions(buttonActionArray);
					this.setActionTags(holder.flowButton3,
							buttonActions1);
					int buttonType = button3.getType();
					setButtonStyle(holder.flowButton3, buttonType);
				} else if (i == 3) {
					SubItem button4 = imgTextButtons[i];
					holder.flowButton4.setVisibility(View.VISIBLE);
					holder.flowButton4.setText(button4.getLabel());
					holder.flowButton4
							.setOnClickListener(actionClickListener);
					String[] buttonActionArray = button4.getAction();
					List<String> buttonActions1 = collectActions(buttonActionArray);
					this.setActionTags(holder.flowButton4,
							buttonActions1);
					int buttonType = button4.getType();
					setButtonStyle(holder.flowButton4, buttonType);
				}
			}
		} else {
			holder.flowBtnLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one child row from a horizontal message and appends it, after a divider, to the
	 * holder's childItemRoot.
	 */
	private void addHorizontalItem(HImageTextMsg item, ViewHolder holder,
			int position) {
		// The divider and item view are created for every child, but they are only attached when
		// the child has an image.
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#dddddd"));
		// Inflated against childItemRoot with attachToRoot false, so the root's LayoutParams type
		// is used but the view is not added yet; addView attaches it later.
		View itemView = inflater.inflate(ResourceUtils.getResourceId("layout",
				"aliwx_template_horizontal_item"), holder.childItemRoot, false);
		// The ids are looked up inside the new item view, so each child has its own text and image
		// views.
		TextView titleText = (TextView) itemView.findViewById(ResourceUtils.getResourceId("id",
				"title_text"));
		TextView descriptionText = (TextView) itemView.findViewById(ResourceUtils.getResourceId("id",
				"description_text"));
		WXNetworkImageView leftImg = (WXNetworkImageView) itemView.findViewById(ResourceUtils.getResourceId("id",
				"share_left_img"));
		WXNetworkImageView rightImg = (WXNetworkImageView) itemView.findViewById(ResourceUtils.getResourceId("id",
				"share_right_img"));
		// Each child row is a fresh view, so unlike the holder's views nothing here needs
		// resetting from a previous bind.
		MultiTxt multitxt = item.getMultitxt();
		if(multitxt != null) {
			SubItem title = multitxt.getTitle();
			SubItem description = multitxt.getDescription();
			if(title != null) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(title.getLabel());
				titleText.setOnClickListener(actionClickListener);
				
				applyItemStyle(title, titleText);
				
				// Child texts chain their own actions, then the group's, then the child message's;
				// the outer multi-image message's actions are not included.
				List<String> actions = collectActions(title.getAction(), multitxt.getAction(), item.getAction());
				this.setActionTags(titleText, actions);

				if (longClickListener != null) {
					titleText.setOnLongClickListener(longClickListener);
					titleText.setTag(position);
				}
			}else {
				titleText.setVisibility(View.GONE);
			}
			
			if(description != null) {
				descriptionText.setVisibility(View.VISIBLE);
				descriptionText.setText(description.getLabel());
				descriptionText.setOnClickListener(actionClickListener);
				
				applyItemStyle(description, descriptionText);
				
				List<String> actions = collectActions(description.getAction(), multitxt.getAction(), item.getAction());
				this.setActionTags(descriptionText, actions);
				
				if (longClickListener != null) {
					descriptionText.setOnLongClickListener(longClickListener);
					descriptionText.setTag(position);
				}
			}else {
				descriptionText.setVisibility(View.GONE);
			}
			
			
			String imageAlgin = item.getImageAlign();
			SubItem image = item.getImage();
			// A child without an image is never added to the list at all, even when it has a title
			// or description; the same holds when multitxt is null.
			if(image != null) {
				String imgUrl = image.getUrl();
				// Any align other than exactly "right" (case-sensitive, unlike the
				// "top"/"center"/"down" checks) puts the image on the left.
				if(TextUtils.isEmpty(imageAlgin) || !"right".equals(imageAlgin)) {
					leftImg.setVisibility(View.VISIBLE);
					rightImg.setVisibility(View.GONE);
					leftImg.setOnClickListener(actionClickListener);
					loadImage(leftImg, imgUrl);
					// Child images use their own actions, then the child message's, skipping the
					// multitxt group.
					List<String> actions = collectActions(image.getAction(), item.getAction());
					this.setActionTags(leftImg, actions);
					if (longClickListener != null) {
						leftImg.setOnLongClickListener(longClickListener);
						leftImg.setTag(position);
					}
				}else {
					leftImg.setVisibility(View.GONE);
					rightImg.setVisibility(View.VISIBLE);
					rightImg.setOnClickListener(actionClickListener);
					loadImage(rightImg, imgUrl);
					List<String> actions = collectActions(image.getAction(), item.getAction());
					this.setActionTags(rightImg, actions);
					if (longClickListener != null) {
						rightImg.setOnLongClickListener(longClickListener);
						rightImg.setTag(position);
					}
				}
				// A 1-pixel, full-width grey divider is added before each child row, so N children
				// give 2N views in childItemRoot.
				holder.childItemRoot.addView(line,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				holder.childItemRoot.addView(itemView);

				// The list's long-click listener and position tag are set again for each child
				// added; the position is the same every time.
				if (longClickListener != null) {
					holder.childItemRoot.setOnLongClickListener(longClickListener);
					holder.childItemRoot.setTag(position);
				}
			}
		}
		
	}

	/**
	 * 绑定多图文消息：头部图文加上子条目列表
	 */
	private void bindMultiTextImage(ViewHolder holder,
			MultiTextImageMsg multiTextImageMsg, int position,
			YWMessage message) {
		// Child rows are rebuilt on every bind; images in the old rows are cleared and the rows
		// removed first, otherwise a recycled view would stack rows from earlier messages.
		BitmapUtils.clearImages(holder.childItemRoot);
		holder.childItemRoot.removeAllViews();
		holder.flowMsgView.setVisibility(View.VISIBLE);
		// isSide is worked out again from the message layout with the same test bindView uses.
		boolean isSide = false;
		if (message instanceof TemplateMessage) {
			TemplateMessage templateMessage = (TemplateMessage) message;
			String listLayout = templateMessage.getLayout();
			if (!TextUtils.isEmpty(listLayout)
					&& listLayout.equalsIgnoreCase("side")) {
				isSide = true;
			}
		}
		// The header is passed on without a null check; bindFlowMessage reads it at once, so a
		// multi-image message must always carry a header.
		VImageTextMsg flowHeader = multiTextImageMsg.getHeader();
		this.bindFlowMessage(holder, flowHeader, isSide, position);
		HImageTextMsg[] children = multiTextImageMsg.getInfo();
		// getInfo() is iterated directly, so a MultiTextImageMsg whose info array is null throws
		// here; an empty array just adds no child rows.
		for (HImageTextMsg child : children) {
			// Children are added in array order, so the list shows them top to bottom as received.
			this.addHorizontalItem(child, holder, position);
		}
	}

	/**
	 * An inner, non-static class, so each holder keeps a reference to the adapter that created it.
	 */
	class ViewHolder {
		protected TextView timeText;
		protected ImageView lineView;
		protected TextView leftName;
		protected WXNetworkImageView leftHead;
		protected WXNetworkImageView rightHead;
		/**
		 * The row's RelativeLayout child whose left and right anchors bindHead sets.
		 */
		protected View contentLayout;
		/**
		 * Its background is set both by the template branch in bindView and by bindHead, and
		 * bindHead's value is the one that stays.
		 */
		protected View bubbleLayout;
		protected TextView unknownTypeTip;
		
		/**
		 * Public, unlike the other fields; bindHead tags it with the message when the send state
		 * is init.
		 */
		public View sendState;
		public View sendStateProgress;
		
		// vertical
		protected RelativeLayout verticalShareLayout;
		protected View verticalMsgView;
		protected TextView shareTitle;
		protected TextView shareText;
		protected TextView shareImgDesc;
		protected WXNetworkImageView shareImg;
		protected Button verticalButton1;
		protected Button verticalButton2;
		protected Button verticalButton3;
		protected Button verticalButton4;
		protected View verticalButtonLayout;
		
		// h:horizontal , m: mutitext
		protected View flowMsgView;
		protected RelativeLayout flowShareLayout;
		protected TextView flowShareTitle;
		protected TextView flowShareDescription;
		protected WXNetworkImageView flowShareImg;
		protected TextView flowVerticalText;
		/**
		 * Emptied and refilled on every multi-image bind.
		 */
		protected LinearLayout childItemRoot;
		protected View flowBtnLayout;
		protected Button flowButton1;
		protected Button flowButton2;
		protected Button flowButton3;
		protected Button flowButton4;
		
		// horizontal
		private View horizontalMsg;
		private TextView titleText;
		private TextView descriptionText;
		private WXNetworkImageView shareLeftImg;
		private WXNetworkImageView shareRightImg;
		
		private TextView leftFrom;

		/**
		 * The holder is only built by createView, which fills every field before storing it as the
		 * view's tag.
		 */
		private ViewHolder() {
		}
	}

	/**
	 * 异步加载图片（使用统一的RequestQueue）
	 */
	private void loadImage(WXNetworkImageView imgView, String path) {
		// setEnable(true) is called before each load; what it switches is decided inside
		// WXNetworkImageView.
		imgView.setEnable(true);
		imgView.setImageUrl(path, imageLoader);
		// The default and error images are set after the url, and both use the same grey button
		// background.
		imgView.setDefaultImageResId(ResourceUtils.getResourceId("drawable",
				"aliwx_wq_common_grey_btn_bg"));
		imgView.setErrorImageResId(ResourceUtils.getResourceId("drawable",
				"aliwx_wq_common_grey_btn_bg"));
	}

	/**
	 * Actions are stored under the "template_item_action" id key, so the plain tag stays free for
	 * the row position used by the long-click listener.
	 */
	private void setActionTags(View view, List<String> actionList) {
		// This replaces any list a recycled view held, so each bind must call it for every view it
		// makes clickable.
		view.setTag(
				ResourceUtils.getResourceId("id", "template_item_action"),
				actionList);
	}

	/**
	 * Flattens the given action arrays in argument order, skipping null or empty arrays and empty
	 * strings; e.g. ({"a",""}, null, {"b"}) gives ["a","b"]. Passing the item's own actions first
	 * and the parent's after gives the dispatcher the most specific action first. The result is
	 * never null, only possibly empty.
	 */
	private List<String> collectActions(String[]... actions) {
		// A single array argument, even a null one, is wrapped as one element, so actions is null
		// only when a caller passes a null String[][].
		List<String> temp = new ArrayList<String>();
		if (actions != null) {
			for (String[] action : actions) {
				if (action != null && action.length > 0) {
					for (String action1 : action) {
						if (!TextUtils.isEmpty(action1)) {
							temp.add(action1);
						}
					}
				}
			}
		}
		return temp;
	}

	/**
	 * 异步加载头像并设置气泡样式
	 */
	protected void bindHead(AvatarLoader avatarLoader, ViewHolder holder,
			TemplateMessage imMessage, String myId) {

		// Only a case-insensitive "side" layout shows heads and side bubbles, the same test
		// bindView uses.
		String templateLayout = imMessage.getLayout();
		boolean isSideList = false;
		if (!TextUtils.isEmpty(templateLayout)
				&& templateLayout.equalsIgnoreCase("side")) {
			isSideList = true;
		}

		// Both send-state indicators are hidden first, since the row view is recycled and may
		// still show the state of a previous message.
		holder.sendState.setVisibility(View.GONE);
		holder.sendStateProgress.setVisibility(View.GONE);
		// The author is compared with the logged-in user id: own messages use the right head and
		// right-hand bubble, others the left ones; a null myId never matches a non-null author id.
		if (TextUtils.equals(myId, imMessage.getAuthorId())) {
			if (isSideList) {
				avatarLoader.setHeadView(holder.rightHead,
						imMessage.getAuthorId(),
						imMessage.getAuthorAppkey(), true);
				// The head carries the author id both as its plain tag and under the "head" key,
				// so a listener can read it either way.
				holder.rightHead.setTag(imMessage.getAuthorId());
				holder.rightHead.setVisibility(View.VISIBLE);
				holder.rightHead.setTag(
						ResourceUtils.getResourceId("id", "head"),
						imMessage.getAuthorId());

				holder.bubbleLayout.setBackgroundResource(ResourceUtils
						.getResourceId("drawable", "aliwx_comment_r_nested"));
				// The left head is made INVISIBLE rather than GONE so it still takes its space and
				// the bubble keeps the same offset as in received rows.
				holder.leftHead.setVisibility(View.INVISIBLE);
				if (imMessage.getHasSend() == YWMessageType.SendState.init) {
					holder.sendState.setVisibility(View.VISIBLE);
					// The message is stored on the send-state view so the send-state click
					// listener can tell which message to act on.
					holder.sendState.setTag(imMessage);
				} else if (imMessage.getHasSend() == YWMessageType.SendState.sending) {
					holder.sendStateProgress.setVisibility(View.VISIBLE);
				}
			} else {
				holder.rightHead.setVisibility(View.GONE);
				// Sent by this user in a non-side layout: both heads are removed entirely (GONE),
				// so the bubble spans the full row with the plain template background.
				holder.leftHead.setVisibility(View.GONE);
				holder.bubbleLayout.setBackgroundResource(ResourceUtils
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
			}
			// The same RIGHT_OF/LEFT_OF rules are added whether the heads are visible or not; with
			// a GONE anchor RelativeLayout aligns to the parent edge instead, so one rule set
			// covers both side and non-side layouts.
			final LayoutParams lp = (LayoutParams) holder.contentLayout
					.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, ResourceUtils.getResourceId(
					"id", "left_head"));
			lp.addRule(RelativeLayout.LEFT_OF, ResourceUtils.getResourceId("id",
					"right_head"));
			// This repeats the send-state check above for the non-side branch too, because both
			// indicators were reset to GONE at the start of this method.
			if (imMessage.getHasSend() == YWMessageType.SendState.init) {
				holder.sendState.setVisibility(View.VISIBLE);
				holder.sendState.setTag(imMessage);
			} else if (imMessage.getHasSend() == YWMessageType.SendState.sending) {
				holder.sendStateProgress.setVisibility(View.VISIBLE);
			}
			// The divider inside the vertical body is recoloured only for own messages.
			if (holder.verticalMsgView != null
					&& holder.verticalMsgView.findViewById(ResourceUtils
							.getResourceId("id", "line")) != null) {
				holder.verticalMsgView
						.findViewById(
								ResourceUtils.getResourceId("id", "line"))
						.setBackgroundColor(
								context.getResources().getColor(-1));
			}

		} else {
			if(isSideList) {
				// For received rows the author id goes only under the head key, not also as the
				// plain tag as it does for own rows.
				holder.leftHead.setTag(ResourceUtils.getResourceId("id", "head"),
						imMessage.getAuthorId());
				avatarLoader.setHeadView(holder.leftHead,imMessage.getAuthorId(), imMessage.getAuthorAppkey(), false);

				holder.leftHead.setVisibility(View.VISIBLE);
				// The right head stays INVISIBLE so received rows reserve the same space on the
				// right as sent rows do on the left.
				holder.rightHead.setVisibility(View.INVISIBLE);
				holder.bubbleLayout.setBackgroundResource(ResourceUtils
						.getResourceId("drawable", "aliwx_comment_l_nested"));
				
				// bindAuthorName is reached only in the side layout; otherwise leftName is not
				// touched here.
				bindAuthorName(holder.leftName, imMessage);
				
			}else {
				holder.leftHead.setVisibility(View.GONE);
				// Non-side received rows match non-side sent rows: no heads and the plain template
				// background.
				holder.rightHead.setVisibility(View.GONE);
				holder.bubbleLayout.setBackgroundResource(ResourceUtils
						.getResourceId("drawable", "aliwx_weitao_msg_bg"));
			}

			// Received rows never show a send-state indicator; both stay as they were reset at the
			// top.
			final LayoutParams lp = (LayoutParams) holder.contentLayout
					.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, ResourceUtils.getResourceId(
					"id", "left_head"));
			lp.addRule(RelativeLayout.LEFT_OF, ResourceUtils.getResourceId("id",
					"right_head"));
		}
	}

	/**
	 * 设置按钮样式
	 */
	private void setButtonStyle(Button view, int type) {
		// Button type 1 is grey, 2 blue, 3 has no background, and any other value falls back to
		// grey.
		if (type == 1) {
			view.setBackgroundResource(ResourceUtils.getResourceId("drawable",
					"aliwx_common_grey_btn_bg"));
		} else if (type == 2) {
			view.setBackgroundResource(ResourceUtils.getResourceId("drawable",
					"aliwx_common_blue_btn_bg"));
		} else if (type == 3) {
			// Passing null removes the background entirely, leaving only the text.
			view.setBackgroundDrawable(null);
		} else {
			view.setBackgroundResource(ResourceUtils.getResourceId("drawable",
					"aliwx_common_grey_btn_bg"));
		}
	}

	/**
	 * Only intent results have an effect; plain success and error callbacks are ignored.
	 */
	class ActivityActionCallback implements IActionCallback {

		/**
		 * A private constructor, so only this adapter creates the callback, once per click in
		 * actionClickListener.
		 */
		private ActivityActionCallback() {
		}

		@Override
		public void onSuccess(Map<String, Object> data) {

		}

		@Override
		public void onError(int code, String info) {

		}

		/**
		 * Results that return an intent are started as activities; if no activity can handle the
		 * intent the error is only printed, so the tap does nothing.
		 */
		@Override
		public void onSuccessResultIntent(int requestCode, Intent data) {
			try {
				// The intent is started exactly as received, with no flags added here.
				context.startActivity(data);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

	}
}
