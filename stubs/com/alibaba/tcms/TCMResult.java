// Stands in for the push library's TCMResult (outside code that can't be had): a code, a message
// and data, written out as JSON.
package com.alibaba.tcms;

import org.json.JSONException;
import org.json.JSONObject;

public class TCMResult<T> {

    private int code;
    private String msg;
    private T data;

    public TCMResult() {
    }

    public TCMResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /** {"code":..,"msg":..,"data":..} */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            if (msg != null) {
                json.put("msg", msg);
            }
            if (data != null) {
                json.put("data", String.valueOf(data));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
