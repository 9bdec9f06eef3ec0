// Stands in for the IM library's PublicPlatMsg (outside code that can't be had): a message from a
// public account.
package com.alibaba.mobileim.channel.message.pub;

import com.alibaba.mobileim.channel.message.MessageItem;

public class PublicPlatMsg extends MessageItem {

    public PublicPlatMsg(long msgId) {
        super(msgId);
    }
}
