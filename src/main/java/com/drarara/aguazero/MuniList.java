/*
 * Lists the municipalities of one province from the local database and saves the tapped one as the
 * main profile location. The province arrives as a two-digit code in the SELECTION extra. onCreate
 * prepares and opens the database before fillData queries it. A tap looks up the same province by
 * list position, stores CODIGO and MUNICIPIO in the private perfil preferences and closes the
 * list; the helper stays open until onDestroy.
 */
package com.drarara.aguazero;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.IOException;

public class MuniList extends ListActivity {
	final DataBaseHelper mDbHelper = new DataBaseHelper(this);
	private static final int ACTIVITY_CREATE = 0;
	String provincia;
	String[] arraylay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.munilista);
		
		try {
			// createDataBase must run before openDataBase; its IOException is turned into an Error
			// that stops the activity.
			mDbHelper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
 
		

		try {
			mDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			provincia = extras.getString("SELECTION");
		}
		fillData(provincia);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The list position, not the row id, is passed to fetchOne together with the province.
		Cursor note = mDbHelper.fetchOne(provincia, position);
		String codigo = null;
		String municipio = null;
		if (note != null) {
			startManagingCursor(note);
			// The stored code is the province code followed by the municipality code, e.g. CPRO 01
			// and CMUN 002 give 01002.
			codigo = note
					.getString(note.getColumnIndexOrThrow("CPRO"))
					+ note.getString(note
							.getColumnIndexOrThrow("CMUN"));
			municipio = note.getString(note
					.getColumnIndexOrThrow("NOMBRE"));
		}

		SharedPreferences myPrefs = this.getSharedPreferences("perfil",
				MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// If fetchOne returned null, both keys are written as null.
		prefsEditor.putString("CODIGO", codigo);
		prefsEditor.putString("MUNICIPIO", municipio);
		prefsEditor.commit();

		finish();

	}

	@Override
	protected void onDestroy() {
		// The managed cursors are closed by super.onDestroy(), before their database.
		super.onDestroy();
		mDbHelper.close();
	}

	private void fillData(String prov) {
		// Get the municipalities of the province from the database and create the item list
		Cursor notesCursor = mDbHelper.fetchMuni(prov);
		startManagingCursor(notesCursor);

		String[] from = new String[] { "NOMBRE" };
		int[] to = new int[] { R.id.nombre };

		// Now create a cursor adapter and set it to display using our row
		SimpleCursorAdapter notes = new SimpleCursorAdapter(this,
				R.layout.rowlayout, notesCursor, from, to);
		setListAdapter(notes);
	}
}
