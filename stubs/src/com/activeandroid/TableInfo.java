// Stand-in written for this project: ActiveAndroid is not served by any registry reached here.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the {@link Table} and {@link Column} annotations of a model class (inherited columns
 * included), builds its table and maps rows to and from its fields.
 */
public final class TableInfo {

    /** Name of the implicit primary key column. */
    public static final String ID = "Id";

    private TableInfo() {
    }

    /** @return the table name of a model class */
    public static String getTableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** @return the @Column fields of the class and its superclasses, superclass first */
    static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        if (type.getSuperclass() != null && type.getSuperclass() != Model.class) {
            fields.addAll(getColumnFields(type.getSuperclass()));
        }
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<String, Column.ConflictAction>();
        for (Field field : getColumnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL ON CONFLICT ").append(column.onNullConflict());
            }
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            String[] names = column.uniqueGroups();
            if (names.length != column.onUniqueConflicts().length) {
                continue;
            }
            for (int i = 0; i < names.length; i++) {
                if (!groups.containsKey(names[i])) {
                    groups.put(names[i], new ArrayList<String>());
                }
                groups.get(names[i]).add(column.name());
                groupActions.put(names[i], column.onUniqueConflicts()[i]);
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            sql.append(", UNIQUE (").append(android.text.TextUtils.join(", ", group.getValue()))
                    .append(") ON CONFLICT ").append(groupActions.get(group.getKey()));
        }
        return sql.append(')').toString();
    }

    /**
     * Only String and double/Double get their own types here, and every other field type becomes
     * INTEGER, whereas ActiveAndroid stores floats as REAL and byte arrays as BLOB.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** @return the column values of a model, without its Id */
    static ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getColumnFields(model.getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Long) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** @return a bind argument for a query value (booleans as 1/0) */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }

    /**
     * Runs a query and makes one model per row through the no-arg constructor.
     * @return the models, never null
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, String[] args) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            List<Field> fields = getColumnFields(type);
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    } else if (index >= 0 && !field.getType().isPrimitive()) {
                        field.set(model, null);
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Only strings, ints, longs, booleans and doubles are read back, and any other field type
     * throws, whereas ActiveAndroid also loads floats, shorts, byte arrays, enums and references
     * to other models.
     */
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        throw new IllegalArgumentException("Unsupported column type " + type);
    }
}
