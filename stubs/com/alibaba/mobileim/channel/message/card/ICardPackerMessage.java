// Stands in for the IM library's ICardPackerMessage (outside code that can't be had): a card message
// a packer can fill.
package com.alibaba.mobileim.channel.message.card;

public interface ICardPackerMessage extends ICardMsg {

    void setCardID(String cardId);

    void setCardHeadUrl(String url);

    void setCardMessage(String message);

    void setCardImageUrl(String url);

    void setCardAudioUrl(String url);

    void setCardAudioTime(int time);
}
