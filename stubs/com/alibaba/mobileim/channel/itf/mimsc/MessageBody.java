// Stands in for the IM library's MessageBody (outside code that can't be had): the items of a message.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class MessageBody extends ItfPacker {

    private List<MsgItem> messageList;

    public List<MsgItem> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MsgItem> messageList) {
        this.messageList = messageList;
    }

    @Override
    protected int size() {
        return size(messageList);
    }

    @Override
    protected void pack(PackCodec codec) {
        packList(codec, messageList);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        messageList = unpackList(codec, MsgItem.class);
    }
}
