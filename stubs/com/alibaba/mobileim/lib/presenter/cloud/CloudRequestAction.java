// Stands in for the IM library's CloudRequestAction (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.cloud;

/**
 * An action a cloud request runs later, e.g. on timeout.
 */
public interface CloudRequestAction {

	void doAction();
}
