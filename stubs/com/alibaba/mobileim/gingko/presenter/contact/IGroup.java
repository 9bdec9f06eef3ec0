// Stands in for the IM library's IGroup (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.contact;

import java.util.List;

/**
 * A group of the contacts list.
 */
public interface IGroup {

	long getId();

	String getName();

	long getParentId();

	List<IWxContact> getContacts();
}
