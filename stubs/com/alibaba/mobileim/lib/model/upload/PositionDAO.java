// Stands in for the IM library's PositionDAO (outside code that can't be had).
package com.alibaba.mobileim.lib.model.upload;

import unnamed.UploadPosition;

/**
 * Keeps how far the upload of each file has got, so an upload can resume.
 */
public interface PositionDAO {

	boolean insert(UploadPosition position);

	boolean update(UploadPosition position);

	boolean delete(String fileName);

	/** The position of the file at path; null when none is kept. */
	UploadPosition queryByPath(String path);
}
