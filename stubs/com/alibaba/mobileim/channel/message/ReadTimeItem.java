// Stands in for the IM library's ReadTimeItem (outside code that can't be had): how far a peer or a
// tribe has read.
package com.alibaba.mobileim.channel.message;

public class ReadTimeItem implements IReadedNotify {

    private String contact;
    private boolean tribe;
    private long lastMsgTime;
    private int msgCount;
    private int readTime;
    private MessageItem lastMessage;

    public String getContact() {
        return contact;
    }

    public void a(String contact) {
        this.contact = contact;
    }

    public void a(boolean tribe) {
        this.tribe = tribe;
    }

    public boolean b() {
        return tribe;
    }

    public void a(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void a(int readTime) {
        this.readTime = readTime;
    }

    public int getReadTime() {
        return readTime;
    }

    public void b(int msgCount) {
        this.msgCount = msgCount;
    }

    public void a(MessageItem lastMessage) {
        this.lastMessage = lastMessage;
    }

    public MessageItem a() {
        return lastMessage;
    }
}
