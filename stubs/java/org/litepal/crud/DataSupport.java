/*
 * LitePal-style ORM over android.database.sqlite: a small replacement written for this project.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 模型的父类：每个模型类一张表（类名小写），列来自模型自己的字段，外加自增主键 id。
 * 值一律作为绑定参数或 ContentValues 传入，不拼进 SQL。
 */
public class DataSupport {

    private static final String TAG = "DataSupport";

    /** 本对象对应的行 id，0 表示还没保存过；transient 让 Gson 也忽略它 */
    private transient long baseObjId;

    /** 当前打开的数据库里已建好（并补齐列）的表 */
    private static SQLiteDatabase checkedDb;
    private static final Set<String> checkedTables = new HashSet<>();

    public static <T> T find(Class<T> modelClass, long id) {
        SQLiteDatabase db = open(modelClass);
        Cursor cursor = db.query(tableName(modelClass), null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columnFields(modelClass)) {
                readField(model, field, cursor);
            }
            ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    /** ContentValues 的键与列名匹配时不区分大小写 */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        SQLiteDatabase db = open(modelClass);
        Map<String, String> columns = new HashMap<>();
        for (Field field : columnFields(modelClass)) {
            columns.put(field.getName().toLowerCase(Locale.ROOT), field.getName());
        }
        ContentValues mapped = new ContentValues();
        for (String key : values.keySet()) {
            String column = columns.get(key.toLowerCase(Locale.ROOT));
            if (column == null) {
                column = key;
            }
            mapped.putObject(column, values.get(key));
        }
        return db.update(tableName(modelClass), mapped, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int delete(Class<?> modelClass, long id) {
        SQLiteDatabase db = open(modelClass);
        return db.delete(tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** 没有行 id 时插入，有则更新该行；成功返回 true */
    public boolean save() {
        try {
            SQLiteDatabase db = open(getClass());
            String table = tableName(getClass());
            ContentValues values = toValues();
            if (baseObjId > 0
                    && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            baseObjId = db.insertOrThrow(table, null, values);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    /**
     * conditions[0] 是 where 子句，其后是它的参数。有匹配的行就用本对象的值更新它们
     * （本对象取第一行的 id），否则插入一行。
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        try {
            SQLiteDatabase db = open(getClass());
            String table = tableName(getClass());
            String where = conditions[0];
            String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
            long firstId = 0;
            Cursor cursor = db.query(table, new String[]{"id"}, where, args, null, null, "id");
            try {
                if (cursor.moveToFirst()) {
                    firstId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
            if (firstId > 0) {
                db.update(table, toValues(), where, args);
                baseObjId = firstId;
            } else {
                baseObjId = db.insertOrThrow(table, null, toValues());
            }
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "saveOrUpdate failed", e);
            return false;
        }
    }

    /** 本对象各字段的值；从未赋值（null）的字段有 @Column 默认值时存默认值，否则存 NULL */
    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(getClass())) {
                String name = field.getName();
                Object value = field.get(this);
                if (value == null) {
                    // A null field with @Column is saved as its defaultValue on each save in this
                    // stub, and the table gets no DEFAULT clause, unlike LitePal, which puts
                    // defaultValue into the column definition.
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        values.put(name, column.defaultValue());
                    } else {
                        values.putNull(name);
                    }
                } else {
                    values.putObject(name, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static void readField(Object model, Field field, Cursor cursor) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else {
            field.set(model, cursor.getDouble(index));
        }
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    /** 模型自己声明的（不含 DataSupport 的）非 static、非 transient 且类型受支持的字段 */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only String, boolean, int, long, float and double fields and their boxed types
                // become columns here; others, such as short, char or java.util.Date, are skipped
                // and never saved, unlike LitePal, which maps those too.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** 打开数据库，并在本次打开后第一次用到某表时建表、补上模型新增的列 */
    private static SQLiteDatabase open(Class<?> modelClass) {
        // Each model's table is created, and its missing columns added, the first time the model
        // is used after the database opens, with no litepal.xml read, unlike LitePal, which builds
        // and upgrades tables from the mapping list and version in litepal.xml.
        synchronized (DataSupport.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            if (db != checkedDb) {
                checkedDb = db;
                checkedTables.clear();
            }
            String table = tableName(modelClass);
            if (checkedTables.contains(table)) {
                return db;
            }
            List<Field> fields = columnFields(modelClass);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                    .append("\" (id INTEGER PRIMARY KEY");
            for (Field field : fields) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(")").toString());

            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            try {
                int nameIndex = cursor.getColumnIndexOrThrow("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
                }
            } finally {
                cursor.close();
            }
            for (Field field : fields) {
                if (!existing.contains(field.getName().toLowerCase(Locale.ROOT))) {
                    db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + field.getName() + "\" "
                            + sqlType(field.getType()));
                }
            }
            checkedTables.add(table);
            return db;
        }
    }
}
