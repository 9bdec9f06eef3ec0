// Stands in for the IM library's ICloudContact (outside code that can't be had).
package com.alibaba.mobileim.channel.contact;

public interface ICloudContact {

    String getLid();

    long getLatestTime();
}
