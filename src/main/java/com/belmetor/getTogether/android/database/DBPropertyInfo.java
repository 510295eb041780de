package com.belmetor.getTogether.android.database;

import java.lang.reflect.Field;

/**
 * Maps one field of an entity class to its column.
 */
public class DBPropertyInfo {
    private String columnName;
    private String columnType;
    private boolean ignoredSerailize;
    private boolean isPrimaryKey;
    private Field field;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public boolean isIgnoredSerailize() {
        return ignoredSerailize;
    }

    public void setIgnoredSerailize(boolean ignoredSerailize) {
        this.ignoredSerailize = ignoredSerailize;
    }

    public boolean getIsPrimaryKey() {
        return isPrimaryKey;
    }

    public void setIsPrimaryKey(boolean isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    public Field getField() {
        return field;
    }

    /**
     * The field is made accessible, since Database reads and writes private entity fields
     * through it.
     */
    public void setField(Field field) {
        field.setAccessible(true);
        this.field = field;
    }
}
