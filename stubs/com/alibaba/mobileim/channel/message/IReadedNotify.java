// Stands in for the IM library's IReadedNotify (outside code that can't be had).
package com.alibaba.mobileim.channel.message;

public interface IReadedNotify {
}
