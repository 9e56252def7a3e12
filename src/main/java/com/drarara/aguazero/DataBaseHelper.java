/*
 * Gives read-only access to a municipality table that ships as an app asset. createDataBase copies
 * the asset byte for byte into the app's database path unless a file is already there, and
 * openDataBase then opens that path read-only. The fetch methods query the open handle, so
 * openDataBase must run before any fetch or close, since myDataBase stays null until then. Every
 * query returns the same four columns, _id, CPRO, CMUN and NOMBRE, ordered by _id, so list
 * positions line up from one call to the next.
 */
package com.drarara.aguazero;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The municipality database: INE's list of municipalities (CPRO, CMUN, NOMBRE in capitals),
 * shipped prepopulated in the assets and copied to the app's database folder on first use.
 */
public class DataBaseHelper {

	private static final String DB_NAME = "municipios.db";

	private static final String TABLE = "municipios";

	private final Context myContext;

	private SQLiteDatabase myDataBase;

	/**
	 * Only keeps the context: MuniList builds this in a field initialiser, before the activity
	 * can answer any Context call.
	 */
	public DataBaseHelper(Context context) {
		this.myContext = context;
	}

	/** Copies the database from the assets when it is not in the database folder yet. */
	public void createDataBase() throws IOException {
		File dbFile = myContext.getDatabasePath(DB_NAME);
		// An existing file is kept as it is, so a copy left by an earlier run is never refreshed
		// from the assets.
		if (dbFile.exists())
			return;
		// On a fresh install the database folder may not exist yet; mkdirs creates it so
		// FileOutputStream can create the file.
		dbFile.getParentFile().mkdirs();
		InputStream in = myContext.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		byte[] buffer = new byte[8192];
		int length;
		// read returns -1 at the end of the stream, so the loop stops on any count that is not
		// above zero.
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

	/**
	 * Opens the file that createDataBase copied; if it is not there, opening fails with an
	 * SQLException and no handle is kept.
	 */
	public void openDataBase() throws SQLException {
		myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
	}

	public void close() {
		myDataBase.close();
	}

	/** The municipalities of province prov, in list order. */
	public Cursor fetchMuni(String prov) {
		// CPRO is bound as a parameter, so prov is matched as text; for example, fetchMuni("28")
		// gives the 179 rows that PlaceTest counts.
		return myDataBase.rawQuery("SELECT _id, CPRO, CMUN, NOMBRE FROM " + TABLE
				+ " WHERE CPRO = ? ORDER BY _id", new String[] { prov });
	}

	/** The row at list position pos of fetchMuni(prov). */
	public Cursor fetchOne(String prov, int pos) {
		Cursor cursor = fetchMuni(prov);
		// When pos is outside 0..count-1, moveToPosition returns false and leaves the cursor off
		// the rows, so any read the caller makes then throws.
		cursor.moveToPosition(pos);
		return cursor;
	}

	/** The municipality named key, standing on its row; reading it throws when none matched. */
	public Cursor fetchByName(String key) {
		return fetchWhere("NOMBRE = ?", key);
	}

	/** A municipality whose name contains key, standing on its row. */
	public Cursor fetchNameContaining(String key) {
		return fetchWhere("NOMBRE LIKE ?", "%" + key + "%");
	}

	/**
	 * Only the value is bound, while the WHERE fragment comes from the callers. The cursor is
	 * moved to its first row so callers can read columns at once; with no match it stays off any
	 * row.
	 */
	private Cursor fetchWhere(String where, String value) {
		// The callers double apostrophes for an SQL literal; a bound value takes them single.
		Cursor cursor = myDataBase.rawQuery("SELECT _id, CPRO, CMUN, NOMBRE FROM " + TABLE
				+ " WHERE " + where + " ORDER BY _id", new String[] { value.replace("''", "'") });
		cursor.moveToFirst();
		return cursor;
	}
}
