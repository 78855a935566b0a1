// Stand-in written for this project: ActiveAndroid is not served by any registry reached here.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field as a table column. {@code uniqueGroups[i]} names a table-level UNIQUE group
 * and {@code onUniqueConflicts[i]} is that group's conflict action; both arrays must be the same
 * length, otherwise the column is left out of its groups.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** SQLite conflict resolution. */
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    /** Column name. */
    String name();

    boolean notNull() default false;

    boolean unique() default false;

    ConflictAction onNullConflict() default ConflictAction.FAIL;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};
}
