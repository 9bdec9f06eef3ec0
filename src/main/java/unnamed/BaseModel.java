package unnamed;

import android.content.ContentValues;

/**
 * A model kept as a row of the IM library's local store.
 */
public abstract class BaseModel {

    /** Row id in the local store. */
    protected int id;

    /** The row values of this model. */
    public abstract ContentValues toContentValues();
}
