/*
 * Generic data-access base that gives each subclass typed create, read, update and delete calls
 * for one entity class, each delegated to the Database singleton. The constructor reads the entity
 * class once from the subclass's generic superclass and passes it to every typed Database call.
 * Database.initWithDatebaseName must have run before any method here is used, because getInstance
 * returns null until then.
 */
package com.belmetor.getTogether.android.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class BOBase<T> {

    private Class<T> entityClass;

    public BOBase() {
        super();
        // This works only for a subclass that fixes T, e.g. class UserBO extends BOBase<User>. A
        // direct new BOBase<User>() has Object as its generic superclass, so the cast to
        // ParameterizedType throws.
        entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
    }

    public int countOfQuery(String sql) {

        // The sql must return a row with an integer in its first column. With no row, queryScala
        // returns null and intValue throws.
        Integer count = (Integer) Database.getInstance().queryScala(Integer.class,
                sql, null);
        return count.intValue();
    }

    public boolean saveObject(T entity) {
        return Database.getInstance().saveObject(entity);
    }

    public boolean updateObject(T entity) {
        return Database.getInstance().updateObject(entity);
    }

    public boolean insertObject(T entity) {
        return Database.getInstance().insertObject(entity);
    }

    public ArrayList<T> queryAllList() {
        return Database.getInstance().queryAllList(entityClass);
    }

    public T queryObjectById(Object id) {
        return Database.getInstance().queryObjectById(entityClass, id);
    }

    public T queryObjectBySql(String sql, Object[] paramValues) {
        List<T> ts = Database.getInstance().queryList(sql, entityClass,
                paramValues);
        // A null list (failed query) and an empty list (no match) both give null.
        if (ts != null && ts.size() > 0)
            return ts.get(0);
        else
            return null;
    }

    public ArrayList<T> queryList(String sql, Object[] paramValues) {
        return Database.getInstance().queryList(sql, entityClass, paramValues);
    }

    public boolean deleteObjectById(Object id) {
        return Database.getInstance().deleteObject(entityClass, id);
    }

    public void executeNoQuery(String sql) {
        Database.getInstance().executeNoQuery(sql);

    }

    public void executeNoQuery(String expression, Object... a) {
        Database.getInstance().executeNoQuery(String.format(expression, a));
    }

    public Object queryScala(String sql, Object[] parameterValues) {
        return Database.getInstance().queryScala(entityClass, sql,
                parameterValues);
    }

}
