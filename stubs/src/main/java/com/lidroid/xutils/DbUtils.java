/* Stand-in for xUtils: a small replacement written for this app from its callers; not the original. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small SQLite entity store. Table name: class name with '.' replaced by '_'. One column per
 * non-static, non-transient field (class and superclasses); String -> TEXT, float/double -> REAL,
 * other primitives (boolean as 0/1) -> INTEGER. The field "id" is INTEGER PRIMARY KEY AUTOINCREMENT.
 * Tables are created on first use.
 */
public class DbUtils {

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (or creates) the app's database file of that name. */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> rows = query(selector, true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts when the id is 0 (and writes the new id back), otherwise updates or inserts that row. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            String table = ensureTable(type);
            Field idField = idField(type);
            long id = ((Number) idField.get(entity)).longValue();
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                if (!f.getName().equals("id")) {
                    put(values, f.getName(), f.get(entity));
                }
            }
            if (id != 0 && db.update(table, values, "\"id\" = ?", new String[] {String.valueOf(id)}) > 0) {
                return;
            }
            if (id != 0) {
                values.put("id", id);
            }
            long newId = db.insertOrThrow(table, null, values);
            if (idField.getType() == int.class) {
                idField.set(entity, (int) newId);
            } else {
                idField.set(entity, newId);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            String table = ensureTable(type);
            Object id = idField(type).get(entity);
            db.delete(table, "\"id\" = ?", new String[] {String.valueOf(id)});
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, boolean firstOnly) throws DbException {
        List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            Class<?> type = selector.getEntityType();
            String sql = "SELECT * FROM \"" + ensureTable(type) + "\"" + selector.getSqlTail();
            cursor = db.rawQuery(sql, selector.getBindArgs());
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(entity, read(cursor, i, f.getType()));
                    }
                }
                result.add((T) entity);
                if (firstOnly) {
                    break;
                }
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Creates the entity's table if this instance has not done so yet; returns its name. */
    private synchronized String ensureTable(Class<?> type) {
        String table = type.getName().replace('.', '_');
        if (!tables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
            String sep = "";
            for (Field f : columns(type)) {
                sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f));
                sep = ", ";
            }
            db.execSQL(sql.append(')').toString());
            tables.add(type);
        }
        return table;
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (f.getName().equals("id")) {
            return "INTEGER PRIMARY KEY AUTOINCREMENT";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return t == float.class || t == double.class ? "REAL" : "INTEGER";
    }

    /** Non-static, non-transient fields of the class and its superclasses, made accessible. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field f : columns(type)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        throw new DbException("No id field in " + type.getName());
    }

    /**
     * Only null, String, Boolean and Number values are stored; any other field type fails the
     * Number cast and is rethrown as DbException, whereas xUtils converts further types such as
     * Date and byte[] through its column converters.
     */
    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(key, ((Number) v).doubleValue());
        } else {
            values.put(key, ((Number) v).longValue());
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        } else if (t == int.class) {
            return c.getInt(i);
        } else if (t == long.class) {
            return c.getLong(i);
        } else if (t == short.class) {
            return c.getShort(i);
        } else if (t == byte.class) {
            return (byte) c.getInt(i);
        } else if (t == boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class) {
            return c.getFloat(i);
        }
        return c.getDouble(i);
    }
}
