/*
 * Lets the contacts fragment ask its registered advice object for customisations. Each method
 * fetches the advice with getAdvices, checks whether it implements the relevant advice interface,
 * and either delegates to it, passing the fragment, or falls back to a default. The defaults are a
 * null title bar, online-status sync turned on, and false for both list-item clicks and long
 * clicks.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileim.aop.pointcuts.common.CustomTitleBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.contacts.CustomContactsConfigAdvice;
import com.alibaba.mobileim.aop.pointcuts.contacts.CustomListItemAdvice;
import com.alibaba.mobileim.contact.IYWContact;

public class ContactsFragmentPointcuts extends PointcutManager<Fragment>{

	public ContactsFragmentPointcuts(Fragment pointcut) {
		super(pointcut);
	}

	/**
	 * 返回自定义的标题
	 */
	public View getCustomTitleBar() {
		Advice advice = getAdvices();
		View titleView = null;
		if(advice instanceof CustomTitleBarAdvice) {
			// The inflater comes from the fragment's activity, so the fragment must be attached
			// when this runs.
			LayoutInflater inflater = (LayoutInflater)pointcut.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			titleView = ((CustomTitleBarAdvice) advice).getCustomTitle(pointcut, pointcut.getActivity(), inflater);
		}
		return titleView;
	}
	
	/**
	 * 是否开启同步用户的在线状态
	 */
	public boolean isSyncOnlineStatusEnabled() {
		Advice advice = getAdvices();
		boolean enable = true;
		if(advice instanceof CustomContactsConfigAdvice) {
			enable = ((CustomContactsConfigAdvice)advice).enableSyncContactOnlineStatus(
					pointcut, pointcut.getActivity());
		}
		return enable;
	}
	
	/**
	 *列表项点击事件
	 */
	public boolean handleListItemClick(IYWContact contact) {
		Advice advice = getAdvices();
		boolean enable = false;
		if(advice instanceof CustomListItemAdvice) {
			// The advice's own return value is passed back unchanged; the long-click method below
			// works the same way.
			enable = ((CustomListItemAdvice)advice).onListItemClick(pointcut, contact);
		}
		return enable;
	}
	
	/**
	 * 列表项长按事件
	 */
	public boolean handleListItemLongClick(IYWContact contact) {
		Advice advice = getAdvices();
		boolean enable = false;
		if(advice instanceof CustomListItemAdvice) {
			enable = ((CustomListItemAdvice)advice).onListItemLongClick(pointcut, contact);
		}
		return enable;
	}
}
