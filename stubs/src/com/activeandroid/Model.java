// Stand-in written for this project: ActiveAndroid is not served by any registry reached here.
package com.activeandroid;

import java.util.List;

/**
 * Base of the table records. A record with no Id is inserted by {@link #save()}; one that has an
 * Id (saved before, or loaded by a query) is updated by it.
 */
public abstract class Model {

    Long mId;

    public Model() {
    }

    /** @return the row Id, or null if never saved */
    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the record when it has no Id and keeps the new Id, otherwise updates its row.
     * An insert refused by a constraint leaves the Id null.
     * @return the row Id, or null if the insert was refused
     */
    public final Long save() {
        String table = TableInfo.getTableName(getClass());
        if (mId == null) {
            long id = ActiveAndroid.getDatabase().insert(table, null, TableInfo.toValues(this));
            mId = id == -1 ? null : Long.valueOf(id);
        } else {
            ActiveAndroid.getDatabase().update(table, TableInfo.toValues(this), TableInfo.ID + " = ?",
                    new String[] {mId.toString()});
        }
        return mId;
    }

    /**
     * @return the records of {@code type} whose column {@code foreignKey} holds this record's Id
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return TableInfo.query(type, "SELECT * FROM " + TableInfo.getTableName(type) + " WHERE "
                + foreignKey + " = ?", new String[] {String.valueOf(mId)});
    }
}
