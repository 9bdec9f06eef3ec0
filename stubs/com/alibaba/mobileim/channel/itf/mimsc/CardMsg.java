// Stands in for the IM library's CardMsg (outside code that can't be had): a business card inside a message body.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import unnamed.PackCodec;

public class CardMsg extends ItfPacker {

    private String cardId;
    private String headUrl;
    private String message;
    private String imageUrl;
    private String audioUrl;
    private int audioTime;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    @Override
    protected int size() {
        return size(cardId) + size(headUrl) + size(message) + size(imageUrl) + size(audioUrl) + 4;
    }

    @Override
    protected void pack(PackCodec codec) {
        codec.packString(cardId);
        codec.packString(headUrl);
        codec.packString(message);
        codec.packString(imageUrl);
        codec.packString(audioUrl);
        codec.packInt(audioTime);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        cardId = codec.unpackString();
        headUrl = codec.unpackString();
        message = codec.unpackString();
        imageUrl = codec.unpackString();
        audioUrl = codec.unpackString();
        audioTime = codec.unpackInt();
    }
}
