package com.dorvavan.market.im;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.dorvavan.market.activity.user.InviteNoticeActivity;

import unnamed.AccountCleaner;
import unnamed.AppConfig;
import unnamed.ConversationContent;
import unnamed.ConversationItem;
import unnamed.ValidateUtils;

/**
 * Sends taps on system-account conversations to in-app screens instead of the normal chat.
 */
public class MConversationListOperationCustomAdvice extends IMConversationListOperation {

	public MConversationListOperationCustomAdvice(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public boolean onItemClick(Fragment fragment, ConversationItem conversationItem) {
		// A conversation without a contact (a tribe's) is left to the list, which opens its chat.
		if (!(conversationItem.getConversationBody() instanceof ConversationContent)) {
			return false;
		}
		String imUserId = ((ConversationContent) conversationItem.getConversationBody())
				.getContact().getUserId();
		// Only ids listed in allowedTypes are handled; any other conversation opens its chat through
		// AccountCleaner.
		if (ValidateUtils.contains(AppConfig.allowedTypes, imUserId)) {
			// Id "4" opens the invite notice list, and the other allowed ids open the system
			// conversation screen.
			if (imUserId.equals("4")) {
				Intent intent = new Intent(fragment.getActivity(),InviteNoticeActivity.class);
				intent.putExtra("mode", 2);
				fragment.getActivity().startActivity(intent);
			} else {
				Intent intent=new Intent(fragment.getActivity(), DoctorSystemConversationActivity.class);
				intent.putExtra(
						"targetId", imUserId);
				fragment.getActivity().startActivity(intent);
			}
			AccountCleaner.imKit.getConversationService().markReaded(conversationItem);
		}else{
			AccountCleaner.openChat(fragment.getActivity(), imUserId);
		}
		// Returning true means every contact's tap counts as handled, including an opened chat.
		return true;
	}

}
