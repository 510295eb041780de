/*
 * Local replacement of the cloud SDK for this project: a condition on an object's fields. Numbers
 * compare by value whatever their box type (an Integer 5 equals a Long 5), strings and booleans
 * by their own order; values of different kinds never match.
 */
package com.brivelor.cloud.storage.query;

import org.json.JSONObject;

import java.math.BigDecimal;

public class KiiClause {

    private final String op;
    private final String key;
    private final Object[] values;
    private final KiiClause[] clauses;

    private KiiClause(String op, String key, Object[] values, KiiClause[] clauses) {
        this.op = op;
        this.key = key;
        this.values = values;
        this.clauses = clauses;
    }

    public static KiiClause and(KiiClause... clauses) {
        return new KiiClause("and", null, null, clauses);
    }

    public static KiiClause equals(String key, String value) {
        return new KiiClause("=", key, new Object[]{value}, null);
    }

    public static KiiClause equals(String key, boolean value) {
        return new KiiClause("=", key, new Object[]{value}, null);
    }

    public static KiiClause equals(String key, long value) {
        return new KiiClause("=", key, new Object[]{value}, null);
    }

    public static KiiClause greaterThanOrEqual(String key, long value) {
        return new KiiClause(">=", key, new Object[]{value}, null);
    }

    public static KiiClause lessThan(String key, long value) {
        return new KiiClause("<", key, new Object[]{value}, null);
    }

    /**
     * Matches when the field equals any of the values.
     */
    public static KiiClause inWithStringValue(String key, String... values) {
        return new KiiClause("=", key, values, null);
    }

    boolean matches(JSONObject fields) {
        if (clauses != null) {
            for (KiiClause clause : clauses) {
                if (!clause.matches(fields)) {
                    return false;
                }
            }
            return true;
        }
        for (Object value : values) {
            Integer order = compare(fields.opt(key), value);
            if (order != null && ("<".equals(op) ? order < 0 : ">=".equals(op) ? order >= 0 : order == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of two field values, or null when they cannot be compared.
     */
    static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return null;
    }
}
