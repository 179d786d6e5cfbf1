/*
 * Serves audio queries from two path lists that tests fill: the first segment of the query's path
 * picks the list, and each path becomes a row of its index and the path. Inserts, updates and
 * deletes change nothing and return null or 0.
 */
package com.evrifen.djsongmixer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for Android's media store (authority "media"): answers an audio query with the
 * test's own file paths, as (_id, _data) rows.
 */
public class MediaStoreProvider extends ContentProvider {

	final List<String> external = new ArrayList<>();
	final List<String> internal = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// addRow needs exactly as many values as projection has columns, so the query must ask for
		// two, as _id and _data.
		MatrixCursor cursor = new MatrixCursor(projection);
		// Any first segment other than "external" reads the internal list.
		List<String> paths = uri.getPathSegments().get(0).equals("external") ? external : internal;
		for (int i = 0; i < paths.size(); i++) {
			cursor.addRow(new Object[] { i, paths.get(i) });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
