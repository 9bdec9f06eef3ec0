// Stands in for the IM library's WXRuntimeException (outside code that can't be had).
package com.alibaba.wxlib.exception;

public class WXRuntimeException extends RuntimeException {

    public WXRuntimeException(String message) {
        super(message);
    }
}
