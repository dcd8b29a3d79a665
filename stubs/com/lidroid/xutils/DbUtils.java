// Stand-in for xUtils 2's DbUtils: a small working replacement over Android SQLite, written for
// this project. A table comes from the entity's @Table and the @Column fields of the class and its
// superclasses, plus the primary key: the int field "id" (INTEGER PRIMARY KEY AUTOINCREMENT).
// Stored types: String, int/Integer, long/Long, boolean/Boolean, Date (as millis).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		// one open database per file, as xUtils keeps it
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils dao = OPEN.get(path);
		if (dao == null) {
			dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			OPEN.put(path, dao);
		}
		return dao;
	}

	public void save(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type))
					.append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			ContentValues values = new ContentValues();
			for (Field field : columns(type)) {
				String name = field.getAnnotation(Column.class).column();
				Class<?> t = field.getType();
				sql.append(", \"").append(name).append(t == String.class ? "\" TEXT" : "\" INTEGER");
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Date) {
					values.put(name, ((Date) value).getTime());
				} else if (value instanceof Boolean) {
					values.put(name, (Boolean) value ? 1 : 0);
				} else if (value instanceof Number) {
					values.put(name, ((Number) value).longValue());
				} else {
					values.put(name, value.toString());
				}
			}
			db.execSQL(sql.append(')').toString());
			long id = db.insertOrThrow(table(type), null, values);
			idField(type).setInt(entity, (int) id);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** The rows the selector finds, or null when the table does not exist yet. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableExists(type)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selector.toSql("*"), selector.getArgs());
			List<T> list = new ArrayList<T>();
			List<Field> fields = columns(type);
			Field idField = idField(type);
			while (cursor.moveToNext()) {
				Object entity = type.getDeclaredConstructor().newInstance();
				idField.setInt(entity, cursor.getInt(cursor.getColumnIndex("id")));
				for (Field field : fields) {
					int i = cursor.getColumnIndex(field.getAnnotation(Column.class).column());
					if (i >= 0 && !cursor.isNull(i)) {
						field.set(entity, read(cursor, i, field.getType()));
					}
				}
				list.add((T) entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public long count(Selector selector) throws DbException {
		if (!tableExists(selector.getEntityType())) {
			return 0;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selector.toSql("COUNT(*)"), selector.getArgs());
			cursor.moveToFirst();
			return cursor.getLong(0);
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		if (!tableExists(entityType)) {
			return;
		}
		try {
			db.delete(table(entityType), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(Class<?> type) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table(type) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private static String table(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) throws NoSuchFieldException {
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField("id");
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException("id");
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		}
		// Any other field type ends up here and is read as a Date, so a float or double column
		// fails in this stub and surfaces as a DbException.
		return new Date(cursor.getLong(i));
	}
}
