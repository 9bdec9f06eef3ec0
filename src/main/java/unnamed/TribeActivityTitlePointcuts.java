/*
 * Asks the activity's registered advice for a custom title bar: when it implements
 * CustomTitleBarAdvice2 it receives the activity twice and the activity's inflater; otherwise the
 * result is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTitleBarAdvice2;

public class TribeActivityTitlePointcuts extends PointcutManager<Activity>{

	public TribeActivityTitlePointcuts(Activity pointcut) {
		super(pointcut);
	}

	/**
	 * 返回自定义的标题
	 */
	public View getCustomTitleBar() {
		Advice advice = getAdvices();
		View titleView = null;
		if(advice instanceof CustomTitleBarAdvice2) {
			LayoutInflater inflater = (LayoutInflater)pointcut.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			titleView = ((CustomTitleBarAdvice2) advice).getCustomTitle(pointcut, pointcut, inflater);
		}
		return titleView;
	}
}
