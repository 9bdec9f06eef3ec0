// Stands in for the IM library's ISharePackerMsg (outside code that can't be had): a share message a
// packer can fill.
package com.alibaba.mobileim.channel.message.share;

import java.util.List;

public interface ISharePackerMsg extends IShareMsg {

    void setShareMsgType(int type);

    void setShareMsgSubtype(int subtype);

    void setTitle(String title);

    void setText(String text);

    void setLink(String link);

    void setImage(String image);

    void setImgWidth(int width);

    void setImgHeight(int height);

    void setSnsId(long snsId);

    void setFeedId(long feedId);

    void setOriginalType(int originalType);

    void setShareMsgItems(List<IShareMsgItem> items);
}
