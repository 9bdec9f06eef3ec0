// Stands in for the IM library's IYWConnectionListener (outside code that can't be had).
package com.alibaba.mobileim.login;

/**
 * Told when the connection to the IM server drops and comes back.
 */
public interface IYWConnectionListener {

	void onDisconnect(int code, String info);

	void onReConnecting();

	void onReConnected();
}
