// Stand-in for the com.lidroid.xutils library (object storage in a local database), written from
// this app's calls: DbUtils.create(...), find*/save*/update/delete* on model classes, execNonQuery.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores plain model objects in a local database file, one table per class.
 *
 * <ul>
 * <li>Table name: the fully qualified class name with '.' replaced by '_'.</li>
 * <li>Columns: the non-static, non-transient, non-final fields of the class and its superclasses
 * whose type is String, int/Integer, long/Long, double/Double, float/Float or boolean/Boolean.
 * Booleans are stored as 1 / 0. Fields of other types are not stored.</li>
 * <li>Primary key: the field marked {@link Id}, else a field named "id" or "_id". An int/long key
 * (boxed or not) is generated when it is 0 or null at save time, and written back into the
 * object. Methods that need a key throw {@link DbException} for a class that has none.</li>
 * <li>Tables are created on first use, with a column for every stored field. A table that already
 * exists is left as it is: the app adds the columns it needs itself (execNonQuery on upgrade).</li>
 * <li>Objects are built with their no-argument constructor (any visibility).</li>
 * <li>Every value goes into the SQL as a bind argument.</li>
 * </ul>
 */
public class DbUtils {

    /** Called by {@link #create} when the stored version differs from the requested one. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Open instances, by absolute database file path. */
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLE_INFOS = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private final String path;
    /** Tables already created in this database. */
    private final Set<String> readyTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Opens (creating if needed) the database named dbName in the app's database directory. The same
     * instance is returned for the same database while it stays open. When the file already had
     * another, non-zero version, listener.onUpgrade(db, old, new) runs before the new version is
     * recorded; a new file just gets the version.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbUtils db;
        synchronized (INSTANCES) {
            String key = app.getDatabasePath(dbName).getAbsolutePath();
            db = INSTANCES.get(key);
            if (db == null || !db.database.isOpen() || !new File(db.path).exists()) {
                SQLiteDatabase sqlDb = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
                db = new DbUtils(sqlDb, key);
                INSTANCES.put(key, db);
            }
        }
        db.checkVersion(dbVersion, listener);
        return db;
    }

    private synchronized void checkVersion(int newVersion, DbUpgradeListener listener) {
        int oldVersion = database.getVersion();
        if (oldVersion == newVersion) {
            return;
        }
        // The version check does nothing more when no listener is given: the old tables are kept
        // and only the new version is recorded. xUtils instead drops every table when the version
        // changes and no listener is passed.
        if (oldVersion != 0 && listener != null) {
            listener.onUpgrade(this, oldVersion, newVersion);
        }
        database.setVersion(newVersion);
    }

    // ------------------------------------------------------------------ reading

    public <T> T findFirst(Class<T> entityType) throws DbException {
        List<T> list = query(entityType, null, "", " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query((Class<Object>) selector.getEntityType(), selector.getWhereBuilder(),
                selector.getOrderBySql(), " LIMIT 1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /** All rows, in storage order; an empty list when there are none. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, "", "");
    }

    /** Matching rows; an empty list when there are none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query((Class<Object>) selector.getEntityType(), selector.getWhereBuilder(),
                selector.getOrderBySql(), "");
    }

    /** The row whose key equals idValue, or null (also for a null id). */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo t = tableInfo(entityType);
        requireId(t);
        if (idValue == null) {
            return null;
        }
        List<T> list = query(entityType, WhereBuilder.b(t.id.getName(), "=", idValue), "", " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> entityType, WhereBuilder where, String orderBy, String tail)
            throws DbException {
        TableInfo t = tableInfo(entityType);
        // Reads create a missing table first, so findAll gives an empty list for a class that was
        // never saved. xUtils returns null from findAll when the class's table does not exist yet.
        ensureTable(t);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(q(t.table));
        List<Object> args = Collections.emptyList();
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
            args = where.getArgs();
        }
        if (orderBy != null && orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        sql.append(tail);
        String[] bind = new String[args.size()];
        for (int i = 0; i < bind.length; i++) {
            bind[i] = queryArg(args.get(i));
        }
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            c = database.rawQuery(sql.toString(), bind);
            String[] names = c.getColumnNames();
            while (c.moveToNext()) {
                T obj = newInstance(t, entityType);
                for (int i = 0; i < names.length; i++) {
                    Field f = t.columns.get(names[i].toLowerCase(Locale.US));
                    if (f != null) {
                        readColumn(c, i, f, obj);
                    }
                }
                result.add(obj);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ writing

    /** Inserts the object; a duplicate key fails with DbException. */
    public void save(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            // In this stub, save writes a generated int or long key back into the object. xUtils
            // save only inserts the row and leaves the key field as it was; its separate
            // saveBindingId method is the one that fills the key in.
            insert(entity, false);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts every object in one transaction; any failure leaves the table unchanged. */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        inTransaction(entities, false);
    }

    /**
     * Inserts the object, or replaces the stored row with the same key. An empty generated key
     * means a new row.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            TableInfo t = tableInfo(entity.getClass());
            requireId(t);
            insert(entity, true);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes the given columns (all non-key columns when none are given) of the object into the row
     * with its key. The key must be set.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            TableInfo t = tableInfo(entity.getClass());
            requireId(t);
            ensureTable(t);
            Object idValue = t.id.get(entity);
            if (idValue == null) {
                throw new DbException("the key " + t.id.getName() + " of this " + t.type.getName() + " is null");
            }
            List<Field> fields = new ArrayList<Field>();
            if (updateColumnNames == null || updateColumnNames.length == 0) {
                for (Field f : t.columns.values()) {
                    if (f != t.id) {
                        fields.add(f);
                    }
                }
            } else {
                for (String name : updateColumnNames) {
                    Field f = name == null ? null : t.columns.get(name.trim().toLowerCase(Locale.US));
                    if (f == null) {
                        throw new DbException("no column " + name + " in " + t.type.getName());
                    }
                    if (f != t.id && !fields.contains(f)) {
                        fields.add(f);
                    }
                }
            }
            if (fields.isEmpty()) {
                return;
            }
            StringBuilder sql = new StringBuilder("UPDATE ").append(q(t.table)).append(" SET ");
            for (int i = 0; i < fields.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(q(fields.get(i).getName())).append(" = ?");
            }
            sql.append(" WHERE ").append(q(t.id.getName())).append(" = ?");
            SQLiteStatement st = database.compileStatement(sql.toString());
            try {
                int i = 1;
                for (Field f : fields) {
                    bind(st, i++, columnValue(f, entity));
                }
                bind(st, i, storedValue(idValue));
                st.executeUpdateDelete();
            } finally {
                st.close();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ------------------------------------------------------------------ deleting

    /** Deletes the row with the object's key. */
    public void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            TableInfo t = tableInfo(entity.getClass());
            requireId(t);
            deleteByKey(t, t.id.get(entity));
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row with the given key (nothing for a null key). */
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableInfo t = tableInfo(entityType);
        requireId(t);
        deleteByKey(t, idValue);
    }

    /** Deletes the matching rows (all rows when whereBuilder is null). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo t = tableInfo(entityType);
        ensureTable(t);
        if (whereBuilder == null || whereBuilder.getSql().length() == 0) {
            execute("DELETE FROM " + q(t.table), Collections.emptyList());
        } else {
            execute("DELETE FROM " + q(t.table) + " WHERE " + whereBuilder.getSql(), whereBuilder.getArgs());
        }
    }

    /** Deletes every row of the class's table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** Deletes the rows of the given objects (by key) in one transaction. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        inTransaction(entities, true);
    }

    /** Runs one SQL statement that returns no rows. */
    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ------------------------------------------------------------------ internals

    private void inTransaction(List<?> entities, boolean delete) throws DbException {
        database.beginTransaction();
        try {
            for (Object o : entities) {
                if (o == null) {
                    continue;
                }
                if (delete) {
                    delete(o);
                } else {
                    save(o);
                }
            }
            database.setTransactionSuccessful();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    private void deleteByKey(TableInfo t, Object idValue) throws DbException {
        if (idValue == null) {
            return;
        }
        ensureTable(t);
        List<Object> args = new ArrayList<Object>();
        args.add(storedValue(idValue));
        execute("DELETE FROM " + q(t.table) + " WHERE " + q(t.id.getName()) + " = ?", args);
    }

    private void insert(Object entity, boolean replace) throws Exception {
        TableInfo t = tableInfo(entity.getClass());
        ensureTable(t);
        boolean generateKey = false;
        if (t.id != null && t.autoId) {
            Object idValue = t.id.get(entity);
            generateKey = idValue == null || ((Number) idValue).longValue() == 0L;
        }
        List<Field> fields = new ArrayList<Field>();
        for (Field f : t.columns.values()) {
            if (!(generateKey && f == t.id)) {
                fields.add(f);
            }
        }
        StringBuilder sql = new StringBuilder(replace && !generateKey ? "INSERT OR REPLACE INTO " : "INSERT INTO ");
        sql.append(q(t.table));
        if (fields.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder values = new StringBuilder();
            sql.append(" (");
            for (int i = 0; i < fields.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(q(fields.get(i).getName()));
                values.append(i == 0 ? "?" : ", ?");
            }
            sql.append(") VALUES (").append(values).append(')');
        }
        SQLiteStatement st = database.compileStatement(sql.toString());
        long rowId;
        try {
            for (int i = 0; i < fields.size(); i++) {
                bind(st, i + 1, columnValue(fields.get(i), entity));
            }
            rowId = st.executeInsert();
        } finally {
            st.close();
        }
        if (rowId == -1) {
            throw new DbException("insert into " + t.table + " failed");
        }
        if (generateKey) {
            Class<?> type = t.id.getType();
            if (type == int.class || type == Integer.class) {
                t.id.set(entity, (int) rowId);
            } else {
                t.id.set(entity, rowId);
            }
        }
    }

    private void execute(String sql, List<Object> args) throws DbException {
        try {
            SQLiteStatement st = database.compileStatement(sql);
            try {
                for (int i = 0; i < args.size(); i++) {
                    bind(st, i + 1, storedValue(args.get(i)));
                }
                st.executeUpdateDelete();
            } finally {
                st.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private synchronized void ensureTable(TableInfo t) throws DbException {
        if (readyTables.contains(t.table)) {
            return;
        }
        try {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.table)).append(" (");
            boolean first = true;
            if (t.id != null) {
                sql.append(q(t.id.getName())).append(' ').append(sqlType(t.id.getType()))
                        .append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                first = false;
            }
            for (Field f : t.columns.values()) {
                if (f == t.id) {
                    continue;
                }
                sql.append(first ? "" : ", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
                first = false;
            }
            sql.append(')');
            database.execSQL(sql.toString());
            readyTables.add(t.table);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static void requireId(TableInfo t) throws DbException {
        if (t.id == null) {
            throw new DbException("no key field (@Id, id or _id) in " + t.type.getName());
        }
    }

    private static TableInfo tableInfo(Class<?> type) throws DbException {
        if (type == null) {
            throw new DbException("entity type is null");
        }
        TableInfo t = TABLE_INFOS.get(type);
        if (t == null) {
            t = new TableInfo(type);
            TABLE_INFOS.put(type, t);
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(TableInfo t, Class<T> type) throws DbException {
        try {
            if (t.constructor == null) {
                Constructor<?> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                t.constructor = c;
            }
            return (T) t.constructor.newInstance();
        } catch (Exception e) {
            throw new DbException("cannot build " + type.getName() + " with its no-argument constructor", e);
        }
    }

    private static String q(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Only String, int, long, double, float and boolean (boxed or not) become columns here. xUtils
     * also stores fields of other types through its column converters, such as Date, byte[],
     * short, byte and char.
     */
    private static boolean isSupported(Class<?> c) {
        return c == String.class || c == int.class || c == Integer.class || c == long.class || c == Long.class
                || c == double.class || c == Double.class || c == float.class || c == Float.class
                || c == boolean.class || c == Boolean.class;
    }

    private static boolean isIntegerKey(Class<?> c) {
        return c == int.class || c == Integer.class || c == long.class || c == Long.class;
    }

    private static String sqlType(Class<?> c) {
        if (c == String.class) {
            return "TEXT";
        }
        if (c == double.class || c == Double.class || c == float.class || c == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** The value stored for a field: booleans become 1 / 0. */
    private static Object columnValue(Field f, Object entity) throws IllegalAccessException {
        return storedValue(f.get(entity));
    }

    private static Object storedValue(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        return v;
    }

    private static void bind(SQLiteStatement st, int index, Object v) {
        if (v == null) {
            st.bindNull(index);
        } else if (v instanceof Double || v instanceof Float) {
            st.bindDouble(index, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            st.bindLong(index, ((Number) v).longValue());
        } else if (v instanceof Boolean) {
            st.bindLong(index, ((Boolean) v) ? 1L : 0L);
        } else {
            st.bindString(index, v.toString());
        }
    }

    /** Query arguments are passed as text; the column's type turns them back into numbers. */
    private static String queryArg(Object v) {
        Object s = storedValue(v);
        return s == null ? null : s.toString();
    }

    private static void readColumn(Cursor c, int i, Field f, Object obj) throws IllegalAccessException {
        Class<?> type = f.getType();
        if (c.isNull(i)) {
            if (!type.isPrimitive()) {
                f.set(obj, null);
            }
            return;
        }
        if (type == String.class) {
            f.set(obj, c.getString(i));
        } else if (type == int.class || type == Integer.class) {
            f.set(obj, c.getInt(i));
        } else if (type == long.class || type == Long.class) {
            f.set(obj, c.getLong(i));
        } else if (type == double.class || type == Double.class) {
            f.set(obj, c.getDouble(i));
        } else if (type == float.class || type == Float.class) {
            f.set(obj, c.getFloat(i));
        } else if (type == boolean.class || type == Boolean.class) {
            f.set(obj, c.getLong(i) != 0L);
        }
    }

    /** How one model class maps to a table. */
    private static final class TableInfo {
        final Class<?> type;
        final String table;
        /** Stored fields by lower-case column name, key first. */
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        final Field id;
        final boolean autoId;
        volatile Constructor<?> constructor;

        TableInfo(Class<?> type) {
            this.type = type;
            // The table name always comes from the class name here, and '$' is replaced as well as
            // '.'. xUtils takes the name from a @Table annotation when one is present, otherwise
            // it only replaces '.'. So for a nested class, the name here differs from the one
            // xUtils would give.
            this.table = type.getName().replace('.', '_').replace('$', '_');
            List<Field> fields = new ArrayList<Field>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m) || f.isSynthetic()
                            || !isSupported(f.getType())) {
                        continue;
                    }
                    fields.add(f);
                }
            }
            Field key = null;
            for (Field f : fields) {
                if (f.isAnnotationPresent(Id.class)) {
                    key = f;
                    break;
                }
            }
            if (key == null) {
                for (Field f : fields) {
                    if (f.getName().equals("id") || f.getName().equals("_id")) {
                        key = f;
                        break;
                    }
                }
            }
            this.id = key;
            this.autoId = key != null && isIntegerKey(key.getType());
            if (key != null) {
                key.setAccessible(true);
                columns.put(key.getName().toLowerCase(Locale.US), key);
            }
            for (Field f : fields) {
                // Column names are always field names in this stub. xUtils uses the name given in
                // a @Column annotation when the field has one.
                String name = f.getName().toLowerCase(Locale.US);
                if (!columns.containsKey(name)) {
                    f.setAccessible(true);
                    columns.put(name, f);
                }
            }
        }
    }
}
