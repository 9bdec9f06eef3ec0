/*
 * Unpacks the bytes into a CardMsg, and on success copies its six fields onto the wrapped message.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.mimsc.CardMsg;
import com.alibaba.mobileim.channel.message.card.ICardPackerMessage;

/**
 * Fills a card message (subtype 20) from its packed wire data.
 */
public class CardMessagePacker {

    private final ICardPackerMessage msg;

    public CardMessagePacker(ICardPackerMessage msg) {
        this.msg = msg;
    }

    /** 0 when the card was read into the message; the unpack error otherwise. */
    public int unpackData(byte[] data) {
        CardMsg card = new CardMsg();
        int ret = card.unpackData(data);
        // When unpacking fails, the message is left untouched; fields are never partly copied.
        if (ret == 0) {
            msg.setCardID(card.getCardId());
            msg.setCardHeadUrl(card.getHeadUrl());
            msg.setCardMessage(card.getMessage());
            msg.setCardImageUrl(card.getImageUrl());
            msg.setCardAudioUrl(card.getAudioUrl());
            msg.setCardAudioTime(card.getAudioTime());
        }
        return ret;
    }
}
