/*
 * Process-wide SQLite access layer that maps plain objects to tables through
 * ReflectionHelper.loadClassMappingInfo. Entities go out through getContentValues into insert or
 * update. Rows come back through cursorToList, which sets each mapped field by column name.
 * Filters are built either as inline literals by parameterToSql or as bind arguments by
 * sqlParamsConvert. Both directions store Date as epoch milliseconds, with standerDate for null,
 * and booleans as 1 or 0, so reads and writes must keep the same encoding. Nothing works until
 * initWithDatebaseName supplies the helper, and most public methods log failures and return null
 * or false instead of throwing.
 */
package com.belmetor.getTogether.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmetor.getTogether.android.callback.FuncQueryCallback;
import com.belmetor.getTogether.utility.LogDefault;
import com.belmetor.getTogether.utility.StringHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database {

  /**
   * Null until initWithDatebaseName runs, so any getInstance call before that gets null.
   */
  static private Database instance = null;
  private SQLiteOpenHelper dbHelper;

  private SQLiteDatabase database;
  // sentinel timestamp stored for null dates
  private final long standerDate = new Date(1970, 0, 1).getTime();
  private static final String Tag = "SQL";
  /**
   * Column names per table name, filled by columnsOfTableByTableName. Entries are only added, so a
   * table altered after its first lookup keeps its old list here.
   */
  private Map<String, List<String>> tableColumns;

  Database() {
    tableColumns = new HashMap<String, List<String>>();
  }

  /**
   * Only the first call sets the helper; later calls, even with another helper, are ignored.
   */
  public static void initWithDatebaseName(SQLiteOpenHelper dbHelper) {
    if (instance == null) {
      instance = new Database();
      instance.dbHelper = dbHelper;
    }
  }

  public static Database getInstance() {
    return instance;
  }

  /**
   * Opens lazily on first use and reopens a handle that has been closed, for instance by closeDb.
   * Every operation goes through here rather than reading the field.
   */
  private SQLiteDatabase getDatabase() {
    if (database == null) {
      database = dbHelper.getWritableDatabase();
    } else {
      if (!database.isOpen())
        database = dbHelper.getWritableDatabase();
    }
    return database;
  }

  public List<String> columnsOfTableByTableName(final String tableName) {
    if (tableColumns.containsKey(tableName)) {
      return tableColumns.get(tableName);
    }
    String sql = String.format("pragma table_info(%s);", tableName);
    final ArrayList<String> columns = new ArrayList<String>();
    queryData(sql, new FuncQueryCallback() {
      @Override
      public void excuted(Cursor rs) {
        String s = rs.getString(rs.getColumnIndex("name"));
        columns.add(s);
      }
    });
    if (!columns.isEmpty()) {
      tableColumns.put(tableName, columns);
    }
    return columns;
  }

  public boolean isColumnExistedOfTable(String tableName,
      String columnName) {
    List<String> array = columnsOfTableByTableName(tableName);
    return array.contains(columnName);
  }

  /**
   * Uses the class's simple name, e.g. User for com.example.User, not the table name from the
   * mapping info.
   */
  public List columnsOfTableByTableType(Class tableType) {
    return columnsOfTableByTableName(tableType.getSimpleName());
  }

  /**
   * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
   */
  public long insert(String table, ContentValues values) {
    long rowId = getDatabase().insert(table, null, values);
    return rowId;
  }

  public int update(String table, ContentValues values,
      String WhereClause, String[] whereArgs) {
    int updatedCount = getDatabase().update(table, values, WhereClause,
        whereArgs);
    return updatedCount;
  }

  public int delete(String table, String WhereClause, String[] whereArgs) {
    int deletedCount = getDatabase().delete(table, WhereClause,
        whereArgs);
    return deletedCount;
  }

  public Cursor query(String table, String[] columns, String whereStr,
      String[] parameterValues) {
    Cursor cursor = getDatabase().query(table, columns, whereStr,
        parameterValues, null, null, null);
    return cursor;
  }

  /**
   * The caller owns the returned cursor and must close it.
   */
  public Cursor rawQuery(String sql, String selectionArgs[]) {
    return getDatabase().rawQuery(sql, selectionArgs);
  }
  public void executeNoQuery(String expression){
    getDatabase().execSQL(expression );
  }
  public void closeDb() {
    if (dbHelper != null) {
      dbHelper.close();
    }
  }

  /**
   * Calls the callback once per row, with the cursor already positioned on that row; the rows are
   * still walked when the callback is null. Errors are logged and not rethrown, so callers can't
   * tell a failed query from an empty one.
   */
  public void queryData(String sql, FuncQueryCallback funcQueryCallback) {
    SQLiteDatabase db = getDatabase();
    try {
      Cursor rs = db.rawQuery(sql, null);
      while (rs.moveToNext()) {
        if (null != funcQueryCallback) {
          funcQueryCallback.excuted(rs);
        }
      }
      rs.close();
    } catch (Exception e) {
      LogDefault.error(
          e,
          "[sqlite] query Data error:[%@],result:%",
          sql, e.getMessage());

    }
  }

  /**
   * Builds one object per row through the no-argument constructor and sets each field whose mapped
   * column name matches a result column. Result columns with no mapped property are skipped. An
   * unsupported field type throws and discards the whole list.
   */
  private <T> ArrayList<T> cursorToList(Cursor cursor, Class<T> classType) throws Exception {
    ArrayList<T> ret = new ArrayList<T>();
    DBClassInfo tableRefleshInfo = ReflectionHelper
        .loadClassMappingInfo(classType);
    // A null or empty cursor gives an empty list, not null.
    if (cursor == null || cursor.getCount() <= 0) {
      return ret;
    }
    int columnCount = cursor.getColumnCount();
    while (cursor.moveToNext()) {
      T entity = classType.newInstance();
      for (int i = 0; i < columnCount; i++) {
          String colName = cursor.getColumnName(i);
          DBPropertyInfo pi = tableRefleshInfo.getPropertyByColumnName(colName);
          if (pi != null) {
              Field fi = pi.getField();
              Class fieldClass = fi.getType();
              if (fieldClass == String.class) {
                  fi.set(entity, cursor.getString(i));
              } else if (fieldClass == Integer.class || fieldClass == int.class) {
                  fi.set(entity, cursor.getInt(i));
              } else if (fieldClass == String.class) {
                  fi.set(entity, cursor.getString(i));
              } else if (fieldClass == Date.class) {
                  long currentTime = cursor.getLong(i);
                  // Example: a stored standerDate value reads back as null, while any other
                  // millisecond count becomes a Date with that time.
                  Date value = currentTime == standerDate ? null : new Date(currentTime);
                  fi.set(entity, value);
              } else if (fieldClass == Long.class || fieldClass == long.class) {
                  fi.set(entity, cursor.getLong(i));
              } else if (fieldClass == Double.class || fieldClass == double.class) {
                  fi.set(entity, cursor.getDouble(i));
              } else if (fieldClass == Float.class || fieldClass == float.class) {
                  fi.set(entity, cursor.getFloat(i));
              } else if (fieldClass == Short.class || fieldClass == short.class) {
                  fi.set(entity, cursor.getShort(i));
              } else if (fieldClass == Boolean.class || fieldClass == boolean.class) {
                  // Matches the 1 or 0 written by getContentValues: any positive stored value
                  // reads as true, and 0 reads as false.
                  fi.set(entity, cursor.getShort(i) > 0);
              } else {
                  LogDefault
                          .error(null,
                                  String.format(
                                          "Unsupport columnType:%s to reflection to object",
                                          fieldClass.toString()));

                  throw new Exception(
                          String.format(
                                  "Unsupport columnType:%s to reflection to object",
                                  fieldClass.toString()));
              }
          }
      }
      ret.add(entity);
    }
    cursor.close();
    return ret;
  }

  /**
   * Joins the map into col=value pairs separated by and, in HashMap iteration order; e.g. {id=5,
   * name=O'Neil} gives id=5 and name='O''Neil'. Each key must be a mapped column name, since an
   * unknown key gives a null property and a NullPointerException. A null value makes
   * sqlParamConvert throw.
   */
  private <T> String parameterToSql(Class<T> classType, HashMap<String, Object> params) throws Exception {
    DBClassInfo tableRefleshInfo = ReflectionHelper.loadClassMappingInfo(classType);
    String ret = "";
    if (params == null || params.size() <= 0) {
      return ret;
    }
    // Starting at -1 and incrementing before the check means only the first pair skips the and
    // prefix.
    int counter = -1;
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      Object v = entry.getValue();
      DBPropertyInfo propertyInfo = tableRefleshInfo.getPropertyByColumnName(entry.getKey());
      counter++;
      Field fi = propertyInfo.getField();
      if (counter == 0) {
        ret += propertyInfo.getColumnName() + "=";
      } else {
        ret += " and " + propertyInfo.getColumnName() + "=";
      }

      ret += sqlParamConvert(v, true);

    }
    return ret;
  }

  /**
   * Returns null when anything throws, an empty list when no row matches, and every row when
   * params is null or empty.
   */
  public <T> ArrayList<T> queryList(Class<T> classType, HashMap<String, Object> params) {
    ArrayList<T> results = null;
    DBClassInfo tableRefleshInfo = ReflectionHelper.loadClassMappingInfo(classType);
    String tableName = tableRefleshInfo.getTableName();
    Cursor cursor = null;
    try {
      String sqlParameter = parameterToSql(classType, params);
      String dbQuery = "select * from " + tableName;
      if (!StringHelper.isNullOrEmpty(sqlParameter)) {
        dbQuery += " where " + sqlParameter;
      }
      LogDefault.info(dbQuery);
      cursor = getDatabase().rawQuery(dbQuery, null);
      results = cursorToList(cursor, classType);
    } catch (Exception e) {
      LogDefault.error(e, "Sql query");
    } finally {
      // Covers the exception path, where cursorToList never reached its own close.
      if (cursor != null)
        cursor.close();
    }
    if (results != null) {
      LogDefault.info("查询到" + results.size() + "条结果\n" + results.toString());
    } else {
      LogDefault.info("查询到0条结果");
    }
    return results;
  }

  /**
   * Query by example: every mapped field's current value becomes an equality filter, so a single
   * null field makes the filter building throw.
   */
  private <T> ArrayList<T> queryList(T entity) throws Exception {
    HashMap<String, Object> dict = new HashMap<String, Object>();
    DBClassInfo tableRefleshInfo = ReflectionHelper.loadClassMappingInfo(entity.getClass());
    for (DBPropertyInfo pi : tableRefleshInfo.getPropertyInfos()) {
        Field fi = pi.getField();
        Object value = fi.get(entity);
        dict.put(pi.getColumnName(), value);
    }
    return queryList((Class<T>) entity.getClass(), dict);
  }

  public <T> ArrayList<T> queryAllList(Class classType) {
    return queryList(classType, null);
  }

  /**
   * With isForQueryBuild true, the result is SQL literal text for inlining, with strings quoted.
   * With false, it is bind-argument text, with strings left as they are. Numbers print as they
   * are, Date as milliseconds and Boolean as 1 or 0; e.g. true gives 1 and 42L gives 42. v must be
   * non-null, because getClass is called first.
   */
  private String sqlParamConvert(Object v, boolean isForQueryBuild) throws Exception {
    String p;
    Class typeClass = v.getClass();
    if (typeClass == String.class) {
      if (isForQueryBuild) {
        // escape quotes so the value stays a single SQL literal
        p = "'" + ((String) v).replace("'", "''") + "'";
      } else {
        p = (String) v;
      }
    } else if (typeClass == Long.class || typeClass == long.class
            || typeClass == Integer.class || typeClass == int.class
            || typeClass == Double.class || typeClass == Float.class
            || typeClass == Short.class || typeClass == double.class
            || typeClass == float.class || typeClass == short.class) {
      p = "" + v;
    } else if (typeClass == Date.class) {
      long dateValue;
      Date date = (Date) v;
      if (date == null) {
        dateValue = standerDate;
      } else {
        dateValue = date.getTime();
      }
      p = "" + dateValue;
    } else if (typeClass == Boolean.class || typeClass == boolean.class) {
      Boolean b = (Boolean) v;
      int value = !b ? 0 : 1;
      p = "" + value + "";
    } else {
      throw new Exception(
              String.format(
                      "Unsupport columnType:%s to reflection to object",
                      typeClass.toString()));
    }
    return p;
  }

  /**
   * Null or empty input gives null, which rawQuery takes as no arguments. Otherwise each value
   * becomes unquoted text, since binding does its own quoting.
   */
  private String[] sqlParamsConvert(Object[] paramValues) throws Exception {
    String[] pvs = null;
    if (paramValues != null && paramValues.length != 0) {
      ArrayList<String> vs = new ArrayList<String>();
      for (Object v : paramValues) {
          String p = sqlParamConvert(v, false);
          vs.add(p);
      }
      pvs = vs.toArray(new String[0]);
    }
    return pvs;
  }

  /**
   * The ? placeholders in sql are filled in order from paramValues. Returns null on any failure
   * and an empty list when nothing matches.
   */
  public <T> ArrayList<T> queryList(String sql, Class<T> classType,
      Object[] paramValues) {
    ArrayList<T> ret = null;
    Cursor cursor = null;
    try {
      cursor = rawQuery(sql, sqlParamsConvert(paramValues));
      ret = cursorToList(cursor, classType);
    } catch (Exception e) {
      LogDefault.error(e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return ret;
  }

  /**
   * Filters on the primary-key column only; e.g. id 7 on table t with key id runs select * from t
   * where id=7. Returns the first row or null.
   */
  public <T> T queryObjectById(Class<T> classType, Object idValue) {
    T retVal = null;
    try {
      HashMap<String, Object> query = new HashMap<String, Object>();
      DBClassInfo tableRefleshInfo = ReflectionHelper.loadClassMappingInfo(classType);
      query.put(tableRefleshInfo.getPrimaryKey(), idValue);
      ArrayList<T> ret = queryList(classType, query);
      if (ret != null && ret.size() > 0)
        retVal = ret.get(0);
    } catch (Exception e) {
      LogDefault.error(e);
    }
    return retVal;
  }

  /**
   * Reads the first column of the first row as classi. Returns null when there is no row, when
   * anything fails, or when the type is unsupported. Boolean is not among the types handled here,
   * unlike in cursorToList.
   */
  public Object queryScala(Class classi, String sql, Object[] paramValues) {
    Object o = null;
    Cursor cursor = null;
    try {
      cursor = rawQuery(sql, sqlParamsConvert(paramValues));
      if (cursor == null || cursor.getCount() <= 0) {
        return null;
      }
      int columnCount = cursor.getColumnCount();
      // The getCount check above already ensured a row exists; this moves from before the first
      // row onto it.
      if (!cursor.moveToNext()) {
        cursor.close();
        return null;
      }
      int i = 0; // scala有且只有一列
      if (classi == String.class) {
        o = cursor.getString(i);
      } else if (classi == String.class) {
        o = cursor.getString(i);
      } else if (classi == Integer.class || classi == int.class) {
        o = cursor.getInt(i);
      } else if (classi == Date.class) {
        long currentTime = cursor.getLong(i);
        Date value;
        if (currentTime == standerDate) {
          value = null;
        } else {
          value = new Date(currentTime);
        }
        o = value;
      } else if (classi == Long.class || classi == long.class) {
        o = cursor.getLong(i);
      } else if (classi == Double.class || classi == double.class) {
        o = cursor.getDouble(i);
      } else if (classi == Float.class || classi == float.class) {
        o = cursor.getFloat(i);
      } else if (classi == Short.class || classi == short.class) {
        o = cursor.getShort(i);
      } else {
        LogDefault
            .error(
                null,
                String.format(
                    "Unsupport columnType:%s to reflection to object",
                    classi.toString()));
        throw new Exception(
            String.format(
                "Unsupport columnType:%s to reflection to object",
                classi.toString()));
      }
    } catch (Exception e) {
      // Also catches the unsupported-type exception thrown just above, so callers only ever see
      // null.
      LogDefault.error(e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return o;
  }

  /**
   * Counts sqlite_master entries of any type with that name, so an index or view with that name
   * also returns true.
   */
  public boolean tableExisted(String tableName) {
    Integer count = (Integer) queryScala(
        Integer.class,
        "select count(*) from sqlite_master where name=?",
        new Object[] { tableName });
    if (count != null && count > 0) {
      return true;
    }
    return false;
  }

  /**
   * A null where clause deletes every row; the result is true only when the reported count is
   * positive.
   */
  public boolean clearTableData(String tableName) {
    boolean result = false;
    try {
      int deletedCount = getDatabase().delete(tableName, null, null);
      if (deletedCount > 0)
        result = true;
    } catch (Exception e) {
      LogDefault.error(e);
    }
    return result;
  }

  /**
   * The id is inlined as a literal; e.g. id a'b gives the clause id = 'a''b'. Returns false when
   * no row matched or anything threw.
   */
  public boolean deleteObject(Class tableType, Object idObj) {
    boolean result = true;
    try {
      DBClassInfo classInfo = ReflectionHelper.loadClassMappingInfo(tableType);
      int updatedCount = getDatabase().delete(classInfo.getTableName(),
          classInfo.getPrimaryKey() + " = " + sqlParamConvert(idObj,true),
          null);
      if (updatedCount <= 0)
        result = false;
    } catch (Exception e) {
      LogDefault.error(e);
      result = false;
    }
    return result;
  }

  /**
   * Adds one entry per mapped property, keyed by column name. For updates the primary key is left
   * out, so the row's key is not rewritten. A null Long, Integer or Boolean field throws while
   * unboxing, which fails the whole write.
   */
  private ContentValues getContentValues(Object entity,
      DBClassInfo classInfo, boolean isForUpdate) throws Exception {
    ContentValues cv = new ContentValues();
    for (int i = 0; i < classInfo.getPropertyInfos().size(); i++) {
      DBPropertyInfo pi = classInfo.getPropertyInfos().get(i);
        if (isForUpdate) {
            if (pi.getIsPrimaryKey())
                continue;
        }
        Field fi = pi.getField();
        Class classType = fi.getType();
        if (classType == long.class || classType == Long.class) {
            long value = (Long) fi.get(entity);
            cv.put(pi.getColumnName(), value);
        } else if (classType == String.class) {
            String value = (String) fi.get(entity);
            cv.put(pi.getColumnName(), value);
        } else if (classType == int.class || classType == Integer.class) {
            int value = (Integer) fi.get(entity);
            cv.put(pi.getColumnName(), value);
        } else if (classType == Date.class) {
            Date date = (Date) fi.get(entity);
            long value = date == null ? standerDate : date.getTime();
            cv.put(pi.getColumnName(), value);
        } else if (classType == Double.class || classType == double.class) {
            Double value = (Double) fi.get(entity);
            cv.put(pi.getColumnName(), value);
        } else if (classType == Float.class || classType == float.class) {
            Float value = (Float) fi.get(entity);
            cv.put(pi.getColumnName(), value);
        } else if (classType == Short.class || classType == short.class) {
            Short value = (Short) fi.get(entity);
            cv.put(pi.getColumnName(), value);
        } else if (classType == Boolean.class || classType == boolean.class) {
            Boolean b = (Boolean) fi.get(entity);
            int value = !b ? 0 : 1;
            cv.put(pi.getColumnName(), value);
        } else {
            throw new Exception(
                    String.format(
                            "Unsupport columnType:%s to reflection to object",
                            classType.toString()));

        }
    }

    return cv;
  }

  /**
   * Writes every mapped column, primary key included. Returns true only for a positive row id, so
   * the -1 from a failed insert, or any exception, gives false.
   */
  public boolean insertObject(Object obj) {
    boolean result = false;
    long rowId = 0;
    Class entityClass = obj.getClass();
    DBClassInfo classInfo = ReflectionHelper
        .loadClassMappingInfo(entityClass);
    try {
      String tableName = classInfo.getTableName();
      ContentValues cv = getContentValues(obj, classInfo, false);
      rowId = insert(tableName, cv);
      LogDefault.info("插入记录" + tableName + ",RowId:" + rowId);
    } catch (Exception e) {
      LogDefault.error(e);
    }
    if (rowId > 0) {
      result = true;
    }
    return result;

  }

  /**
   * Finds the row by the entity's primary-key value, passed as a bind argument. update returns the
   * number of rows changed, so true means at least one row matched.
   */
  public boolean updateObject(Object obj) {
    long rowId = 0;
    Class entityClass = obj.getClass();
    DBClassInfo classInfo = ReflectionHelper
        .loadClassMappingInfo(entityClass);
    try {
      String tableName = classInfo.getTableName();
      String idPropertyName = classInfo.getPrimaryKey();
      DBPropertyInfo idPropertyInfo = classInfo.getPropertyByColumnName(idPropertyName);
      Field idTypeField = idPropertyInfo.getField();
      Object idValue = idTypeField.get(obj);
      ContentValues cv = getContentValues(obj, classInfo, true);
      rowId = update(tableName, cv, idPropertyName + "=?", new String[] { sqlParamConvert(idValue,false) });
      LogDefault.info("更新记录" + tableName + ",RowId:" + rowId);
    } catch (Exception e) {
      LogDefault.error(e);
    }
    return rowId > 0;
  }

  /**
   * Upsert: looks the key up first, then updates or inserts. Example: with a null key value,
   * parameterToSql throws, queryList logs it and returns null, queryObjectById gives null, and the
   * entity is inserted.
   */
  public boolean saveObject(Object entity) {

    boolean result = false;
    try {
      Class entityClass = entity.getClass();
      DBClassInfo classInfo = ReflectionHelper
          .loadClassMappingInfo(entityClass);
      String pk = classInfo.getPrimaryKey();
      DBPropertyInfo pi = classInfo.getPropertyByColumnName(pk);
      Field fi = pi.getField();
      Object pv = fi.get(entity);
      Object dbObj = queryObjectById(entity.getClass(), pv);
      if (dbObj != null)
        result = updateObject(entity);
      else
        result = insertObject(entity);
    } catch (Exception e) {
      LogDefault.error(e);
    }
    return result;
  }

  /**
   * Drops every non-system table listed in sqlite_master. The first failure stops the loop and is logged.
   * tableColumns keeps its cached lists.
   */
  public void dropDatabase() { // 删库
    Cursor c = null;
    try {
      SQLiteDatabase db = getDatabase();
      c = db.rawQuery("select name from sqlite_master where type='table'", null);
      while (c.moveToNext()) {
        String s = c.getString(0);
        // SQLite refuses to drop its internal sqlite_ tables, and such a failure would end the
        // loop.
        if (s.startsWith("sqlite_"))
          continue;
        String dropTable = String.format("drop table %s", s);
        db.execSQL(dropTable);
      }
    }catch (Exception e){
      LogDefault.error(e);
    } finally {
      if (c != null)
        c.close();
    }
  }

  /**
   * Empties every table but keeps the schema. With no sqlite_ filter, internal tables such as
   * sqlite_sequence are emptied too. The first failure ends the loop and is logged.
   */
  public void clearDatabase(){
    try {
      SQLiteDatabase db = getDatabase();
      Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
      while (c.moveToNext()) {
        String s = c.getString(0);
        String dropTable = String.format("delete from %s", s);
        db.execSQL(dropTable);
      }
      c.close();
    }catch (Exception e){
      LogDefault.error(e);
    }
  }


  /**
   * Closes the helper if the instance is ever garbage-collected.
   */
  @Override
  public void finalize() throws Throwable {
    closeDb();
    super.finalize();
  }

}
