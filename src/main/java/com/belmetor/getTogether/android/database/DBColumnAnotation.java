/*
 * Mapping attributes kept at run time for reflection; column name and type default to empty, and
 * isPrimaryKey and ignoredSerailize default to false.
 */
package com.belmetor.getTogether.android.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DBColumnAnotation {
    String columnName() default "";

    String columnType() default "";

    boolean isPrimaryKey() default false;

    boolean ignoredSerailize() default false;
}
