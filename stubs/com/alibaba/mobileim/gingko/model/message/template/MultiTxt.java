// Stands in for the IM library's MultiTxt (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * The text part of an image-text template: a title and a description.
 */
public class MultiTxt {

	private final SubItem title;
	private final SubItem description;
	private final String[] action;

	public MultiTxt(JSONObject json) {
		title = BaseTemplateMsg.subItem(json, "title");
		description = BaseTemplateMsg.subItem(json, "description");
		action = BaseTemplateMsg.strings(json, "action");
	}

	public SubItem getTitle() {
		return title;
	}

	public SubItem getDescription() {
		return description;
	}

	public String[] getAction() {
		return action;
	}
}
