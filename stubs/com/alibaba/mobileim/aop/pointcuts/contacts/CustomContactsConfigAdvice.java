// Stands in for the IM library's CustomContactsConfigAdvice (outside code that can't be had).
package com.alibaba.mobileim.aop.pointcuts.contacts;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;

/**
 * Settings of the contacts list.
 */
public interface CustomContactsConfigAdvice extends Advice {

	/** false stops the list from following the contacts' online status. */
	boolean enableSyncContactOnlineStatus(Fragment fragment, Context context);
}
