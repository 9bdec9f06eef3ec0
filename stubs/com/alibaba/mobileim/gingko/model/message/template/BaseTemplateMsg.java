// Stands in for the IM library's BaseTemplateMsg (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The content of a template message (the tmp JSON), read by template id: 20006 audio, 20010
 * horizontal image-text, 20011 vertical image-text, 20012 header with image-text children,
 * 20013 cloud auto-reply, 20014 flex grid. Every template may name where it is from.
 */
public class BaseTemplateMsg {

	private final String from;

	protected BaseTemplateMsg(JSONObject json) {
		from = json.optString("from", null);
	}

	public String getFrom() {
		return from;
	}

	/** The template with this id read from its JSON; null for an unknown id or bad JSON. */
	public static BaseTemplateMsg parse(int tmpid, String tmp) {
		if (tmp == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(tmp);
			switch (tmpid) {
				case 20006:
					return new AudioTemplateMsg(json);
				case 20010:
					return new HImageTextMsg(json);
				case 20011:
					return new VImageTextMsg(json);
				case 20012:
					return new MultiTextImageMsg(json);
				case 20013:
					return new CloudAutoReplyTemplateMsg(json);
				case 20014:
					return new FlexGridTemplateMsg(json);
				default:
					return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** The strings of a JSON array field; an empty array when it is missing. */
	static String[] strings(JSONObject json, String name) {
		JSONArray array = json.optJSONArray(name);
		if (array == null) {
			String single = json.optString(name, null);
			return single == null ? new String[0] : new String[] {single};
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.optString(i);
		}
		return result;
	}

	static SubItem subItem(JSONObject json, String name) {
		JSONObject item = json.optJSONObject(name);
		return item == null ? null : new SubItem(item);
	}
}
