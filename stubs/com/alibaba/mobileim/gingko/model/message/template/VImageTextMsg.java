// Stands in for the IM library's VImageTextMsg (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Template 20011: a title, an image with its description, a text and up to four buttons.
 */
public class VImageTextMsg extends BaseTemplateMsg {

	private final SubItem title;
	private final SubItem description;
	private final SubItem image;
	private final SubItem imageDescription;
	private final String imageAlign;
	private final SubItem[] buttons;
	private final String[] action;

	public VImageTextMsg(JSONObject json) {
		super(json);
		title = subItem(json, "title");
		description = subItem(json, "description");
		image = subItem(json, "image");
		imageDescription = subItem(json, "imageDescription");
		imageAlign = json.optString("imageAlign", null);
		JSONArray array = json.optJSONArray("buttons");
		buttons = new SubItem[array == null ? 0 : array.length()];
		for (int i = 0; i < buttons.length; i++) {
			JSONObject button = array.optJSONObject(i);
			buttons[i] = button == null ? null : new SubItem(button);
		}
		action = strings(json, "action");
	}

	public SubItem getTitle() {
		return title;
	}

	public SubItem getDescription() {
		return description;
	}

	public SubItem getImage() {
		return image;
	}

	public SubItem getImageDescription() {
		return imageDescription;
	}

	/** "top", "middle" or "bottom". */
	public String getImageAlign() {
		return imageAlign;
	}

	public SubItem[] getButtons() {
		return buttons;
	}

	public String[] getAction() {
		return action;
	}
}
