// Stands in for the IM library's IYWTribeChangeListener (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

/**
 * Told of changes in the tribes of the logged-in account.
 */
public interface IYWTribeChangeListener {

	/** This account was invited to a tribe by a member. */
	void onInvite(YWTribe tribe, YWTribeMember inviter);

	void onUserJoin(YWTribe tribe, YWTribeMember user);

	void onUserQuit(YWTribe tribe, YWTribeMember user);

	void onUserRemoved(YWTribe tribe, YWTribeMember user);

	void onTribeDestroyed(YWTribe tribe);

	void onTribeInfoUpdated(YWTribe tribe);

	void onTribeManagerChanged(YWTribe tribe, YWTribeMember user);

	void onTribeRoleChanged(YWTribe tribe, YWTribeMember user);
}
