// Stands in for the IM library's BoxItem (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A leaf of a flex-grid template: a label ("lbl"), image ("img"), button ("btn") or line.
 */
public class BoxItem extends Box {

	private final String content;
	private final String color;
	private final String textSize;
	private final String textDecoration;
	private final String lineSyle;
	private final String buttonStyle;
	private final String imageRender;
	private final String xLocationEnd;
	private final String yLocationEnd;

	protected BoxItem(JSONObject json) {
		super(json);
		content = json.optString("content", "");
		color = json.optString("color", null);
		textSize = json.optString("textSize", "14");
		textDecoration = json.optString("textDecoration", "");
		lineSyle = json.optString("lineSyle", "");
		buttonStyle = json.optString("buttonStyle", "");
		imageRender = json.optString("imageRender", "");
		xLocationEnd = json.optString("xLocationEnd", "0");
		yLocationEnd = json.optString("yLocationEnd", "0");
	}

	/** The text of a label, or the URL of an image. */
	public String getContent() {
		return content;
	}

	public String getColor() {
		return color;
	}

	public String getTextSize() {
		return textSize;
	}

	/** e.g. "bold", "underline", "line-through". */
	public String getTextDecoration() {
		return textDecoration;
	}

	/** "solid" or "dashed". */
	public String getLineSyle() {
		return lineSyle;
	}

	public String getButtonStyle() {
		return buttonStyle;
	}

	/** How an image fills its box, e.g. "fill", "fit". */
	public String getImageRender() {
		return imageRender;
	}

	public String getxLocationEnd() {
		return xLocationEnd;
	}

	public String getyLocationEnd() {
		return yLocationEnd;
	}
}
