// Stands in for the IM library's MsgReadedHandlerMgr (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.message;

import android.content.ContentValues;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.IAccount;

import java.util.List;

import unnamed.ContactDbHelper;

/**
 * Applies the read receipts of an account: when a contact has read the chat, the messages this
 * account sent in it (up to the last message read, when the receipt names one) are marked read
 * in the messages table.
 */
public class MsgReadedHandlerMgr implements IMsgReadedHandlerItf, IMessgaeReadedCallback {

	private final IAccount account;

	public MsgReadedHandlerMgr(IAccount account) {
		this.account = account;
	}

	/** A login succeeded. The receipts are pushed by the server, so there is nothing to ask. */
	public void a() {
	}

	@Override
	public void onReadTimesNotify(ReadTimeItem readTime) {
		markRead(readTime);
	}

	@Override
	public void onReadTimesRsp(List<ReadTimeItem> readTimes, int errCode) {
		if (errCode != 0 || readTimes == null) {
			return;
		}
		for (ReadTimeItem readTime : readTimes) {
			markRead(readTime);
		}
	}

	/** The offline messages came in; their receipts come as notices too. */
	@Override
	public void onFinishPushOfflineMsg() {
	}

	private void markRead(ReadTimeItem readTime) {
		if (readTime == null || readTime.getContact() == null || readTime.b()) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("msgReadStatus", 1);
		String selection = "conversationId=? and sendId=?";
		String[] args = {readTime.getContact(), account.getLid()};
		if (readTime.a() != null) {
			selection += " and time<=?";
			args = new String[] {readTime.getContact(), account.getLid(), String.valueOf(readTime.a().getTime())};
		}
		ContactDbHelper.update(IMChannel.c(), Constract.g.a, account.getLid(), selection, args, values);
	}
}
