// Stands in for the IM library's FriendRecommendList (outside code that can't be had): recommended friends.
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.PackException;

import java.util.List;

import unnamed.PackCodec;

public class FriendRecommendList extends ItfPacker {

    private List<FriendRecommendItem> items;

    public List<FriendRecommendItem> getItems() {
        return items;
    }

    public void setItems(List<FriendRecommendItem> items) {
        this.items = items;
    }

    @Override
    protected int size() {
        return size(items);
    }

    @Override
    protected void pack(PackCodec codec) {
        packList(codec, items);
    }

    @Override
    public void unpackData(PackCodec codec) throws PackException {
        items = unpackList(codec, FriendRecommendItem.class);
    }
}
