// Stands in for the IM library's IImageMsgPacker (outside code that can't be had).
package com.alibaba.mobileim.channel.service;

import android.graphics.Rect;

public interface IImageMsgPacker {

    Rect getOriImageSize();

    Rect getPreImageSize(Rect ori);

    String getDefaultImageFormat();
}
