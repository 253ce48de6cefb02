package com.palmtrends.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.part;
import com.zalbetix.bean.orgmsgitem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database. Tables: listinfo (cached list pages as JSON), part_list (parts), listitemfa
 * (favourites, Listitem's fields) and orgmsgitem (the pay merchant, orgmsgitem's fields).
 * Every method is synchronized, so it may be used from any thread.
 */
public class DBHelper extends SQLiteOpenHelper {
	static final String DB_NAME = "citylife.db";
	static final int DB_VERSION = 1;

	private static DBHelper instance;
	private static ShareApplication instanceApp;

	/** The helper of the current application; made again when the application changed. */
	public static synchronized DBHelper getDBHelper() {
		if (instance == null || instanceApp != ShareApplication.share) {
			if (instance != null) {
				instance.close(); // the database of the former application
			}
			instance = new DBHelper(ShareApplication.share);
			instanceApp = ShareApplication.share;
		}
		return instance;
	}

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS listinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "listtype TEXT, \"key\" TEXT, json TEXT)");
		db.execSQL(createSql("part_list", part.class, null));
		db.execSQL(createSql("listitemfa", Listitem.class, null));
		db.execSQL(createSql("orgmsgitem", orgmsgitem.class, "c_id"));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS listinfo");
		db.execSQL("DROP TABLE IF EXISTS part_list");
		db.execSQL("DROP TABLE IF EXISTS listitemfa");
		db.execSQL("DROP TABLE IF EXISTS orgmsgitem");
		onCreate(db);
	}

	/** CREATE TABLE from the public fields of cls; idField (if given) is the autoincrement key. */
	static String createSql(String table, Class<?> cls, String idField) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		if (idField == null) {
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
			first = false;
		}
		for (Field f : columnFields(cls)) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append('"').append(f.getName()).append('"');
			if (f.getName().equals(idField)) {
				sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (f.getType() == String.class) {
				sb.append(" TEXT");
			} else {
				sb.append(" INTEGER");
			}
		}
		return sb.append(")").toString();
	}

	/** The public, non-static String and int fields (the types the stored classes have). */
	static List<Field> columnFields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isFinal(m)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == String.class || t == int.class || t == Integer.class) {
				list.add(f);
			}
		}
		return list;
	}

	static String whereOrNull(String where) {
		return (where == null || where.trim().length() == 0) ? null : where;
	}

	/** Number of rows of table matching where ("" = all). */
	public synchronized long counts(String table, String where) {
		String w = whereOrNull(where);
		return DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT COUNT(*) FROM " + table + (w == null ? "" : " WHERE " + w), null);
	}

	/** Rows of table ("" where = every row; args bind its ?s) as objects of cls filled from its public fields. */
	public synchronized List<Object> select(String table, Class<?> cls, String where, int offset, int limit,
			String... args) throws Exception {
		List<Object> result = new ArrayList<Object>();
		Cursor c = getReadableDatabase().query(table, null, whereOrNull(where), args.length == 0 ? null : args,
				null, null, null,
				Math.max(0, offset) + "," + Math.max(0, limit));
		try {
			List<Field> fields = columnFields(cls);
			while (c.moveToNext()) {
				Object o = cls.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					if (f.getType() == String.class) {
						f.set(o, c.getString(i));
					} else {
						f.set(o, Integer.valueOf(c.getInt(i)));
					}
				}
				result.add(o);
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** The first value of column in the matching rows, or null. */
	public synchronized String select(String table, String column, String where, String[] args) {
		Cursor c = getReadableDatabase().query(table, new String[] { column }, whereOrNull(where), args, null,
				null, null, "1");
		try {
			if (c.moveToFirst() && !c.isNull(0)) {
				return c.getString(0);
			}
			return null;
		} finally {
			c.close();
		}
	}

	public synchronized int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, whereOrNull(where), args);
	}

	/** Stores a page of JSON under key (replacing the row with that key). */
	public synchronized void insert(String key, String json, String listtype) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM listinfo WHERE \"key\"=?", new Object[] { key });
			db.execSQL("INSERT INTO listinfo (listtype, \"key\", json) VALUES (?,?,?)",
					new Object[] { listtype, key, json });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Inserts the public fields of obj (table was made from its class); null values are left out. */
	public synchronized void insertObject(Object obj, String table) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Field f : columnFields(obj.getClass())) {
			Object v = f.get(obj);
			if (v == null) {
				continue;
			}
			if (names.length() > 0) {
				names.append(',');
				marks.append(',');
			}
			names.append('"').append(f.getName()).append('"');
			marks.append('?');
			values.add(v);
		}
		getWritableDatabase().execSQL("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")",
				values.toArray());
	}

	/** Runs each statement (the cache clearing DELETEs) in one transaction. */
	public synchronized void deleteall(String[] sqls) {
		if (sqls == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String sql : sqls) {
				if (sql != null && sql.trim().length() > 0) {
					db.execSQL(sql);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
