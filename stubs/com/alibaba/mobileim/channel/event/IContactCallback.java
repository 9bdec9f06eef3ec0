// Stands in for the IM library's IContactCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;

import java.util.List;

public interface IContactCallback {

    void onContactOperate(byte type, String userId, String groups, String remark, boolean isLatest);

    void onRecommendFriend(List<FriendRecommendItem> recommends, boolean isLatest);

    void onGroupInfoChanged(int mask, List<UserChggroup> groups, long version);
}
