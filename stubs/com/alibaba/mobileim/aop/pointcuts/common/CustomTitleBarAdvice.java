// Stands in for the IM library's CustomTitleBarAdvice (outside code that can't be had).
package com.alibaba.mobileim.aop.pointcuts.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

/**
 * Supplies the title bar of a list screen; null keeps the default.
 */
public interface CustomTitleBarAdvice extends Advice {

	View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater);
}
