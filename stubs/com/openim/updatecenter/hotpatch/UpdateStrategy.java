// Stands in for the update center's UpdateStrategy (outside code that can't be had).
package com.openim.updatecenter.hotpatch;

public interface UpdateStrategy {

    boolean needUpdate();

    void setUpdateTime();
}
