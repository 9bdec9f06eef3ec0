// Stands in for the IM library's MessageItem (outside code that can't be had): a message decoded
// from the channel. The one-letter setters keep the names the callers use.
package com.alibaba.mobileim.channel.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageItem implements IMsg, IImageMsg, IImageContentMsg, IAudioMsg, IGeoMsg, ITribeImageMsg,
        ITribeSysMsg {

    private long msgId;
    private long time;
    private int subType;
    private String authorId;
    private String authorName;
    private String content;
    private byte[] blob;
    private String from;
    private Map<String, String> msgExInfo;
    private int msgReadStatus;
    private int security;
    private List<String> securityTips;
    private int direction;
    private int atFlag;
    private List<HashMap<String, String>> atMemberList;
    private boolean atMsgAck;
    private String atMsgAckUid;
    private String atMsgAckUUid;
    private boolean atMsgHasRead;
    private boolean offline;
    private int tribeType;
    private int serviceType;
    private String previewUrl;
    private int playTime;
    private int fileSize;
    private int width;
    private int height;
    private String mimeType;
    private String md5;
    private String ssession;
    private String session;
    private String ftsIp;
    private int ftsPort;
    private String fileName;
    private int readCount;
    private int unreadCount;
    private double latitude;
    private double longitude;
    private String changerId;
    private int tribeSysMsgType;
    private String tribeInfo;

    public MessageItem() {
    }

    public MessageItem(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public String getAuthorId() {
        return authorId;
    }

    /** Sets the author id. */
    public void a(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public String getAuthorName() {
        return authorName;
    }

    /** Sets the author name. */
    public void c(String authorName) {
        this.authorName = authorName;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    @Override
    public String getFrom() {
        return from;
    }

    /** Sets where the message came from. */
    public void i(String from) {
        this.from = from;
    }

    @Override
    public Map<String, String> getMsgExInfo() {
        return msgExInfo;
    }

    /** Sets the extra info. */
    public void a(Map<String, String> msgExInfo) {
        this.msgExInfo = msgExInfo;
    }

    @Override
    public int getMsgReadStatus() {
        return msgReadStatus;
    }

    @Override
    public int getSecurity() {
        return security;
    }

    /** Sets the security level. */
    public void c(int security) {
        this.security = security;
    }

    @Override
    public List<String> getSecurityTips() {
        return securityTips;
    }

    /** Sets the security tips. */
    public void a(List<String> securityTips) {
        this.securityTips = securityTips;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    /** Sets the direction. */
    public void d(int direction) {
        this.direction = direction;
    }

    @Override
    public int getAtFlag() {
        return atFlag;
    }

    /** Sets the at flag. */
    public void e(int atFlag) {
        this.atFlag = atFlag;
    }

    @Override
    public List<HashMap<String, String>> getAtMemberList() {
        return atMemberList;
    }

    /** Sets the at members. */
    public void b(List<HashMap<String, String>> atMemberList) {
        this.atMemberList = atMemberList;
    }

    @Override
    public boolean isAtMsgAck() {
        return atMsgAck;
    }

    /** Marks the message as an at-ack. */
    public void b(boolean atMsgAck) {
        this.atMsgAck = atMsgAck;
    }

    @Override
    public String getAtMsgAckUid() {
        return atMsgAckUid;
    }

    /** Sets the at-ack sender id. */
    public void k(String atMsgAckUid) {
        this.atMsgAckUid = atMsgAckUid;
    }

    @Override
    public String getAtMsgAckUUid() {
        return atMsgAckUUid;
    }

    /** Sets the at-ack message uuid. */
    public void j(String atMsgAckUUid) {
        this.atMsgAckUUid = atMsgAckUUid;
    }

    @Override
    public boolean isAtMsgHasRead() {
        return atMsgHasRead;
    }

    @Override
    public void setAtMsgHasRead(boolean hasRead) {
        atMsgHasRead = hasRead;
    }

    /** Marks the message as coming from the offline store. */
    public void a(boolean offline) {
        this.offline = offline;
    }

    /** Sets the tribe type. */
    public void a(int tribeType) {
        this.tribeType = tribeType;
    }

    /** The tribe type. */
    public int a() {
        return tribeType;
    }

    /** Sets the device service type. */
    public void b(int serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public String getImagePreUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    @Override
    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileExtension(String extension) {
        this.mimeType = extension;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    /** Sets the file extension. */
    public void h(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    /** Sets the md5. */
    public void b(String md5) {
        this.md5 = md5;
    }

    @Override
    public String getFileHash() {
        return md5;
    }

    @Override
    public String getSsession() {
        return ssession;
    }

    public void setSsession(String ssession) {
        this.ssession = ssession;
    }

    /** Sets the file server session. */
    public void f(String ssession) {
        this.ssession = ssession;
    }

    /** Sets the upload session. */
    public void g(String session) {
        this.session = session;
    }

    @Override
    public String getFtsip() {
        return ftsIp;
    }

    public void setFtsIp(String ftsIp) {
        this.ftsIp = ftsIp;
    }

    /** Sets the file server address. */
    public void e(String ftsIp) {
        this.ftsIp = ftsIp;
    }

    @Override
    public int getFtsport() {
        return ftsPort;
    }

    public void setFtsPort(int ftsPort) {
        this.ftsPort = ftsPort;
    }

    /** Sets the file server port. */
    public void f(int ftsPort) {
        this.ftsPort = ftsPort;
    }

    /** Sets how many tribe members read the message. */
    public void g(int readCount) {
        this.readCount = readCount;
    }

    /** How many tribe members read the message. */
    public int b() {
        return readCount;
    }

    /** Sets how many tribe members have not read the message. */
    public void h(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** How many tribe members have not read the message. */
    public int c() {
        return unreadCount;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getChangerId() {
        return changerId;
    }

    public void setChangerId(String changerId) {
        this.changerId = changerId;
    }

    @Override
    public int getTribeSysMsgType() {
        return tribeSysMsgType;
    }

    public void setTribeSysMsgType(int tribeSysMsgType) {
        this.tribeSysMsgType = tribeSysMsgType;
    }

    @Override
    public String getTribeInfo() {
        return tribeInfo;
    }
}
