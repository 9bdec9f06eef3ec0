// Stands in for the IM library's IRoomMessageCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.itf.mpcsc.RoomUserInfo;

import java.util.List;

public interface IRoomMessageCallback {

    void onCreateRoom(String roomId, String creater, long memberTimes, long msgTimes, List<RoomUserInfo> members);

    void onRoomMemberChange(String operator, String members, String roomId, String anchorId, byte type,
                            long lastResetTs, boolean isLatest);

    void onRoomMessageNotify(String roomId);

    void onRoomsMessageNotify(List<String> roomIds);
}
