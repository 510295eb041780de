/*
 * Run-time annotation carrying a tableName, empty by default, for reflection.
 */
package com.belmetor.getTogether.android.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DBTableAnotation {
    String tableName() default "";
}
