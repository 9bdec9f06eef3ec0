/*
 * Maps UploadPosition records to rows of the upload position table through SqlDaoBase. Rows are
 * matched by file_id for update and delete and by path for lookup, and each record field pairs
 * with one column.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.lib.model.upload.PositionDAO;

public class UploadPositionDao extends SqlDaoBase implements PositionDAO {

	public UploadPositionDao(Context ctx, Uri uri, String tb) {
		super(ctx,uri,tb);
	}

	@Override
	public boolean insert(UploadPosition p) {
		// Calls the base implementation directly, because the insertObject override below routes
		// back to insert and an unqualified call would recurse.
		return super.insertObject(p);
	}

	@Override
	public boolean update(UploadPosition p) {

		String fileName = p.fileName;

		ContentValues v = recordToValues(p);
		// Matches the file_id column against fileName; when that name is non-empty it also appears
		// in the SET values.
		return super.updateRows(contentUri, v, "file_id=?", new String[]{fileName} );

	}

	@Override
	public boolean delete(String fileName) {
		return super.deleteRows(contentUri, "file_id=?", new String[]{fileName});
	}

	@Override
	public UploadPosition queryByPath(String path) {
		return (UploadPosition) super.querySingle("path=?", new String[]{path});
	}

	@Override
	public Object cursorToObject(Cursor cursor) {
		return cursorToRecord(cursor);
	}

	@Override
	public boolean insertObject(Object o) {
		return insert((UploadPosition) o);
	}

	@Override
	public ContentValues objectToValues(Object o) {
		return recordToValues((UploadPosition) o);
	}

	public UploadPosition cursorToRecord(Cursor cursor) {
		UploadPosition upPos = new UploadPosition();

		// The state field is filled from the _id column, and recordToValues never writes state
		// back.
		upPos.state = cursor.getInt(cursor.getColumnIndex("_id"));
		upPos.filePath = cursor.getString(cursor.getColumnIndex("path"));
		upPos.fileName = cursor.getString(cursor.getColumnIndex("file_id"));
		upPos.offset = cursor.getLong(cursor.getColumnIndex("position"));
		upPos.sequence = cursor.getInt(cursor.getColumnIndex("block_order"));

		return upPos;
	}

	/**
	 * Only set fields become columns: a null sequence or offset and a null or empty path or
	 * file_id are left out, so an update built from these values leaves those columns as they
	 * were.
	 */
	public ContentValues recordToValues(UploadPosition p) {

		ContentValues values = new ContentValues();

		Integer seq = p.sequence;
		if (seq != null) {
			values.put("block_order", seq);
		}

		Long offset = p.offset;
		if (offset != null) {
			values.put("position", offset);
		}

		String path = p.filePath;
		if (path != null && !path.equalsIgnoreCase("")) {
			values.put("path", path);
		}

		String file_id = p.fileName;
		if (file_id != null && !file_id.equalsIgnoreCase("")) {
			values.put("file_id", file_id);
		}

		return values;
	}
}
