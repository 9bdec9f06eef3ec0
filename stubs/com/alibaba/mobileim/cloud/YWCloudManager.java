// Stands in for the IM library's YWCloudManager (outside code that can't be had).
package com.alibaba.mobileim.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;

/**
 * The cloud (roaming) message setting of the logged-in account.
 */
public class YWCloudManager {

	private final ICloudMessageManager cloudMessageManager;

	public YWCloudManager(ICloudMessageManager cloudMessageManager) {
		this.cloudMessageManager = cloudMessageManager;
	}

	/** Turns syncing messages with the cloud on or off. */
	public void setCloudState(boolean enable, IWxCallback callback) {
		cloudMessageManager.setCloudState(enable, callback);
	}

	/** Unlocks the cloud with its password. */
	public void verifyCloudPassword(String password, IWxCallback callback) {
		cloudMessageManager.setCloudPassword(password, callback);
	}
}
