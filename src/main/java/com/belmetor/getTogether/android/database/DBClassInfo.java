/*
 * Holds the mapping of one class to a table: the class, its table name, the primary-key column
 * name and the per-field property list. Database reads it to build SQL and to fill objects from
 * rows.
 */
package com.belmetor.getTogether.android.database;

import java.util.ArrayList;

public class DBClassInfo {
    private Class classInfo;

    public Class getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(Class classInfo) {
        this.classInfo = classInfo;
    }

    private String tableName;
    private String primaryKey;
    private ArrayList<DBPropertyInfo> propertyInfos;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public ArrayList<DBPropertyInfo> getPropertyInfos() {
        return propertyInfos;
    }

    public void setPropertyInfos(ArrayList<DBPropertyInfo> propertyInfos) {
        this.propertyInfos = propertyInfos;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Linear, case-sensitive scan that returns the first property with that column name, or null
     * if none matches. propertyInfos must be set first or the loop throws.
     */
    public DBPropertyInfo getPropertyByColumnName(String columnName) {
        for (DBPropertyInfo dbPropertyInfo : propertyInfos) {
            if (dbPropertyInfo.getColumnName().equals(columnName))
                return dbPropertyInfo;
        }
        return null;
    }
}
