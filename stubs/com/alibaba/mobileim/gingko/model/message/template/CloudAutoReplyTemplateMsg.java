// Stands in for the IM library's CloudAutoReplyTemplateMsg (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Template 20013: an automatic reply, a list of items the user may tap.
 */
public class CloudAutoReplyTemplateMsg extends BaseTemplateMsg {

	private final ArrayList<SubItem> items = new ArrayList<>();

	public CloudAutoReplyTemplateMsg(JSONObject json) {
		super(json);
		JSONArray array = json.optJSONArray("items");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				items.add(new SubItem(item));
			}
		}
	}

	public ArrayList<SubItem> getItems() {
		return items;
	}
}
