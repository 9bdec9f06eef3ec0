// Stands in for the IM library's AspectConversationFragment (outside code that can't be had).
package com.alibaba.mobileim.aop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.custom.IMConversationListUI;

/**
 * Base of the conversation list: asks the IMConversationListUI advice the host app bound (under
 * CONVERSATION_FRAGMENT_UI_POINTCUT) about the title bar and the network warning.
 */
public class AspectConversationFragment extends Fragment implements Pointcut {

	private IMConversationListUI uiAdvice;
	private boolean adviceLoaded;

	private IMConversationListUI getUiAdvice() {
		if (!adviceLoaded) {
			adviceLoaded = true;
			BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, this);
			if (advice instanceof IMConversationListUI) {
				uiAdvice = (IMConversationListUI) advice;
			}
		}
		return uiAdvice;
	}

	public boolean needHideTitleView(Fragment fragment) {
		IMConversationListUI advice = getUiAdvice();
		return advice != null && advice.needHideTitleView(fragment);
	}

	/** The advice's title view; null keeps the default title. */
	public View getCustomConversationListTitle() {
		IMConversationListUI advice = getUiAdvice();
		if (advice == null || getActivity() == null) {
			return null;
		}
		return advice.getCustomConversationListTitle(this, getActivity(), LayoutInflater.from(getActivity()));
	}

	public void setCustomTitleProgressBar(View titleView, boolean inProgress) {
		IMConversationListUI advice = getUiAdvice();
		if (advice != null) {
			advice.setCustomTitleProgressBar(this, titleView, inProgress);
		}
	}

	public boolean needHideNullNetWarn(Fragment fragment) {
		IMConversationListUI advice = getUiAdvice();
		return advice != null && advice.needHideNullNetWarn(fragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IMConversationListUI advice = getUiAdvice();
		if (advice != null) {
			advice.onActivityCreated(savedInstanceState, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IMConversationListUI advice = getUiAdvice();
		if (advice != null) {
			advice.onResume(this);
		}
	}

	@Override
	public void onDestroy() {
		IMConversationListUI advice = getUiAdvice();
		if (advice != null) {
			advice.onDestroy(this);
		}
		super.onDestroy();
	}
}
