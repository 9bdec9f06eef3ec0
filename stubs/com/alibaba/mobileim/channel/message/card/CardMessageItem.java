// Stands in for the IM library's CardMessageItem (outside code that can't be had).
package com.alibaba.mobileim.channel.message.card;

import com.alibaba.mobileim.channel.message.MessageItem;

public class CardMessageItem extends MessageItem implements ICardPackerMessage {

    private String cardId;
    private String cardHeadUrl;
    private String cardMessage;
    private String cardImageUrl;
    private String cardAudioUrl;
    private int cardAudioTime;

    public CardMessageItem(long msgId) {
        super(msgId);
    }

    @Override
    public String getCardID() {
        return cardId;
    }

    @Override
    public void setCardID(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public String getCardHeadUrl() {
        return cardHeadUrl;
    }

    @Override
    public void setCardHeadUrl(String url) {
        cardHeadUrl = url;
    }

    @Override
    public String getCardMessage() {
        return cardMessage;
    }

    @Override
    public void setCardMessage(String message) {
        cardMessage = message;
    }

    @Override
    public String getCardImageUrl() {
        return cardImageUrl;
    }

    @Override
    public void setCardImageUrl(String url) {
        cardImageUrl = url;
    }

    @Override
    public String getCardAudioUrl() {
        return cardAudioUrl;
    }

    @Override
    public void setCardAudioUrl(String url) {
        cardAudioUrl = url;
    }

    @Override
    public int getCardAudioTime() {
        return cardAudioTime;
    }

    @Override
    public void setCardAudioTime(int time) {
        cardAudioTime = time;
    }
}
