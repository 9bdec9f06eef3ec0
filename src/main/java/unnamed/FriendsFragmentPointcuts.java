/*
 * Gives the friends fragment a custom title bar when its registered advice implements the friends
 * CustomTitleBarAdvice; the advice receives the fragment, its activity and that activity's
 * inflater, and null means no custom view.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.friends.CustomTitleBarAdvice;

public class FriendsFragmentPointcuts extends PointcutManager<Fragment>{

	public FriendsFragmentPointcuts(Fragment pointcut) {
		super(pointcut);
	}

	/**
	 * 返回自定义的标题
	 */
	public View getCustomTitleBar() {
		Advice advice = getAdvices();
		View titleView = null;
		if(advice instanceof CustomTitleBarAdvice) {
			LayoutInflater inflater = (LayoutInflater)pointcut.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			titleView = ((CustomTitleBarAdvice) advice).getCustomTitle(pointcut, pointcut.getActivity(), inflater);
		}
		return titleView;
	}
}
