// Stands in for the IM library's ITribe (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;

import java.util.List;

/**
 * A tribe as the tribe manager keeps it.
 */
public interface ITribe extends YWTribe {

	String getShowName();

	String getTribeNotice();

	String getTribeBulletin();

	/** 1 when this account was @-mentioned in the tribe. */
	int getAtFlag();

	YWTribeCheckMode getTribeCheckMode();

	/** This account's role in the tribe. */
	YWTribeRole getTribeRole();

	/** The tribe's details; the callback gets them once fetched. */
	ITribe getTribeIntroduction(IWxCallback callback);

	/** The members known so far; the callback gets them once fetched. */
	List<IContact> getTribeContacts(IWxCallback callback);
}
