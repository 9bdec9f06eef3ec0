// Stands in for the IM library's tribe-screen title bar advice (outside code that can't be had).
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;

/**
 * Supplies the title bar of a tribe screen; null keeps the default.
 */
public interface CustomTitleBarAdvice2 extends Advice {

	View getCustomTitle(Activity activity, Context context, LayoutInflater inflater);
}
