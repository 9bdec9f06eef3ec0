// Stands in for the IM library's YWEnum (outside code that can't be had).
package com.alibaba.mobileim.channel;

public class YWEnum {

    public enum ShowImageResolutionType {
        ORIGINAL_IMAGE
    }
}
