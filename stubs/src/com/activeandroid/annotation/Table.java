// Stand-in written for this project: ActiveAndroid is not served by any registry reached here.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model class and names its table. Every table gets an implicit
 * {@code Id INTEGER PRIMARY KEY AUTOINCREMENT} column.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /** Table name. */
    String name();
}
