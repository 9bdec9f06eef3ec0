// Stands in for the IM library's friends-list CustomTitleBarAdvice (outside code that can't be had).
package com.alibaba.mobileimexternal.ui.aop.pointcuts.friends;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

/**
 * Supplies the title bar of the friends list; null keeps the default.
 */
public interface CustomTitleBarAdvice extends Advice {

	View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater);
}
