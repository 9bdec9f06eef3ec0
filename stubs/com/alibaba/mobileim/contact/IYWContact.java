// Stands in for the IM library's IYWContact (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * A user of an app, as the IM screens show them.
 */
public interface IYWContact {

	String getUserId();

	String getAppKey();

	String getShowName();

	String getAvatarPath();
}
