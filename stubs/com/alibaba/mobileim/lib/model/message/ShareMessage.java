// Stands in for the IM library's ShareMessage (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.channel.message.share.IShareMsgItem;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;

import java.util.List;

/**
 * A shared link message (subtype 55): title, text, image and link, or a list of items.
 */
public class ShareMessage extends Message implements ISharePackerMsg {

	private int shareMsgType;
	private int shareMsgSubtype;
	private String title;
	private String text;
	private String link;
	private String image;
	private int imgWidth;
	private int imgHeight;
	private long snsId;
	private long feedId;
	private int originalType;
	private List<IShareMsgItem> shareMsgItems;

	@Override
	public void setShareMsgType(int type) {
		this.shareMsgType = type;
	}

	@Override
	public int getShareMsgSubtype() {
		return shareMsgSubtype;
	}

	@Override
	public void setShareMsgSubtype(int subtype) {
		this.shareMsgSubtype = subtype;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int getImgWidth() {
		return imgWidth;
	}

	@Override
	public void setImgWidth(int width) {
		this.imgWidth = width;
	}

	@Override
	public int getImgHeight() {
		return imgHeight;
	}

	@Override
	public void setImgHeight(int height) {
		this.imgHeight = height;
	}

	@Override
	public long getSnsId() {
		return snsId;
	}

	@Override
	public void setSnsId(long snsId) {
		this.snsId = snsId;
	}

	@Override
	public long getFeedId() {
		return feedId;
	}

	@Override
	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	@Override
	public int getOriginalType() {
		return originalType;
	}

	@Override
	public void setOriginalType(int originalType) {
		this.originalType = originalType;
	}

	@Override
	public List<IShareMsgItem> getShareMsgItems() {
		return shareMsgItems;
	}

	@Override
	public void setShareMsgItems(List<IShareMsgItem> items) {
		this.shareMsgItems = items;
	}
}
