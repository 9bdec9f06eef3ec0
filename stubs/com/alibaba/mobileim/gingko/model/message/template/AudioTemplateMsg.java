// Stands in for the IM library's AudioTemplateMsg (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * Template 20006: an audio clip.
 */
public class AudioTemplateMsg extends BaseTemplateMsg {

	private final String audioUrl;
	private final int playTime;

	public AudioTemplateMsg(JSONObject json) {
		super(json);
		audioUrl = json.optString("audioUrl", null);
		playTime = json.optInt("playTime");
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	/** In seconds. */
	public int getPlayTime() {
		return playTime;
	}
}
