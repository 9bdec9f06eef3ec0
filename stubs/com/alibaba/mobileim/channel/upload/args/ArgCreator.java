// Stands in for the IM library's ArgCreator (outside code that can't be had): builds the arguments
// of a message upload.
package com.alibaba.mobileim.channel.upload.args;

import com.alibaba.mobileim.channel.message.IMsg;

import org.json.JSONObject;

import unnamed.AccountInfo;

public interface ArgCreator {

    JSONObject createArgs(AccountInfo account, String userId, IMsg msg, boolean isHttpsEnabled);
}
