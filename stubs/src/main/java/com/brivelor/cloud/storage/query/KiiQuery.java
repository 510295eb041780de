/*
 * Local replacement of the cloud SDK for this project: which objects of a bucket to read, in what order,
 * and how many per page.
 */
package com.brivelor.cloud.storage.query;

import org.json.JSONObject;

public class KiiQuery {

    /**
     * Page size when no limit is set.
     */
    private static final int DEFAULT_LIMIT = 200;

    private final KiiClause clause;
    private String sortKey;
    private boolean ascending;
    private int limit = DEFAULT_LIMIT;

    /**
     * All objects.
     */
    public KiiQuery() {
        this(null);
    }

    public KiiQuery(KiiClause clause) {
        this.clause = clause;
    }

    public void sortByAsc(String key) {
        sortKey = key;
        ascending = true;
    }

    public void sortByDesc(String key) {
        sortKey = key;
        ascending = false;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean matches(JSONObject fields) {
        return clause == null || clause.matches(fields);
    }

    /**
     * The sort order of two objects' fields; objects without the sort field come first when
     * ascending.
     */
    public int compare(JSONObject a, JSONObject b) {
        if (sortKey == null) {
            return 0;
        }
        Object x = a.opt(sortKey);
        Object y = b.opt(sortKey);
        Integer order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : KiiClause.compare(x, y);
        int result = order == null ? 0 : order;
        return ascending ? result : -result;
    }

    public int getLimit() {
        return limit;
    }
}
