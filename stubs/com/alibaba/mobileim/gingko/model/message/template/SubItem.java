// Stands in for the IM library's SubItem (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A piece of a template: a label, image or button, with its look and the actions of a tap.
 */
public class SubItem {

	private final int type;
	private final String label;
	private final String url;
	private final String color;
	private final String attr;
	private final String[] action;

	public SubItem(JSONObject json) {
		type = json.optInt("type", 0);
		label = json.optString("label", null);
		url = json.optString("url", null);
		color = json.optString("color", null);
		attr = json.optString("attr", null);
		action = BaseTemplateMsg.strings(json, "action");
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}

	public String getColor() {
		return color;
	}

	/** Text attributes, e.g. "b" bold, "i" italic. */
	public String getAttr() {
		return attr;
	}

	public String[] getAction() {
		return action;
	}
}
