// Stands in for the IM library's CustomListItemAdvice (outside code that can't be had).
package com.alibaba.mobileim.aop.pointcuts.contacts;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.contact.IYWContact;

/**
 * Taps on the contacts list; true means handled here.
 */
public interface CustomListItemAdvice extends Advice {

	boolean onListItemClick(Fragment fragment, IYWContact contact);

	boolean onListItemLongClick(Fragment fragment, IYWContact contact);
}
