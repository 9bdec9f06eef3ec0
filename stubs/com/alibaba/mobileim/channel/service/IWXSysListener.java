// Stands in for the IM library's IWXSysListener (outside code that can't be had).
package com.alibaba.mobileim.channel.service;

public interface IWXSysListener {
}
