// Stands in for the IM library's HImageTextMsg (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * Template 20010: an image beside a text.
 */
public class HImageTextMsg extends BaseTemplateMsg {

	private final SubItem image;
	private final String imageAlign;
	private final MultiTxt multitxt;
	private final String[] action;

	public HImageTextMsg(JSONObject json) {
		super(json);
		image = subItem(json, "image");
		imageAlign = json.optString("imageAlign", null);
		JSONObject text = json.optJSONObject("multitxt");
		multitxt = text == null ? null : new MultiTxt(text);
		action = strings(json, "action");
	}

	public SubItem getImage() {
		return image;
	}

	/** "left" or "right". */
	public String getImageAlign() {
		return imageAlign;
	}

	public MultiTxt getMultitxt() {
		return multitxt;
	}

	public String[] getAction() {
		return action;
	}
}
