// Stand-in written for this project: ActiveAndroid is not served by any registry reached here.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * {@code new Select().from(X.class)...}: reads whole rows of a model's table.
 */
public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
