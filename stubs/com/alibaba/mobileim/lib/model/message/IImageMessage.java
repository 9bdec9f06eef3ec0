// Stands in for the IM library's IImageMessage (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

/**
 * A message that can carry an image.
 */
public interface IImageMessage {
}
