// Stand-in for the com.lidroid.xutils library (WHERE clause builder), written from this app's
// calls: WhereBuilder.b(column, op, value) passed to DbUtils.delete(Class, WhereBuilder); Selector
// also uses and/or.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conditions joined left to right with AND / OR, exactly in call order (the database then applies
 * its usual precedence: AND before OR). Values are never written into the SQL text; each one becomes
 * a "?" with a bind argument. Booleans are bound as 1 / 0, matching how DbUtils stores them.
 *
 * Supported operators, the ones the app uses: = and like. "= null" becomes IS NULL.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder w = new WhereBuilder();
        w.append(null, columnName, op, value);
        return w;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append("OR", columnName, op, value);
        return this;
    }

    /** The condition text with "?" placeholders, without the WHERE keyword; empty if none. */
    public String getSql() {
        return sql.toString();
    }

    /** Bind values for the placeholders of {@link #getSql()}, in order. */
    public List<Object> getArgs() {
        return Collections.unmodifiableList(args);
    }

    private void append(String joiner, String columnName, String op, Object value) {
        if (columnName == null || columnName.trim().length() == 0) {
            throw new IllegalArgumentException("column name is empty");
        }
        String o = op == null ? "" : op.trim().toLowerCase(java.util.Locale.US);
        String column = "\"" + columnName.trim().replace("\"", "\"\"") + "\"";
        String cond;
        if (value == null) {
            if (o.equals("=")) {
                cond = column + " IS NULL";
            } else {
                throw new IllegalArgumentException("operator '" + op + "' needs a non-null value");
            }
        } else {
            String sqlOp;
            if (o.equals("=")) {
                sqlOp = o;
            } else if (o.equals("like")) {
                sqlOp = "LIKE";
            } else {
                // Any operator other than = and like throws here. The library's WhereBuilder also
                // accepts comparisons such as !=, <, >, in and between.
                throw new IllegalArgumentException("unsupported operator '" + op + "'");
            }
            cond = column + " " + sqlOp + " ?";
            args.add(value instanceof Boolean ? (((Boolean) value) ? 1L : 0L) : value);
        }
        if (sql.length() > 0) {
            sql.append(' ').append(joiner == null ? "AND" : joiner).append(' ');
        }
        sql.append(cond);
    }
}
