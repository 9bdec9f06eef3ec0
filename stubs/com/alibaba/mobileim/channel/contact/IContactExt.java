// Stands in for the IM library's IContactExt (outside code that can't be had): one extra line of a
// profile.
package com.alibaba.mobileim.channel.contact;

public interface IContactExt {

    String getDisplayName();

    String getDisplayContent();

    int getType();

    String getAction();

    int getIndex();
}
