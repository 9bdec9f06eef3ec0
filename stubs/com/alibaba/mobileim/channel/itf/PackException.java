// Stands in for the IM library's PackException (outside code that can't be had).
package com.alibaba.mobileim.channel.itf;

public class PackException extends Exception {

    private final int code;

    public PackException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
