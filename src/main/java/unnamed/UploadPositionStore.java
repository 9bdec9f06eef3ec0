/*
 * Answers ChunkPosition calls by delegating each one to an UploadPositionDao bound to the position
 * table URI, with appName passed as its table argument.
 */
package unnamed;

import android.content.Context;

import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.mobileim.lib.model.upload.PositionDAO;

import java.io.File;

public class UploadPositionStore implements ChunkPosition {

	private PositionDAO positionDao;

	public UploadPositionStore(Context context, String appName) {
	    if (this.positionDao == null) {
            this.positionDao = new UploadPositionDao(context,
						              UploadConstants.PositionTable.CONTENT_URI, appName);
	    }
	}

	@Override
	public UploadPosition fetchPosition(File file) {
		// The lookup uses the file's absolute path, so a saved record's filePath must hold that
		// same absolute form to match; update and delete are keyed by file name instead.
		return this.positionDao
				.queryByPath(file.getAbsolutePath());
	}

	@Override
	public boolean updatePosition(UploadPosition pos) {
		return this.positionDao.update(pos);
	}

	@Override
	public boolean savePosition(UploadPosition pos) {
		return this.positionDao.insert(pos);
	}

	@Override
	public boolean deletePosition(String fileName) {
		return this.positionDao.delete(fileName);
	}
}
