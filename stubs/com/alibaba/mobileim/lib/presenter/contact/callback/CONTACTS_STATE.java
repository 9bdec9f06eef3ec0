// Stands in for the IM library's CONTACTS_STATE (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.contact.callback;

/**
 * Where a contacts request stands.
 */
public enum CONTACTS_STATE {
	STATE_INIT, STATE_SUCCESS, STATE_FAILED
}
