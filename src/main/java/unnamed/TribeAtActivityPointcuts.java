/*
 * Lets the tribe @-message activity pull customisations from its registered advice. The title bar
 * comes from a CustomTitleBarAdvice2, while the tab indicator color, the received and sent
 * indicator image ids and the indicator-line switch come from a CustomTribeAtTabAdvice. Each
 * method returns a default when the advice lacks that interface: null, 0 or false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTitleBarAdvice2;
import com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat.CustomTribeAtTabAdvice;

public class TribeAtActivityPointcuts extends PointcutManager<Activity>{

	public TribeAtActivityPointcuts(Activity pointcut) {
		super(pointcut);
	}
	
	/**
	 * 返回自定义的标题
	 */
	public View getCustomTitleBar() {
		Advice advice = getAdvices();
		View titleView = null;
		if(advice instanceof CustomTitleBarAdvice2) {
			// Unlike the fragment pointcuts, the activity itself supplies the inflater and fills
			// both of the first two arguments.
			LayoutInflater inflater = (LayoutInflater)pointcut.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			titleView = ((CustomTitleBarAdvice2) advice).getCustomTitle(pointcut, pointcut, inflater);
		}
		return titleView;
	}
	
	/**
	 * 返回@消息标题栏指示器颜色
	 */
	public int getAtTabIndicatorColor() {
		Advice advice = getAdvices();
		// Without a tab advice this stays 0, as do the two image ids below.
		int color = 0;
		if(advice instanceof CustomTribeAtTabAdvice) {
			color = ((CustomTribeAtTabAdvice)advice).getCustomAtMsgTabIndicatorColorId();
		}
		return color;
	}
	
	/**
	 * 获取@消息tab下的接收消息tab下标题指示图片
	 */
	public int getAtRecIndicatorImageSrcId() {
		Advice advice = getAdvices();
		int src = 0;
		if(advice instanceof CustomTribeAtTabAdvice) {
			src = ((CustomTribeAtTabAdvice)advice).getCustomRecAtMsgTabIndicatorImageSrcId();
		}
		return src;
	}

	/**
	 * 获取@消息tab下的发送消息tab下标题指示图片
	 */
	public int getAtSendIndicatorImageSrcId() {
		Advice advice = getAdvices();
		int src = 0;
		if(advice instanceof CustomTribeAtTabAdvice) {
			src = ((CustomTribeAtTabAdvice)advice).getCustomSendAtMsgTabIndicatorImageSrcId();
		}
		return src;
	}
	
	/**
	 * 是否需要绘制指示线,默认不需要（false）
	 */
	public boolean isAtDrawIndicatorLine() {
		Advice advice = getAdvices();
		boolean needDraw = false;
		if(advice instanceof CustomTribeAtTabAdvice) {
			needDraw = ((CustomTribeAtTabAdvice)advice).isNeedDrawIndicatorLine();
		}
		return needDraw;
	}
}
