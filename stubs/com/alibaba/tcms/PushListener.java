// Stands in for the push library's PushListener (outside code that can't be had).
package com.alibaba.tcms;

public interface PushListener {
}
