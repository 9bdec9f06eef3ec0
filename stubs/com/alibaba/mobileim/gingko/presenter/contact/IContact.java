// Stands in for the IM library's IContact (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * A contact of the logged-in account.
 */
public interface IContact {

	/** The long user id. */
	String getLid();

	String getShowName();

	/** The initials of the name in pinyin, one entry per reading. */
	String[] getShortPinyins();
}
