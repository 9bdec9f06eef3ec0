// Stands in for the IM library's Box (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A box of a flex-grid template. A "fix" box places its children at grid positions, a "flex" box
 * lines them up in a row or column; the other types ("lbl", "img", "btn", ...) are BoxItems.
 * Spans and locations are in grid columns ("FIT" sizes a span to the content); paddings in dp.
 */
public class Box {

	private final String type;
	private final String[] action;
	private final String align;
	private final String alignItems;
	private final String justifyContent;
	private final String flexDirection;
	private final String bgColor;
	private final String paddingTop;
	private final String paddingLeft;
	private final String paddingRight;
	private final String paddingDown;
	private String xLocation;
	private String yLocation;
	private String xSpan;
	private String ySpan;
	private final ArrayList<Box> childrenItem = new ArrayList<>();

	protected Box(JSONObject json) {
		type = json.optString("type", "");
		action = BaseTemplateMsg.strings(json, "action");
		align = json.optString("align", "");
		alignItems = json.optString("alignItems", null);
		justifyContent = json.optString("justifyContent", null);
		flexDirection = json.optString("flexDirection", null);
		bgColor = json.optString("bgColor", null);
		paddingTop = json.optString("paddingTop", "0");
		paddingLeft = json.optString("paddingLeft", "0");
		paddingRight = json.optString("paddingRight", "0");
		paddingDown = json.optString("paddingDown", "0");
		xLocation = json.optString("xLocation", "0");
		yLocation = json.optString("yLocation", "0");
		xSpan = json.optString("xSpan", "1");
		ySpan = json.optString("ySpan", "1");
		JSONArray children = json.optJSONArray("childrenItem");
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject child = children.optJSONObject(i);
			if (child != null) {
				childrenItem.add(parse(child));
			}
		}
	}

	/** A "fix" or "flex" box, or a BoxItem for any other type. */
	public static Box parse(JSONObject json) {
		String type = json.optString("type", "");
		if ("fix".equalsIgnoreCase(type) || "flex".equalsIgnoreCase(type)) {
			return new Box(json);
		}
		return new BoxItem(json);
	}

	public String getType() {
		return type;
	}

	public String[] getAction() {
		return action;
	}

	public String getAlign() {
		return align;
	}

	public String getAlignItems() {
		return alignItems;
	}

	public String getJustifyContent() {
		return justifyContent;
	}

	/** "row" or "column". */
	public String getFlexDirection() {
		return flexDirection;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getPaddingTop() {
		return paddingTop;
	}

	public String getPaddingLeft() {
		return paddingLeft;
	}

	public String getPaddingRight() {
		return paddingRight;
	}

	public String getPaddingDown() {
		return paddingDown;
	}

	public String getxLocation() {
		return xLocation;
	}

	public void setxLocation(String xLocation) {
		this.xLocation = xLocation;
	}

	public String getyLocation() {
		return yLocation;
	}

	public void setyLocation(String yLocation) {
		this.yLocation = yLocation;
	}

	public String getxSpan() {
		return xSpan;
	}

	public void setxSpan(String xSpan) {
		this.xSpan = xSpan;
	}

	public String getySpan() {
		return ySpan;
	}

	public void setySpan(String ySpan) {
		this.ySpan = ySpan;
	}

	public ArrayList<Box> getChildrenItem() {
		return childrenItem;
	}
}
