// Stands in for the IM library's ITradeInfoCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.constant.WXType;

public interface ITradeInfoCallback {

    void onOrderStatusChange(long orderId, String sellerNick, WXType.WxOrderStatus status);
}
