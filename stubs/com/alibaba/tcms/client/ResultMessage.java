// Stands in for the push library's ResultMessage (outside code that can't be had).
package com.alibaba.tcms.client;

public class ResultMessage {

    private final int code;
    private final String result;

    public ResultMessage(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
