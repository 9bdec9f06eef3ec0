// Stands in for the push library's JsonParser (outside code that can't be had).
package com.alibaba.tcms.parser;

public interface JsonParser {

    String packData(Object data);

    Object unPackData(String json);
}
