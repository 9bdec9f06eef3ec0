// Stands in for the IM library's FlexGridTemplateMsg (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * Template 20014: a grid of boxes laid out by the template's "view".
 */
public class FlexGridTemplateMsg extends BaseTemplateMsg {

	private final Box view;

	public FlexGridTemplateMsg(JSONObject json) {
		super(json);
		JSONObject root = json.optJSONObject("view");
		view = root == null ? null : Box.parse(root);
	}

	/** The root box. */
	public Box getView() {
		return view;
	}
}
