// Stands in for the IM library's CardMessage (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.channel.message.card.ICardPackerMessage;

/**
 * A card message (subtype 20): a head image, a text, an image and an audio clip.
 */
public class CardMessage extends Message implements ICardPackerMessage {

	private String cardId;
	private String cardHeadUrl;
	private String cardMessage;
	private String cardImageUrl;
	private String cardAudioUrl;
	private int cardAudioTime;

	@Override
	public String getCardID() {
		return cardId;
	}

	@Override
	public void setCardID(String cardId) {
		this.cardId = cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	@Override
	public String getCardHeadUrl() {
		return cardHeadUrl;
	}

	@Override
	public void setCardHeadUrl(String url) {
		this.cardHeadUrl = url;
	}

	@Override
	public String getCardMessage() {
		return cardMessage;
	}

	@Override
	public void setCardMessage(String message) {
		this.cardMessage = message;
	}

	@Override
	public String getCardImageUrl() {
		return cardImageUrl;
	}

	@Override
	public void setCardImageUrl(String url) {
		this.cardImageUrl = url;
	}

	@Override
	public String getCardAudioUrl() {
		return cardAudioUrl;
	}

	@Override
	public void setCardAudioUrl(String url) {
		this.cardAudioUrl = url;
	}

	@Override
	public int getCardAudioTime() {
		return cardAudioTime;
	}

	@Override
	public void setCardAudioTime(int time) {
		this.cardAudioTime = time;
	}
}
