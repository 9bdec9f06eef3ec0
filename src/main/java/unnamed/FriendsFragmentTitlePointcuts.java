/*
 * Returns the title view that the fragment's registered friends CustomTitleBarAdvice builds from
 * the fragment, its activity and that activity's inflater; with no such advice the result is null,
 * and the fragment must be attached because its activity is read.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.friends.CustomTitleBarAdvice;

public class FriendsFragmentTitlePointcuts extends PointcutManager<Fragment>{

	public FriendsFragmentTitlePointcuts(Fragment pointcut) {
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
