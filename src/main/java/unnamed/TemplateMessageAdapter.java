/*
 * Renders template chat messages as list rows by building a nested view tree at bind time from the
 * Box and BoxItem layout model that a TemplateMessage carries. createView inflates a row and
 * caches its child views in an ItemHolder stored in the row's tag. For template id 20014, bindView
 * reads that holder, clears the content area and calls addBox, which turns the root box into a
 * RelativeLayout ("fix") or a LinearLayout ("flex") and hands its children to addBoxItems;
 * addBoxItems recurses for nested boxes. Every size and offset is measured in grid columns: the
 * constructor sets columnWidth once by splitting the screen width in dp into twelve columns. Views
 * that carry actions keep them under a keyed tag, and the shared itemActionListener reads that tag
 * on click and passes the actions to ActionDispatcher.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.EllipsizingTextView;
import com.alibaba.mobileim.fundamental.widget.StyledLine;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.Box;
import com.alibaba.mobileim.gingko.model.message.template.BoxItem;
import com.alibaba.mobileim.gingko.model.message.template.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.IMConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateMessageAdapter extends BaseMessageAdapter{

	/**
	 * Holds the inflated row's child views; createView stores it as the plain tag of the row's
	 * root view and bindView reads it back, so a recycled row needs no further findViewById calls.
	 */
	class ItemHolder {
		protected TextView showTimeView;
		protected ImageView lineView;
		protected WXNetworkImageView leftHeadView;
		protected WXNetworkImageView rightHeadView;
		protected RelativeLayout contentLayout;
		public View sendStateView;
		public View sendProgressView;
		
		protected TextView leftNameView;
		private TextView leftFromView;

		private ItemHolder() {
		}
	}

	/**
	 * Attached to the content area and to every generated view when non-null, each time together
	 * with the row position stored as that view's plain tag.
	 */
	private View.OnLongClickListener longClickListener;
	/**
	 * Attached only to the two head views, and only when it is non-null at createView time.
	 */
	private View.OnClickListener clickListener;
	/*
	 * 发送状态监听
	 * 
	 */
	private View.OnClickListener sendStateClickListener; 
	/**
	 * Shared by every img item through loadImage; it is built once per adapter over a Volley
	 * request queue and a BitmapCache rooted at IMConstants.rootPath.
	 */
	private ImageLoader imageLoader;


	/**
	 * Stores the three listeners, conditionally registers handlers, builds the image loader and
	 * computes the grid geometry. It must finish before any bind, because columnWidth feeds every
	 * size and margin computed in addBox and addBoxItems.
	 */
	public TemplateMessageAdapter(Context context, List<YWMessage> messages,
			View.OnLongClickListener longClickListener, View.OnClickListener clickListener, View.OnClickListener sendStateClickListener) {
		super(context, messages);
		this.longClickListener = longClickListener;
		this.clickListener = clickListener;
		this.sendStateClickListener = sendStateClickListener;
		// The "p2pconversation" and "h5" handlers are put into HandlerRegistry only when
		// IMChannel.f() does not return 2.
		if (IMChannel.f() != 2) {
			HandlerRegistry.getInstance().putObject(
					"p2pconversation",
					new P2pConversationHandler());
			// 注册跳转到H5的处理handler
			HandlerRegistry.getInstance().putObject(
					"h5", new H5Handler());
		}
	
		// The request queue comes from the application context, while the bitmap cache is obtained
		// with the adapter's own context.
		RequestQueue requestQueue = VolleyHelper
				.getRequestQueue(AppContext.getContext());
		BitmapCache mBitmapCache = BitmapCache.getInstance(context,
				IMConstants.rootPath);
		imageLoader = new ImageLoader(requestQueue, mBitmapCache);
		imageLoader.a(0);
		// screenWidth is in pixels from the display metrics; screenWidthDp is the same width
		// converted with pxToDp, so that the grid math below works in dp.
		this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		screenWidthDp = pxToDp(this.context,this.screenWidth); 
		// Splits the screen into twelve equal columns after reserving 24 dp. For example, a 360 dp
		// screen gives (360 - 24) / 12 = 28 dp per column, so a span of 12 covers 336 dp. Every
		// xSpan, ySpan and location is multiplied by this value, and so is every column-scaled
		// padding.
		this.columnWidth = (screenWidthDp-24)/12.0F;		
	}

	private int screenWidth;
	private int screenWidthDp;
	/**
	 * Width of one grid column in dp. It stays 0 until the constructor assigns it, and with 0
	 * every computed size would shrink to the negated paddings.
	 */
	private float columnWidth;
	
	/**
	 * Inflates the row layout and resolves its child views by resource name through ResourceUtils.
	 * The holder becomes the root view's plain tag, so bindView must only be given views produced
	 * here.
	 */
	public View createView() {
		View view = View.inflate(context, ResourceUtils.getResourceId("layout", "aliwx_template_flex_grid_item"),null);
		
		ItemHolder holder = new ItemHolder();
		holder.showTimeView = (TextView) view.findViewById(ResourceUtils.getResourceId(
				"id", "show_time"));
		holder.lineView = (ImageView) view.findViewById(ResourceUtils.getResourceId("id", "line"));
		holder.leftHeadView = (WXNetworkImageView) view.findViewById(ResourceUtils
				.getResourceId("id", "left_head"));
		holder.rightHeadView = (WXNetworkImageView) view
				.findViewById(ResourceUtils.getResourceId("id", "right_head"));
		// Both head views share one click listener; which head was clicked is known only from the
		// View passed to it.
		if (clickListener != null) {
			holder.leftHeadView.setOnClickListener(clickListener);
			holder.rightHeadView.setOnClickListener(clickListener);
		}
		holder.contentLayout = (RelativeLayout) view
				.findViewById(ResourceUtils.getResourceId("id", "content_layout"));
		holder.sendStateView = view.findViewById(ResourceUtils.getResourceId("id", "send_state"));
		holder.sendProgressView = view.findViewById(ResourceUtils.getResourceId("id", "send_state_progress"));	
		// bindSenderLayout later puts the message itself into this view's tag, when its send state
		// is init.
		if (sendStateClickListener != null) {	
			holder.sendStateView.setOnClickListener(sendStateClickListener);	
		}
		
		holder.leftFromView =  (TextView) view.findViewById(ResourceUtils
				.getResourceId("id", "left_from"));
		holder.leftNameView =  (TextView) view.findViewById(ResourceUtils
				.getResourceId("id", "left_name"));
		// The holder goes on the root view, so generated child views can use their own plain tags
		// for row positions without clashing with it.
		view.setTag(holder);		
		return view;
	}
	
	
	/**
	 * Shared click handler for every generated view. It does nothing when the keyed
	 * template_item_action tag is missing or is not a List; otherwise it launches the actions with
	 * a fresh ActionCallback.
	 */
	protected View.OnClickListener itemActionListener = new View.OnClickListener() {	
		@Override
		public void onClick(View view) {
			// The actions live under a keyed tag because the plain tag of the same view may hold
			// the row position for the long-click listener.
			Object tag  = view.getTag(ResourceUtils.getResourceId("id", "template_item_action"));
			if (tag != null && tag instanceof List) {
				List<String > actionList = (List<String> )tag;
				// Each click creates its own callback, so no click result is shared between rows.
				ActionDispatcher.launch(context, actionList ,new TemplateMessageAdapter.ActionCallback());
				
			}		
		}
	};
	/**
	 * Callback handed to ActionDispatcher. Only an intent result does anything; success without an
	 * intent and every error are ignored.
	 */
	class ActionCallback implements IActionCallback {	
		private ActionCallback() {
		}

		@Override
		public void onSuccess(Map<String, Object> ext) {			
		}	
		/**
		 * Starts the returned intent from the adapter's context. If no activity can handle it, the
		 * exception is printed and the click has no visible effect.
		 */
		@Override
		public void onSuccessResultIntent(int requestCode, Intent intent) {
			try {	
				context.startActivity(intent);	
			} catch (ActivityNotFoundException e) {	
				e.printStackTrace();
			}
		}	
		@Override
		public void onError(int errCode, String errDescription) {
		}
	}

	/**
	 * Binds the message at position into a view made by createView. It returns true in every case,
	 * including a null message list or an out-of-range position.
	 */
	public boolean bindView(View view, int position, AvatarLoader avatarLoader) {
		// The cast relies on the plain tag that createView put on the root view.
		ItemHolder holder = (ItemHolder)view.getTag();
		// Time and divider start hidden on every bind, so a recycled row does not keep them from
		// its previous message.
		holder.showTimeView.setVisibility(View.GONE);
		holder.lineView.setVisibility(View.GONE);		
		
		
		if (this.messages == null || position >= messages.size()) {
			return true;
		}
		YWMessage ywMessage = this.messages.get(position);
		BaseTemplateMsg templateMsg = null;
		int tmpid = 0;
		// Only a TemplateMessage supplies a template model and an id. Any other message keeps
		// tmpid 0, builds no content and skips the sender block below.
		if (ywMessage instanceof TemplateMessage) {
			TemplateMessage message = (TemplateMessage) ywMessage;
			templateMsg =  message.getTemplateMsg();
			tmpid = message.getTmpid();
		}
		
		holder.contentLayout.setVisibility(View.VISIBLE);
		// The row position is stored under the pubplat_list_position key. When a long-click
		// listener exists, the 20014 branch also sets the same layout's plain tag to the position.
		holder.contentLayout.setTag(
				ResourceUtils.getResourceId("id", "pubplat_list_position"),
				Integer.valueOf(position));
		
		// Only id 20014 has a branch. For any other id the content layout is made visible, but its
		// children are neither cleared nor rebuilt here.
		switch (tmpid) {	
		case 20014: {
			// A 20014 id whose model is null or is not a FlexGridTemplateMsg falls out of the
			// switch with no content built.
			if (templateMsg == null || (!(templateMsg instanceof FlexGridTemplateMsg))) {
				break;
			}
			FlexGridTemplateMsg gridTemplateMsg =  (FlexGridTemplateMsg) templateMsg;
			
			holder.contentLayout
			.setBackgroundResource(ResourceUtils.getResourceId("drawable",
					"aliwx_weitao_msg_bg"));

			// One dp of bottom padding, converted to pixels with dpToPx; the other three sides are
			// set to zero.
			holder.contentLayout.setPadding(0, 0, 0, dpToPx(this.context,1));	
			holder.contentLayout.setVisibility(View.VISIBLE);
			// Long-press on the bubble background reads the row position from this plain tag.
			if (this.longClickListener != null ){
				holder.contentLayout.setOnLongClickListener(longClickListener);
				holder.contentLayout.setTag(Integer.valueOf(position));
			}		
			// Views are generated on every bind, so the previous message's tree must be removed
			// from a recycled row before addBox adds a new one.
			holder.contentLayout.removeAllViews();
			// Any exception raised while building is swallowed. Examples are a
			// NumberFormatException from a non-numeric span, location or padding, or an
			// IllegalArgumentException from Color.parseColor on a bad color. Views added before
			// the failure stay in the row, and the rest of bindView still runs.
			try {
				addBox(holder.contentLayout, gridTemplateMsg.getView(), position);
			} catch (Exception e) {
			}
			break;
		}
		}
		
		// Sender layout, time and the "from" label are bound only for template messages and only
		// when an avatar loader is passed in.
		if (ywMessage instanceof TemplateMessage && avatarLoader != null) {
			String mWxUserId = null;
			// The logged-in user id decides, inside bindSenderLayout, whether the message counts
			// as sent by this user.
			mWxUserId = WXAPI.getInstance().getLoginUserId();
			bindSenderLayout(avatarLoader, holder, (TemplateMessage) ywMessage,
					mWxUserId);
			bindMessageTime(position, holder.showTimeView, holder.lineView);	
			
			//此处添加 展示from信息  
			String from = null;
			// leftFromView shows the template's from text. It is hidden when the template is
			// missing or the text is null or empty, so a recycled row never keeps an old label.
			if(templateMsg != null) {
				from = templateMsg.getFrom();
			}
			if(!TextUtils.isEmpty(from)) {
				holder.leftFromView.setText(from);
				holder.leftFromView.setVisibility(View.VISIBLE);
			} else {
				holder.leftFromView.setVisibility(View.GONE);
			}
		}
		
		
		return true;
	}

	/**
	 * Builds the top-level view for rootBox and adds it to parentLayout with RelativeLayout
	 * params, so parentLayout must be a RelativeLayout, as contentLayout is. A type other than fix
	 * or flex (case-insensitive) adds nothing, and a null type throws, which bindView swallows.
	 */
	private void addBox(ViewGroup parentLayout, Box rootBox, int position) {
		
		// A fix box is a RelativeLayout whose children are placed by margins alone.
		if (rootBox.getType().equalsIgnoreCase("fix")) {
			RelativeLayout rl  = new RelativeLayout(context);						
			// Paddings here come from toDimension, so they are raw dp values. The same naming
			// holds throughout the file: xPadding holds the top padding, yPadding the left,
			// yendPadding the bottom and xendPadding the right. Widths subtract left and right;
			// heights subtract top and bottom.
			float xPadding = toDimension(rootBox.getPaddingTop());
			float yPadding = toDimension(rootBox.getPaddingLeft());
			float yendPadding = toDimension(rootBox.getPaddingDown());
			float xendPadding = toDimension(rootBox.getPaddingRight());			
			// Size is span times columnWidth minus paddings, converted to pixels. For example,
			// with 28 dp columns, xSpan "12" and left and right paddings of 4 give 336 - 8 = 328
			// dp. Both spans must be numeric here; a FIT span reaches Float.parseFloat and throws.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(this.context,columnWidth*Float.parseFloat(rootBox.getxSpan())-xendPadding - yPadding), dpToPx(this.context,columnWidth*Float.parseFloat(rootBox.getySpan())-yendPadding - xPadding));
			// Position is location times columnWidth plus the leading padding, so a padding moves
			// the box as well as shrinking it. For example, yLocation "2" with a top padding of 3
			// gives 2 * 28 + 3 = 59 dp.
			lp.topMargin = dpToPx(this.context,xPadding+ columnWidth*Float.parseFloat(rootBox.getyLocation()));
			lp.leftMargin = dpToPx(this.context,yPadding + columnWidth*Float.parseFloat(rootBox.getxLocation()));
			
			// The background is a rectangle with 4 dp rounded corners filled with bgColor. An
			// empty color leaves no background; an unparsable one throws.
			if (!TextUtils.isEmpty(rootBox.getBgColor())) {
				GradientDrawable gd = new GradientDrawable();//创建drawable
			     gd.setCornerRadius(dpToPx(this.context,4)); //圆角
			     gd.setGradientType(GradientDrawable.RECTANGLE);
			     gd.setColor(Color.parseColor(rootBox.getBgColor()));
			     rl.setBackgroundDrawable(gd);		     
			}
			
			// A root box uses only its own actions; its children receive this array as
			// summaryActions and append it after their own.
			List<String> actionList = collectNonEmpty(new String[][] {rootBox.getAction()});
			if (actionList != null && actionList.size() > 0) {
				setActionList(rl, actionList);
				rl.setOnClickListener(itemActionListener);
			}
			// Long-press uses the plain tag for the row position, separate from the keyed action
			// tag.
			if (this.longClickListener != null ){
				rl.setOnLongClickListener(longClickListener);
				rl.setTag(Integer.valueOf(position));
			}					
			// Children of a fix box are added with -4 for justify, align and orientation. That
			// value matches none of the sentinels -1, -2 and -3, nor either orientation, so no
			// spacers, gravity or stretch are applied inside the box.
			if(rootBox.getChildrenItem() != null && rootBox.getChildrenItem().size() > 0){
				addBoxItems(rl,rootBox.getChildrenItem(),-4,-4,-4, "fix",rootBox.getAction(),position);	
			}					
			// The explicit params passed here are what the RelativeLayout parent uses to size and
			// place the box.
			parentLayout.addView(rl, lp);				
		}  else if (rootBox.getType().equalsIgnoreCase("flex")) {
			// A flex box is a LinearLayout whose orientation follows flexDirection. An empty or
			// other direction keeps LinearLayout's default horizontal orientation, and
			// getOrientation then reports that to the gravity helpers and the children.
			LinearLayout ll = new LinearLayout(context);
			
			float xPadding = toDimension(rootBox.getPaddingTop());
			float yPadding = toDimension(rootBox.getPaddingLeft());
			float yendPadding = toDimension(rootBox.getPaddingDown());
			float xendPadding = toDimension(rootBox.getPaddingRight());
			
			// Direction is matched case-insensitively, so "Row" and "ROW" also give a horizontal
			// layout.
			if (!TextUtils.isEmpty(rootBox.getFlexDirection())
					&& rootBox.getFlexDirection().equalsIgnoreCase("row")) {
				ll.setOrientation(LinearLayout.HORIZONTAL);
			} else if (!TextUtils.isEmpty(rootBox.getFlexDirection())
					&& rootBox.getFlexDirection().equalsIgnoreCase("column")) {
				ll.setOrientation(LinearLayout.VERTICAL);
			}
			
			// An xSpan of FIT wraps the width and keeps a column-based height; otherwise a ySpan
			// of FIT wraps the height; otherwise both sides are fixed. The xSpan test runs first,
			// so when both spans are FIT the height computation parses "FIT" and throws.
			RelativeLayout.LayoutParams lp = null;
			if(rootBox.getxSpan().equalsIgnoreCase("FIT")){
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(this.context,columnWidth*Float.parseFloat(rootBox.getySpan())-yendPadding - xPadding));
			} else if (rootBox.getySpan().equalsIgnoreCase("FIT")) {
				lp = new RelativeLayout.LayoutParams(dpToPx(this.context,columnWidth*Float.parseFloat(rootBox.getxSpan())-xendPadding - yPadding), RelativeLayout.LayoutParams.WRAP_CONTENT);
			} else {
				lp = new RelativeLayout.LayoutParams(dpToPx(this.context,columnWidth*Float.parseFloat(rootBox.getxSpan())-xendPadding - yPadding), dpToPx(this.context,columnWidth*Float.parseFloat(rootBox.getySpan())-yendPadding - xPadding));
			}
			
			// Margins follow the same rule as for fix boxes: location in columns plus the top or
			// left padding.
			lp.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(rootBox.getyLocation()) + xPadding);
			lp.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(rootBox.getxLocation()) +yPadding );
			// collectNonEmpty never returns null, so only the size check decides whether the keyed
			// tag is set.
			List<String> actionList = collectNonEmpty(new String[][] {rootBox.getAction()});
			
			 if (actionList != null && actionList.size() > 0) {
				 setActionList(ll,actionList); 
				 ll.setOnClickListener(itemActionListener);
			}
			 // From here the box carries the shared click listener even without actions; with no
			 // keyed action tag, the listener's onClick does nothing.
			 ll.setOnClickListener(itemActionListener);
				if (this.longClickListener != null) {
					ll.setOnLongClickListener(longClickListener);
					ll.setTag(Integer.valueOf(position));
				}
				
			// Justify and align strings become gravity values for this box's orientation. Justify
			// can also yield -2 (sa) or -1 (sb), align can yield -3 (st), and both give 0 for
			// empty or unknown input.
			int justifyGravity = justifyToGravity(rootBox.getJustifyContent(),ll.getOrientation());
			int alignGravity = alignToGravity(rootBox.getAlignItems(),ll.getOrientation());
			
			// The negative sentinels cannot be OR'ed into a gravity mask. A spread justify (-2 or
			// -1) is therefore left to the spacer views in addBoxItems, with only the align
			// gravity applied, and -3 never reaches setGravity because stretch is applied per
			// child. For example, justify "ct" with align "fe" in a row gives CENTER_HORIZONTAL |
			// BOTTOM.
			if (justifyGravity != -2 && justifyGravity != -1) {
			if (alignGravity == -3) {
				ll.setGravity(justifyGravity);
			} else {
				ll.setGravity(justifyGravity | alignGravity);
			} 
			} else {
				if (alignGravity != -3) {
					ll.setGravity(alignGravity);
				}
			}					
			// Same rounded 4 dp background as the fix branch, drawn only for a non-empty bgColor.
			if (!TextUtils.isEmpty(rootBox.getBgColor())) {
				GradientDrawable gd = new GradientDrawable();//创建drawable
			     gd.setCornerRadius(dpToPx(this.context,4)); //圆角
			     gd.setGradientType(GradientDrawable.RECTANGLE);
			     gd.setColor(Color.parseColor(rootBox.getBgColor()));
			     ll.setBackgroundDrawable(gd);
			
			}							
			// Children receive this box's justify and align results and its orientation, so that
			// addBoxItems can add spacers and stretch single children.
			if(rootBox.getChildrenItem() != null && rootBox.getChildrenItem().size() > 0){
				addBoxItems(ll,rootBox.getChildrenItem(),justifyGravity,alignGravity,ll.getOrientation(), "flex",rootBox.getAction(), position);	
				}					
			parentLayout.addView(ll, lp);		
		}
	}
	/**
	 * Adds one view per entry of boxItemList to parentLayout, chosen by the entry's type: lbl,
	 * btn, line, img, fix or flex. An unknown type adds nothing but spacers. xmlName names the
	 * parent's kind and chooses between LinearLayout params with gravity handling ("flex") and
	 * RelativeLayout params with margins only ("fix"); parentLayout must match it. summaryActions
	 * are the enclosing box's actions, appended after each child's own.
	 */
	private void addBoxItems(ViewGroup parentLayout, ArrayList<Box> boxItemList, int justifyGravity, int alignGravity, int orientation  ,String xmlName, String[] summaryActions, int position) {
		// Entries are handled strictly in list order, and spacers are inserted between them, so
		// view order in a flex parent follows the list.
		for (int i=0; i < boxItemList.size(); i++) {
			
			//仅在flex 中才起效果，对于每一个左对齐，中间，右对齐后面 都需要有一个 view 画出空白。
			if (justifyGravity == -2 && xmlName.equalsIgnoreCase("flex")) {
				
				// For sa (-2), a weighted spacer goes before each child and another after it. With
				// 3 children that makes 6 spacers: each outer gap gets weight 1 and each gap
				// between children gets weight 2, spreading space around the items. A spacer has
				// zero size along the main axis and fills the cross axis.
				View blankView = new View(context);
				if (orientation == LinearLayout.HORIZONTAL) {
					LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
					lpCopy.weight = 1;
					parentLayout.addView(blankView,lpCopy);
				} else if (orientation == LinearLayout.VERTICAL) {
					LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
					lpCopy.weight = 1;
					parentLayout.addView(blankView,lpCopy);
				}
			} 	
			// Leaf types (lbl, btn, line, img) are cast to BoxItem; nested boxes (fix, flex) are
			// used as Box.
			if (boxItemList.get(i).getType().equalsIgnoreCase("lbl")
					) {
				// 判断 padding 元素
				BoxItem singeItem = (BoxItem) boxItemList.get(i);
				// lbl, btn and line paddings come from toDimension and are raw dp, unlike img, fix
				// and flex paddings further down, which are measured in columns.
				float yPadding = 0, xPadding = 0, yendPadding = 0, xendPadding = 0;
				xPadding = toDimension(singeItem.getPaddingTop());
				yPadding = toDimension(singeItem.getPaddingLeft());
				yendPadding = toDimension(singeItem.getPaddingDown());
				xendPadding = toDimension(singeItem.getPaddingRight());
				int tempWidth = 0;
				int tempHeight = 0;
				// Same FIT rule as for boxes: an xSpan of FIT is checked first, and the FIT side
				// becomes WRAP_CONTENT while the other side gets column-based pixels.
				if(singeItem.getxSpan().equalsIgnoreCase("FIT")){
					tempWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getySpan())-yendPadding - xPadding);
				} else if (singeItem.getySpan().equalsIgnoreCase("FIT")){
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxSpan())-xendPadding - yPadding);
					tempHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else {
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxSpan())-xendPadding - yPadding);
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getySpan())-yendPadding - xPadding);
				}		
				// Color and size are applied before the line count is computed, because
				// measureTextHeight reads getTextSize. textSizeFor yields sp values, which
				// TextView converts to pixels.
				EllipsizingTextView singleText = new EllipsizingTextView(context);
				if (!TextUtils.isEmpty(singeItem.getColor())) {
					singleText.setTextColor(Color.parseColor(singeItem.getColor()));
				}
	
				if (!TextUtils.isEmpty(singeItem.getTextSize())) {
					singleText.setTextSize(textSizeFor(singeItem.getTextSize()));
				}
				
					if(tempWidth > 0 && tempHeight > 0){
						int stipNum = (int)Math.round((double)tempWidth/measureTextHeight(singleText.getTextSize()));
						singleText.setMaxLines(stipNum);	
					}
				
				String tempText = singeItem.getContent();
				
				// textDecoration is a free string searched with contains, so flags combine, e.g.
				// "ul bold". "ul" adds underline, "lt" strike-through and "bold" fake bold, each
				// set on the view's own paint; any string merely containing these letters also
				// matches.
				if (!TextUtils.isEmpty(singeItem.getTextDecoration())) { //span ul lt bold
					if (singeItem.getTextDecoration().contains("ul")) {
						TextPaint textPaint = singleText.getPaint();
						textPaint.setFlags(textPaint.getFlags()| Paint.UNDERLINE_TEXT_FLAG); 
					} 
				}
				
				if (!TextUtils.isEmpty(singeItem.getTextDecoration())) { //span ul lt bold
					if (singeItem.getTextDecoration().contains("lt")) {
						TextPaint textPaint = singleText.getPaint();
						textPaint.setFlags(textPaint.getFlags()| Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
					}
				}
				
				if (!TextUtils.isEmpty(singeItem.getTextDecoration())) { //span ul lt bold
					if (singeItem.getTextDecoration().contains("bold")) {
						TextPaint  textPaint = singleText.getPaint();
						textPaint.setFakeBoldText(true);
					} 
				}			
				singleText.setText(tempText);
									
				// Applies only when both sizes are fixed. The line count is the height divided by
				// the line height, floored and at least 1: a 56 px height with a 20 px line gives
				// floor(2.8) = 2 lines, and a 15 px height still gets 1. Overflowing text ends
				// with an ellipsis.
				if (tempWidth > 0 && tempHeight > 0) {
					int lineNumber = (int) Math.floor((double)tempHeight/measureTextHeight(singleText.getTextSize()));
					singleText.setMaxLines(Math.max(1, lineNumber));
					singleText.setEllipsize(TextUtils.TruncateAt.END);
				}
							
				// The item's own actions come first, then summaryActions. For example, item
				// ["open", ""] with box ["track"] gives ["open", "track"].
				List<String> actionList = collectNonEmpty(new String[][] {singeItem.getAction(), summaryActions});
				if (actionList != null && actionList.size() > 0) {
					setActionList(singleText, actionList);
					singleText.setOnClickListener(itemActionListener);
				}
				// The row position goes in the plain tag, which the keyed action tag above does
				// not disturb.
				if (this.longClickListener != null) {
					singleText.setOnLongClickListener(longClickListener);
					singleText.setTag(Integer.valueOf(position));
				}
				// In a flex parent, location still becomes the top and left margins, and the
				// trailing paddings become bottom and right margins. So paddings here both shrink
				// the view and offset it.
				if (xmlName.equalsIgnoreCase("flex")) {
					
					LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(tempWidth, tempHeight);
					lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getyLocation())+xPadding);
					lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxLocation())+yPadding);
					lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
					lpCopy.rightMargin = dpToPx(this.context,xendPadding);
					
					// A per-item align sets layout_gravity on the cross axis. fs means top in a
					// row and left in a column, fe means bottom or right, and ct centres the item.
					// st stretches a side only when that side is given as FIT, turning it into
					// FILL_PARENT. An unknown value leaves gravity unset.
					if (!TextUtils.isEmpty(singeItem.getAlign())) {
						if (singeItem.getAlign().equalsIgnoreCase("fs")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.TOP;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.LEFT;
							}
						} else if (singeItem.getAlign().equalsIgnoreCase("fe")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.BOTTOM;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.RIGHT;
							}
						} else if (singeItem.getAlign().equalsIgnoreCase("ct")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.CENTER_VERTICAL;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.CENTER_HORIZONTAL;
							}
						} else if (singeItem.getAlign().equalsIgnoreCase("st")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (singeItem.getySpan().equalsIgnoreCase("FIT")) {
									lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (singeItem.getxSpan().equalsIgnoreCase("FIT")) {
									lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
								}
							}
						}
					} else {
						// An item without its own align is stretched only when the parent's
						// align-items was st (-3), and again only along a FIT cross side.
						if (alignGravity == -3) {
							if (orientation == LinearLayout.HORIZONTAL) {  
								if (singeItem.getySpan().equalsIgnoreCase("FIT")) {
									lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (singeItem.getxSpan().equalsIgnoreCase("FIT")) {
									lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
								}
							}
						}
					}
					parentLayout.addView(singleText,lpCopy);
					
					
					
				} else if (xmlName.equalsIgnoreCase("fix")) {				
					// fix parents use RelativeLayout params without rules, so the top and left
					// margins alone place the view from the parent's top-left corner.
					RelativeLayout.LayoutParams lpCopy = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
					lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getyLocation())+xPadding);
					lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxLocation())+yPadding);
					lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
					lpCopy.rightMargin = dpToPx(this.context,xendPadding);
					parentLayout.addView(singleText, lpCopy);
				}
	
			} else if (boxItemList.get(i).getType().equalsIgnoreCase("btn")){
				// 判断 padding 元素
				BoxItem singeItem = (BoxItem) boxItemList.get(i);
				float yPadding = 0, xPadding = 0, yendPadding = 0, xendPadding = 0;
				xPadding = toDimension(singeItem.getPaddingTop());
				yPadding = toDimension(singeItem.getPaddingLeft());
				yendPadding = toDimension(singeItem.getPaddingDown());
				xendPadding = toDimension(singeItem.getPaddingRight());
				int tempWidth = 0;
				int tempHeight = 0;		
				// A missing location defaults to "0", and a missing or "0" span defaults to 2
				// columns wide and 1 high. These defaults are written back into the BoxItem, so
				// the model keeps them after this bind. With 28 dp columns the default button is
				// 56 by 28 dp before paddings.
				if(TextUtils.isEmpty(singeItem.getxLocation())) {
					singeItem.setxLocation("0");
				}	
				if (TextUtils.isEmpty(singeItem.getyLocation())) {
					singeItem.setyLocation("0");
				}
				if (TextUtils.isEmpty(singeItem.getxSpan())
						|| singeItem.getxSpan().equalsIgnoreCase("0")) {
					singeItem.setxSpan("2");
				}
				if (TextUtils.isEmpty(singeItem.getySpan())
						|| singeItem.getySpan().equalsIgnoreCase("0")) {
					singeItem.setySpan("1");
				}		
				// The defaults above run first, so a button span that reaches Float.parseFloat is
				// either FIT-free text from the model or a filled-in default.
				if(singeItem.getxSpan().equalsIgnoreCase("FIT")){
					tempWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getySpan())-yendPadding - xPadding);
				} else if (singeItem.getySpan().equalsIgnoreCase("FIT")){
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxSpan())-xendPadding - yPadding);
					tempHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else {
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxSpan())-xendPadding - yPadding);
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getySpan())-yendPadding - xPadding);
				}	
				
				Button singleButton = new Button(context);
				// bb, bg and bn each pick a drawable background with white text; any other or
				// empty style keeps the platform's button look.
				if (!TextUtils.isEmpty(singeItem.getButtonStyle())) {
					if (singeItem.getButtonStyle().equalsIgnoreCase("bb")) {
						singleButton.setBackgroundResource(ResourceUtils.getResourceId("drawable",
								"aliwx_common_blue_btn_bg"));
						 singleButton.setTextColor(Color.WHITE);
					} else if (singeItem.getButtonStyle()
							.equalsIgnoreCase("bg")) {
						singleButton.setBackgroundResource(ResourceUtils.getResourceId("drawable",
								"aliwx_common_grey_btn_bg"));
						singleButton.setTextColor(Color.WHITE);
					} else if (singeItem.getButtonStyle()
							.equalsIgnoreCase("bn")) {
						singleButton.setBackgroundResource(ResourceUtils.getResourceId("drawable", "aliwx_transparent_button_bg_n"));
						singleButton.setTextColor(Color.WHITE);
					}
				}
				// Null content keeps Button's default empty text; an empty string is still set.
				if (singeItem.getContent() != null) {
					singleButton.setText(singeItem.getContent());
				}
				// An empty size code gives 14 sp directly; textSizeFor also returns 14 for unknown
				// codes.
				if (!TextUtils.isEmpty(singeItem.getTextSize())) {

						singleButton.setTextSize(textSizeFor(singeItem.getTextSize()));

				} else {
					singleButton.setTextSize(14);
				}
				
				// Same action order as for labels: the button's own actions first, then the
				// enclosing box's.
				List<String> actionList = collectNonEmpty(new String[][] {singeItem.getAction(), summaryActions});
				if(actionList != null && actionList.size() > 0){
					setActionList(singleButton, actionList);
					singleButton.setOnClickListener(itemActionListener);
				}	
				
				if (this.longClickListener != null) {
					singleButton.setOnLongClickListener(longClickListener);
					singleButton.setTag(Integer.valueOf(position));
				}
				
				 // Buttons in a flex parent get the same margin, align and stretch handling as
				 // labels.
				 if (xmlName.equalsIgnoreCase("flex")) {	
						LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(tempWidth, tempHeight);
						lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getyLocation())+xPadding);
						lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxLocation())+yPadding);
						lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
						lpCopy.rightMargin = dpToPx(this.context,xendPadding);
						
						if (!TextUtils.isEmpty(singeItem.getAlign())) {
							if (singeItem.getAlign().equalsIgnoreCase("fs")) {
								if (orientation == LinearLayout.HORIZONTAL) {
									lpCopy.gravity = Gravity.TOP;
								} else if (orientation == LinearLayout.VERTICAL) {
									lpCopy.gravity = Gravity.LEFT;
								}
							} else if (singeItem.getAlign().equalsIgnoreCase("fe")) {
								if (orientation == LinearLayout.HORIZONTAL) {
									lpCopy.gravity = Gravity.BOTTOM;
								} else if (orientation == LinearLayout.VERTICAL) {
									lpCopy.gravity = Gravity.RIGHT;
								}
							} else if (singeItem.getAlign().equalsIgnoreCase("ct")) {
								if (orientation == LinearLayout.HORIZONTAL) {
									lpCopy.gravity = Gravity.CENTER_VERTICAL;
								} else if (orientation == LinearLayout.VERTICAL) {
									lpCopy.gravity = Gravity.CENTER_HORIZONTAL;
								}
							} else if (singeItem.getAlign().equalsIgnoreCase("st")) {
								if (orientation == LinearLayout.HORIZONTAL) {
									if (singeItem.getySpan().equalsIgnoreCase("FIT")) {
										lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
									}
								} else if (orientation == LinearLayout.VERTICAL) {
									if (singeItem.getxSpan().equalsIgnoreCase("FIT")) {
										lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
									}
								}
							}
						} else {
							if (alignGravity == -3) {
								if (orientation == LinearLayout.HORIZONTAL) {  
									if (singeItem.getySpan().equalsIgnoreCase("FIT")) {
										lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
									}
								} else if (orientation == LinearLayout.VERTICAL) {
									if (singeItem.getxSpan().equalsIgnoreCase("FIT")) {
										lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
									}
								}
							}
						}
						parentLayout.addView(singleButton,lpCopy);
					} else if (xmlName.equalsIgnoreCase("fix")) {					
						// Inside a fix parent, only margins place the button; the align attribute
						// is not read.
						RelativeLayout.LayoutParams lpCopy = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
						lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getyLocation())+xPadding);
						lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxLocation())+yPadding);
						lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
						lpCopy.rightMargin = dpToPx(this.context,xendPadding);
						parentLayout.addView(singleButton, lpCopy);
					}	
	
		} else if (boxItemList.get(i).getType().equalsIgnoreCase("line"))  {
				// 判断 padding 元素
				BoxItem singeItem = (BoxItem) boxItemList.get(i);
				int tempWidth = 0;
				int tempHeight = 0;
				float yPadding = 0, xPadding = 0, yendPadding = 0, xendPadding = 0;
				xPadding = toDimension(singeItem.getPaddingTop());
				yPadding = toDimension(singeItem.getPaddingLeft());
				yendPadding = toDimension(singeItem.getPaddingDown());
				xendPadding = toDimension(singeItem.getPaddingRight());
				
				// A line runs along the axis whose start and end locations differ. When neither
				// axis collapses to zero, both sizes stay 0 and the line takes no space.
				StyledLine singleLine = new StyledLine(context);
				// Start and end locations must all be numeric; a missing value throws and ends the
				// build.
				if (Float.parseFloat(singeItem.getxLocationEnd()) - Float.parseFloat(singeItem.getxLocation()) == 0 ) {
					tempWidth = 2;
					// A vertical line is 2 px wide, passed to the params without dp conversion.
					// Its height is the y range in columns minus paddings: yLocation 1 to
					// yLocationEnd 4 with 28 dp columns gives 84 dp before paddings. Math.max
					// clamps a negative result to 0, because negative LayoutParams sizes mean
					// MATCH_PARENT or WRAP_CONTENT.
					tempHeight = Math.max(0, dpToPx(this.context,columnWidth*(Float.parseFloat(singeItem.getyLocationEnd()) - Float.parseFloat(singeItem.getyLocation()))-yendPadding - xPadding));	
					singleLine.setOrientation(1);
				} else if (Float.parseFloat(singeItem.getyLocationEnd()) - Float.parseFloat(singeItem.getyLocation()) == 0) {
					tempHeight = 2;
					tempWidth = Math.max(0, dpToPx(this.context,columnWidth*(Float.parseFloat(singeItem.getxLocationEnd()) - Float.parseFloat(singeItem.getxLocation()))-xendPadding - yPadding));
					singleLine.setOrientation(2);
				}
				
				
				// An empty color leaves StyledLine's own default.
				if (!TextUtils.isEmpty(singeItem.getColor())) {
					singleLine.setColor(Color.parseColor(singeItem.getColor()));
				} 
				
				// "stock" and "dot" select StyledLine styles 4 and 3. For "dot", the #999999 set
				// here replaces any color set above, because it is applied later.
				if (!TextUtils.isEmpty(singeItem.getLineSyle())) {
					if (singeItem.getLineSyle().equalsIgnoreCase("stock")) {
						singleLine.setStyle(4);
					} else if (singeItem.getLineSyle().equalsIgnoreCase("dot")){
						singleLine.setStyle(3);
						singleLine.setColor(Color.parseColor("#999999"));
					}
				}

				// Lines in a flex parent get margins only, with no align or stretch handling,
				// unlike text, buttons and images.
				if (xmlName.equalsIgnoreCase("flex")) {
					
					LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(tempWidth, tempHeight);
					lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getyLocation())+xPadding);
					lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxLocation())+yPadding);
					lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
					lpCopy.rightMargin = dpToPx(this.context,xendPadding);				
					parentLayout.addView(singleLine,lpCopy);
				} else if (xmlName.equalsIgnoreCase("fix")) {
					
					RelativeLayout.LayoutParams lpCopy = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
					lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getyLocation())+xPadding);
					lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxLocation())+yPadding);
					lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
					lpCopy.rightMargin = dpToPx(this.context,xendPadding);				
					parentLayout.addView(singleLine,lpCopy);			
				}
	
			} else if (boxItemList.get(i).getType().equalsIgnoreCase("img")) {
				// img entries read numeric spans with no FIT-free defaults, unlike buttons.
				BoxItem singeItem = (BoxItem) (boxItemList.get(i));	
				// 判断 padding 元素
				int tempWidth = 0;
				int tempHeight = 0;
				float yPadding = 0, xPadding = 0, yendPadding = 0, xendPadding = 0;
				// parseSize with ifReal false measures paddings in columns: "0.5" means half a
				// column, 14 dp with 28 dp columns. The same holds for fix and flex entries below.
				xPadding = parseSize(singeItem.getPaddingTop(),false);
				yPadding = parseSize(singeItem.getPaddingLeft(),false);
				yendPadding = parseSize(singeItem.getPaddingDown(),false);
				xendPadding = parseSize(singeItem.getPaddingRight(),false);
				
				
				if(singeItem.getxSpan().equalsIgnoreCase("FIT")){
					tempWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getySpan())-yendPadding - xPadding);
				} else if (singeItem.getySpan().equalsIgnoreCase("FIT")){
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxSpan())-xendPadding - yPadding);
					tempHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else {
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxSpan())-xendPadding - yPadding);
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getySpan())-yendPadding - xPadding);
				}	
				
				// Background color is applied only for a non-empty bgColor and shows behind a
				// transparent or loading image.
				WXNetworkImageView imageView = new WXNetworkImageView(this.context);
		
				
				if (!TextUtils.isEmpty(singeItem.getBgColor())) {
					imageView.setBackgroundColor(Color.parseColor(singeItem.getBgColor()));
				}
							
				// fill stretches the image to the bounds, al centre-crops, at fits it inside
				// without enlarging, and ct centres it unscaled. Any other value keeps the view's
				// default scale type.
				if(!TextUtils.isEmpty(singeItem.getImageRender())) {
					if (singeItem.getImageRender().equalsIgnoreCase("fill")) {
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					} else if (singeItem.getImageRender().equalsIgnoreCase("al")) {
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else if (singeItem.getImageRender().equalsIgnoreCase("at")) {
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					} else if (singeItem.getImageRender().equalsIgnoreCase("ct")) {
						imageView.setScaleType(ImageView.ScaleType.CENTER);
					} 									
				}
				// Image actions follow the same order rule: the image's own actions first, then
				// the enclosing box's.
				List<String> actionList = collectNonEmpty(new String[][] {singeItem.getAction(), summaryActions});
				if(actionList != null && actionList.size() > 0){				
					setActionList(imageView, actionList);
					
					imageView.setOnClickListener(itemActionListener);	
				}		
				
				 if (this.longClickListener != null) {
					 imageView.setOnLongClickListener(longClickListener);
					 imageView.setTag(Integer.valueOf(position));
				}
				
	 			// In a flex parent, images get the same align and stretch handling as labels and
	 			// buttons.
	 			if (xmlName.equalsIgnoreCase("flex")) {
						LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(tempWidth, tempHeight);
						lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getyLocation())+xPadding);
						lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxLocation())+yPadding);
						lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
						lpCopy.rightMargin = dpToPx(this.context,xendPadding);
						
						
						if (!TextUtils.isEmpty(singeItem.getAlign())) {
							if (singeItem.getAlign().equalsIgnoreCase("fs")) {
								if (orientation == LinearLayout.HORIZONTAL) {
									lpCopy.gravity = Gravity.TOP;
								} else if (orientation == LinearLayout.VERTICAL) {
									lpCopy.gravity = Gravity.LEFT;
								}
							} else if (singeItem.getAlign().equalsIgnoreCase("fe")) {
								if (orientation == LinearLayout.HORIZONTAL) {
									lpCopy.gravity = Gravity.BOTTOM;
								} else if (orientation == LinearLayout.VERTICAL) {
									lpCopy.gravity = Gravity.RIGHT;
								}
							} else if (singeItem.getAlign().equalsIgnoreCase("ct")) {
								if (orientation == LinearLayout.HORIZONTAL) {
									lpCopy.gravity = Gravity.CENTER_VERTICAL;
								} else if (orientation == LinearLayout.VERTICAL) {
									lpCopy.gravity = Gravity.CENTER_HORIZONTAL;
								}
							} else if (singeItem.getAlign().equalsIgnoreCase("st")) {
								if (orientation == LinearLayout.HORIZONTAL) {
									if (singeItem.getySpan().equalsIgnoreCase("FIT")) {
										lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
									}
								} else if (orientation == LinearLayout.VERTICAL) {
									if (singeItem.getxSpan().equalsIgnoreCase("FIT")) {
										lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
									}
								}
							}
						} else {
							if (alignGravity == -3) {
								if (orientation == LinearLayout.HORIZONTAL) {  
									if (singeItem.getySpan().equalsIgnoreCase("FIT")) {
										lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
									}
								} else if (orientation == LinearLayout.VERTICAL) {
									if (singeItem.getxSpan().equalsIgnoreCase("FIT")) {
										lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
									}
								}
							}
						}
						parentLayout.addView(imageView,lpCopy);	
	
						// The image request starts only after the view is attached with its
						// params. Empty content leaves the view showing just its background.
						if(!TextUtils.isEmpty(singeItem.getContent())){
							loadImage(imageView, singeItem.getContent());
						}
					} else if (xmlName.equalsIgnoreCase("fix")) {
						RelativeLayout.LayoutParams lpCopy = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
						lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getyLocation())+xPadding);
						lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(singeItem.getxLocation())+yPadding);
						lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
						lpCopy.rightMargin = dpToPx(this.context,xendPadding);					
						parentLayout.addView(imageView,lpCopy);	
						if(!TextUtils.isEmpty(singeItem.getContent())){
							loadImage(imageView, singeItem.getContent());
						}
					}
				
				
			} else if (boxItemList.get(i).getType().equalsIgnoreCase("fix")){
				// A nested fix box becomes a RelativeLayout. In either parent kind its children
				// are added with xmlName "fix" and the -4 sentinels, and their summaryActions are
				// this box's actions alone, not the outer ones.
				Box mFixBox = boxItemList.get(i);	
				int tempWidth = 0;
				int tempHeight = 0;
				// 判断 padding 元素
				float yPadding = 0, xPadding = 0, yendPadding = 0, xendPadding = 0;
				// Box paddings here are measured in columns through parseSize with ifReal false.
				xPadding = parseSize(mFixBox.getPaddingTop(),false);
				yPadding = parseSize(mFixBox.getPaddingLeft(),false);
				yendPadding = parseSize(mFixBox.getPaddingDown(),false);
				xendPadding = parseSize(mFixBox.getPaddingRight(),false);
				if(mFixBox.getxSpan().equalsIgnoreCase("FIT")){
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(mFixBox.getySpan())-yendPadding - xPadding);
					tempWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else if (mFixBox.getySpan().equalsIgnoreCase("FIT")){
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(mFixBox.getxSpan())-xendPadding - yPadding);
					tempHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else {
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(mFixBox.getxSpan())-xendPadding - yPadding);
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(mFixBox.getySpan())-yendPadding - xPadding);
				}

				// A plain background color is used here, without the rounded drawable that root
				// boxes get.
				RelativeLayout singleFixLayout = new RelativeLayout(context);
				if (!TextUtils.isEmpty(mFixBox.getBgColor())) { 
					singleFixLayout.setBackgroundColor(Color.parseColor(mFixBox.getBgColor()));
				}
				
				List<String> actionList = collectNonEmpty(new String[][] {mFixBox.getAction(), summaryActions});
				if (actionList != null && actionList.size() > 0) {
					setActionList(singleFixLayout,actionList); 
					singleFixLayout.setOnClickListener(itemActionListener);
				}
				if (this.longClickListener != null ){
					singleFixLayout.setOnLongClickListener(longClickListener);
					singleFixLayout.setTag(Integer.valueOf(position));
				}
				
				// In a flex parent, the nested box gets the same align and stretch handling as
				// leaf items.
				if (xmlName.equalsIgnoreCase("flex")) {

					LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(tempWidth, tempHeight);
					lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(mFixBox.getyLocation())+xPadding);
					lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(mFixBox.getxLocation())+yPadding);
					lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
					lpCopy.rightMargin = dpToPx(this.context,xendPadding);
					
					
					if (!TextUtils.isEmpty(mFixBox.getAlign())) {
						if (mFixBox.getAlign().equalsIgnoreCase("fs")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.TOP;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.LEFT;
							}
						} else if (mFixBox.getAlign().equalsIgnoreCase("fe")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.BOTTOM;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.RIGHT;
							}
						} else if (mFixBox.getAlign().equalsIgnoreCase("ct")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.CENTER_VERTICAL;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.CENTER_HORIZONTAL;
							}
						} else if (mFixBox.getAlign().equalsIgnoreCase("st")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (mFixBox.getySpan().equalsIgnoreCase("FIT")) {
									lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (mFixBox.getxSpan().equalsIgnoreCase("FIT")) {
									lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
								}
							}
						}
					} else {
						if (alignGravity == -3) {
							if (orientation == LinearLayout.HORIZONTAL) {  
								if (mFixBox.getySpan().equalsIgnoreCase("FIT")) {
									lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (mFixBox.getxSpan().equalsIgnoreCase("FIT")) {
									lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
								}
							}
						}
					}
					// Children are built into the nested layout before that layout is attached to
					// its parent.
					if(mFixBox.getChildrenItem() != null && mFixBox.getChildrenItem().size() > 0){
						addBoxItems(singleFixLayout,mFixBox.getChildrenItem(),-4,-4,-4, "fix",mFixBox.getAction(),position);	
						}					
					parentLayout.addView(singleFixLayout,lpCopy);
					
				} else if (xmlName.equalsIgnoreCase("fix")) {			
					RelativeLayout.LayoutParams lpCopy = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
					lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(mFixBox.getyLocation())+xPadding);
					lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(mFixBox.getxLocation())+yPadding);
					lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
					lpCopy.rightMargin = dpToPx(this.context,xendPadding);					
					// The params are set on the layout before its children are added, and addView
					// below passes the same params again.
					singleFixLayout.setLayoutParams(lpCopy);
						
					if(mFixBox.getChildrenItem() != null && mFixBox.getChildrenItem().size() > 0){
						addBoxItems(singleFixLayout,mFixBox.getChildrenItem(),-4,-4,-4, "fix",mFixBox.getAction(),position);	
						}							
					parentLayout.addView(singleFixLayout,lpCopy);
				}					
			} else if (boxItemList.get(i).getType().equalsIgnoreCase("flex")) {			
				// add block view;
				Box gridLayout = boxItemList.get(i);
				// A nested flex box becomes a LinearLayout, with orientation set from
				// flexDirection as in addBox; any other direction stays horizontal.
				int tempWidth = 0;
				int tempHeight = 0;
				// 判断 padding 元素
				float yPadding = 0, xPadding = 0, yendPadding = 0, xendPadding = 0;
				// Column-scaled paddings, as for nested fix boxes.
				xPadding = parseSize(gridLayout.getPaddingTop(),false);
				yPadding = parseSize(gridLayout.getPaddingLeft(),false);
				yendPadding = parseSize(gridLayout.getPaddingDown(),false);
				xendPadding = parseSize(gridLayout.getPaddingRight(),false);
				if(gridLayout.getxSpan().equalsIgnoreCase("FIT")){
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(gridLayout.getySpan())-yendPadding - xPadding);
					tempWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else if (gridLayout.getySpan().equalsIgnoreCase("FIT")){
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(gridLayout.getxSpan())-xendPadding - yPadding);
					tempHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else {
					tempWidth = dpToPx(this.context,columnWidth*Float.parseFloat(gridLayout.getxSpan())-xendPadding - yPadding);
					tempHeight = dpToPx(this.context,columnWidth*Float.parseFloat(gridLayout.getySpan())-yendPadding - xPadding);
				}

				LinearLayout singleFixLayout = new LinearLayout(context);
				if ("row".equalsIgnoreCase(gridLayout.getFlexDirection())) {
					singleFixLayout.setOrientation(LinearLayout.HORIZONTAL);
				} else if ("column".equalsIgnoreCase(gridLayout.getFlexDirection())) {
					singleFixLayout.setOrientation(LinearLayout.VERTICAL);
				}
				
				// Justify and align are computed against the nested layout's own orientation, not
				// the parent's.
				int justifyGravitySub = justifyToGravity(gridLayout.getJustifyContent(),singleFixLayout.getOrientation());
				int alignGravitySub= alignToGravity(gridLayout.getAlignItems(),singleFixLayout.getOrientation());
						
				// Same gravity rule as in addBox: the spread sentinels are left to spacers, and
				// stretch is left to the children.
				if (justifyGravitySub != -2 && justifyGravitySub != -1) {
			
				  if (alignGravitySub == -3) {
						singleFixLayout.setGravity(justifyGravitySub);
					} else {		
						singleFixLayout.setGravity(justifyGravitySub | alignGravitySub);
					} 
				} else {
					if (alignGravitySub != -3) {
						singleFixLayout.setGravity(alignGravitySub);
					}	
				}					
				
				
				
				
				if (!TextUtils.isEmpty(gridLayout.getBgColor())) { 
					singleFixLayout.setBackgroundColor(Color.parseColor(gridLayout.getBgColor()));
				}
				
				
				// The nested box's own click actions include the outer summaryActions, but its
				// children receive only this box's actions.
				List<String> actionList = collectNonEmpty(new String[][] { gridLayout.getAction(), summaryActions });
				if (actionList != null && actionList.size() > 0) {				
					setActionList(singleFixLayout,actionList); 
					singleFixLayout.setOnClickListener(itemActionListener);
				}
				if (this.longClickListener != null ){
					singleFixLayout.setOnLongClickListener(longClickListener);
					singleFixLayout.setTag(Integer.valueOf(position));
				}
				if (xmlName.equalsIgnoreCase("flex")) {
					LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(tempWidth, tempHeight);
					lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(gridLayout.getyLocation())+xPadding);
					lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(gridLayout.getxLocation())+yPadding);
					lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
					lpCopy.rightMargin = dpToPx(this.context,xendPadding);
					
					
					if (!TextUtils.isEmpty(gridLayout.getAlign())) {
						if (gridLayout.getAlign().equalsIgnoreCase("fs")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.TOP;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.LEFT;
							}
						} else if (gridLayout.getAlign().equalsIgnoreCase("fe")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.BOTTOM;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.RIGHT;
							}
						} else if (gridLayout.getAlign().equalsIgnoreCase("ct")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								lpCopy.gravity = Gravity.CENTER_VERTICAL;
							} else if (orientation == LinearLayout.VERTICAL) {
								lpCopy.gravity = Gravity.CENTER_HORIZONTAL;
							}
						} else if (gridLayout.getAlign().equalsIgnoreCase("st")) {
							if (orientation == LinearLayout.HORIZONTAL) {
								if (gridLayout.getySpan().equalsIgnoreCase("FIT")) {
									lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (gridLayout.getxSpan().equalsIgnoreCase("FIT")) {
									lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
								}
							}
						}
					} else {
						// Stretch for a nested flex box depends on the outer container's
						// alignGravity. alignGravitySub goes to this box's own children instead.
						if (alignGravity == -3) {
							if (orientation == LinearLayout.HORIZONTAL) {  
								if (gridLayout.getySpan().equalsIgnoreCase("FIT")) {
									lpCopy.height = LinearLayout.LayoutParams.FILL_PARENT;
								}
							} else if (orientation == LinearLayout.VERTICAL) {
								if (gridLayout.getxSpan().equalsIgnoreCase("FIT")) {
									lpCopy.width = LinearLayout.LayoutParams.FILL_PARENT;
								}
							}
						}
					}
					// The children are flex children of this LinearLayout, so they receive its own
					// sub-gravities and orientation.
					if(gridLayout.getChildrenItem() != null && gridLayout.getChildrenItem().size() > 0){
							addBoxItems(singleFixLayout,gridLayout.getChildrenItem(),justifyGravitySub,alignGravitySub, singleFixLayout.getOrientation(), "flex",gridLayout.getAction(),position);	
							}					
					parentLayout.addView(singleFixLayout,lpCopy);
					
				} else if (xmlName.equalsIgnoreCase("fix")) {	
					RelativeLayout.LayoutParams lpCopy = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
					lpCopy.topMargin = dpToPx(this.context,columnWidth*Float.parseFloat(gridLayout.getyLocation())+xPadding);
					lpCopy.leftMargin = dpToPx(this.context,columnWidth*Float.parseFloat(gridLayout.getxLocation())+yPadding);
					lpCopy.bottomMargin = dpToPx(this.context,yendPadding);
					lpCopy.rightMargin = dpToPx(this.context,xendPadding);
					
					if(gridLayout.getChildrenItem() != null && gridLayout.getChildrenItem().size() > 0){
						// Even inside a fix parent, the nested flex box passes "flex" and its own
						// sub-values, because its children live in the LinearLayout created here.
						addBoxItems(singleFixLayout,gridLayout.getChildrenItem(),justifyGravitySub,alignGravitySub,singleFixLayout.getOrientation(), "flex",gridLayout.getAction(),position);	
						}
										
					parentLayout.addView(singleFixLayout,lpCopy);
				}				
			}
		    
			// A spacer follows each child. For sb (-1) it follows every child except the last, so
			// n children get n - 1 equal gaps and none at the edges. For sa it pairs with the
			// spacer added before the child.
			if((justifyGravity == -2 || justifyGravity == -1) && xmlName.equalsIgnoreCase("flex")) {
				// The last child under sb gets no trailing spacer, so its end stays flush with the
				// container.
				if (!(i == boxItemList.size() - 1 && justifyGravity == -1)) {
				View blankView = new View(context);
				if (orientation == LinearLayout.HORIZONTAL) {
					LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
					lpCopy.weight = 1;
					parentLayout.addView(blankView,lpCopy);
				} else if (orientation == LinearLayout.VERTICAL) {
					LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
					lpCopy.weight = 1;
					parentLayout.addView(blankView,lpCopy);
				}
				} 	
			}
		}
	}
  /**
   * Maps justify-content codes to a main-axis gravity: fs is the start, fe the end and ct the
   * centre, read as left and right in a row and as top and bottom in a column. sa and sb give -2
   * and -1 whatever the orientation. Empty or unknown codes give 0, and so do fs, fe and ct when
   * the orientation is neither value, such as -4.
   */
  private int justifyToGravity(String content,int orientation){
	  int result = 0;
	  if(!TextUtils.isEmpty(content)){
		  if (content.equalsIgnoreCase("fs")) {
				if (orientation == LinearLayout.HORIZONTAL) {
					result = Gravity.LEFT;
			} else if (orientation == LinearLayout.VERTICAL) {
				result = Gravity.TOP;
			}
		} else if (content.equalsIgnoreCase("fe")) {
			if (orientation == LinearLayout.HORIZONTAL) {
				result = Gravity.RIGHT;
			} else if (orientation == LinearLayout.VERTICAL) {
				result = Gravity.BOTTOM;
			}
		} else if (content.equalsIgnoreCase("ct")) {
			if (orientation == LinearLayout.HORIZONTAL) {
				result = Gravity.CENTER_HORIZONTAL;
			} else if (orientation == LinearLayout.VERTICAL) {
				result = Gravity.CENTER_VERTICAL;
			}
		} else if (content.equalsIgnoreCase("sa")) {
			result = -2;
		} else if (content.equalsIgnoreCase("sb")) {
			result = -1;
		}
	  }
	  
	return result;
  }
  
  /**
   * Maps align-items codes to a cross-axis gravity. In a row, fs is top, fe bottom and ct centred
   * vertically; in a column they are left, right and centred horizontally. Empty or unknown codes
   * give 0.
   */
  private int  alignToGravity(String content,int orientation) {
	  int align = 0;
	  if(!TextUtils.isEmpty(content)) {		  
		  if (content.equalsIgnoreCase("fs")) {
				if (orientation == LinearLayout.HORIZONTAL) {
					align = Gravity.TOP;
			} else if (orientation == LinearLayout.VERTICAL) {
				align = Gravity.LEFT;
			}
		} else if (content.equalsIgnoreCase("fe")) {
			if (orientation == LinearLayout.HORIZONTAL) {
				align = Gravity.BOTTOM;
			} else if (orientation == LinearLayout.VERTICAL) {
				align = Gravity.RIGHT;
			}
		} else if (content.equalsIgnoreCase("ct")) {
			if (orientation == LinearLayout.HORIZONTAL) {
				align = Gravity.CENTER_VERTICAL;
			} else if (orientation == LinearLayout.VERTICAL) {
				align = Gravity.CENTER_HORIZONTAL;
			}
		} else if (content.equalsIgnoreCase("st")) {
			align = -3; //stretch; only applied to child items
		}
	  }
	  return align;
  }
  
  /**
   * Raw dp value, used for the paddings of root boxes and of lbl, btn and line items.
   */
  private float toDimension(String value) {
	return parseSize(value,true);
  
	
  }
  // the value is parsed in both cases; ifReal returns it as is, otherwise the scaled form is returned
  private float parseSize(String value,boolean ifReal){
	  // An "em" suffix is cut at its last occurrence and the rest is parsed, so "1.5em" and "1.5"
	  // both give 1.5. With ifReal false that becomes 1.5 * columnWidth, which is 42 dp with 28 dp
	  // columns. Empty or null input gives 0; any other non-numeric text throws
	  // NumberFormatException.
	  float desity  = 0.0f;
	  float parsed = 0.0f;
	  if(!TextUtils.isEmpty(value)) {
		  int endIndex = value.lastIndexOf("em");
		  if (endIndex != -1) {
			 parsed = Float.parseFloat(value.substring(0,endIndex));
		  } else {
			  parsed = Float.parseFloat(value);
		  }
	  }
	  // The column scaling happens after parsing, so an empty value gives 0 in both modes.
	  if (!ifReal) {  
		  desity = columnWidth*parsed;
	  } else {
		  desity = parsed;
	  }
	 return desity;
	  
	  
  }/***
	 * 根据 TemplateMessage 设置头像可见性、气泡背景与发送状态
	 */
	private void bindSenderLayout(AvatarLoader avatarLoader, ItemHolder holder, TemplateMessage message,
			String mWxUserId) {		
		String type = message.getLayout();
		if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("side")) {
			
		
		}
		// 发送状态
		holder.sendStateView.setVisibility(View.GONE);
		// Both send indicators are hidden first, so only this message's own state can show one.
		holder.sendProgressView.setVisibility(View.GONE);
		// TextUtils.equals treats two nulls as equal, so a null login id matches only a null
		// author id.
		if (TextUtils.equals(mWxUserId, message.getAuthorId())) { 
			holder.rightHeadView.setVisibility(View.GONE);
			holder.contentLayout
					.setBackgroundResource(ResourceUtils.getResourceId("drawable",
							"aliwx_weitao_msg_bg"));
			// The cast requires contentLayout to sit in a RelativeLayout. RelativeLayout keeps one
			// anchor per rule verb, so the second BELOW call replaces the first and the content is
			// placed below right_head.
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, ResourceUtils.getResourceId("id", "left_head"));
			lp.addRule(RelativeLayout.BELOW, ResourceUtils.getResourceId("id", "right_head"));
		
			// 是否发送成功
			if (message.getHasSend() == YWMessageType.SendState.init) {
				// The init state shows the send-state view and puts the message in its tag for
				// sendStateClickListener. Sending shows the progress view instead; any other state
				// shows neither.
				holder.sendStateView.setVisibility(View.VISIBLE);
				holder.sendStateView.setTag(message);

			} else if (message.getHasSend() == YWMessageType.SendState.sending) {
				holder.sendProgressView.setVisibility(View.VISIBLE);

			}
		} else {
			// Messages from other users hide both head views and use the same bubble background.
			holder.leftHeadView.setVisibility(View.GONE);
			holder.contentLayout
					.setBackgroundResource(ResourceUtils.getResourceId("drawable",
							"aliwx_weitao_msg_bg"));
			holder.rightHeadView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, ResourceUtils.getResourceId("id", "left_head"));
			lp.addRule(RelativeLayout.BELOW, ResourceUtils.getResourceId("id", "right_head"));
		}
	}
	
	
	/**
	 * Maps size codes to sp, case-insensitively: xl is 26, l 22, m 18, s 14 and xs 10. Empty and
	 * unknown codes give 14.
	 */
	public float textSizeFor(String textSize) {
		if (TextUtils.isEmpty(textSize)) {
			return 14.0f;
		} else {
			if (textSize.equalsIgnoreCase("xl")) {
				return 26.0f;
			} else if (textSize.equalsIgnoreCase("l")) {
				return 22.0f;
			} else if (textSize.equalsIgnoreCase("m")) {
				return 18.0f;
			} else if (textSize.equalsIgnoreCase("s")) {
				return 14.0f;
			} else if (textSize.equalsIgnoreCase("xs")) {
				return 10.0f;
			}
		}
		return 14.0f;
	}
	
	/**
	 * Stores the actions under the keyed template_item_action tag that itemActionListener reads,
	 * leaving the plain tag free for the row position.
	 */
	private void setActionList(View view, List<String> actionList) {
		view.setTag(ResourceUtils.getResourceId("id", "template_item_action"), actionList);
	}
	
	/**
	 * Flattens the given arrays in order, skipping null arrays and null or empty strings.
	 * Duplicates are kept, and an empty list, never null, comes back when nothing remains.
	 */
	private List<String> collectNonEmpty(String[]... args){
		List<String> list = new ArrayList<String>();       
		if(args != null) {
			for (String[] arg : args){
				if (arg != null && arg.length > 0) {
				for (String i : arg) {
					if (!TextUtils.isEmpty(i)) {
						list.add(i);
					}				
				}	
			}
			}
		}	     
	     return list;
	}
	
	/**
	 * Starts loading through the shared imageLoader and sets placeholder and error drawables
	 * looked up by name.
	 */
	private void loadImage(WXNetworkImageView imageView, String imageUrl) {
		imageView.setEnable(true);
		imageView.setImageUrl(imageUrl, imageLoader);
		imageView.setDefaultImageResId(ResourceUtils.getResourceId("drawable",
				"aliwx_wq_common_grey_btn_bg"));
		imageView.setErrorImageResId(ResourceUtils.getResourceId("drawable",
				"aliwxwq_common_grey_btn_bg"));
	}
	
	/**
	 * Estimates one line's height in pixels for a text size given in pixels, as passed from
	 * getTextSize.
	 */
	public int measureTextHeight(float textSize){		
	   Paint p = new Paint();  
	   p.setTextSize(textSize);
	   Paint.FontMetrics fm = p.getFontMetrics();
	   // The height runs from the font's top (a negative offset) down to its descent, rounded up,
	   // plus 2. For example, a top of -40 and a descent of 11 give 51 + 2 = 53.
	   return (int) Math.ceil(fm.descent - fm.top) + 2; 
	}
}
