/*
 * Builds the chat page title bar and picks chat bubble backgrounds. The title text depends on the
 * conversation kind: a P2P chat uses the contact's show name, then the name from
 * ImContactResolver, then the raw user id. A tribe uses its tribe name, and a shop uses the shop
 * name taken from the conversation id. A right "more" button opens chat settings for the uid
 * unless that uid is in AppConfig.allowedTypes. Bubble backgrounds are transparent for
 * personal-card links and -1 for certain subtypes; other messages use the left or right bubble by
 * direction.
 */
package com.dorvavan.common.module.im;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.dorvavan.common.DorvavanApp;

import unnamed.AccountCleaner;
import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.ClickGuard;
import unnamed.ConversationContent;
import unnamed.ConversationIdHelper;
import unnamed.ConversationItem;
import unnamed.ImContactResolver;
import unnamed.TribeConversationWrapper;
import unnamed.ValidateUtils;

/**
 * 会话顶部标题栏显示内容相关
 *处理消息背景
 */
public class MCustomChattingTitleAdvice extends IMChattingPageUI {

	public MCustomChattingTitleAdvice(Pointcut pointcut){
		//如果Advice内的有参函数，这里需要实现父类的有参构造函数，否则报错
		super(pointcut);
	}

	@Override
	public View getCustomTitleView(final Fragment fragment, Context context,
			LayoutInflater inflater, ConversationItem conversationItem) {
		//指定自定义标题栏类型
		View titleView = inflater.inflate(AppResourceIds.Layout.v_im_title_layout,
				new RelativeLayout(context), false);
		TextView titleTv = (TextView) titleView.findViewById(AppResourceIds.Id.title_tv);
		conversationItem.getConversationId();
		// uid stays empty for tribe and unmatched conversation types, and that empty value is what
		// the right-button check and tag use.
		String uid = "";
		String showName = "";
		// Example: with an empty show name and a resolved contact named "A", the title is "A". If
		// neither gives a name, the user id is shown.
		if(conversationItem.getConversationType() == YWConversationType.P2P){
			ConversationContent content = (ConversationContent) conversationItem.getConversationBody();
			uid = content.getContact().getUserId();
			if(!TextUtils.isEmpty(content.getContact().getShowName())){
				showName = content.getContact().getShowName();
			}else{
				IYWContact contact = ImContactResolver.getContact(uid, content.getContact().getAppKey());
				if (contact != null&& !TextUtils.isEmpty(contact.getShowName())) {
					showName = contact.getShowName();
				}
			}
			if(TextUtils.isEmpty(showName)){
				showName = uid;
			}
		}else if (conversationItem.getConversationBody() instanceof TribeConversationWrapper) {
			TribeConversationWrapper wrapper = (TribeConversationWrapper) conversationItem.getConversationBody();
			showName = wrapper.getTribe().getTribeName();
		}else if (conversationItem.getConversationType() == YWConversationType.SHOP){
			showName = ConversationIdHelper.getShopName(conversationItem.getConversationId());
			uid = conversationItem.getConversationId();
		}
		titleTv.setText(showName);
		titleView.findViewById(AppResourceIds.Id.back_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity is closed only when ClickGuard.isClickAllowed returns true.
				if (ClickGuard.isClickAllowed()) {
					fragment.getActivity().finish();
				}
			}
		});
		TextView rightView = (TextView)titleView.findViewById(AppResourceIds.Id.right_tv);
		// If the uid is listed, the button is hidden. Otherwise the uid goes into the view's tag
		// and is read back on click.
		if(ValidateUtils.contains(AppConfig.allowedTypes, uid)){
		  rightView.setVisibility(View.GONE);
    }else {
      rightView.setTag(uid);
      rightView.setVisibility(View.VISIBLE);
      rightView.setCompoundDrawablesWithIntrinsicBounds(AppResourceIds.Drawable.icon_more_nav, 0, 0, 0);
      rightView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (ClickGuard.isClickAllowed()) {
            // A null tag falls back to an empty uid.
            String uid=(v.getTag()!=null?(String)v.getTag():"");
            AccountCleaner.openChatSettings(fragment.getActivity(), uid);
          }
        }
      });
    }
		return titleView;
	}

	@Override
	public boolean needHideTitleView(Fragment fragment,
			ConversationItem conversationItem) {
		
		return false;
	}

	@Override
	public int getMsgBackgroundResId(ConversationItem conversationItem,
			YWMessage message, boolean isReceive) {
		int subType = message.getSubType();
		// Trace: subtypes 66 and 17 return -1. Subtype 0 returns the transparent colour when its
		// content starts with the card prefix. Subtypes 1, 2 and 8, subtype 0 without the prefix,
		// and all other values get the direction-based bubble.
		if(subType != 0 && subType != 2){
			if(subType != 1 && subType != 8 && (subType == 66 || subType == 17)){
				return -1;
			}
		}else if(subType == 0 && message.getContent().startsWith(DorvavanApp.HOST_ADDRESS.replace("uehapi/", "") + "r/userQRcode?des=")) {
			// 个人名片链接不显示气泡背景
			return AppResourceIds.Color.transparent;
		}
		// Received messages (on the left) use the "l" bubble, sent ones the "r" bubble.
		return isReceive ? AppResourceIds.Drawable.talk_pop_l_nor : AppResourceIds.Drawable.talk_pop_r_nor;
	}

}
