package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;

/**
 * Stand-in for LitePal's DataSupport (LitePal is served by no registry reachable here), on
 * Android's SQLite. Each model class is a table of its own name, made on first use from its
 * String and int fields, with an id key. Conditions are a clause with ? marks followed by the
 * values bound to them.
 */
public class DataSupport {
	private static SQLiteDatabase database;
	private static Context databaseContext;
	private static final Set<Class<?>> tables = new HashSet<Class<?>>();

	public boolean save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				Object value = field.get(this);
				if (value instanceof Integer) {
					values.put(field.getName(), (Integer) value);
				} else {
					values.put(field.getName(), (String) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return table(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, new String[] { null });
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return table(modelClass).delete(modelClass.getSimpleName(), conditions[0], arguments(conditions));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return table(modelClass).update(modelClass.getSimpleName(), values, conditions[0], arguments(conditions));
	}

	static <T> List<T> query(Class<T> modelClass, String[] conditions) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), null, conditions[0],
				arguments(conditions), null, null, "id");
		try {
			while (cursor.moveToNext()) {
				T model = modelClass.newInstance();
				for (Field field : columns(modelClass)) {
					int index = cursor.getColumnIndex(field.getName());
					if (field.getType() == int.class) {
						field.setInt(model, cursor.getInt(index));
					} else {
						field.set(model, cursor.getString(index));
					}
				}
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String[] arguments(String[] conditions) {
		return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
	}

	/** The model's String and int instance fields, which are its columns. */
	private static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : modelClass.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())
					&& (field.getType() == String.class || field.getType() == int.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The database, with the model's table made if it is not there yet. */
	private static synchronized SQLiteDatabase table(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		if (database == null || databaseContext != context) {
			if (database != null) {
				database.close();
			}
			database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			databaseContext = context;
			tables.clear();
		}
		if (tables.add(modelClass)) {
			StringBuilder sql = new StringBuilder("create table if not exists " + modelClass.getSimpleName()
					+ " (id integer primary key autoincrement");
			for (Field field : columns(modelClass)) {
				sql.append(", ").append(field.getName()).append(field.getType() == int.class ? " integer" : " text");
			}
			database.execSQL(sql.append(")").toString());
		}
		return database;
	}
}
