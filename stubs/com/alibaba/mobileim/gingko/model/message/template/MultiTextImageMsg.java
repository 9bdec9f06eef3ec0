// Stands in for the IM library's MultiTextImageMsg (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Template 20012: a vertical image-text header followed by horizontal image-text children.
 */
public class MultiTextImageMsg extends BaseTemplateMsg {

	private final VImageTextMsg header;
	private final HImageTextMsg[] info;

	public MultiTextImageMsg(JSONObject json) {
		super(json);
		JSONObject head = json.optJSONObject("header");
		header = head == null ? null : new VImageTextMsg(head);
		JSONArray array = json.optJSONArray("info");
		info = new HImageTextMsg[array == null ? 0 : array.length()];
		for (int i = 0; i < info.length; i++) {
			JSONObject child = array.optJSONObject(i);
			info[i] = new HImageTextMsg(child == null ? new JSONObject() : child);
		}
	}

	public VImageTextMsg getHeader() {
		return header;
	}

	public HImageTextMsg[] getInfo() {
		return info;
	}
}
