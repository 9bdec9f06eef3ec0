// Stands in for the IM library's YWLoginState (outside code that can't be had).
package com.alibaba.mobileim.login;

/**
 * Where the login of the IM account stands.
 */
public enum YWLoginState {
	idle, logining, success, fail
}
