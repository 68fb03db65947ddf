/* Stand-in for xUtils: a small replacement written for this app from its callers; not the original. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent query description for DbUtils: entity type, WHERE conditions (joined with AND),
 * ORDER BY, LIMIT and OFFSET. All values are bind parameters. Columns are `quoted`, so an
 * unknown column is an error rather than a string literal.
 */
public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<>();
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1; // below 0: no limit (SQLite LIMIT -1)
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Adds "column op ?" (op such as "=", "<", ">"); a null value becomes IS NULL / IS NOT NULL. */
    public Selector where(String column, String op, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append('`').append(column).append('`');
        if (value == null) {
            where.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(op).append(" ?");
            whereArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ")
                .append('`').append(column).append('`').append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SQL after "SELECT * FROM table": WHERE, ORDER BY, LIMIT and OFFSET parts. */
    public String getSqlTail() {
        String tail = where.toString() + orderBy;
        if (limit >= 0 || offset > 0) {
            tail += offset > 0 ? " LIMIT ? OFFSET ?" : " LIMIT ?";
        }
        return tail;
    }

    /** Bind arguments matching the placeholders of getSqlTail(), in order. */
    public String[] getBindArgs() {
        List<String> args = new ArrayList<>(whereArgs);
        if (limit >= 0 || offset > 0) {
            args.add(String.valueOf(limit));
            if (offset > 0) {
                args.add(String.valueOf(offset));
            }
        }
        return args.toArray(new String[0]);
    }
}
