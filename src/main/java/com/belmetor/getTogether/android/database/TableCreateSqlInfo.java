/*
 * Pairs a table name with an SQL string, set through the constructor and exposed as public mutable
 * fields.
 */
package com.belmetor.getTogether.android.database;

public class TableCreateSqlInfo {
	public String tableName;
	public String sql;
	
	public TableCreateSqlInfo(String _tableName,String _sql){
		tableName=_tableName;
		sql=_sql;
	}
}
