// Stands in for the IM library's TemplateMessage (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

import android.database.Cursor;

import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;

/**
 * A template message (subtype 65): the template id and its JSON (tmp), with title, summary and
 * the other header fields the template packer fills in.
 */
public class TemplateMessage extends Message implements ITemplatePackerMsg {

	private int tmpid;
	private String tmp;
	private String data;
	private String layout;
	private String title;
	private String icon;
	private String summary;
	private String groupid;
	private int groupType;
	private String degreeText;
	private String degreeType;
	private int expiretime;
	private String action;
	private String usertrackArgs;

	public TemplateMessage() {
	}

	public TemplateMessage(Cursor cursor) {
		super(cursor);
	}

	/** The template read from tmp after the template id; null when it cannot be read. */
	public BaseTemplateMsg getTemplateMsg() {
		return BaseTemplateMsg.parse(tmpid, tmp);
	}

	@Override
	public int getTmpid() {
		return tmpid;
	}

	@Override
	public void setTmpid(int tmpid) {
		this.tmpid = tmpid;
	}

	@Override
	public String getTmp() {
		return tmp;
	}

	@Override
	public void setTmp(String tmp) {
		this.tmp = tmp;
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String getLayout() {
		return layout;
	}

	@Override
	public void setLayout(String layout) {
		this.layout = layout;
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
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public String getGroupid() {
		return groupid;
	}

	@Override
	public void setGroupid(String groupId) {
		this.groupid = groupId;
	}

	@Override
	public int getGroupType() {
		return groupType;
	}

	@Override
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	@Override
	public String getDegreeText() {
		return degreeText;
	}

	@Override
	public void setDegreeText(String degreeText) {
		this.degreeText = degreeText;
	}

	@Override
	public String getDegreeType() {
		return degreeType;
	}

	@Override
	public void setDegreeType(String degreeType) {
		this.degreeType = degreeType;
	}

	@Override
	public int getExpiretime() {
		return expiretime;
	}

	@Override
	public void setExpiretime(int expireTime) {
		this.expiretime = expireTime;
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String getUsertrackArgs() {
		return usertrackArgs;
	}

	public void setUsertrackArgs(String usertrackArgs) {
		this.usertrackArgs = usertrackArgs;
	}
}
