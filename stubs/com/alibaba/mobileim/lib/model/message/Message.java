// Stands in for the IM library's Message (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IGeoMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.ITribeImageMsg;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A chat message as the conversations keep it and the messages table stores it. The message is
 * its own body: getMessageBody() returns it, to be cast after the subtype (0 text, 1 image,
 * 2 audio, 4 animated image, 8 geo, 17 custom, ...). The author id is the long id: the
 * 8-character app prefix followed by the user id.
 */
public class Message implements YWMessage, IMsg, IImageMsg, IAudioMsg, IGeoMsg, ITribeImageMsg,
		YWImageMessageBody, YWAudioMessageBody, YWFileMessageBody, YWCustomMessageBody, IFileMessage,
		IImageMessage, Serializable {

	private static final int PREFIX_LENGTH = 8;

	private long msgId;
	private long time;
	private int subType;
	private String conversationId;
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
	private List<String> atUserList;
	private boolean atMsgAck;
	private String atMsgAckUid;
	private String atMsgAckUUid;
	private String atMsgAckSendId;
	private boolean atMsgHasRead;
	private int readCount;
	private int unreadCount;
	private YWMessageType.SendState hasSend = YWMessageType.SendState.init;
	private YWMessageType.ReadState hasRead = YWMessageType.ReadState.unread;
	private YWMessageType.DownloadState hasDownload = YWMessageType.DownloadState.init;
	private int downloadProgress;
	private String previewUrl;
	private int fileSize;
	private int width;
	private int height;
	private int playTime;
	private String mimeType;
	private double latitude;
	private double longitude;
	private boolean cloud;
	private long parentId;
	private String messageTimeVisable;
	private transient Object extraData;
	private String changerId;
	private int tribeSysMsgType;
	private String tribeInfo;

	public Message() {
	}

	/** Reads a row of the messages table. */
	public Message(Cursor cursor) {
		msgId = getLong(cursor, "messageId");
		time = getLong(cursor, "time");
		subType = getInt(cursor, "mimeType");
		conversationId = getString(cursor, "conversationId");
		authorId = getString(cursor, "sendId");
		authorName = getString(cursor, "authorName");
		content = getString(cursor, "content");
		int blobIndex = cursor.getColumnIndex("blob");
		blob = blobIndex < 0 || cursor.isNull(blobIndex) ? null : cursor.getBlob(blobIndex);
		from = getString(cursor, "msgFrom");
		direction = getInt(cursor, "direction");
		atFlag = getInt(cursor, "atFlag");
		msgReadStatus = getInt(cursor, "msgReadStatus");
		hasSend = YWMessageType.SendState.values()[getInt(cursor, "sendState")];
		hasRead = YWMessageType.ReadState.values()[getInt(cursor, "readState")];
		hasDownload = YWMessageType.DownloadState.values()[getInt(cursor, "downloadState")];
		previewUrl = getString(cursor, "previewUrl");
		fileSize = getInt(cursor, "fileSize");
		width = getInt(cursor, "width");
		height = getInt(cursor, "height");
		playTime = getInt(cursor, "playTime");
		latitude = getDouble(cursor, "latitude");
		longitude = getDouble(cursor, "longitude");
		cloud = getInt(cursor, "cloud") == 1;
		readCount = getInt(cursor, "readCount");
		unreadCount = getInt(cursor, "unReadCount");
		parentId = getLong(cursor, "parentId");
		msgExInfo = readExInfo(getString(cursor, "msgExInfo"));
	}

	/** A row of the messages table. */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("messageId", msgId);
		values.put("time", time);
		values.put("mimeType", subType);
		values.put("conversationId", conversationId);
		values.put("sendId", authorId);
		values.put("authorName", authorName);
		values.put("content", content);
		values.put("blob", blob);
		values.put("msgFrom", from);
		values.put("direction", direction);
		values.put("atFlag", atFlag);
		values.put("msgReadStatus", msgReadStatus);
		values.put("sendState", hasSend.ordinal());
		values.put("readState", hasRead.ordinal());
		values.put("downloadState", hasDownload.ordinal());
		values.put("previewUrl", previewUrl);
		values.put("fileSize", fileSize);
		values.put("width", width);
		values.put("height", height);
		values.put("playTime", playTime);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("cloud", cloud ? 1 : 0);
		values.put("readCount", readCount);
		values.put("unReadCount", unreadCount);
		values.put("parentId", parentId);
		values.put("msgExInfo", msgExInfo == null ? null : new JSONObject(msgExInfo).toString());
		values.put("deleted", 0);
		return values;
	}

	/** A row of the @-messages table. */
	public ContentValues getAtMsgContentValues() {
		ContentValues values = new ContentValues();
		values.put("msgId", msgId);
		values.put("conversationId", conversationId);
		values.put("senderId", authorId);
		values.put("sendTime", time);
		values.put("direction", direction);
		values.put("readState", atMsgHasRead ? 1 : 0);
		values.put("readCount", readCount);
		values.put("unReadCount", unreadCount);
		return values;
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
	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	@Override
	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	@Override
	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/** The author's user id without the app prefix. */
	@Override
	public String getAuthorUserId() {
		if (authorId != null && authorId.length() > PREFIX_LENGTH) {
			return authorId.substring(PREFIX_LENGTH);
		}
		return authorId;
	}

	@Override
	public String getAuthorUserName() {
		return authorName;
	}

	/** The author's app prefix; it names the author's app. */
	@Override
	public String getAuthorAppkey() {
		if (authorId != null && authorId.length() > PREFIX_LENGTH) {
			return authorId.substring(0, PREFIX_LENGTH);
		}
		return "";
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

	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public Map<String, String> getMsgExInfo() {
		return msgExInfo;
	}

	public void setMsgExInfo(Map<String, String> msgExInfo) {
		this.msgExInfo = msgExInfo;
	}

	@Override
	public int getMsgReadStatus() {
		return msgReadStatus;
	}

	public void setMsgReadStatus(int msgReadStatus) {
		this.msgReadStatus = msgReadStatus;
	}

	@Override
	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	@Override
	public List<String> getSecurityTips() {
		return securityTips;
	}

	public void setSecurityTips(List<String> securityTips) {
		this.securityTips = securityTips;
	}

	/** 0 sent by this account, 1 received. */
	@Override
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public int getAtFlag() {
		return atFlag;
	}

	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}

	@Override
	public List<HashMap<String, String>> getAtMemberList() {
		return atMemberList;
	}

	public void setAtMemberList(List<HashMap<String, String>> atMemberList) {
		this.atMemberList = atMemberList;
	}

	/** The ids of the members a sent @-message mentions. */
	public List<String> getAtUserList() {
		return atUserList;
	}

	public void setAtUserList(List<String> atUserList) {
		this.atUserList = atUserList;
	}

	@Override
	public boolean isAtMsgAck() {
		return atMsgAck;
	}

	public void setIsAtMsgAck(boolean atMsgAck) {
		this.atMsgAck = atMsgAck;
	}

	@Override
	public String getAtMsgAckUid() {
		return atMsgAckUid;
	}

	public void setAtMsgAckUid(String atMsgAckUid) {
		this.atMsgAckUid = atMsgAckUid;
	}

	@Override
	public String getAtMsgAckUUid() {
		return atMsgAckUUid;
	}

	public void setAtMsgAckUUid(String atMsgAckUUid) {
		this.atMsgAckUUid = atMsgAckUUid;
	}

	public void setAtMsgAckSendId(String atMsgAckSendId) {
		this.atMsgAckSendId = atMsgAckSendId;
	}

	@Override
	public boolean isAtMsgHasRead() {
		return atMsgHasRead;
	}

	@Override
	public void setAtMsgHasRead(boolean hasRead) {
		this.atMsgHasRead = hasRead;
	}

	/** How many members have read this @-message. */
	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@Override
	public YWMessageType.SendState getHasSend() {
		return hasSend;
	}

	public void setHasSend(YWMessageType.SendState hasSend) {
		this.hasSend = hasSend;
	}

	public YWMessageType.ReadState getHasRead() {
		return hasRead;
	}

	public void setHasRead(YWMessageType.ReadState hasRead) {
		this.hasRead = hasRead;
	}

	@Override
	public YWMessageType.DownloadState getDownloadState() {
		return hasDownload;
	}

	@Override
	public void setHasDownload(YWMessageType.DownloadState state) {
		this.hasDownload = state;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	@Override
	public String getImagePreUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	/** The original image: the content. */
	@Override
	public String getOriContent() {
		return content;
	}

	/** The original image is the content; any smaller resolution is the preview. */
	@Override
	public String getContent(YWEnum.ShowImageResolutionType type) {
		if (type == YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE || TextUtils.isEmpty(previewUrl)) {
			return content;
		}
		return previewUrl;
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

	/** The length of an audio message, in seconds. */
	@Override
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Images sent in a tribe go by URL; there is no file-transfer session. */
	@Override
	public String getSsession() {
		return null;
	}

	@Override
	public String getFtsip() {
		return null;
	}

	@Override
	public int getFtsport() {
		return 0;
	}

	@Override
	public String getFileHash() {
		return null;
	}

	/** true when the message came from the cloud (roaming) store. */
	public boolean isCloud() {
		return cloud;
	}

	public void setCloud(boolean cloud) {
		this.cloud = cloud;
	}

	/** The message this one answers; 0 when none. */
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/** A tribe system message's member who made the change. */
	public String getChangerId() {
		return changerId;
	}

	public void setChangerId(String changerId) {
		this.changerId = changerId;
	}

	/** A tribe system message's kind of change; 0 for other messages. */
	public int getTribeSysMsgType() {
		return tribeSysMsgType;
	}

	public void setTribeSysMsgType(int tribeSysMsgType) {
		this.tribeSysMsgType = tribeSysMsgType;
	}

	/** The tribe data a tribe system message's change concerns. */
	public String getTribeInfo() {
		return tribeInfo;
	}

	public void setTribeInfo(String tribeInfo) {
		this.tribeInfo = tribeInfo;
	}

	/** The time label shown above the message; empty when hidden. */
	public String getMessageTimeVisable() {
		return messageTimeVisable;
	}

	public void setMessageTimeVisable(String messageTimeVisable) {
		this.messageTimeVisable = messageTimeVisable;
	}

	/**
	 * The size of an image from its URL's "width" and "height" parameters; 200 x 200 when it has
	 * none.
	 */
	public Rect generateImageSize(String url) {
		int w = 0;
		int h = 0;
		if (!TextUtils.isEmpty(url)) {
			try {
				Uri uri = Uri.parse(url);
				w = parseInt(uri.getQueryParameter("width"));
				h = parseInt(uri.getQueryParameter("height"));
			} catch (UnsupportedOperationException e) {
				// not a hierarchical URI: no parameters
			}
		}
		if (w <= 0 || h <= 0) {
			w = 200;
			h = 200;
		}
		return new Rect(0, 0, w, h);
	}

	@Override
	public YWMessageBody getMessageBody() {
		return this;
	}

	/** A custom message's summary: the text of a text message, or the content. */
	@Override
	public String getSummary() {
		return content;
	}

	@Override
	public Object getExtraData() {
		return extraData;
	}

	public void setExtraData(Object extraData) {
		this.extraData = extraData;
	}

	private static int parseInt(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> readExInfo(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Map<String, String> map = new HashMap<>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.optString(key));
			}
		} catch (JSONException e) {
			return null;
		}
		return map;
	}

	protected static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
	}

	protected static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
	}

	protected static double getDouble(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
	}

	protected static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
	}

}
