package com.amap.location.support.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so field mappings can be read by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ColumnInfo {

    /**
     * Notation field name
     */
    String name();

    /**
     * Position of the column in a batch insert, starting at 1
     */
    int index();
}
