// Stands in for the push library's PushTypeMessageListener (outside code that can't be had).
package com.alibaba.tcms;

public interface PushTypeMessageListener {
}
