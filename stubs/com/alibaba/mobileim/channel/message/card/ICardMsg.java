// Stands in for the IM library's ICardMsg (outside code that can't be had).
package com.alibaba.mobileim.channel.message.card;

public interface ICardMsg {

    String getCardID();

    String getCardHeadUrl();

    String getCardMessage();

    String getCardImageUrl();

    String getCardAudioUrl();

    int getCardAudioTime();
}
