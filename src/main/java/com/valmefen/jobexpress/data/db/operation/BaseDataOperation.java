/*
 * Stores the base data synced from the school server in the SQLite file basedata.db, with one
 * table per kind: style, library, check_menu, menu, check_search and search. Every write goes
 * through replace, which inserts or overwrites a row by primary key, so saving the same name, type
 * or subtype twice keeps only the latest. style and check_search each hold a single row with id 1.
 * Reads build entities from column positions in the order onCreate declares them, through findAll
 * and a Row lambda. The MApplication instance must exist before getInstace is first called.
 */
package com.valmefen.jobexpress.data.db.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmefen.jobexpress.MApplication;
import com.valmefen.jobexpress.entity.BaseDataCheckConfigMenuEntity;
import com.valmefen.jobexpress.entity.BaseDataCheckConfigSearchEntity;
import com.valmefen.jobexpress.entity.BaseDataConfigMenuEntity;
import com.valmefen.jobexpress.entity.BaseDataConfigSearchEntity;
import com.valmefen.jobexpress.entity.BaseDataLibraryEntity;
import com.valmefen.jobexpress.entity.BaseDataStyleEntity;

import java.util.ArrayList;
import java.util.List;

/** The synced base data in SQLite: style, libraries, config menus and search config. */
public class BaseDataOperation extends SQLiteOpenHelper {
	private static BaseDataOperation instance;
	private final Context context;

	private BaseDataOperation(Context context) {
		super(context, "basedata.db", null, 1);
		this.context = context;
	}

	/** One helper for the running application. */
	public static synchronized BaseDataOperation getInstace() {
		// A helper made for an earlier application object is closed and replaced, so the returned
		// helper always uses the current instance as its context.
		if (instance == null || instance.context != MApplication.getInstace()) {
			if (instance != null) {
				instance.close();
			}
			instance = new BaseDataOperation(MApplication.getInstace());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The find methods read columns by index in this order; library rows, for example, are
		// read as name 0, md5 1, updatetime 2 and content 3.
		db.execSQL("CREATE TABLE style (id INTEGER PRIMARY KEY, updatetime INTEGER, content TEXT)");
		db.execSQL("CREATE TABLE library (name TEXT PRIMARY KEY, md5 TEXT, updatetime INTEGER, content TEXT)");
		db.execSQL("CREATE TABLE check_menu (type TEXT PRIMARY KEY, md5 TEXT, url TEXT)");
		db.execSQL("CREATE TABLE menu (subtype TEXT PRIMARY KEY, content TEXT)");
		db.execSQL("CREATE TABLE check_search (id INTEGER PRIMARY KEY, search INTEGER)");
		db.execSQL("CREATE TABLE search (name TEXT PRIMARY KEY, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Inserts or replaces one row; columns and values alternate in columnsAndValues. */
	private void replace(String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		// Pairs are read two at a time: ("name", "a", "md5", "b") gives name=a and md5=b. The
		// array must have an even length, or i + 1 runs past its end.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			// Every value is stored as text, so an updatetime of 5 becomes "5". SQLite's INTEGER
			// column affinity turns numeric text back into an integer, which is why getLong can
			// read it. A null stays null rather than becoming "null".
			values.put((String) columnsAndValues[i], value == null ? null : String.valueOf(value));
		}
		// CONFLICT_REPLACE removes any row with the same primary key before inserting, so inserts
		// and updates share this one path.
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private Cursor all(String table) {
		return getReadableDatabase().query(table, null, null, null, null, null, null);
	}

	/** Makes an entity of the cursor's current row. */
	private interface Row<T> {
		T of(Cursor c);
	}

	/** Every row of a table as entities. */
	private <T> List<T> findAll(String table, Row<T> row) {
		List<T> list = new ArrayList<T>();
		// try-with-resources closes the cursor even when a Row lambda throws.
		try (Cursor c = all(table)) {
			while (c.moveToNext()) {
				list.add(row.of(c));
			}
		}
		return list;
	}

	public BaseDataStyleEntity findStyleData() {
		try (Cursor c = all("style")) {
			// Only the first row is read; savaStyleData always writes id 1, so there is at most
			// one. Returns null before any style was saved.
			return c.moveToFirst() ? new BaseDataStyleEntity(c.getLong(1), c.getString(2)) : null;
		}
	}

	public void savaStyleData(BaseDataStyleEntity entity) {
		// The fixed id 1 makes every save overwrite the single style row.
		replace("style", "id", 1, "updatetime", entity.getUpdatetime(), "content", entity.getContent());
	}

	public List<BaseDataLibraryEntity> findAllLibraryData() {
		return findAll("library", c -> new BaseDataLibraryEntity(c.getString(0), c.getString(1), c.getLong(2), c.getString(3)));
	}

	public void savaLibrary(List<BaseDataLibraryEntity> entities) {
		// Each entity is a separate insert with no shared transaction, so a failure partway
		// through leaves the earlier ones saved.
		for (BaseDataLibraryEntity e : entities) {
			replace("library", "name", e.getName(), "md5", e.getMd5(), "updatetime", e.getUpdatetime(),
					"content", e.getContent());
		}
	}

	public List<BaseDataCheckConfigMenuEntity> findAllCheckConfigMenuData() {
		return findAll("check_menu", c -> new BaseDataCheckConfigMenuEntity(c.getString(0), c.getString(1), c.getString(2)));
	}

	public void savaCheckConfigMenuData(List<BaseDataCheckConfigMenuEntity> entities) {
		for (BaseDataCheckConfigMenuEntity e : entities) {
			replace("check_menu", "type", e.getType(), "md5", e.getMd5(), "url", e.getUrl());
		}
	}

	public List<BaseDataConfigMenuEntity> findAllConfigMenuData() {
		return findAll("menu", c -> new BaseDataConfigMenuEntity(c.getString(0), c.getString(1)));
	}

	public void savaConfigMenuBySubtype(List<BaseDataConfigMenuEntity> entities) {
		for (BaseDataConfigMenuEntity e : entities) {
			replace("menu", "subtype", e.getSubtype(), "content", e.getContent());
		}
	}

	/** Drops the stored menus and their checks, so the next check fetches every menu. */
	public void clearConfigMenuData() {
		getWritableDatabase().delete("check_menu", null, null);
		getWritableDatabase().delete("menu", null, null);
	}

	public BaseDataCheckConfigSearchEntity findConfigSearchUpdateTime() {
		try (Cursor c = all("check_search")) {
			// Returns null when no search check was saved; column 1 holds the search number.
			return c.moveToFirst() ? new BaseDataCheckConfigSearchEntity(c.getInt(1)) : null;
		}
	}

	public void savaConfigSearchUpdateTime(BaseDataCheckConfigSearchEntity entity) {
		replace("check_search", "id", 1, "search", entity.getSearch());
	}

	public List<BaseDataConfigSearchEntity> findAllConfigSearchData() {
		return findAll("search", c -> new BaseDataConfigSearchEntity(c.getString(0), c.getString(1)));
	}

	/** Replaces the whole search config. */
	public void savaConfigSearchData(List<BaseDataConfigSearchEntity> entities) {
		// Deleting first drops fields the server no longer sends, which replace alone would keep;
		// an empty list leaves the table empty.
		getWritableDatabase().delete("search", null, null);
		for (BaseDataConfigSearchEntity e : entities) {
			replace("search", "name", e.getName(), "content", e.getContent());
		}
	}
}
