// Stands in for the IM library's ChunkPosition (outside code that can't be had): where a chunked
// upload stopped.
package com.alibaba.mobileim.channel.upload;

import java.io.File;

import unnamed.UploadPosition;

public interface ChunkPosition {

    UploadPosition fetchPosition(File file);

    boolean savePosition(UploadPosition position);

    boolean updatePosition(UploadPosition position);

    boolean deletePosition(String fileName);
}
