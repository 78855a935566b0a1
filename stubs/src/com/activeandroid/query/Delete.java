// Stand-in written for this project: ActiveAndroid is not served by any registry reached here.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * {@code new Delete().from(X.class).where(...).execute()}: deletes the matching rows.
 */
public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
