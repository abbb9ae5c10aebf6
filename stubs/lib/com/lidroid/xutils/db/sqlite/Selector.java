// Stand-in for the com.lidroid.xutils library (query description for DbUtils.findFirst /
// findAll), written from this app's calls: Selector.from(Class).where(...).and(...).or(...)
// .orderBy(column[, desc]).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Which rows of which model class to read. Conditions follow {@link WhereBuilder} (values are bind
 * arguments); orderBy calls add sort keys in call order.
 */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private final List<String> orderBy = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    /**
     * The query has no limit, offset or grouping here. The library's Selector also offers limit
     * and offset.
     */
    public static Selector from(Class<?> entityType) {
        if (entityType == null) {
            throw new IllegalArgumentException("entity type is null");
        }
        return new Selector(entityType);
    }

    /** Starts the conditions; a second call replaces the earlier ones. */
    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.or(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        if (columnName == null || columnName.trim().length() == 0) {
            throw new IllegalArgumentException("column name is empty");
        }
        orderBy.add("\"" + columnName.trim().replace("\"", "\"\"") + "\"" + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The conditions, or null when none were given. */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The sort keys joined with commas (without ORDER BY), or an empty string. */
    public String getOrderBySql() {
        StringBuilder sb = new StringBuilder();
        for (String s : orderBy) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
