/*
 * Shared binding logic for chat-message list rows, which subclasses call while filling a
 * ViewHolder for one entry of the message list. bindMessageTime shows or hides the timestamp row
 * for a list position. bindSideLayout picks the left or right head, the bubble background and the
 * send-state indicators, depending on whether the current user wrote the message and whether the
 * template asks for the "side" layout. It calls bindAuthorName for other people's side messages.
 * applyItemStyle colours and strikes through a single template item's text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

import java.util.List;

/**
 * 消息列表Item的基础Adapter，提供公共的绑定方法
 */
public abstract class BaseMessageAdapter {

	/**
	 * Indexed by the list position passed to bindMessageTime, so positions must stay in range of
	 * this list.
	 */
	protected List<YWMessage> messages;
	protected Context context;
	protected TypedBitmapCache helper;

	public BaseMessageAdapter(Context context, List<YWMessage> messages) {
		this.context = context;
		this.messages = messages;
		// Cache instance shared with subclasses; the argument is passed through as given.
		this.helper = TypedBitmapCache.getInstance(2);
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10.3dp at
	 * density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Inverse of dpToPx with the same rounding, e.g. 21px at density 2.0 gives 10.5 + 0.5 = 11.
	 */
	public static int pxToDp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	static public class ViewHolder {
		public TextView showTime;

		public ImageView divider;

		public WXNetworkImageView leftHead;

		public WXNetworkImageView rightHead;

		public TextView rightName;
		
		public TextView leftName;

		public TextView leftFrom;

		public View contentLayout;
		public View sendState;
		public View sendStateProgress;
	}

	protected void bindMessageTime(int position, TextView showTime,
			View decoration) {
		// Entries are cast to Message, so the list must hold Message instances or this throws
		// ClassCastException.
		Message showMessage = (Message) messages.get(position);
		String showMessageStr = showMessage.getMessageTimeVisable();
		if (TextUtils.isEmpty(showMessageStr)) {
			showTime.setVisibility(View.GONE);
			decoration.setVisibility(View.GONE);
		} else {
			// The decoration view is hidden in both branches, so it never shows through this
			// method.
			decoration.setVisibility(View.GONE);
			showTime.setVisibility(View.VISIBLE);
			showTime.setText(showMessageStr);
			// The first row gets extra top padding. Every other row sets topMargin to 0
			// explicitly, so a view that was bound at position 0 and is later reused does not keep
			// the larger margin.
			if (position == 0) {
				// Copying the existing params keeps the width and height while the margins and
				// centring are replaced.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						showTime.getLayoutParams());
				params.topMargin = context.getResources().getDimensionPixelSize(
						ResourceUtils.getResourceId("dimen",
								"aliwx_detail_profile_padding_top"));
				params.bottomMargin = context.getResources()
						.getDimensionPixelSize(
								ResourceUtils.getResourceId("dimen",
										"aliwx_detail_profile_padding_bottom"));
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				showTime.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						showTime.getLayoutParams());
				params.topMargin = 0;
				params.bottomMargin = context.getResources()
						.getDimensionPixelSize(
								ResourceUtils.getResourceId("dimen",
										"aliwx_detail_profile_padding_bottom"));
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				showTime.setLayoutParams(params);
			}
		}
	}

	public void bindSideLayout(AvatarLoader bitmapCache,
			ViewHolder holder, TemplateMessage templateMessage, String currentUserId,
			String showName) {
		// "side" is matched case-insensitively; any other or empty layout uses the plain bubble
		// with no heads.
		boolean sideLayout = false;
		String layout = templateMessage.getLayout();
		if (!TextUtils.isEmpty(layout)
				&& layout.equalsIgnoreCase("side")) {
			sideLayout = true;
		}
		boolean needLeftFrom = true;
		// These indicators are hidden up front so that a reused holder does not keep them from an
		// earlier message. Only the branches below turn them on again.
		holder.sendState.setVisibility(View.GONE);
		holder.sendStateProgress.setVisibility(View.GONE);
		holder.leftFrom.setVisibility(View.GONE);
		if (TextUtils.equals(currentUserId, templateMessage.getAuthorId())) {
			if (sideLayout) {
				bitmapCache.setHeadView(holder.rightHead,
						templateMessage.getAuthorId(),
						templateMessage.getAuthorAppkey(), true);
				holder.rightHead.setVisibility(View.VISIBLE);
				holder.rightHead.setTag(ResourceUtils.getResourceId("id", "head"),
						templateMessage.getAuthorId());
				holder.leftHead.setVisibility(View.INVISIBLE);
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable",
								"aliwx_comment_r_nested"));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
				// Setting both rules places the bubble between the two head views. The opposite
				// head is INVISIBLE rather than GONE, so it still reserves its space.
				layoutParams.addRule(RelativeLayout.LEFT_OF,ResourceUtils.getResourceId("id","right_head"));
				layoutParams.addRule(RelativeLayout.RIGHT_OF,ResourceUtils.getResourceId("id","left_head"));
			} else {
				holder.rightHead.setVisibility(View.GONE);
				holder.leftHead.setVisibility(View.GONE);
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable",
						"aliwx_weitao_msg_bg"));
			}
			if (templateMessage.getHasSend() == YWMessageType.SendState.init) {
				holder.sendState.setVisibility(View.VISIBLE);
				// The message is stored as the tag so that whatever handles the send-state view
				// can get back to it.
				holder.sendState.setTag(templateMessage);
			} else if (templateMessage.getHasSend() == YWMessageType.SendState.sending) {
				holder.sendStateProgress.setVisibility(View.VISIBLE);
			}
			needLeftFrom = false;
		} else {
			if (sideLayout) {
				holder.leftHead.setTag(ResourceUtils.getResourceId("id", "head"),
						templateMessage.getAuthorId());
				bitmapCache.setHeadView(holder.leftHead,
						templateMessage.getAuthorId(),
						templateMessage.getAuthorAppkey(), false);
				holder.leftHead.setVisibility(View.VISIBLE);
				holder.rightHead.setVisibility(View.INVISIBLE);
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable",
								"aliwx_comment_l_nested"));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
				layoutParams.addRule(RelativeLayout.RIGHT_OF,ResourceUtils.getResourceId("id","left_head"));
				layoutParams.addRule(RelativeLayout.LEFT_OF,ResourceUtils.getResourceId("id","right_head"));
				// bindAuthorName only ever makes leftFrom visible. It relies on the GONE set at
				// the start of this method to hide it when no name should show.
				bindAuthorName(holder.leftFrom, templateMessage);
			} else {
				holder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable",
						"aliwx_weitao_msg_bg"));
				holder.leftHead.setVisibility(View.GONE);
				holder.rightHead.setVisibility(View.GONE);
				holder.leftFrom.setVisibility(View.GONE);
				// Non-side messages from other authors also clear needLeftFrom, so their showName
				// goes into rightName.
				needLeftFrom = false;
			}
		}
		if (showName != null) {
			if (needLeftFrom) {
				holder.leftName.setText(showName);
				holder.leftName.setVisibility(View.VISIBLE);
				holder.rightName.setVisibility(View.GONE);
			} else {
				holder.rightName.setText(showName);
				holder.rightName.setVisibility(View.VISIBLE);
				holder.leftName.setVisibility(View.GONE);
			}
		} else {
			holder.rightName.setVisibility(View.GONE);
			holder.leftName.setVisibility(View.GONE);
		}
	}

	protected void bindAuthorName(TextView textView, YWMessage msg) {
		boolean showAuthorName = false;
		String authorUserId = msg.getAuthorUserId();

		// The author name is shown when normalizing changes the id, or, failing that, when the
		// contact lookup reports a seller.
		String accountName = ConversationIdHelper.normalizeUserId(authorUserId);
		if (!TextUtils.equals(accountName, authorUserId)) {
			showAuthorName = true;
		}

		if (!showAuthorName) {
			// Either the API instance or the contact may be null. In that case the name stays
			// hidden.
			WXAPI contactLookup = WXAPI.getInstance();
			if (contactLookup != null) {
				IWxContact wxContact = (IWxContact) contactLookup
						.getWXIMContact(authorUserId);
				if (wxContact != null) {
					if (wxContact.isSeller()) {
						showAuthorName = true;
					}
				}
			}
		}
		if (showAuthorName) {
			textView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(msg.getAuthorUserName())) {
				textView.setText(ConversationIdHelper.formatDisplayName(msg.getAuthorUserName()));
			} else {
				// With no stored user name, the author id with its app key stripped is shown
				// instead.
				textView.setText(ConversationIdHelper.formatDisplayName(ConversationIdHelper.stripAppKey(authorUserId)));
			}
		}
	}

	protected void applyItemStyle(SubItem item, TextView itemTextView) {
		// A null item leaves the TextView untouched.
		if (item != null) {
			String colorStr = item.getColor();

			if (!TextUtils.isEmpty(colorStr)) {
				// Color.parseColor throws IllegalArgumentException on unrecognised strings. The
				// error is only logged, and the previous text colour stays.
				try {
					int color = Color.parseColor(colorStr);
					itemTextView.setTextColor(color);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

			String attrStr = item.getAttr();
			if (!TextUtils.isEmpty(attrStr)) {
				// "S" 表示删除线
				if (attrStr.contains("S")) {
					itemTextView.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				}
			}
		}
	}
}
